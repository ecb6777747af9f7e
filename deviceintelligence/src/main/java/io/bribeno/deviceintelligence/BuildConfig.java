package io.bribeno.deviceintelligence;

public final class BuildConfig {
    public static final String LIBRARY_VERSION = "4.9.3";
    public static final boolean DEBUG = false;
    public static final String LIBRARY_PACKAGE_NAME = "io.bribeno.deviceintelligence";
    public static final String BUILD_TYPE = "release";

}
