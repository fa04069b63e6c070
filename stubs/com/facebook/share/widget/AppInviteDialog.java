// Stand-in for the Facebook SDK's AppInviteDialog: show() displays nothing and reports success, on the main Looper, to the callback of the most recently created dialog.
package com.facebook.share.widget;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.internal.CallbackManagerImpl;
import com.facebook.share.model.AppInviteContent;

public class AppInviteDialog {

    private static AppInviteDialog latest;

    private CallbackManagerImpl callbackManager;

    public AppInviteDialog(Activity activity) {
        latest = this;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Result> callback) {
        this.callbackManager = (CallbackManagerImpl) callbackManager;
        this.callbackManager.registerCallback(this, callback);
    }

    public static boolean canShow() {
        return true;
    }

    public static void show(Activity activity, AppInviteContent content) {
        final AppInviteDialog dialog = latest;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (dialog != null && dialog.callbackManager != null) {
                    dialog.callbackManager.onSuccess(dialog, new Result());
                }
            }
        });
    }

    public static final class Result {
    }
}
