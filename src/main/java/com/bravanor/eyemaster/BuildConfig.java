package com.bravanor.eyemaster;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
