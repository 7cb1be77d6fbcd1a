/*
 * Orders theme pairs by their display name, the second element, after NFD normalization. Each
 * compare call casts its arguments to Pair, so other types throw.
 */
package hu.pelradex.util;

import android.util.Pair;

import java.text.Normalizer;
import java.util.Comparator;

class ThemeNameComparator implements Comparator
{
	final ThemeHelper theme;

	ThemeNameComparator(ThemeHelper theme)
	{
		this.theme = theme;
	}

	@Override
	public int compare(Object lhs, Object rhs)
	{
		return compareNames((Pair<String, String>)lhs, (Pair<String, String>)rhs);
	}

	public int compareNames(Pair<String, String> lhs, Pair<String, String> rhs)
	{
		// NFD splits an accented letter such as "É" into "E" plus a combining mark, so it sorts
		// among the E names. compareTo then compares code points case-sensitively.
		String lhsName = Normalizer.normalize(lhs.second, Normalizer.Form.NFD);
		String rhsName = Normalizer.normalize(rhs.second, Normalizer.Form.NFD);
		
		return lhsName.compareTo(rhsName);
	}
}
