/*
 * Gives access to a transit schedule dataset made of three parts: a read-only SQLite file in a
 * base directory, a native binary dataset loaded through JNI, and a private favorites database.
 * Parts are loaded and unloaded as bit flags under a write lock. Query methods take the read lock
 * and call ensureLoaded, which loads a missing part on demand. Route, stop, legend and service-day
 * lookups go to SQLite and are cached in maps that are cleared when that part closes. Stop lists
 * and trips come from native calls that take the handle from loadData plus ScheduleRequest objects
 * built here.
 */
package hu.lanneria.drouteengine;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * Readers share rwLock's read lock and every load, unload and favorite write takes the write lock.
 * Because the lock is reentrant, public query methods may call each other, as fetchFavorites does
 * with findRoute and findStop.
 */
public class DRouteEngine implements Closeable {
    /**
     * Part flags are single bits so callers can OR them together. DB_PART_ALL covers SQLite,
     * routes and binary but not favorites, which close adds separately.
     */
    public static final int DB_PART_SQLITE = 0x01;
    public static final int DB_PART_ROUTES = 0x02;
    public static final int DB_PART_BINARY = 0x04;
    public static final int DB_PART_ALL = DB_PART_SQLITE | DB_PART_ROUTES | DB_PART_BINARY;
    public static final int DB_PART_FAV = 0x08;

    private Context context;
    private File baseDir;
    private SQLiteDatabase gtfsDb;
    private SQLiteDatabase favDb;
    private boolean closed;
    private int loadedParts;
    /**
     * Holds the pointer returned by loadData. Zero means no native dataset is held; unload resets
     * it once the binary part is no longer loaded.
     */
    private long nativeHandle;
    private Version version;
    private final ReadWriteLock rwLock = new ReentrantReadWriteLock();
    private final Lock readLock = rwLock.readLock();
    private final Lock writeLock = rwLock.writeLock();

    /**
     * Maps a day number (Long) to the sorted service index array for that day. Being weak-keyed,
     * an entry can vanish once its key object is unreachable, and a miss simply re-queries the
     * calendar tables.
     */
    private final Map serviceCache = Collections.synchronizedMap(new WeakHashMap());
    /**
     * Maps stop sid to Stop. Every Stop read by readRoute, findStop and findLegend is put here,
     * replacing any earlier object for that sid.
     */
    private final Map stopCache = Collections.synchronizedMap(new WeakHashMap());
    /**
     * Keyed by route sid and filled by readRoute, also by readers under the shared read lock;
     * cleared when the routes or SQLite part is unloaded.
     */
    private final Map routeCache = Collections.synchronizedMap(new HashMap(512));
    /**
     * Filled only by loadRoutes, in route.sequence then sid order, and exposed read-only through
     * unmodifiableRoutes. That view is live, so it shows an empty list after the routes part is
     * unloaded.
     */
    private final List routeList = new ArrayList(512);
    private final List unmodifiableRoutes = Collections.unmodifiableList(routeList);
    /**
     * Maps a route type string to the filtered list built by fetchRoutes(String). The same list
     * instance is handed to every caller asking for that type until the entry is dropped or
     * cleared.
     */
    private final Map routesByType = Collections.synchronizedMap(new WeakHashMap());
    /**
     * Maps a stop set index to its Legend. Empty legends are cached too, so an index with no rows
     * is queried only once while the entry lives.
     */
    private final Map legendCache = Collections.synchronizedMap(new WeakHashMap());

    /**
     * Null until fetchFavorites runs; count and membership checks load it first, and add and
     * remove keep it in step once it is loaded.
     */
    private Set favorites;


    /**
     * Loads the JNI library at most once per process but opens nothing. Parts are opened later,
     * either by load or by the first query that needs them.
     */
    public DRouteEngine(Context context, File baseDir) {
        loadNativeLibrary();
        this.context = context;
        this.baseDir = baseDir;
        this.closed = false;
        Log.i("DRouteEngine", "DRouteEngine instance [" + this + "] opened with baseDir = " + baseDir);
    }

    /**
     * Checks only that the SQLite file is present, is a regular file and is readable. It does not
     * open the file or look at the native data.
     */
    public boolean databaseExists() {
        File databaseFile = new File(baseDir, "drouteext-gtfs.sqlite");
        return databaseFile.exists() && databaseFile.isFile() && databaseFile.canRead();
    }

    /**
     * Close all parts of DRouteEngine instance (DB part included). Method blocks until appropriate lock granted.
     * 
     *@see #load(int)
     */
    @Override
    public void close() throws IOException {
        // If unload throws because the native unload failed, closed stays false. The remaining
        // parts are still marked unloaded by then, because unload clears each flag before the
        // exception is thrown.
        unload(DB_PART_ALL | DB_PART_FAV);
        closed = true;
        Log.i("DRouteEngine", "DRouteEngine instance [" + this + "] closed.");
    }

    /**
     * Each flag is set only after its open step returns. If one step throws, the steps after it
     * are skipped and the earlier parts stay loaded. Asking for parts that are already loaded does
     * nothing.
     */
    public void load(int dbParts) throws IOException {
        writeLock.lock();
        try {
            if (closed) throw new IllegalArgumentException("Closed instance!");

            // Routes are read from gtfsDb, so asking for routes pulls in SQLite. SQLite is opened
            // first because the steps below run in flag order.
            if ((dbParts & DB_PART_ROUTES) != 0) dbParts |= DB_PART_SQLITE;

            if (((dbParts & DB_PART_SQLITE) != 0) && !isLoaded(DB_PART_SQLITE)) {
                openGtfsDatabase();
                loadedParts |= DB_PART_SQLITE;
            }
            if (((dbParts & DB_PART_ROUTES) != 0) && !isLoaded(DB_PART_ROUTES)) {
                loadRoutes();
                loadedParts |= DB_PART_ROUTES;
            }
            if (((dbParts & DB_PART_BINARY) != 0) && !isLoaded(DB_PART_BINARY)) {
                loadNativeData();
                loadedParts |= DB_PART_BINARY;
            }
            if (((dbParts & DB_PART_FAV) != 0) && !isLoaded(DB_PART_FAV)) {
                openFavoriteDatabase();
                loadedParts |= DB_PART_FAV;
            }

        } finally {
            writeLock.unlock();
        }
    }

    public void unload(int dbParts) throws IOException {
        writeLock.lock();
        boolean nativeResult = true;
        try {
            // Routes are read from gtfsDb, and closing it drops them, so unloading SQLite unloads them too.
            if ((dbParts & DB_PART_SQLITE) != 0) dbParts |= DB_PART_ROUTES;

            // The flag is cleared before unloadData runs, so a failing native unload still leaves
            // the part marked unloaded. The failure is reported only after the remaining parts
            // have been handled.
            if (((dbParts & DB_PART_BINARY) != 0) && isLoaded(DB_PART_BINARY)) {
                loadedParts &= ~DB_PART_BINARY;
                nativeResult = unloadData(nativeHandle);
            }
            if (((dbParts & DB_PART_ROUTES) != 0) && isLoaded(DB_PART_ROUTES)) {
                loadedParts &= ~DB_PART_ROUTES;
                routeList.clear();
                routesByType.clear();
                routeCache.clear();
            }
            if (((dbParts & DB_PART_SQLITE) != 0) && isLoaded(DB_PART_SQLITE)) {
                loadedParts &= ~DB_PART_SQLITE;
                closeGtfsDatabase();
            }

            if (((dbParts & DB_PART_FAV) != 0) && isLoaded(DB_PART_FAV)) {
                loadedParts &= ~DB_PART_FAV;
                closeFavoriteDatabase();
            }

            if (!nativeResult) throw new IOException("dRouteEngine unload error");
            // Only reached when the native unload succeeded or was not requested, so a failed
            // unload leaves the old handle value in place.
            if (!isLoaded(DB_PART_BINARY)) nativeHandle = 0;
        }
        finally {
            writeLock.unlock();
        }
    }

    /**
     * True if all parts dbParts are loaded
     *
     *@param dbParts or-ed combination of DB_PART_*
     */
    public boolean isLoaded(int dbParts) {
        // All requested bits must be set, so isLoaded(SQLITE | FAV) is false when only SQLite is
        // open, and isLoaded(0) is always true.
        return (loadedParts & dbParts) == dbParts;
    }

    /**
     * Called with the read lock held by query methods, or with the write lock held by the favorite
     * writers. With the write lock held the hold count is zero and load re-enters the write lock.
     * Any IOException from load is rethrown as IllegalStateException.
     */
    private void ensureLoaded(int dbPart) {
        try {
            if (closed) throw new IllegalArgumentException("Closed instance!");
            if (!isLoaded(dbPart)) {
                Log.i("DRouteEngine", "DB part " + dbPart + " not loaded yet, loading now...");
                // A read lock cannot be upgraded: release this thread's read holds around load.
                int holds = ((ReentrantReadWriteLock) rwLock).getReadHoldCount();
                // Every read hold this thread has must be released, because a thread holding the
                // read lock would block forever inside load's writeLock.lock(). The same number of
                // holds is taken back afterwards, even if load throws.
                for (int i = 0; i < holds; i++) readLock.unlock();
                try {
                    load(dbPart);
                } finally {
                    for (int i = 0; i < holds; i++) readLock.lock();
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException("Load the required db parts first!", e);
        }
    }

    public boolean isClosed() {
        return closed;
    }

    public Version getVersion() {
        Cursor c = null;
        readLock.lock();
        try {
            ensureLoaded(DB_PART_SQLITE);
            // The version is read once and kept. If the table has no row, null is returned and the
            // query runs again on the next call.
            if (version == null) {
                c = gtfsDb.rawQuery("SELECT " +
                        "CASE WHEN date = '2014-03-22' THEN '2014-03-21 12:00:00' ELSE date END, " + // mitigate version 22.3 date
                        "version FROM version;", null);

                if (c.moveToNext()) {
                    Calendar cal = Calendar.getInstance();
                    // Timestamp.valueOf accepts only the "yyyy-[m]m-[d]d hh:mm:ss[.f...]" form and
                    // throws IllegalArgumentException otherwise. That is why the query hands every
                    // value over as a full timestamp string.
                    cal.setTime(Timestamp.valueOf(c.getString(0)));
                    version = new Version(cal, c.getInt(1));
                }
            }

            return version;
        }
        finally {
            Util.closeRes(c);
            readLock.unlock();
        }
    }

    /**
     * @return (immutable) list of all Routes
     */
    public List fetchRoutes() {
        readLock.lock();
        try {
            ensureLoaded(DB_PART_ROUTES);

            return unmodifiableRoutes;
        }
        finally {
            readLock.unlock();
        }
    }

    /**
     * @return list of Routes by specified type or all routes
     * if one of the mandatory preloaded parts are not loaded already, loading now
     */
    public List fetchRoutes(String type) {
        List byTypeRoutes;
        readLock.lock();
        try {
            ensureLoaded(DB_PART_ROUTES);
            // The read lock is already held here, so the nested fetchRoutes call simply takes it a
            // second time.
            if (type == null) return fetchRoutes();

            byTypeRoutes = (List) routesByType.get(type);
            // The filtered list is built by a linear pass over routeList on the first request for
            // a type. Type matching uses equals, so types differing only in case get separate
            // lists.
            if (byTypeRoutes == null) {
                byTypeRoutes = new ArrayList();
                for (Route route : (List<Route>) routeList) {
                    if (type.equals(route.getType())) byTypeRoutes.add(route);
                }
                routesByType.put(type, byTypeRoutes);
            }

            return byTypeRoutes;
        }
        finally {
            readLock.unlock();
        }
    }

    /**
     * @return route by sid
     * if one of the mandatory preloaded parts are not loaded already, loading now
     */
    public Route findRoute(long sid) {
        Route result;
        readLock.lock();
        Cursor c = null;
        try {
            ensureLoaded(DB_PART_SQLITE);

            // The cache is keyed by boxed Long sids and is filled by loadRoutes as well as by
            // earlier lookups. With routes loaded, a known sid is answered without a query.
            result = (Route) routeCache.get(sid);
            if (result == null) {
                c = gtfsDb.rawQuery("SELECT " +
                        "    route.sid, reversed_exists, cut_time, short_name, route.type, " +
                        "    stop_sid_start, stop_start.name AS stop_name_start, " +
                        "    stop_sid_end, stop_end.name AS stop_name_end, " +
                        "    reversed_stop_sid_start, rev_stop_start.name AS reversed_stop_name_start, " +
                        "    reversed_stop_sid_end, rev_stop_end.name AS reversed_stop_name_end, " +
                        "    main_set_stop_count, reversed_main_set_stop_count, route.sequence " +
                        "FROM route " +
                        "JOIN stop stop_start ON route.stop_sid_start = stop_start.sid " +
                        "JOIN stop stop_end ON route.stop_sid_end = stop_end.sid " +
                        "LEFT JOIN stop rev_stop_start ON route.reversed_stop_sid_start = rev_stop_start.sid " +
                        "LEFT JOIN stop rev_stop_end ON route.reversed_stop_sid_end = rev_stop_end.sid " +
                        " WHERE route.sid = ?", new String[]{Long.toString(sid)});

                // A sid with no row, or whose start or end stop is missing from the inner joins,
                // yields null. Nothing is cached for that miss.
                if (c.moveToNext()) {
                    result = readRoute(c);
                }
            }
            return result;
        }
        finally {
            Util.closeRes(c);
            readLock.unlock();
        }
    }

    /**
     * @return route by (type; short name)
     * if one of the mandatory preloaded parts are not loaded already, loading now
     */
    public Route findRoute(String type, String shortName) {
        Route result = null;
        readLock.lock();
        Cursor c = null;
        try {
            ensureLoaded(DB_PART_SQLITE);

            // Unlike the sid lookup, this lookup always queries and skips routeCache. If several
            // routes share a type and short name, only the first row returned is used.
            c = gtfsDb.rawQuery("SELECT " +
                    "    route.sid, reversed_exists, cut_time, short_name, route.type, " +
                    "    stop_sid_start, stop_start.name AS stop_name_start, " +
                    "    stop_sid_end, stop_end.name AS stop_name_end, " +
                    "    reversed_stop_sid_start, rev_stop_start.name AS reversed_stop_name_start, " +
                    "    reversed_stop_sid_end, rev_stop_end.name AS reversed_stop_name_end, " +
                    "    main_set_stop_count, reversed_main_set_stop_count, route.sequence " +
                    "FROM route " +
                    "JOIN stop stop_start ON route.stop_sid_start = stop_start.sid " +
                    "JOIN stop stop_end ON route.stop_sid_end = stop_end.sid " +
                    "LEFT JOIN stop rev_stop_start ON route.reversed_stop_sid_start = rev_stop_start.sid " +
                    "LEFT JOIN stop rev_stop_end ON route.reversed_stop_sid_end = rev_stop_end.sid " +
                    " WHERE route.type = ? AND route.short_name = ?", new String[]{type, shortName});

            if (c.moveToNext()) {
                result = readRoute(c);
            }
            return result;
        }
        finally {
            Util.closeRes(c);
            readLock.unlock();
        }
    }

    /**
     * Reads columns by position, so the SELECT lists in findRoute and loadRoutes must keep this
     * column order. Column 15 (sequence) is used only for ordering and is never read.
     */
    private Route readRoute(Cursor c) {
        Route route = new Route(c.getLong(0));
        route.setReversedExists(c.getInt(1) == 1);
        route.setCutTime(c.getInt(2));
        route.setShortName(c.getString(3));
        route.setType(c.getString(4));
        Stop tmpStop = new Stop(c.getLong(5));
        tmpStop.setName(c.getString(6));
        stopCache.put(tmpStop.getSid(), tmpStop);
        route.setStart(tmpStop);
        tmpStop = new Stop(c.getLong(7));
        tmpStop.setName(c.getString(8));
        stopCache.put(tmpStop.getSid(), tmpStop);
        route.setEnd(tmpStop);
        long reversedStartSid = c.getLong(9);
        long reversedEndSid = c.getLong(11);
        // The reversed pair is set only when both sids are nonzero. A route whose reversed start
        // or end column reads as zero keeps its reversed stops unset.
        if (reversedStartSid != 0 && reversedEndSid != 0) {
            tmpStop = new Stop(reversedStartSid);
            tmpStop.setName(c.getString(10));
            stopCache.put(tmpStop.getSid(), tmpStop);
            route.setReversedStart(tmpStop);
            tmpStop = new Stop(reversedEndSid);
            tmpStop.setName(c.getString(12));
            stopCache.put(tmpStop.getSid(), tmpStop);
            route.setReversedEnd(tmpStop);
        }
        route.setStopCount(c.getInt(13));
        route.setReversedStopCount(c.getInt(14));

        // Every route read replaces the cached object for its sid, even one fetched by type and
        // short name. Later findRoute(long) calls then return this newest instance.
        routeCache.put(route.getSid(), route);
        return route;
    }

    /**
     * @param sid stop's sid
     * @return stop for specified sid
     * if one of the mandatory preloaded parts are not loaded already, loading now
     */
    public Stop findStop(long sid) {
        Stop result;
        readLock.lock();
        Cursor c = null;
        try {
            ensureLoaded(DB_PART_SQLITE);

            result = (Stop) stopCache.get(sid);
            if (result == null) {
                c = gtfsDb.rawQuery("SELECT name FROM stop WHERE sid = ?", new String[]{Long.toString(sid)});

                // A sid with no stop row returns null and is not cached, so repeated misses query
                // each time.
                if (c.moveToNext()) {
                    result = new Stop(sid);
                    result.setName(c.getString(0));
                    stopCache.put(sid, result);
                }
            }

            return result;
        }
        finally {
            Util.closeRes(c);
            readLock.unlock();
        }
    }

    /**
     * Get stops for current route
     *
     *@param route route for stops
     *@param dir direction for route
     *@param out all stop sets out variable
     *@param stopSetBegins out variable for each stop's average time, in seconds from the first stop
     * if one of the mandatory preloaded parts are not loaded already, loading now
     */
    public void fetchStops(Route route, Direction dir, List out, List stopSetBegins) {
        readLock.lock();
        try {
            ensureLoaded(DB_PART_BINARY);

            // Both output lists are cleared before the native call fills them, so any earlier
            // contents are lost. Only the binary part is required for this call.
            out.clear();
            stopSetBegins.clear();
            getStops(this, nativeHandle, route, dir, out, stopSetBegins);
        }
        finally {
            readLock.unlock();
        }
    }

    /**
     * Fetch trips for A direction on route and stop
     *
     *@param route route to search
     *@param dir direction of this route
     *@param stop stop object
     *@param scheduleDate date/time to fetch trips, cut time handled automatically by route object
     *@param out trips found
     * if one of the mandatory preloaded parts are not loaded already, loading now
     */
    public void fetchTrips(Route route, Direction dir, Stop stop, Calendar scheduleDate, List out) {
        readLock.lock();
        try {
            ensureLoaded(DB_PART_BINARY);

            out.clear();
            ScheduleRequest req = new ScheduleRequest();
            req.route = route;
            req.dir = dir;
            req.stop = stop;
            req.cutTime = route.getCutTime();
            setScheduleTimes(scheduleDate, req);
            getTrips(this, nativeHandle, req, out);
        }
        finally {
            readLock.unlock();
        }
    }

    /**
     * Shifts UTC milliseconds by the zone and DST offsets of the Calendar to get local seconds,
     * then splits them into a day number and a second-of-day. Example: local seconds 2*86400 +
     * 30600 (08:30) give epochDays 2 and currentTime 30600 + 86400 = 117000. The extra day puts
     * the time in the range 86400..172799.
     */
    private void setScheduleTimes(Calendar scheduleDate, ScheduleRequest req) {
        long epoch = (scheduleDate.getTimeInMillis() + scheduleDate.get(Calendar.ZONE_OFFSET)
                + scheduleDate.get(Calendar.DST_OFFSET)) / 1000;
        Long epochDays = epoch / (24 * 3600);
        int weekday = scheduleDate.get(Calendar.DAY_OF_WEEK);
        req.todayServices = queryServiceIds(epochDays, weekday);
        // Calendar numbers days SUNDAY=1 through SATURDAY=7, so the day before Sunday wraps from 1
        // to 7. Other days just subtract one, giving the weekday that matches epochDays - 1.
        req.yesterdayServices = queryServiceIds(epochDays - 1, weekday == 1 ? 7 : weekday - 1);
        req.currentTime = (int) ((epoch % (24 * 3600)) + (24 * 3600));
    }

    public Legend findLegend(int index) {
        Legend legend;
        readLock.lock();
        Cursor c = null;
        try {
            ensureLoaded(DB_PART_SQLITE);

            legend = (Legend) legendCache.get(index);
            if (legend == null) {
                c = gtfsDb.rawQuery("SELECT " +
                        "    legend.type, legend.stop_sid, stop.name " +
                        "FROM legend " +
                        "JOIN stop ON legend.stop_sid = stop.sid " +
                        "WHERE stop_set_idx = ? ORDER BY legend.sequence", new String[]{Integer.toString(index)});

                legend = new Legend(index);
                // Rows come in legend.sequence order, so skip and extra stops are added in that
                // order. A later start or end row overwrites an earlier one, and rows with any
                // other type are ignored apart from filling stopCache.
                while (c.moveToNext()) {
                    Stop stop = new Stop(c.getLong(1));
                    stop.setName(c.getString(2));
                    stopCache.put(stop.getSid(), stop);
                    String type = c.getString(0);
                    if ("start".equals(type)) legend.setStart(stop);
                    else if ("end".equals(type)) legend.setEnd(stop);
                    else if ("skip".equals(type)) legend.addSkip(stop);
                    else if ("extra".equals(type)) legend.addExtra(stop);
                }
                legendCache.put(index, legend);
            }
        }
        finally {
            Util.closeRes(c);
            readLock.unlock();
        }

        return legend;
    }

    public void fetchFavorites(List out) {
        Cursor c = null;
        readLock.lock();
        try {
            // Needs SQLite as well as favorites because each row is turned back into a Route and a
            // Stop through findRoute and findStop, which also fill the caches.
            ensureLoaded(DB_PART_SQLITE | DB_PART_FAV);

            c = favDb.rawQuery("SELECT id, route_sid, direction_id, stop_sid, position FROM fav ORDER BY position, id", null);
            if (out != null) out.clear();
            // The set is rebuilt from scratch on each call, and rows are ordered by position then
            // id. Rows whose route or stop no longer resolves are left out of both the set and out
            // but stay in the database.
            favorites = new HashSet();
            while (c.moveToNext()) {
                Favorite f = new Favorite();
                f.setFavoriteId(c.getLong(0));
                f.setRoute(findRoute(c.getLong(1)));
                f.setDirection(Direction.getDirection(c.getInt(2)));
                f.setStop(findStop(c.getLong(3)));
                f.setPosition(c.getInt(4));
                // possible route or stop changes are guarded here, favorites are missed instead mid-application crash
                if (f.getRoute() != null && f.getStop() != null && f.getDirection() != null) {
                    if (out != null) out.add(f);
                    favorites.add(f);
                }
            }
        }
        finally {
            Util.closeRes(c);
            readLock.unlock();
        }
    }

    /**
     * Prepare favorite without actually adding it to DRouteEngine;
     * its position is set to the current favorite count
     *
     *@return constructed favorite or null if input parameters are not valid
     */
    public Favorite createFavorite(String routeType, String routeShortName, int directionId, String stopName) {
        Favorite newFav = null;
        readLock.lock();
        try {
            // The binary part is needed because findStopByName resolves the stop name through the
            // native stop list. getFavoriteCount may also open the favorites database and load the
            // set.
            ensureLoaded(DB_PART_SQLITE | DB_PART_BINARY);

            Route route = findRoute(routeType, routeShortName);
            Direction direction = Direction.getDirection(directionId);
            if (route == null || direction == null || stopName == null) return null;
            Stop stop = findStopByName(route, direction, stopName);
            if (stop == null) return null;
            newFav = new Favorite();
            newFav.setRoute(route);
            newFav.setDirection(direction);
            newFav.setStop(stop);
            // The new position equals the count of favorites that resolved in fetchFavorites. For
            // example, with three valid favorites the new one gets position 3, placing it after
            // positions 0 to 2 when positions start at 0.
            newFav.setPosition(getFavoriteCount());
        }
        finally {
            readLock.unlock();
        }

        return newFav;
    }

    /**
     * Returns the first stop, in native stop-set order, whose name equals stopName exactly and
     * case-sensitively, or null if none does. The read lock is re-entered through fetchStops.
     */
    private Stop findStopByName(Route route, Direction direction, String stopName) {
        Stop stop = null;
        List allStops = new ArrayList();
        fetchStops(route, direction, allStops, new ArrayList());
        for (Iterator it = allStops.iterator(); it.hasNext(); ) {
            Stop s = (Stop) it.next();
            if (stopName.equals(s.getName())) {
                stop = s;
                break;
            }
        }
        return stop;
    }

    /**
     * Adds favorite to favorite database
     *
     *@param favorite favorite to be added
     */
    public void addFavorite(Favorite favorite) {
        writeLock.lock();
        try {
            ensureLoaded(DB_PART_FAV);
            favDb.beginTransaction();
            ContentValues values = new ContentValues();
            values.put("route_sid", favorite.getRoute().getSid());
            values.put("direction_id", favorite.getDirection().getDirectionId());
            values.put("stop_sid", favorite.getStop().getSid());
            values.put("position", favorite.getPosition());
            // DB will set the rowId for favorite
            long newId = favDb.insert("fav", null, values);
            favorite.setFavoriteId(newId);
            // A clone is stored, not the caller's object. A set not loaded yet is read from the
            // database, this row included, when fetchFavorites, getFavoriteCount or isFavorite runs.
            if (favorites != null) favorites.add(favorite.clone());
            favDb.setTransactionSuccessful();
        }
        finally {
            favDb.endTransaction();
            writeLock.unlock();
        }
    }

    /**
     * Update favorites' position in DB
     *
     */
    public void updateFavoritePosition(Favorite ...favorites) {
        writeLock.lock();
        try {
            ensureLoaded(DB_PART_FAV);
            favDb.beginTransaction();
            // One ContentValues object is reused and its position entry is overwritten for each
            // favorite. Rows are matched by route, direction and stop, not by id, and all updates
            // commit in a single transaction.
            ContentValues values = new ContentValues();
            for (Favorite f : favorites) {
                values.put("position", f.getPosition());
                favDb.update("fav", values, "route_sid = ? AND direction_id = ? AND stop_sid = ?",
                        new String[] { String.valueOf(f.getRoute().getSid()),
                        String.valueOf(f.getDirection().getDirectionId()),
                        String.valueOf(f.getStop().getSid()) });
            }
            favDb.setTransactionSuccessful();
        }
        finally {
            favDb.endTransaction();
            writeLock.unlock();
        }
    }

    /**
     * Remove favorite from favorite database
     * 
     *@param favorite favorite to be removed
     */
    public void removeFavorite(Favorite favorite) {
        writeLock.lock();
        try {
            ensureLoaded(DB_PART_FAV);
            favDb.beginTransaction();

            // The row is found by route, direction and stop, so the favorite's id need not be set.
            // The in-memory set drops the entry that the Favorite's equality matches.
            favDb.delete("fav", "route_sid = ? AND direction_id = ? AND stop_sid = ?",
                    new String[] { String.valueOf(favorite.getRoute().getSid()),
                    String.valueOf(favorite.getDirection().getDirectionId()),
                    String.valueOf(favorite.getStop().getSid()) });
            if (favorites != null) favorites.remove(favorite);
            favDb.setTransactionSuccessful();
        }
        finally {
            favDb.endTransaction();
            writeLock.unlock();
        }
    }

    public int getFavoriteCount() {
        readLock.lock();
        try {
            // Loading the set goes through fetchFavorites, which opens SQLite and favorites if
            // needed. While it loads, ensureLoaded releases this method's read hold and takes it
            // back.
            if (favorites == null) fetchFavorites(null);
            assert favorites != null;
            return favorites.size();
        }
        finally {
            readLock.unlock();
        }
    }

    public boolean isFavorite(Favorite favorite) {
        readLock.lock();
        try {
            if (favorites == null) fetchFavorites(null);
            assert favorites != null;
            return favorites.contains(favorite);
        }
        finally {
            readLock.unlock();
        }
    }

    /**
     * Get next trips for favorites
     *
     *@param favorites favorites to search
     *@param scheduleDate datetime for trips, cutTime is handled automatically
     */
    public void fetchFavoriteNextTrips(List favorites, Calendar scheduleDate) {
        readLock.lock();
        try {
            ensureLoaded(DB_PART_SQLITE | DB_PART_BINARY | DB_PART_FAV);
            // One ScheduleRequest is built per favorite, in list order. Each request's service ids
            // come from the shared weak cache, so favorites on the same day reuse the same array.
            List requests = new ArrayList(favorites.size());
            for (Iterator it = favorites.iterator(); it.hasNext(); ) {
                Favorite fav = (Favorite) it.next();
                ScheduleRequest req = new ScheduleRequest();
                req.route = fav.getRoute();
                req.dir = fav.getDirection();
                req.stop = fav.getStop();
                req.cutTime = req.route.getCutTime();
                setScheduleTimes(scheduleDate, req);

                requests.add(req);
            }
            assert requests.size() == favorites.size();
            List nextTrips = new ArrayList(favorites.size());
            // The native call must add exactly one Trip per request in the same order. The loop
            // below pairs result i with favorite i by index.
            getNextTrips(this, nativeHandle, requests, nextTrips);
            assert nextTrips.size() == favorites.size();
            for (int i = 0; i < favorites.size(); ++i) {
                ((Favorite) favorites.get(i)).setNextTrip((Trip) nextTrips.get(i));
            }
        }
        finally {
            readLock.unlock();
        }
    }

    /**
     * Runs under the caller's read lock and uses gtfsDb directly. The day's start in seconds
     * (epoch_days * 86400) is matched against calendar ranges and exception dates. UNION and
     * EXCEPT apply left to right, so the result is (regular services UNION added exceptions) minus
     * removed exceptions, sorted by service_idx.
     */
    private int[] queryServiceIds(Long epoch_days, int weekday) {
        int[] result = (int[]) serviceCache.get(epoch_days);
        if (result != null) return result;

        Cursor c = null;
        try {
            // The weekday digit is matched anywhere in the weekdays text with LIKE, so that column
            // is expected to list the digits 1 to 7 of the running days.
            c = gtfsDb.rawQuery("SELECT service_idx FROM calendar WHERE CAST(? AS int) BETWEEN start_date AND end_date AND weekdays LIKE '%' || ? || '%' " +
                    "UNION " +
                    "SELECT service_idx FROM calendar_date WHERE CAST(? AS int) BETWEEN date AND date + 24*3600 - 1 AND exception_type = 1 " +
                    "EXCEPT SELECT service_idx FROM calendar_date  WHERE CAST(? AS int) BETWEEN date AND date + 24*3600 - 1 AND exception_type = 2 " +
                    "ORDER BY service_idx",
                    new String[]{Long.toString(epoch_days * (24 * 3600)), Integer.toString(weekday), Long.toString(epoch_days * (24 * 3600)), Long.toString(epoch_days * (24 * 3600))});

            result = new int[c.getCount()];
            int i = 0;
            while (c.moveToNext()) {
                result[i++] = c.getInt(0);
            }

            serviceCache.put(epoch_days, result);
            return result;
        }
        finally {
            Util.closeRes(c);
        }
    }

    private void openGtfsDatabase() throws IOException {
        try {
            // The database is opened read-only and without localized collators. An SQLiteException
            // is wrapped as IOException so load reports every open failure the same way.
            gtfsDb = SQLiteDatabase.openDatabase(new File(baseDir, "drouteext-gtfs.sqlite").getPath(), null, SQLiteDatabase.OPEN_READONLY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
        }
        catch (SQLiteException e) {
            throw new IOException(e.getLocalizedMessage());
        }
    }

    private void closeGtfsDatabase() {
        // All SQLite-derived caches are cleared before the handle closes, so no Route, Stop,
        // Legend or service array outlives the database it came from. routesByType is cleared by
        // unload instead.
        serviceCache.clear();
        routeCache.clear();
        routeList.clear();
        stopCache.clear();
        legendCache.clear();
        Util.closeRes(gtfsDb);
        gtfsDb = null;
    }

    private void openFavoriteDatabase() {
        // An app-private database named "fav" is created if missing. CREATE TABLE IF NOT EXISTS
        // makes reopening harmless, and the UNIQUE rule on route, direction and stop means each
        // combination is stored once.
        favDb = context.openOrCreateDatabase("fav", Context.MODE_PRIVATE, null);
        favDb.beginTransaction();
        try {
            favDb.execSQL("CREATE TABLE IF NOT EXISTS fav (" +
                    "    id INTEGER PRIMARY KEY AUTOINCREMENT," +
                    "    route_sid INTEGER," +
                    "    direction_id INTEGER," +
                    "    stop_sid INTEGER," +
                    "    position INTEGER," +
                    "    UNIQUE (route_sid, direction_id, stop_sid) ON CONFLICT REPLACE)");
            favDb.setTransactionSuccessful();
        }
        finally {
            favDb.endTransaction();
        }
    }

    private void closeFavoriteDatabase() {
        favDb.close();
        favDb = null;
    }

    /**
     * Both caches are cleared first so a reload does not append duplicates. Each row passes
     * through readRoute, which also fills routeCache and stopCache.
     */
    private void loadRoutes() {
        Cursor c = null;
        try {
            routeCache.clear();
            routeList.clear();

            c = gtfsDb.rawQuery("SELECT " +
                    "    route.sid, reversed_exists, cut_time, short_name, route.type, " +
                    "    stop_sid_start, stop_start.name AS stop_name_start, " +
                    "    stop_sid_end, stop_end.name AS stop_name_end, " +
                    "    reversed_stop_sid_start, rev_stop_start.name AS reversed_stop_name_start, " +
                    "    reversed_stop_sid_end, rev_stop_end.name AS reversed_stop_name_end, " +
                    "    main_set_stop_count, reversed_main_set_stop_count, route.sequence " +
                    "FROM route " +
                    "JOIN stop stop_start ON route.stop_sid_start = stop_start.sid " +
                    "JOIN stop stop_end ON route.stop_sid_end = stop_end.sid " +
                    "LEFT JOIN stop rev_stop_start ON route.reversed_stop_sid_start = rev_stop_start.sid " +
                    "LEFT JOIN stop rev_stop_end ON route.reversed_stop_sid_end = rev_stop_end.sid " +
                    " ORDER BY route.sequence, route.sid", null);

            while (c.moveToNext()) {
                Route route = readRoute(c);
                routeList.add(route);
            }
        }
        finally {
            Util.closeRes(c);
        }
    }

    private void loadNativeData() throws IOException {
        String baseDirStr = baseDir.getPath();
        // The path handed to the native loader always ends with a separator. A zero handle means
        // failure; the exception is thrown before load sets the binary flag.
        if (!baseDirStr.endsWith(File.separator)) baseDirStr += File.separator;

        nativeHandle = loadData(baseDirStr);
        if (nativeHandle == 0) throw new IOException("dRouteEngine load error from " + baseDir);
    }

    private static boolean libraryLoaded = false;

    /**
     * Static and synchronized, so only the first constructor call loads the library. If loading by
     * library name fails, it falls back to an absolute path, and an error there propagates without
     * setting libraryLoaded.
     */
    private static synchronized void loadNativeLibrary() {
        if (libraryLoaded) return;
        try {
            System.loadLibrary("drouteengine_jni");
        }
        catch (UnsatisfiedLinkError loadFailure) {
            System.load("/data/data/hu.pelradex.activity/lib/libdrouteengine_jni.so");
        }
        libraryLoaded = true;
    }

    private static native boolean unloadData(long handle);

    private static native void getStops(DRouteEngine instance, long handle, Route route, Direction dir, List stopSet, List stopSetBegins);

    private static native long loadData(String basePath);

    private static native void getTrips(DRouteEngine instance, long handle, ScheduleRequest request, List out);

    private static native void getNextTrips(DRouteEngine instance, long handle, List requests, List out);

    @Override
    protected void finalize() throws Throwable {
        // Hands this instance to Util.closeRes when the object is finalized, before the superclass
        // finalizer runs.
        Util.closeRes(this);
        super.finalize();
    }
}
