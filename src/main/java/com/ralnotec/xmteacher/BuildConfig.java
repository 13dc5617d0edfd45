package com.ralnotec.xmteacher;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
