// Stand-in for the Facebook SDK's LoginButton: a click logs the stand-in account in and reports it, on the main Looper, through the CallbackManager given to registerCallback.
package com.facebook.login.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.Button;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.StandInAccounts;
import com.facebook.internal.CallbackManagerImpl;
import com.facebook.login.LoginResult;

import java.util.List;

public class LoginButton extends Button {

    private CallbackManagerImpl callbackManager;

    public LoginButton(Context context) {
        super(context);
    }

    public LoginButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setReadPermissions(List<String> permissions) {
        // The stand-in account grants every permission.
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callbackManager = (CallbackManagerImpl) callbackManager;
        this.callbackManager.registerCallback(this, callback);
    }

    /**
     * Covers both a user tap and a call from code. The login completes in a posted message, so a
     * callback registered right after the click still receives the result.
     */
    @Override
    public boolean performClick() {
        super.performClick();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                AccessToken accessToken = new AccessToken(StandInAccounts.issueToken());
                AccessToken.setCurrentAccessToken(accessToken);
                if (callbackManager != null) {
                    callbackManager.onSuccess(LoginButton.this, new LoginResult(accessToken));
                }
            }
        });
        return true;
    }
}
