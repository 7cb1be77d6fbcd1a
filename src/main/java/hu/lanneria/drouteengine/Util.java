package hu.lanneria.drouteengine;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import java.io.Closeable;
import java.io.IOException;

/**
 * Csomagon belül használatos segédmetódus gyűjtemény.  
 */
public final class Util {

	/**
	 * Konstruktor, nem példányosítható.
	 */
	private Util() {
		super();
	}
	
	/**
	 * Két Comarable összehasonlítása. Valamelyik paraméter lehet null.
	 * 
	 * @param c1 első elem
	 * @param c2 második elem
	 * 
	 * @return összehasonlítás eredménye
	 */
	public static int compareNullable(final Comparable c1, final Comparable c2) {
		// Null sorts after any non-null value and two nulls are equal; compareNullable(null, x)
		// returns 1.
		return c1 != null && c2 != null ? c1.compareTo(c2) : c1 != null ? -1 : c2 != null ? 1 : 0;
	}
	
	/**
	 * Erőforrás lezárása. Ha a paraméter érték null, akkor nem csinál semmit.
	 * 
	 * @param c a lezárandó erőforrás
	 */
	public static void closeRes(final Closeable c) {
		if (c != null) {
			try {
				// Only IOException is swallowed; runtime exceptions from close still propagate.
				c.close();
			} catch (IOException e) {
				// ok
			}
		}
	}
	
	/**
	 * Kurzor lezárása. Ha a paraméter érték null, akkor nem csinál semmit.
	 * 
	 * @param c a lezárandó kurzor
	 */
	public static void closeRes(final Cursor c) {
		if (c != null) {
			try {
				// Swallows only SQLiteException; a null cursor or database is a no-op.
				c.close();
			} catch (SQLiteException e) {
				// ok
			}
		}
	}
	
	/**
	 * SQLite adatbázis nyitva levő connectionjének lezárása.
	 * Ha a paraméter érték null, akkor nem csinál semmit.
	 * 
	 * @param db a lezárandt adatbázis conneciton
	 */
	public static void closeRes(final SQLiteDatabase db) {
		if (db != null) {
			try {
				db.close();
			} catch (SQLiteException e) {
				// ok
			}
		}
	}

}
