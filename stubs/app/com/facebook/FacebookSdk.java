// Stand-in for the Facebook SDK (a sign-in and social service, not rebuilt here): only the call
// that the app makes, which has nothing to set up here.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {
    public static synchronized void sdkInitialize(Context applicationContext) {
    }
}
