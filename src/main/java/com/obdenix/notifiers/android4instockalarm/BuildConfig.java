package com.obdenix.notifiers.android4instockalarm;

public final class BuildConfig {
    public final static boolean DEBUG = Boolean.parseBoolean(null);
}
