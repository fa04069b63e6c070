// Stand-in for the Facebook SDK's internal Utility: only getUriString.
package com.facebook.internal;

import android.net.Uri;

public class Utility {

    public static String getUriString(Uri uri) {
        return uri == null ? null : uri.toString();
    }
}
