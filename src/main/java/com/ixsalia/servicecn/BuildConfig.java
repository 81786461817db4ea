package com.ixsalia.servicecn;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
