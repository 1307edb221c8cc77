package com.valnetix.android.wind;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
