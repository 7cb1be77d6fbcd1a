package hu.lanneria.drouteengine;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Legenda (járat leíró kiegészítése).
 * Egy megállókészlethez tartozó kezdő- és végmegállót, valamint a kihagyott
 * és a többlet megállókat tartja nyilván.
 */
public class Legend {
	
	/** Kezdőmegálló. */
	private Stop start;
	
	/** Végmegálló. */
	private Stop end;
	
	/** Kihagyott megállók. */
	private List skipStops = new ArrayList();
	
	/** Hozzáadált megállók. */
	private List extraStops = new ArrayList();
	
	/** Kihagyott megállók nem módosítható nézete. */
	private List unmodifiableSkips;
	
	/** Hozzáadált megállók nem módosítható nézete. */
	private List unmodifiableExtras;
	
	/** Megállókészlet indexe. */
	private final int stopSetIdx;
	
	/**
	 * Legenda létrehozása egy megállókészlet indexe alapján.
	 * 
	 * @param stopSetIdx a megállókészlet indexe
	 */
	public Legend(final int stopSetIdx) {
		super();
		
		// The views wrap the live lists, so stops added later through addSkip and addExtra show up
		// in getSkip and getExtra, while callers cannot change them. Field initializers run before
		// this body, so both lists already exist here.
		unmodifiableSkips = Collections.unmodifiableList(skipStops);
		unmodifiableExtras = Collections.unmodifiableList(extraStops);
		
		this.stopSetIdx = stopSetIdx;
	}

	public boolean isEmpty() {
		// A new legend is empty; any start, end, skipped or extra stop makes it non-empty.
		return this.start == null && end == null && skipStops.isEmpty() && extraStops.isEmpty();
	}
	
	/**
	 * Lekérdezi a megállókészlet indexét.
	 * 
	 * @return a megállókészlet indexe
	 */
	public int getStopSetIdx() {
		return stopSetIdx;
	}
	
	/**
	 * Lekérdezi a kezdőmegállót.
	 * 
	 * @return a kezdőmegálló
	 */
	public Stop getStart() {
		return start;
	}

	/**
	 * Beállítja a kezdőmegállót.
	 * 
	 * @param start a kezdőmegálló
	 */
	void setStart(final Stop start) {
		this.start = start;
	}

	/**
	 * Lekérdezi a végmegállót.
	 * 
	 * @return a végmegálló
	 */
	public Stop getEnd() {
		return end;
	}

	/**
	 * Beállítja a végmegállót.
	 * 
	 * @param end a végmegálló
	 */
	void setEnd(final Stop end) {
		this.end = end;
	}

	/**
	 * Lekérdezi a kihagyott megállók listáját.
	 * 
	 * @return a kihagyott megállók listája
	 */
	public List getSkip() {
		return unmodifiableSkips;
	}

	/**
	 * Lekérdezi a hozzáadált megállók listáját.
	 * 
	 * @return a hozzáadált megállók listája
	 */
	public List getExtra() {
		return unmodifiableExtras;
	}
	
	/**
	 * Kihagyott megálló hozzáadása a legendához.
	 * 
	 * @param stop a kihagyott megálló
	 */
	void addSkip(final Stop stop) {
		skipStops.add(stop);
	}
	
	/**
	 * Hozzáadált megálló hozzáadása a legendához.
	 * 
	 * @param stop a hozzáadált megálló
	 */
	void addExtra(final Stop stop) {
		extraStops.add(stop);
	}

	/**
	 * Lekérdezi a legenda hasholási értékét. A legenda a megállókészlet indexe alapján hasholható.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		final int result = 1;
		// The hash depends only on stopSetIdx, matching equals; index 4 gives 35.
		return prime * result + stopSetIdx;
	}

	/**
	 * Összehasonlítja ezt az objektumot a megadottal (egyenlőség vizsgálat).
	 * Két legenda akkor egyenlő, ha a megállókészlet indexe megegyezik.
	 * 
	 * @param obj az összehasonlítandó objektum
	 * 
	 * @return két legenda akkor egyenlő, ha a megállókészlet indexe megegyezik.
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
		final Legend other = (Legend)obj;
		// Start, end and both stop lists are ignored, so two legends with the same index are equal
		// even if their stops differ.
		if (stopSetIdx != other.stopSetIdx) {
			return false;
		}
		return true;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String toString() {
		return "Legend [stopSetIdx=" + stopSetIdx + "]";
	}
	
}
