package com.melrelio.bike_mate_gps;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
