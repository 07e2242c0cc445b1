package com.tormevia.ghostws;

public final class BuildConfig {
    public final static boolean DEBUG = Boolean.parseBoolean("false");
}
