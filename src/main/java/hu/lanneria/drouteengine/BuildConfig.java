package hu.lanneria.drouteengine;

public final class BuildConfig {
    public static final boolean DEBUG = false;
}
