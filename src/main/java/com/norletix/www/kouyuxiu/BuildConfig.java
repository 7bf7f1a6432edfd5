package com.norletix.www.kouyuxiu;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
