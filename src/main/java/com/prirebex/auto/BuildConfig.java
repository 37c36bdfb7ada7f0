package com.prirebex.auto;

/**
 * Automatic generated BuildConfig file
 */


public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String PRODUCT_NAME = "bzy";

    public static final String APPLICATION_ID = "example.vendor.xytk";
    public static final String BUILD_TYPE = "release";

    public static final int VERSION_CODE = 20251020;
    public static final String VERSION_NAME = "1.0.20251020";

    public static final  String AGENT_USER_ID = "74";
    public static final  String BASE_URL = "https://api.vendor.example/device";
    public static final  String  UI_BASE_URL = "https://ui.vendor.example/xytk";

}
