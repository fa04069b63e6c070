// Stand-in for the Facebook SDK's AppInviteDialog: show() starts the invite screen (FacebookActivity) for a result, which comes back through the activity's onActivityResult and its CallbackManager; an OK result is a sent invite.
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookActivity;
import com.facebook.FacebookCallback;
import com.facebook.internal.CallbackManagerImpl;
import com.facebook.share.model.AppInviteContent;

public class AppInviteDialog {

    private static final int REQUEST_CODE = CallbackManagerImpl.APP_INVITE_REQUEST_CODE;

    public AppInviteDialog(Activity activity) {
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Result> callback) {
        ((CallbackManagerImpl) callbackManager).registerCallback(REQUEST_CODE, callback);
    }

    public static boolean canShow() {
        return true;
    }

    public static void show(Activity activity, AppInviteContent content) {
        activity.startActivityForResult(new Intent("com.facebook.standin.APP_INVITE").setClass(activity, FacebookActivity.class), REQUEST_CODE);
    }

    public static final class Result {
    }
}
