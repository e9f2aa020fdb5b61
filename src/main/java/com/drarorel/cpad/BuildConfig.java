package com.drarorel.cpad;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
