package hu.lanneria.drouteengine;

import java.io.Serializable;

/**
 * Megálló leíró.
 */
public class Stop implements Serializable, Comparable {
	
	/** Megálló azonosítója. */
	private final long sid;
	
	/** Megálló neve. */
	private String name;
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public int compareTo(final Object o) {
		return compareTo((Stop)o);
	}
	
	/**
	 * Konstruktor.
	 * 
	 * @param sid a megálló azonosítója
	 */
	Stop(final long sid) {
		// Equality, hashing and the final ordering tie-break all use sid only.
		this.sid = sid;
	}
	
	public long getSid() {
		return sid;
	}
	
	/**
	 * Lekérdezi a megálló nevét.
	 * 
	 * @return a megálló neve
	 */
	public String getName() {
		return name;
	}
	
	/**
	 * Beállítja a megálló nevét.
	 * 
	 * @param name a megálló neve
	 */
	void setName(final String name) {
		this.name = name;
	}
	
	/**
	 * Összehasonlítja ezt a megállót a megadottal (egyenlőséget vizsgál).
	 * 
	 * @param obj a megadott megálló
	 * 
	 * @return igaz, ha a megadott megálló azonos az aktuálissal
	 */
	@Override
	public boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null || getClass() != obj.getClass()) {
			return false;
		}
		final Stop other = (Stop)obj;
		return sid == other.sid;
	}

	/**
	 * Lekérdezi a javás hasholási értéket.
	 * 
	 * @return hasholási érték
	 */
	@Override
	public int hashCode() {
		// Same fold of the 64-bit sid as Long.hashCode.
		return (int)(sid ^ (sid >>> 32));
	}

	/**
	 * Lekérdezi a megálló szöveges reprezentációját.
	 * 
	 * @return megálló szöveges reprezentációja
	 */
	@Override
	public String toString() {
		return '[' + String.valueOf(sid) + "] " + name;
	}
	
	public int compareTo(final Stop o) {
		// Sorts by name first, with named stops before unnamed ones, then by sid, so distinct
		// stops never compare as 0.
		int result = Util.compareNullable(name, o.name);
		if (result == 0) {
			result = Long.valueOf(sid).compareTo(o.sid);
		}
		
		return result;
	}
	
}
