package hu.lanneria.drouteengine;

/** 
 * Járat leíró.
 */
public class Trip implements Comparable {
	
	/** Járat ideje. */
	protected int seconds;
	
	/** Igaz, ha a járat akadálymentes. */
	protected boolean wheelchairAccessible;
	
	/** A járathoz tartozó megállókészlet indexe. */
	protected int stopSetIdx;
	
	/** A járat legendája. */
	protected Legend legend;
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public int compareTo(final Object o) {
		// Throws ClassCastException when o is not a Trip.
		return compareTo((Trip)o);
	}

    /**
     * Konstruktor.
     * 
     * @param seconds időpont másodpercekben megadva (a nap kezdete óta eltelt másodpercek)
     * @param wheelchairAccessible akadálymentes-e a járat, vagy sem
     * @param stopSetIdx megállókészlet indexe
     */
    public Trip(final int seconds, final boolean wheelchairAccessible, final int stopSetIdx) {
		this.seconds = seconds;
		this.wheelchairAccessible = wheelchairAccessible;
		this.stopSetIdx = stopSetIdx;
	}
    
    int getStopSetIdx() {
		return stopSetIdx;
	}

	/**
	 * Lekérdezi az idő másodperckben.
	 * 
	 * @return idő másodpercekben
	 */
	public int getSeconds() {
		return seconds;
	}
	
	/**
	 * Lekérdezi az órát.
	 * 
	 * @return óra
	 */
	public int getHour() {
		// seconds counts from the start of the day; 27045 gives 7 h, 30 min, 45 s. Values of 86400
		// or more give hours of 24 or above.
		return seconds / 3600;
	}
	
	/**
	 * Lekérdezi a percet.
	 * 
	 * @return perc
	 */
	public int getMinute() {
		return (seconds % 3600) / 60;
	}

	/**
	 * Lekérdezi a másodpercet.
	 * 
	 * @return másodperc
	 */
	public int getSecond() {
		return seconds % 60;
	}


	/**
	 * Akadálymentes a járat.
	 * 
	 * @return akadálymentes a járat
	 */
	public boolean isWheelchairAccessible() {
		return wheelchairAccessible;
	}

	/**
	 * Beállítja, hogy akadálymentes a járat.
	 * 
	 * @param wheelchairAccessible akadálymentes a járat
	 */
	public void setWheelchairAccessible(final boolean wheelchairAccessible) {
		this.wheelchairAccessible = wheelchairAccessible;
	}
	
	/**
	 * Lekérdezi a járat legendáját.
	 * 
	 * @return a legenda
	 */
	public Legend getLegend() {
		return legend;
	}
	
	/**
	 * Beállítja a járat legendáját.
	 *
	 * @param legend a legenda
	 */
	void setLegend(final Legend legend) {
		this.legend = legend;
	}
	
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + seconds;
		result = prime * result + stopSetIdx;
		// legend is left out of hashing and equality; 1231 and 1237 are the values
		// Boolean.hashCode uses.
		result = prime * result + (wheelchairAccessible ? 1231 : 1237);
		return result;
	}
	
	@Override
	public boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		final Trip other = (Trip)obj;
		if (seconds != other.seconds) {
			return false;
		}
		if (stopSetIdx != other.stopSetIdx) {
			return false;
		}
		return wheelchairAccessible == other.wheelchairAccessible;
	}

	public int compareTo(final Trip o) {
		int result = seconds - o.seconds;
		if (result == 0) {
			// At equal times accessible trips come first: accessible maps to 0 and the other to 1,
			// so accessible versus not gives -1.
			result = (wheelchairAccessible ? 0 : 1) - (o.wheelchairAccessible ? 0 : 1);
			if (result == 0) {
				// The stop-set index is the last tie-break, matching the fields that equals uses.
				result = stopSetIdx - o.stopSetIdx;
			}
		}
		
		return result;
	}
	
	@Override
	public String toString() {
		return "Trip [seconds=" + seconds + ", wheelchairAccessible=" + wheelchairAccessible + ", stopSetIdx=" + stopSetIdx + "]";
	}

}
