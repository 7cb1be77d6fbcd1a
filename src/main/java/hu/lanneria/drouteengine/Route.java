package hu.lanneria.drouteengine;

import java.io.Serializable;

/**
 * Útvonal leíró.
 */
public class Route implements Serializable, Comparable {
	
	/** Útvonal azonosítója. */
	private final long sid;
	
	/** Útvonal sorszáma. */
	private long sequence;
	
	/** Igaz, ha az útvonalnak létezik fordított iránya. */
	private boolean reversedExists;
	
	/** Útvonal kezdőmegállója. */
	private Stop start;
	
	/** Útvonal végmegállója. */
	private Stop end;
	
	/** Fordított útvonal kezdőmegállója. */
	private Stop reversedStart;
	
	/** Fordított útvonal végmegállója. */
	private Stop reversedEnd;
	
	/** Megállók száma. */
	private int stopCount;
	
	/** Fordított útvonal megállóinak száma. */
	private int reversedStopCount;
	
	/** Az útvonal vágási ideje. */
	private int cutTime;
	
	/** Útvonal rövid azonosítója (jele). */
	private String shortName;
	
	/** Útvonal típusa. */
	private String type;
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public int compareTo(final Object o) {
		// Throws ClassCastException when o is not a Route.
		return compareTo((Route)o);
	}

	/**
	 * Konstruktor.
	 * 
	 * @param sid az útvonal azonosítója
	 */
	Route(final long sid) {
		// Only sid is fixed at construction; equality and hashing rest on it alone.
		this.sid = sid;
	}

	public long getSid() {
		return sid;
	}

	public long getSequence() {
		return sequence;
	}
	
	void setSequence(final long sequence) {
		this.sequence = sequence;
	}
	
	/**
	 * Fordított irány léte.
	 * 
	 * @return fordított irány léte
	 */
	public boolean isReversedExists() {
		return reversedExists;
	}

	/**
	 * Fordított irány létének beállítása.
	 * 
	 * @param reversedExists fordított irány létének beállítása
	 */
	void setReversedExists(final boolean reversedExists) {
		this.reversedExists = reversedExists;
	}

	/**
	 * Útvonal kezdőmegállója.
	 * 
	 * @return útvonal kezdőmegállója
	 */
	public Stop getStart() {
		return start;
	}

	/**
	 * Útvonal kezdőmegállójának beállítása.
	 * 
	 * @param start kezdőmegálló
	 */
	void setStart(final Stop start) {
		this.start = start;
	}

	/**
	 * Útvonal végmegállója.
	 * 
	 * @return útvonal végmegállója
	 */
	public Stop getEnd() {
		return end;
	}

	/**
	 * Útvonal végmegállójának beállítása.
	 * 
	 * @param end végmegálló
	 */
	void setEnd(final Stop end) {
		this.end = end;
	}

	/**
	 * Fordított irány kezdőmegállója.
	 * 
	 * @return fordított irány kezdőmegállója
	 */
	public Stop getReversedStart() {
		return reversedStart;
	}

	/**
	 * Fordított irány kezdőmegállójának beállítása.
	 * 
	 * @param reversedStart kezdőmegálló
	 */
	void setReversedStart(final Stop reversedStart) {
		this.reversedStart = reversedStart;
	}

	/**
	 * Fordított irány végmegállója.
	 * 
	 * @return fordított irány végmegállója
	 */
	public Stop getReversedEnd() {
		return reversedEnd;
	}

	/**
	 * Fordított irány végmegállójának beállítása.
	 * 
	 * @param reversedEnd végmegálló
	 */
	void setReversedEnd(final Stop reversedEnd) {
		this.reversedEnd = reversedEnd;
	}

	/**
	 * Megállók számának lekérdezése.
	 * 
	 * @return megállók száma
	 */
	public int getStopCount() {
		return stopCount;
	}

	/**
	 * Megállók számának beállítása.
	 * 
	 * @param stopCount megállók száma
	 */
	void setStopCount(final int stopCount) {
		this.stopCount = stopCount;
	}

	/**
	 * Fordított irány megállóinak számának lekérdezése.
	 * 
	 * @return fordított irány megállóinak száma
	 */
	public int getReversedStopCount() {
		return reversedStopCount;
	}

	/**
	 * Fordított irány megállóinak számának beállítása.
	 * 
	 * @param reversedStopCount fordított irány megállóinak száma
	 */
	void setReversedStopCount(final int reversedStopCount) {
		this.reversedStopCount = reversedStopCount;
	}

	/**
	 * Vágási idő lekérdezése.
	 * 
	 * @return az útvonal vágási ideje
	 */
	public int getCutTime() {
		return cutTime;
	}

	/**
	 * Vágási idő beállítása.
	 * 
	 * @param cutTime a vágási idő
	 */
	void setCutTime(final int cutTime) {
		this.cutTime = cutTime;
	}

	/**
	 * Az útvonal megjelenő azonosítója (jele).
	 * 
	 * @return útvonal rövid azonosítója (jele)
	 */
	public String getShortName() {
		return shortName;
	}

	/*
	 * A rövid név első pont előtti része (pont hiányában a teljes név).
	 */
	public String getNormalizedName() {
		// shortName must be set first; a null name throws NullPointerException. "12.A" gives "12",
		// "12" stays "12", and ".5" gives an empty string.
		int end = shortName.indexOf('.');
		if (end == -1) {
			end = shortName.length();
		}
		
		return shortName.substring(0, end);
	}
	
	/**
	 * Beállítja az útvonal jelét (rövid azonosítóját).
	 * 
	 * @param shortName útvonal rövid azonosítója (jele)
	 */
	void setShortName(final String shortName) {
		this.shortName = shortName;
	}

	/**
	 * Lekérdezi az útvonal típusát.
	 * 
	 * @return az útvonal típusa
	 */
	public String getType() {
		return type;
	}

	/**
	 * Beállítja az útvonal típusát.
	 * 
	 * @param type az útvonal típusa
	 */
	void setType(final String type) {
		this.type = type;
	}

	/**
	 * Lekérdezi a javás hasholási értéket.
	 * 
	 * @return hasholási érték
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Folds the 64-bit sid into an int the same way Long.hashCode does, then adds 31; sid 5
		// gives 36.
		return prime * result + (int)(sid ^ (sid >>> 32));
	}

	/**
	 * Összehasonlítja ezt az útvonalat a megadottal (egyenlőséget vizsgál).
	 * 
	 * @param obj a megadott útvonal
	 * 
	 * @return igaz, ha a megadott útvonal azonos az aktuálissal
	 */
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
		final Route other = (Route)obj;
		// Only sid counts; sequence, names, type and stops are ignored.
		return sid == other.sid;
	}

	/**
	 * Lekérdezi az objektum szöveges reprezentációját.
	 * 
	 * @return szöveges reprezentáció
	 */
	@Override
	public String toString() {
		// An unset type or shortName prints as "null".
		return '[' + type + "] " + shortName;  
	}
	
	/*
	 * Összehasonlítás sorszám, majd azonosító szerint.
	 */
	public int compareTo(final Route o) {
		// Sequence gives the display order. The sid tie-break makes the result 0 only when the
		// sids match, which keeps it consistent with equals.
		int result = Long.valueOf(sequence).compareTo(o.sequence);
		if (result == 0) {
			result = Long.valueOf(sid).compareTo(o.sid);
		}
		
		return result;
	}
	
}
