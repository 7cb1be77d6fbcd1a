package hu.lanneria.drouteengine;

/**
 * Declares nothing; the permission string constant is in Manifest$permission.
 */
public final class Manifest {}
