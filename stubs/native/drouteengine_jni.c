/* Stand-in for the native route engine libdrouteengine_jni (natives of hu.lanneria.drouteengine.DRouteEngine). */
/*
 * Timetable files in the database folder; blank-separated fields, '#' starts a comment line:
 *   stopsets.txt  <set_idx> <route_sid> <dir 0|1> <main 0|1> <stop_sid>:<offset> ...
 *                 stops in travel order; offset = average seconds from the first stop of the direction
 *   trips.txt     <service_idx> <set_idx> <wheelchair 0|1> <H>:<MM> ...
 *                 one departure per stop of the set, from the start of its service day (H may be >= 24)
 * set_idx is the global stop-set index (= legend.stop_set_idx), service_idx as in table calendar.
 * Data is immutable after loadData, so the read natives may run on several threads at once.
 */
#include <jni.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define DAY 86400

typedef struct { int idx, dir, main, n; jlong route; jlong *stops; jlong *offs; } Set;
typedef struct { int service, set, wc; jlong *times; } Run; /* set: position in Data.sets */
typedef struct { int nsets, nruns; Set *sets; Run *runs; } Data;
typedef struct { int secs, wc, idx; } Hit;
typedef struct { jlong route, stop, dir; int cur, cut, nt, ny; jint *today, *yest; } Req;

static void free_data(Data *d) {
    int i;
    if (!d) return;
    for (i = 0; i < d->nsets; i++) { free(d->sets[i].stops); free(d->sets[i].offs); }
    for (i = 0; i < d->nruns; i++) free(d->runs[i].times);
    free(d->sets);
    free(d->runs);
    free(d);
}

/* Reads n "a:b" pairs from p; 0 on a malformed line. */
static int pairs(const char *p, int n, jlong **a, jlong **b) {
    char *e;
    int i;
    *a = malloc(n * sizeof **a);
    *b = malloc(n * sizeof **b);
    if (!*a || !*b) return 0;
    for (i = 0; i < n; i++) {
        (*a)[i] = strtoll(p, &e, 10);
        if (e == p || *e != ':') return 0;
        p = e + 1;
        (*b)[i] = strtoll(p, &e, 10);
        if (e == p) return 0;
        p = e;
    }
    return p[strspn(p, " \t\r\n")] == '\0';
}

static int find_set(const Data *d, int idx) {
    int i;
    for (i = 0; i < d->nsets; i++) if (d->sets[i].idx == idx) return i;
    return -1;
}

static int load_file(const char *base, const char *name, Data *d, int trips) {
    char path[4096], *line = NULL, *p;
    size_t cap = 0;
    int ok = 1, used, n, i, idx;
    FILE *f;
    snprintf(path, sizeof path, "%s%s", base, name);
    if (!(f = fopen(path, "r"))) return 0;
    while (ok && getline(&line, &cap, f) > 0) {
        p = line + strspn(line, " \t\r\n");
        if (!*p || *p == '#') continue;
        for (n = 0, i = 0; p[i]; i++) n += p[i] == ':';
        if (trips) {
            Run r = {0}, *grown;
            jlong *hours = NULL;
            ok = sscanf(p, "%d %d %d%n", &r.service, &idx, &r.wc, &used) == 3
                && (r.set = find_set(d, idx)) >= 0 && d->sets[r.set].n == n
                && (grown = realloc(d->runs, (d->nruns + 1) * sizeof *grown)) != NULL;
            if (ok) d->runs = grown;
            ok = ok && pairs(p + used, n, &hours, &r.times);
            for (i = 0; ok && i < n; i++) r.times[i] = hours[i] * 3600 + r.times[i] * 60;
            free(hours);
            if (ok) d->runs[d->nruns++] = r;
            else free(r.times);
        } else {
            Set s = {0}, *grown;
            long long route;
            ok = sscanf(p, "%d %lld %d %d%n", &s.idx, &route, &s.dir, &s.main, &used) == 4 && n > 0
                && find_set(d, s.idx) < 0
                && (grown = realloc(d->sets, (d->nsets + 1) * sizeof *grown)) != NULL;
            if (ok) d->sets = grown;
            s.route = route;
            s.n = n;
            ok = ok && pairs(p + used, n, &s.stops, &s.offs);
            if (ok) d->sets[d->nsets++] = s;
            else { free(s.stops); free(s.offs); }
        }
    }
    free(line);
    fclose(f);
    return ok;
}

JNIEXPORT jlong JNICALL Java_hu_lanneria_drouteengine_DRouteEngine_loadData(JNIEnv *env, jclass cls, jstring basePath) {
    const char *base = (*env)->GetStringUTFChars(env, basePath, NULL);
    Data *d = calloc(1, sizeof *d);
    int ok = base && d && load_file(base, "stopsets.txt", d, 0) && load_file(base, "trips.txt", d, 1);
    if (base) (*env)->ReleaseStringUTFChars(env, basePath, base);
    if (ok) return (jlong)(intptr_t)d;
    free_data(d);
    return 0;
}

JNIEXPORT jboolean JNICALL Java_hu_lanneria_drouteengine_DRouteEngine_unloadData(JNIEnv *env, jclass cls, jlong handle) {
    if (!handle) return JNI_FALSE;
    free_data((Data *)(intptr_t)handle);
    return JNI_TRUE;
}

/* ---- JNI helpers ---- */

static jmethodID method(JNIEnv *env, jobject o, const char *name, const char *sig) {
    jclass c = (*env)->GetObjectClass(env, o);
    jmethodID m = (*env)->GetMethodID(env, c, name, sig);
    (*env)->DeleteLocalRef(env, c);
    return m;
}

/* Calls a ()J or ()I getter of o into *v; 0 if a Java exception is pending. */
static int get(JNIEnv *env, jobject o, const char *name, const char *sig, jlong *v) {
    jmethodID m = method(env, o, name, sig);
    *v = sig[2] == 'J' ? (*env)->CallLongMethod(env, o, m) : (*env)->CallIntMethod(env, o, m);
    return !(*env)->ExceptionCheck(env);
}

/* Adds o to list and drops the local ref; 0 if a Java exception is pending. */
static int add(JNIEnv *env, jobject list, jobject o) {
    if (!(*env)->ExceptionCheck(env))
        (*env)->CallBooleanMethod(env, list, method(env, list, "add", "(Ljava/lang/Object;)Z"), o);
    if (o) (*env)->DeleteLocalRef(env, o);
    return !(*env)->ExceptionCheck(env);
}

static jobject field(JNIEnv *env, jobject o, jclass c, const char *name, const char *sig) {
    return (*env)->GetObjectField(env, o, (*env)->GetFieldID(env, c, name, sig));
}

static jint *services(JNIEnv *env, jobject req, jclass c, const char *name, int *n) {
    jintArray a = field(env, req, c, name, "[I");
    jint *v;
    *n = (*env)->GetArrayLength(env, a);
    v = malloc((*n + 1) * sizeof *v);
    if (v) (*env)->GetIntArrayRegion(env, a, 0, *n, v);
    (*env)->DeleteLocalRef(env, a);
    return v;
}

/* Reads a ScheduleRequest; 0 when it has no stop (or on failure). */
static int read_req(JNIEnv *env, jobject jreq, Req *r) {
    jclass c = (*env)->GetObjectClass(env, jreq);
    jobject route = field(env, jreq, c, "route", "Lhu/lanneria/drouteengine/Route;");
    jobject dir = field(env, jreq, c, "dir", "Lhu/lanneria/drouteengine/Direction;");
    jobject stop = field(env, jreq, c, "stop", "Lhu/lanneria/drouteengine/Stop;");
    int ok;
    memset(r, 0, sizeof *r);
    ok = stop && get(env, route, "getSid", "()J", &r->route) && get(env, stop, "getSid", "()J", &r->stop)
        && get(env, dir, "getDirectionId", "()I", &r->dir);
    if (ok) {
        r->cur = (*env)->GetIntField(env, jreq, (*env)->GetFieldID(env, c, "currentTime", "I"));
        r->cut = (*env)->GetIntField(env, jreq, (*env)->GetFieldID(env, c, "cutTime", "I"));
        r->today = services(env, jreq, c, "todayServices", &r->nt);
        r->yest = services(env, jreq, c, "yesterdayServices", &r->ny);
        ok = r->today && r->yest;
    }
    (*env)->DeleteLocalRef(env, route);
    (*env)->DeleteLocalRef(env, dir);
    if (stop) (*env)->DeleteLocalRef(env, stop);
    (*env)->DeleteLocalRef(env, c);
    return ok;
}

static void free_req(Req *r) {
    free(r->today);
    free(r->yest);
}

static int has(const jint *v, int n, int x) {
    int i;
    for (i = 0; i < n; i++) if (v[i] == x) return 1;
    return 0;
}

/* Departures at the request's stop on the D-1 axis (yesterday t, today 86400+t); h holds 2*nruns. */
static int departures(const Data *d, const Req *r, Hit *h) {
    int i, k, n = 0;
    for (i = 0; i < d->nruns; i++) {
        const Run *u = &d->runs[i];
        const Set *s = &d->sets[u->set];
        if (s->route != r->route || s->dir != r->dir) continue;
        for (k = 0; k < s->n && s->stops[k] != r->stop; k++) ;
        if (k == s->n) continue;
        if (has(r->yest, r->ny, u->service)) h[n++] = (Hit){ (int)u->times[k], u->wc, s->idx };
        if (has(r->today, r->nt, u->service)) h[n++] = (Hit){ DAY + (int)u->times[k], u->wc, s->idx };
    }
    return n;
}

/* Trip.compareTo: seconds, accessible first, stop-set index. */
static int cmp_hit(const void *x, const void *y) {
    const Hit *a = x, *b = y;
    if (a->secs != b->secs) return a->secs < b->secs ? -1 : 1;
    if (a->wc != b->wc) return a->wc ? -1 : 1;
    return (a->idx > b->idx) - (a->idx < b->idx);
}

/* New Trip with its legend from instance.findLegend; NULL if a Java exception is pending. */
static jobject new_trip(JNIEnv *env, jobject instance, const Hit *h) {
    jclass c = (*env)->FindClass(env, "hu/lanneria/drouteengine/Trip");
    jobject t = NULL, legend = NULL;
    if (c) legend = (*env)->CallObjectMethod(env, instance,
            method(env, instance, "findLegend", "(I)Lhu/lanneria/drouteengine/Legend;"), h->idx);
    if (c && !(*env)->ExceptionCheck(env))
        t = (*env)->NewObject(env, c, (*env)->GetMethodID(env, c, "<init>", "(IZI)V"), h->secs, (jboolean)(h->wc != 0), h->idx);
    if (t && !(*env)->ExceptionCheck(env))
        (*env)->SetObjectField(env, t, (*env)->GetFieldID(env, c, "legend", "Lhu/lanneria/drouteengine/Legend;"), legend);
    if (legend) (*env)->DeleteLocalRef(env, legend);
    if (c) (*env)->DeleteLocalRef(env, c);
    return t;
}

JNIEXPORT void JNICALL Java_hu_lanneria_drouteengine_DRouteEngine_getStops(JNIEnv *env, jclass cls, jobject instance,
        jlong handle, jobject route, jobject dir, jobject stopSet, jobject stopSetBegins) {
    const Data *d = (const Data *)(intptr_t)handle;
    jlong rsid, did, *sids, *offs;
    int i, j, k, n = 0, cap = 0, ms = -1;
    jclass integer;
    jmethodID value_of, find_stop;
    if (!get(env, route, "getSid", "()J", &rsid) || !get(env, dir, "getDirectionId", "()I", &did)) return;
    for (i = 0; i < d->nsets; i++)
        if (d->sets[i].route == rsid && d->sets[i].dir == did) {
            cap += d->sets[i].n;
            if (d->sets[i].main) ms = i;
        }
    if (ms < 0) return;
    sids = malloc(cap * sizeof *sids);
    offs = malloc(cap * sizeof *offs);
    if (!sids || !offs) goto out;
    memcpy(sids, d->sets[ms].stops, d->sets[ms].n * sizeof *sids);
    memcpy(offs, d->sets[ms].offs, d->sets[ms].n * sizeof *offs);
    n = d->sets[ms].n;
    /* merge stops served only by other sets of this direction, placed by their offset */
    for (i = 0; i < d->nsets; i++) {
        const Set *s = &d->sets[i];
        if (i == ms || s->route != rsid || s->dir != did) continue;
        for (j = 0; j < s->n; j++) {
            for (k = 0; k < n && sids[k] != s->stops[j]; k++) ;
            if (k < n) continue;
            for (k = n; k > 0 && offs[k - 1] > s->offs[j]; k--) { sids[k] = sids[k - 1]; offs[k] = offs[k - 1]; }
            sids[k] = s->stops[j];
            offs[k] = s->offs[j];
            n++;
        }
    }
    integer = (*env)->FindClass(env, "java/lang/Integer");
    if (!integer) goto out;
    value_of = (*env)->GetStaticMethodID(env, integer, "valueOf", "(I)Ljava/lang/Integer;");
    find_stop = method(env, instance, "findStop", "(J)Lhu/lanneria/drouteengine/Stop;");
    for (i = 0; i < n; i++) {
        jobject stop = (*env)->CallObjectMethod(env, instance, find_stop, sids[i]);
        if ((*env)->ExceptionCheck(env)) break;
        if (!stop) continue;
        if (!add(env, stopSet, stop)
                || !add(env, stopSetBegins, (*env)->CallStaticObjectMethod(env, integer, value_of, (jint)offs[i]))) break;
    }
    (*env)->DeleteLocalRef(env, integer);
out:
    free(sids);
    free(offs);
}

JNIEXPORT void JNICALL Java_hu_lanneria_drouteengine_DRouteEngine_getTrips(JNIEnv *env, jclass cls, jobject instance,
        jlong handle, jobject request, jobject out) {
    const Data *d = (const Data *)(intptr_t)handle;
    Hit *h = malloc((2 * d->nruns + 1) * sizeof *h);
    Req r = {0};
    int i, n = 0, m, w0;
    if (h && read_req(env, request, &r)) {
        w0 = r.cut + (r.cur - DAY >= r.cut ? DAY : 0);
        m = departures(d, &r, h);
        for (i = 0; i < m; i++) if (h[i].secs >= w0 && h[i].secs < w0 + DAY) h[n++] = h[i];
        qsort(h, n, sizeof *h, cmp_hit);
        for (i = 0; i < n; i++) {
            jobject t = new_trip(env, instance, &h[i]);
            if (!t || !add(env, out, t)) break;
        }
    }
    free_req(&r);
    free(h);
}

JNIEXPORT void JNICALL Java_hu_lanneria_drouteengine_DRouteEngine_getNextTrips(JNIEnv *env, jclass cls, jobject instance,
        jlong handle, jobject requests, jobject out) {
    const Data *d = (const Data *)(intptr_t)handle;
    Hit *h = malloc((2 * d->nruns + 1) * sizeof *h);
    jmethodID at = method(env, requests, "get", "(I)Ljava/lang/Object;");
    jlong count = 0;
    int i, k, m, best;
    get(env, requests, "size", "()I", &count);
    for (i = 0; h && i < count; i++) {
        jobject jreq = (*env)->CallObjectMethod(env, requests, at, i), t = NULL;
        Req r;
        if ((*env)->ExceptionCheck(env)) break;
        if (read_req(env, jreq, &r)) {
            m = departures(d, &r, h);
            for (best = -1, k = 0; k < m; k++)
                if (h[k].secs >= r.cur && (best < 0 || cmp_hit(&h[k], &h[best]) < 0)) best = k;
            if (best >= 0 && !(t = new_trip(env, instance, &h[best]))) { free_req(&r); break; }
        }
        free_req(&r);
        (*env)->DeleteLocalRef(env, jreq);
        if (!add(env, out, t)) break;
    }
    free(h);
}
