package hu.lanneria.drouteengine;

import java.io.Serializable;
import java.util.Calendar;

/**
 * Verzió leíró.
 */
public class Version implements Serializable {

	/** Verzió kiadásának ideje. */
	private Calendar release;
	
	/** Verziószám. */
	private int version;

	/**
	 * Keeps the given Calendar reference as is, so later changes the caller makes to it show
	 * through getRelease.
	 */
	Version(final Calendar release, final int version) {
		super();
		this.release = release;
		this.version = version;
	}

	/**
	 * Lekérdezi a verzió kiadadásának idejét.
	 * 
	 * @return verzió kiadása
	 */
	public Calendar getRelease() {
		return release;
	}

	/**
	 * Lekérdezi a verziószámot.
	 * 
	 * @return a verziószám
	 */
	public int getVersion() {
		return version;
	}
	
	@Override
	public String toString() {
		return "Version{" +
				"release=" + release +
				", version=" + version +
				'}';
	}
	
}
