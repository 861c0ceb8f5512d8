package com.altetra.android.display;

public final class Config {

    /**
     * Process-wide static flag, off by default; every caller shares one setting.
     */
    static boolean debugLoggingEnabled = false;

    /**
     * Enables logging of executed actions to the debug output.
     * 
     * @param enable true to enable debug logging
     */
    public static void setEnableDebugLogging(boolean enable) {
        debugLoggingEnabled = enable;
    }

    /**
     * Checks if debug logging is enabled.
     * 
     * @return true if enabled.
     */
    public static boolean isDebugLoggingEnabled() {
        return debugLoggingEnabled;
    }

    private Config() {}
}
