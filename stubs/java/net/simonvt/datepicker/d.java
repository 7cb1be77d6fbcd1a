// Stand-in for the date picker library's OnDateChangedListener (obfuscated name).
package net.simonvt.datepicker;

public interface d {
    void a(DatePicker view, int year, int monthOfYear, int dayOfMonth);
}
