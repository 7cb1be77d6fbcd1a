/*
 * Bundles the inputs of one schedule query as unvalidated package-visible fields.
 */
package hu.lanneria.drouteengine;

/**
 * Menetrend lekérdezés paraméterei.
 */
class ScheduleRequest {
    int[] todayServices;
    int[] yesterdayServices;
    int currentTime;
    int cutTime;
    Route route;
    Direction dir;
    Stop stop;
}
