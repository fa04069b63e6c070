// Stand-in for Google Play services' GoogleAuthUtil: no Google tokens are available.
package com.google.android.gms.auth;

import android.content.Context;

import java.io.IOException;

public class GoogleAuthUtil {

    public static final String GOOGLE_ACCOUNT_TYPE = "com.google";

    public static String getToken(Context context, String accountName, String scope) throws IOException, GoogleAuthException {
        throw new IOException("not available");
    }

    public static void invalidateToken(Context context, String token) {
    }
}
