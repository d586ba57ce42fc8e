package com.allatro.startpoint;

public final class BuildConfig {
    public static final boolean DEBUG = true;
}
