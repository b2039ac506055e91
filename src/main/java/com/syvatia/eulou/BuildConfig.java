package com.syvatia.eulou;

public final class BuildConfig {
    public static final boolean DEBUG = false;
}
