package com.solriren.utils;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.solriren.R;

/**
 * Offers to invite friends through Facebook; the layout's message text explains it. The invite
 * button goes to the caller's listener, then the dialog closes; cancel only closes it.
 */
public class InviteFriendsDialog extends Dialog implements
        android.view.View.OnClickListener {

    public Activity activity;
    private View.OnClickListener listener;

    public InviteFriendsDialog(Activity activity, View.OnClickListener listener) {
        super(activity);
        this.activity = activity;
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.invite_friends_dialog);
        findViewById(R.id.inviteFacebook).setOnClickListener(this);
        findViewById(R.id.cancel).setOnClickListener(this);

        setDialogPosition();
    }

    // Top-centred, 15% down the screen, 92% of the screen width, as CreateOrJoinGroupDialog
    private void setDialogPosition() {
        Window window = getWindow();
        window.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.y = (activity.getResources().getDisplayMetrics().heightPixels * 15) / 100;
        wlp.width = activity.getResources().getDisplayMetrics().widthPixels - (activity.getResources().getDisplayMetrics().widthPixels * 8) / 100;
        window.setAttributes(wlp);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.inviteFacebook) {
            listener.onClick(v);
        }
        dismiss();
    }
}
