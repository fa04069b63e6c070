// Stand-in for the Facebook SDK's CallbackManager implementation: keeps each sender's callback and hands it that sender's result.
package com.facebook.internal;

import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import java.util.HashMap;
import java.util.Map;

public class CallbackManagerImpl implements CallbackManager {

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
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }
}
