// Stand-in for the Facebook SDK (a sign-in and social service, not rebuilt here): only the call
// that the app makes, keeping the application context.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {
    private static Context sApplicationContext;

    public static synchronized void sdkInitialize(Context applicationContext) {
        sApplicationContext = applicationContext;
    }
}
