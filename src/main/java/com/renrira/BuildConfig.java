package com.renrira;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
