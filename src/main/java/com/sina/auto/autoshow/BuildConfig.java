package com.sina.auto.autoshow;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
