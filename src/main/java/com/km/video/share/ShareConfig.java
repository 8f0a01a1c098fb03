/*
 * Build constants for the share library: a debug flag, package name, build type, flavor, and
 * version code and name.
 */
package com.km.video.share;

/**
 * 分享库配置
 */
public final class ShareConfig {
    public static final boolean DEBUG = false;
    public static final String PACKAGE_NAME = "com.km.video.share";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "";
    public static final int VERSION_CODE = 120;
    public static final String VERSION_NAME = "1.2";
}
