// Stand-in for Facebook Audience Network's AdSettings: the integration error mode (ignored) and
// the test-mode query (no test device is ever configured here, so it reads false).
package com.facebook.ads;

import android.content.Context;

public final class AdSettings {
    public enum IntegrationErrorMode {
        INTEGRATION_ERROR_CALLBACK_MODE
    }

    private AdSettings() {
    }

    public static void setIntegrationErrorMode(IntegrationErrorMode mode) {
    }

    public static boolean isTestMode(Context context) {
        return false;
    }
}
