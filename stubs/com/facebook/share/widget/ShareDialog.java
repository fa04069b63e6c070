// Stand-in for the Facebook SDK's ShareDialog: show() displays nothing.
package com.facebook.share.widget;

import android.app.Activity;

import com.facebook.share.model.ShareLinkContent;

public class ShareDialog {

    public static void show(Activity activity, ShareLinkContent content) {
    }
}
