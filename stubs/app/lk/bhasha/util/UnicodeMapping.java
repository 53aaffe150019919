/*
 * Stand-in for the SETT renderer's glyph table (lk.bhasha.util.UnicodeMapping), which is not
 * shipped. The text is handed on as Unicode, which the SETT font asset (a Unicode Sinhala font)
 * shows as it is.
 */
package lk.bhasha.util;

public class UnicodeMapping {

	public static String getSettString(String str) {
		return str;
	}
}
