package hu.lanneria.drouteengine;

public final class R {}
