/*
 * Renders one settings card for a single group inside a sectioned RecyclerView. Binding sets the
 * per-user notification toggle and the description text. It then shows either member-only actions
 * (leave) or the owner's actions (rename, edit description, admin notification toggle, pending
 * approvals, leave, delete). Owner dialogs end in three private request helpers, and each helper
 * shows progress on the host screen, builds a ConsumeAPIs request for one action, and sends it
 * through registerDevice with the stored location and device id. The context is cast to Activity
 * and IndividualGroupActivity throughout, and group_reference keys every preference and
 * notification lookup.
 */
package com.solriren.helperClasses;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.solriren.R;
import com.solriren.activity.IndividualGroupActivity;
import com.solriren.activity.OwnershipTransferActivity;
import com.solriren.activity.PendingApprovalsActivity;
import com.solriren.activity.RemoveMembersActivity;
import com.solriren.activity.ShowPendingNotificationsActivity;
import com.solriren.data.models.GroupMember;
import com.solriren.data.models.PendingApproval;
import com.solriren.data.models.QforCallBack;
import com.solriren.dialogs.QforDialog;
import com.solriren.dialogs.QforTextInputDialog;
import com.solriren.utils.AppPreferences;

import io.github.luizgrp.sectionedrecyclerviewadapter.StatelessSection;

import java.util.ArrayList;

/**
 * One instance backs a single content row inflated from groups_preferences; all controls live in
 * that one row.
 */
public class GroupInfoAndPreferences extends StatelessSection {

    /**
     * Key for the notification preferences and notification counts, and the id sent by the leave
     * and notification-toggle requests.
     */
    private String group_reference;
    private boolean isMyGroup;
    private String group_description;
    /**
     * Read only in the owner branch; null or empty hides the pending-approvals entry.
     */
    private ArrayList<PendingApproval> pendingApprovals;
    /**
     * Its size picks the owner's leave and delete flows. size() is called on it there, so the
     * owner path expects this list to be set through the long constructor.
     */
    private ArrayList<GroupMember> members;
    /**
     * Passed on to the pending-approvals screen together with the current member count.
     */
    private int  members_limit =0;

    /**
     * Cast to Activity and IndividualGroupActivity inside the handlers, so it has to be that
     * activity.
     */
    private Context c;

    /**
     * With this constructor, pendingApprovals and members stay null, group_description is empty
     * and members_limit stays 0.
     */
    public GroupInfoAndPreferences(Context c, String ref, boolean isMyGroup) {
        super(R.layout.groups_preferences);

        this.group_reference = ref;
        this.isMyGroup = isMyGroup;
        this.c = c;
        this.group_description = "";
    }

    public GroupInfoAndPreferences(Context c, String ref, boolean isMyGroup,
                                   ArrayList<PendingApproval> pendingApprovals,
                                   ArrayList<GroupMember> members, String description,
                                   int members_limit) {
        super(R.layout.groups_preferences);

        this.group_reference = ref;
        this.isMyGroup = isMyGroup;
        this.pendingApprovals = pendingApprovals;
        this.members = members;
        this.c = c;
        this.group_description = description;
        this.members_limit = members_limit;
    }

    @Override
    public int getContentItemsTotal() {
        // The whole card is one item, so this section always contributes exactly one row.
        return 1;
    }

    @Override
    public RecyclerView.ViewHolder getItemViewHolder(View view) {
        return new ViewHolder(view);
    }

    @Override
    public void onBindItemViewHolder(final RecyclerView.ViewHolder holder, int position) {

        final ViewHolder myholder = (ViewHolder) holder;
        // Checked state comes from the stored per-group preference. The listener writes every
        // change back under the same key, locally only, with no network request.
        myholder.userNotificationsToggle.setChecked(AppPreferences.shouldShowNotification(c, group_reference));
        myholder.userNotificationsToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                AppPreferences.setShouldShowNotification(c, group_reference, b);
            }
        });


        // An empty description shows the localized placeholder in italic Oswald; any other text
        // shows as is. The description dialog below refuses that placeholder text for the same
        // reason.
        if (group_description.equalsIgnoreCase("")) {
            myholder.tvDesc.setText(c.getString(R.string.no_description_found));
            myholder.tvDesc.setTypeface(Typeface.createFromAsset(c.getAssets(), "fonts/Oswald-Regular.ttf"), Typeface.ITALIC);
        } else {
            myholder.tvDesc.setText(group_description);
        }
        // Non-owners keep only the leave row and their own toggle; edit, delete, approvals and the
        // admin toggle are hidden.
        if (!isMyGroup) {
            myholder.ivEditDesc.setVisibility(View.GONE);
            myholder.llDelete.setVisibility(View.GONE);
            myholder.lledit.setVisibility(View.GONE);
            myholder.llPendingApprovals.setVisibility(View.GONE);
            myholder.adminNotificationsToggle.setVisibility(View.GONE);

            myholder.llLeave.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The prompt appends the group name read from the host activity. Confirming
                    // sends the leave request directly, with no member-count check.
                    QforDialog mdailog = new QforDialog((Activity) c,
                            c.getString(R.string.leave_group),
                            c.getString(R.string.leave_group_prompt) + " " + ((IndividualGroupActivity) c).getGroupName());
                    mdailog.setPositiveButton(c.getString(R.string.leave), new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                                callLeaveGroup(group_reference);

                        }
                    });
                }
            });
        } else {
            myholder.ivEditDesc.setVisibility(View.VISIBLE);
            myholder.llDelete.setVisibility(View.VISIBLE);
            myholder.lledit.setVisibility(View.VISIBLE);
            // The edit row renames the group: the dialog is prefilled with the current name, and
            // 50 is passed as its last argument.
            myholder.lledit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    QforTextInputDialog dialog = new QforTextInputDialog((Activity) c,
                            c.getString(R.string.edit),
                            c.getString(R.string.group_name),
                            ((IndividualGroupActivity) c).getGroupName(), new QforCallBack() {
                        @Override
                        public void onResponse(String response) {
                            // Argument order is id, name, description, so the new name fills the
                            // name slot and the current description is sent unchanged.
                            // nameSetCalled updates the activity right away, without waiting for
                            // the request.
                            callUpdateGroupDescription(((IndividualGroupActivity) c).getGroupId(),
                                    response, group_description);
                            ((IndividualGroupActivity) c).nameSetCalled(response);
                        }
                    }, 50);

                    dialog.show();
                }
            });

            myholder.adminNotificationsToggle.setVisibility(View.VISIBLE);
            // The flag is stored as the string "1" or "0". Only "1" (case-insensitive) shows the
            // toggle as on.
            if (AppPreferences.getAdminGroupNotificationsToggle(c, group_reference).equalsIgnoreCase("1")) {
                myholder.adminNotificationsToggle.setChecked(true);
            } else {
                myholder.adminNotificationsToggle.setChecked(false);
            }
            myholder.adminNotificationsToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    // The local flag is written before the request, so it stays changed even when
                    // no network is available and nothing is sent.
                    if (b) {
                        AppPreferences.setAdminGroupNotificationsToggle(c, group_reference, "1");
                        callToggleGroupNotification(group_reference, "1");
                    } else {
                        AppPreferences.setAdminGroupNotificationsToggle(c, group_reference, "0");
                        callToggleGroupNotification(group_reference, "0");
                    }
                }
            });

            // The badge shows the list size, e.g. three entries show "3", and tapping it opens the
            // approvals screen.
            if (pendingApprovals == null || pendingApprovals.size() == 0) {
                myholder.llPendingApprovals.setVisibility(View.GONE);
            } else {
                myholder.tvPendingApprovals.setText("" + pendingApprovals.size());
                myholder.llPendingApprovals.setVisibility(View.VISIBLE);
                myholder.llPendingApprovals.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        showPendingApprovalsDialog();
                    }
                });
            }
            myholder.ivEditDesc.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    QforTextInputDialog dialog = new QforTextInputDialog((Activity) c,
                            c.getString(R.string.edit_description),
                            c.getString(R.string.group_description),
                            group_description, new QforCallBack() {
                        @Override
                        public void onResponse(String response) {
                            // Ignore the placeholder text and empty input
                            if (response.equalsIgnoreCase(c.getString(R.string.no_description_found))) {

                            } else if (response.equalsIgnoreCase("")) {

                            } else {
                                // The name is re-read from the activity, so only the description
                                // changes in this request.
                                callUpdateGroupDescription(((IndividualGroupActivity) c).getGroupId(),
                                        ((IndividualGroupActivity) c).getGroupName(), response);
                            }
                        }
                    }, 200);

                    dialog.show();

                }
            });
            myholder.llLeave.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    QforDialog mdailog = new QforDialog((Activity) c,
                            c.getString(R.string.leave_group),
                            c.getString(R.string.leave_group_prompt) + " " + ((IndividualGroupActivity) c).getGroupName());
                    mdailog.setPositiveButton(c.getString(R.string.leave), new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // A sole member leaves outright. With others present, the owner first
                            // goes through the ownership-transfer prompt.
                            if (members.size() == 1) {
                                callLeaveGroup(group_reference);
                            } else {
                                showTransferOwnershipDialog(true);
                            }
                        }
                    });
                }
            });


            myholder.llDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    QforDialog mdailog = new QforDialog((Activity) c,
                            c.getString(R.string.delete_group),
                            c.getString(R.string.delete_group_prompt) + "  \"" + ((IndividualGroupActivity) c).getGroupName() + "\" ?");
                    mdailog.setPositiveButton(c.getString(R.string.delete), new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // With a single member left, delete is sent as a leave request for
                            // this group. Otherwise it opens the member-removal screen.
                            if (members.size() == 1) {
                                callLeaveGroup(group_reference);
                            } else {
                                showDeleteMembersDialog();
                            }
                        }
                    });
                }
            });
        }

        // Toggles the actions panel and swaps the bottom drawable to match: upward when open,
        // downward when closed.
        myholder.tvGroupActions.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (myholder.llGroupActions.getVisibility() == View.GONE) {
                    myholder.tvGroupActions.setCompoundDrawablesWithIntrinsicBounds(null, null, null, ContextCompat.getDrawable(c, R.drawable.upward));
                    myholder.llGroupActions.setVisibility(View.VISIBLE);
                } else {
                    myholder.tvGroupActions.setCompoundDrawablesWithIntrinsicBounds(null, null, null, ContextCompat.getDrawable(c, R.drawable.downward));
                    myholder.llGroupActions.setVisibility(View.GONE);
                }
            }
        });


        // The unread badge is hidden at zero. Otherwise the count is fetched again and shown as
        // text.
        if (QforNotificationManager.getInstance(c).getNotificationsCount(group_reference) == 0) {
            myholder.tvNoti.setVisibility(View.GONE);

        } else {
            myholder.tvNoti.setVisibility(View.VISIBLE);
            myholder.tvNoti.setText("" + QforNotificationManager.getInstance(c).getNotificationsCount(group_reference));
        }


        // The notifications area gets a click handler only when stored notifications exist for
        // this group.
        if (AppPreferences.getAllNotifications(c,group_reference).size() != 0) {
            myholder.flNotifications.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    new ShowPendingNotificationsActivity((IndividualGroupActivity) c, group_reference);
                }
            });
        }
    }

    private void showDeleteMembersDialog() {
        // Opens member removal with the delete title and the full member list.
        new RemoveMembersActivity((Activity) c, group_reference, c.getString(R.string.delete_group), members);
    }

    private void showPendingApprovalsDialog() {
         // Hands over the pending list, the current member count and members_limit.
         new PendingApprovalsActivity((Activity) c, c.getString(R.string.pending_approvals), pendingApprovals, members.size(), members_limit);
    }

    /**
     * Builds the admin-specific leave prompt, whose OK button opens the members screen for
     * choosing a new owner.
     */
    private void showTransferOwnershipDialog(boolean shouldLeaveAutomatically) {

            QforDialog mdailog = new QforDialog((Activity) c,
                    c.getString(R.string.leave_group), c.getString(R.string.leave_group_admin_prompt));
        mdailog.setPositiveButton(c.getString(R.string.common_ok), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showGroupMembersDialog();
            }
        });

    }

    private void showGroupMembersDialog() {
        new OwnershipTransferActivity((Activity) c, group_reference, c.getString(R.string.members), members);
    }

    /**
     * Used for both rename and description edits. It reuses the CREATE_GROUP action, with fields
     * in the order name, description, empty, group id.
     */
    private void callUpdateGroupDescription(String group_id, String group_name, String group_description) {
        ((IndividualGroupActivity) c).showProgressDialog();
        SharedPreferences sharedpreferences = PreferenceManager.getDefaultSharedPreferences(c);
        ((IndividualGroupActivity) c).showProgressDialog();
        // ';' is used as a field separator by the API
        group_id = group_id.replace(";", "");
        // Each ';' is dropped, e.g. "a;b" becomes "ab".
        group_name = group_name.replace(";", "");
        group_description = group_description.replace(";", "");
        ConsumeAPIs consumeAPIs = new ConsumeAPIs(c, ConsumeAPIs.ACTIONS.CREATE_GROUP, new String[]{group_name, group_description, "", group_id});

        // The request goes out through registerDevice, and only when a network is available;
        // without one the progress shown above is taken down again.
        // Stored latitude, longitude and UDID each default to "" when unset.
        if (ConsumeAPIs.isNetworkAvailable(c)) {
            consumeAPIs.registerDevice(sharedpreferences.getString("latitude", ""), sharedpreferences.getString("longitude", ""), sharedpreferences.getString("UDID", ""));
        } else {
            ((IndividualGroupActivity) c).dissmissProgressDialog();
        }
    }

    /**
     * Sends LEAVE_GROUP with the group reference as its only payload. The delete path also calls
     * it when one member remains.
     */
    private void callLeaveGroup(String group_id) {
        SharedPreferences sharedpreferences = PreferenceManager.getDefaultSharedPreferences(c);
        ((IndividualGroupActivity) c).showProgressDialog();
        ConsumeAPIs consumeAPIs = new ConsumeAPIs(c, ConsumeAPIs.ACTIONS.LEAVE_GROUP, group_id);

        if (ConsumeAPIs.isNetworkAvailable(c)) {
            consumeAPIs.registerDevice(sharedpreferences.getString("latitude", ""), sharedpreferences.getString("longitude", ""), sharedpreferences.getString("UDID", ""));
        } else {
            ((IndividualGroupActivity) c).dissmissProgressDialog();
        }
    }

    private void callToggleGroupNotification(String group_id, String pref) {
        SharedPreferences sharedpreferences = PreferenceManager.getDefaultSharedPreferences(c);
        ((IndividualGroupActivity) c).showProgressDialog();
        // The payload joins id and flag with ';', e.g. reference "g1" and flag "1" give "g1;1".
        ConsumeAPIs consumeAPIs = new ConsumeAPIs(c, ConsumeAPIs.ACTIONS.TOGGLE_GROUP_NOTIFICATION, group_id + ";" + pref);

        if (ConsumeAPIs.isNetworkAvailable(c)) {
            consumeAPIs.registerDevice(sharedpreferences.getString("latitude", ""), sharedpreferences.getString("longitude", ""), sharedpreferences.getString("UDID", ""));
        } else {
            ((IndividualGroupActivity) c).dissmissProgressDialog();
        }
    }

    /**
     * Looks up each control once per inflated card, so binding reuses the references.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        public final ImageView ivEditDesc;
        public final LinearLayout lledit;
        public final TextView tvDesc;
        public final LinearLayout llDelete;


        public final ToggleButton adminNotificationsToggle;
        public final FrameLayout llPendingApprovals;
        public final TextView tvPendingApprovals;
        public final LinearLayout llLeave;
        public final ToggleButton userNotificationsToggle;
        public final LinearLayout llNotifications;
        public final FrameLayout flNotifications;
        public final TextView tvNoti;
        public final TextView tvGroupActions;
        public final LinearLayout llGroupActions;


        public ViewHolder(View view) {
            super(view);

            ivEditDesc = (ImageView) view.findViewById(R.id.ivEditDesc);
            tvNoti = (TextView) view.findViewById(R.id.tvnotifications);
            tvDesc = (TextView) view.findViewById(R.id.desc);
            tvGroupActions = (TextView) view.findViewById(R.id.tvGroupActions);
            lledit = (LinearLayout) view.findViewById(R.id.lledit);
            llDelete = (LinearLayout) view.findViewById(R.id.llDelete);
            llLeave = (LinearLayout) view.findViewById(R.id.llLeave);
            llNotifications = (LinearLayout) view.findViewById(R.id.llNotification);
            flNotifications = (FrameLayout) view.findViewById(R.id.flnotifications);
            llGroupActions = (LinearLayout) view.findViewById(R.id.llGroupSettings);
            llPendingApprovals = (FrameLayout) view.findViewById(R.id.flPendingApprovals);
            tvPendingApprovals = (TextView) view.findViewById(R.id.tvPendingApprovals);
            adminNotificationsToggle = (ToggleButton) view.findViewById(R.id.toggleButton);
            userNotificationsToggle = (ToggleButton) view.findViewById(R.id.groupNotifications);
        }

    }

    /**
     * Single-method callback for signalling that a dialog action has finished.
     */
    public interface OnDialogActionCompleted {
        void onActionCompleted();
    }
}
