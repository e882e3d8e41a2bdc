package com.qualarel.activity;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
