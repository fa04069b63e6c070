// Stand-in for the Facebook SDK's CallbackManager implementation: keeps each sender's callback and hands it that sender's result; a dialog's result arrives through onActivityResult under its request code, once per forward.
package com.facebook.internal;

import android.app.Activity;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.share.widget.AppInviteDialog;

import java.util.HashMap;
import java.util.Map;

public class CallbackManagerImpl implements CallbackManager {

    public static final int APP_INVITE_REQUEST_CODE = 0xface + 5;

    private final Map<Object, FacebookCallback<?>> callbacks = new HashMap<>();

    public void registerCallback(Object sender, FacebookCallback<?> callback) {
        callbacks.put(sender, callback);
    }

    @SuppressWarnings("unchecked")
    public <RESULT> void onSuccess(Object sender, RESULT result) {
        FacebookCallback<RESULT> callback = (FacebookCallback<RESULT>) callbacks.get(sender);
        if (callback != null) {
            callback.onSuccess(result);
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        FacebookCallback<?> callback = callbacks.get(requestCode);
        if (callback == null) {
            return false;
        }
        if (resultCode == Activity.RESULT_OK) {
            ((FacebookCallback<Object>) callback).onSuccess(new AppInviteDialog.Result());
        } else {
            callback.onCancel();
        }
        return true;
    }
}
