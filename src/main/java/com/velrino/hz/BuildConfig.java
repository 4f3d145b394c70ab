package com.velrino.hz;

public final class BuildConfig {
    public static final boolean DEBUG = false;
}
