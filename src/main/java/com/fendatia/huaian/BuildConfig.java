package com.fendatia.huaian;

public final class BuildConfig {
    public static final boolean DEBUG = false;
}
