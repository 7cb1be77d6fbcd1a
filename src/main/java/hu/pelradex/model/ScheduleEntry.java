/*
 * A serializable schedule record with a timestamp, a name, air and broadcast date strings and a
 * description. Its natural order puts the larger timestamp first, so an ascending sort yields
 * newest first.
 */
package hu.pelradex.model;

import java.io.Serializable;

public class ScheduleEntry implements Serializable, Comparable
{
	private long timestamp;
	private String name;
	private String airDate;
	private String broadcastDate;
	private String description;

	@Override
	public int compareTo(Object obj)
	{
		// Comparing with any other type throws ClassCastException.
		ScheduleEntry other = (ScheduleEntry)obj;

		return compareWith(other);
	}

	public long getTimestamp() { return timestamp; }
	public void setTimestamp(long timestamp) { this.timestamp = timestamp; }

	public String getName() { return name; }
	public void setName(String name) { this.name = name; }

	public String getAirDate() { return airDate; }
	public void setAirDate(String airDate) { this.airDate = airDate; }

	public String getBroadcastDate() { return broadcastDate; }
	public void setBroadcastDate(String broadcastDate) { this.broadcastDate = broadcastDate; }

	public String getDescription() { return description; }
	public void setDescription(String description) { this.description = description; }

	@Override
    public String toString()
	{
		// airDate and broadcastDate must be non-null and at least ten characters long, since only
		// their first ten are printed.
		return name + " (" + timestamp + ") - " + airDate.substring(0, 10) + " - " + broadcastDate.substring(0, 10);
    }

    /**
     * Returns 1 when this entry is older, so for 200 against 100 the result is -1 and 200 sorts
     * first. Equal timestamps give 0.
     */
    public int compareWith(ScheduleEntry other)
    {
    	int result = 0;

		if ( this.timestamp < other.timestamp )
		{
			result = 1;
		}
		else if ( this.timestamp > other.timestamp )
		{
			result = -1;
		}

		return result;
    }
}
