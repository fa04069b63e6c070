/*
 * Robolectric tests that drive the app's group screens: the group list, creating, searching and
 * joining, a group's stats and its info and members tabs, approvals, removal, ownership hand-over,
 * leaving and deleting, plus the rules on paid groups and member limits. Each test first sets up
 * server state with the helpers at the bottom (`as`, `group`, `member`, `read`), which post
 * straight to the server through Host.post. Only `as` writes the device and token into
 * preferences, so the last `as` call decides which user the app acts for, and tests call it again
 * just before opening screens. The screens are then launched and clicked by visible text through
 * `find`, `row` and `click`. Host.waitFor covers replies that arrive later, and the checks read
 * screen text, toasts, preferences and the server's own answers.
 */
package com.solriren;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.vending.billing.StandInBilling;
import com.facebook.StandInAccounts;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.solriren.activity.CommunityActivity;
import com.solriren.activity.GroupsActivity;
import com.solriren.activity.IndividualGroupActivity;
import com.solriren.activity.OwnershipTransferActivity;
import com.solriren.activity.RemoveMembersActivity;
import com.solriren.data.models.CreateGroupResponse;
import com.solriren.data.models.GroupMember;
import com.solriren.dialogs.QforCreateGroupDialog;
import com.solriren.fragments.GroupInfoFragment;
import com.solriren.fragments.GroupMembersFragment;
import com.solriren.helperClasses.GroupInfoAndPreferences;
import com.solriren.utils.AppPreferences;

import io.github.luizgrp.sectionedrecyclerviewadapter.SectionedRecyclerViewAdapter;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;

import static com.solriren.Host.post;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

/**
 * Group jobs from their screens with the stand-in server; users are devices (UDIDs), and what
 * another user does first is sent to the server directly.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class GroupsTest {

    /**
     * Runs before every test so that each one starts with a fresh default bus, and Host.server()
     * is called before any helper posts, because every helper below sends its requests through
     * Host.post.
     */
    @Before
    public void setUp() throws Exception {
        // Screens of earlier tests are never destroyed: give each test a bus of its own.
        ReflectionHelpers.setStaticField(EventBus.class, "defaultInstance", null);
        Host.server();
    }

    /**
     * Expects the list to show the user's own groups before the create button and joined groups
     * after it.
     */
    @Test
    public void seeMyAndJoinedGroups() throws Exception {
        String[] b = as("B");
        String beta = group(b[0], "Beta");
        String[] a = as("A");
        group(a[0], "Alpha");
        // B owns Beta and accepts A, so Beta has two people; `as("A")` ran last, so the app acts
        // as A, who owns Alpha alone.
        member(b[0], a[0], beta);
        Activity home = Host.launch(CommunityActivity.class, new Intent(Host.app(), CommunityActivity.class));
        click(home.findViewById(R.id.groups));
        // The groups button starts the list screen, and Host.next() hands that new activity back
        // so it can be inspected.
        GroupsActivity list = (GroupsActivity) Host.next();
        // The join tab lists the groups too: wait for the my-groups list itself.
        Host.waitFor(() -> Host.screen(list).contains("[My groups] [Alpha] [1 person] [Create a group] [Beta] [2 people]"));
    }

    @Test
    public void createGroup() throws Exception {
        // A new user's package allows one group, so the create button opens the title dialog here
        // rather than refusing.
        as("A");
        GroupsActivity list = groups();
        // dialog() always reads the most recent dialog, so the title is typed into the one that
        // this click just opened.
        click(find(root(list), list.getString(R.string.create_group)));
        ((EditText) dialog().findViewById(R.id.tvGroupTitle)).setText("Alpha");
        click(dialog().findViewById(R.id.btn_yes));
        // The create reply arrives later, so the test waits for the new row before it checks the
        // toast.
        Host.waitFor(() -> find(root(list), "Alpha") != null);
        assertEquals("Group created", ShadowToast.getTextOfLatestToast());
        assertTrue(Host.screen(list).contains("[Alpha] [1 person]"));
    }

    @Test
    public void searchAndAskToJoin() throws Exception {
        // Three users are registered, and only B, the last one, acts in the app, so B owns no
        // group and can ask to join.
        String[] a = as("A");
        String alpha = group(a[0], "Alpha");
        group(as("C")[0], "Gamma");
        as("B");
        // Lower-case "alp" still finds "Alpha", and "Gamma" must vanish, so the search filters by
        // part of the title and ignores case.
        GroupsActivity list = groups();
        ((EditText) list.findViewById(R.id.etSearch)).setText("alp");
        Host.waitFor(() -> find(root(list), "Alpha") != null && find(root(list), "Gamma") == null);
        // The join button sits inside Alpha's row, and `row` finds that row through the title
        // text.
        click(row(root(list), "Alpha").findViewById(R.id.tvJoin));
        Host.waitFor(() -> "Your request to join was sent".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(Host.screen(list).contains("[Alpha] [1 person] [Pending approval]"));
        // The owner's token, not the app, checks that the server holds exactly one pending
        // request.
        assertEquals(1, post(a[0], "group/get-group-members", "group-reference", alpha).getAsJsonArray("pending_approval").size());
    }

    @Test
    public void openGroupStats() throws Exception {
        // B joins Alpha and finishes two of its sections, which the stats total as 14 verses read;
        // B's row shows the same 14, with `b[1]` being the display name that `as` built.
        String[] a = as("A");
        String alpha = group(a[0], "Alpha");
        String[] b = as("B");
        member(a[0], b[0], alpha);
        read(b[0], alpha);
        read(b[0], alpha);
        // Switches the app back to the owner before the screen opens; the group helpers never
        // touch preferences, so only this call changes who the app is.
        as("A");
        String shown = Host.screen(open("Alpha"));
        assertTrue(shown, shown.contains("[Alpha]") && shown.contains("[14] [ verses read] [0] [ Qurans completed]")
                && shown.contains("[" + b[1] + "] [14 verses contributed]"));
    }

    @Test
    public void readForGroup() throws Exception {
        String[] a = as("A");
        Host.load();
        // A group is created only after Host.load(), so the reading that follows starts from
        // loaded content.
        String alpha = group(a[0], "Alpha");
        // One section is finished for the group first, so "continue reading" must open the group's
        // following section.
        read(a[0], alpha);
        IndividualGroupActivity group = open("Alpha");
        click(group.findViewById(R.id.continue_reading));
        Activity reading = Host.next();
        // The group's next section (2:1-7), not the user's own first one.
        Host.waitFor(() -> Host.screen(reading).contains("2:1"));
        // Reading started from a group records that group's reference in preferences.
        assertEquals(alpha, AppPreferences.getGroupReference(Host.app()));
    }

    @Test
    public void seeInfoAndMembersAsMember() throws Exception {
        String[] a = as("A");
        String alpha = group(a[0], "Alpha");
        // The description is set through the server with the title unchanged, so only the
        // description differs from a new group.
        post(a[0], "group/update-group", "group-reference", alpha, "group-title", "Alpha", "group-description", "Read daily");
        // B is registered last and accepted, so the app acts as a plain member: no delete or edit
        // action, but a leave action.
        String[] b = as("B");
        member(a[0], b[0], alpha);
        IndividualGroupActivity group = open("Alpha");
        click(find(root(group), group.getString(R.string.group_actions)));
        String shown = Host.screen(group);
        assertTrue(shown, shown.contains("[Read daily]") && shown.contains("[" + a[1] + "]") && shown.contains("[" + b[1] + "]")
                && shown.contains("[Leave group]") && !shown.contains("[Delete group]") && !shown.contains("[Edit]"));
    }

    @Test
    public void renameGroup() throws Exception {
        group(as("A")[0], "Alpha");
        IndividualGroupActivity group = open("Alpha");
        click(find(root(group), group.getString(R.string.group_actions)));
        // The edit action is inside the group-actions panel, which must be opened by the click
        // before it.
        click(group.findViewById(R.id.lledit));
        ((EditText) dialog().findViewById(R.id.etInput)).setText("Alpha Readers");
        click(dialog().findViewById(R.id.btn_yes));
        // The rename reply arrives later; the activity's own name field is the first to change,
        // and then the title bar and a newly opened list are checked.
        Host.waitFor(() -> "Alpha Readers".equals(group.getGroupName()));
        assertEquals("Alpha Readers", ((TextView) group.findViewById(android.R.id.title)).getText().toString());
        assertTrue(Host.screen(groups()).contains("[Alpha Readers]"));
    }

    @Test
    public void editDescription() throws Exception {
        group(as("A")[0], "Alpha");
        IndividualGroupActivity group = open("Alpha");
        // The description has its own edit icon on the info tab, so no actions panel is opened
        // here.
        click(group.findViewById(R.id.ivEditDesc));
        ((EditText) dialog().findViewById(R.id.etInput)).setText("Read daily");
        click(dialog().findViewById(R.id.btn_yes));
        Host.waitFor(() -> find(root(group), "Read daily") != null);
        assertEquals("Group updated", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void muteGroupForMe() throws Exception {
        String alpha = group(as("A")[0], "Alpha");
        IndividualGroupActivity group = open("Alpha");
        // The mute button writes the per-group preference on the click itself, so no wait is
        // needed before the check.
        click(group.findViewById(R.id.groupNotifications));
        assertFalse(AppPreferences.shouldShowNotification(Host.app(), alpha));
    }

    @Test
    public void switchNotificationsForAll() throws Exception {
        String alpha = group(as("A")[0], "Alpha");
        IndividualGroupActivity group = open("Alpha");
        click(find(root(group), group.getString(R.string.group_actions)));
        // The toggle sends a change for all members; its reply opens a dialog carrying the
        // toggle-off text, and the admin toggle is stored as "0".
        click(group.findViewById(R.id.toggleButton));
        Host.waitFor(() -> find(dialog(), group.getString(R.string.notification_toggle_off)) != null);
        assertEquals("0", AppPreferences.getAdminGroupNotificationsToggle(Host.app(), alpha));
    }

    @Test
    public void approveAndRejectJoinRequests() throws Exception {
        String[] a = as("A");
        String alpha = group(a[0], "Alpha");
        // C is registered last, so the next line switches the app back to A before any screen
        // opens.
        String[] b = as("B"), c = as("C");
        // Both join requests go straight to the server, so the owner's screen finds them already
        // pending and the badge reads "2".
        post(b[0], "group/join-group", "group-reference", alpha);
        post(c[0], "group/join-group", "group-reference", alpha);
        as("A");
        IndividualGroupActivity group = open("Alpha");
        assertEquals("2", ((TextView) group.findViewById(R.id.tvPendingApprovals)).getText().toString());
        click(group.findViewById(R.id.flPendingApprovals));
        Activity approvals = Host.next();
        click(row(root(approvals), b[1]).findViewById(R.id.tvAccept));
        // Waits for B's row to go before using C's row, so the lookup sees the list after the
        // accept.
        Host.waitFor(() -> find(root(approvals), b[1]) == null);
        click(row(root(approvals), c[1]).findViewById(R.id.tvCancel));
        // Rejecting the last request leaves nothing to approve, and the approvals screen finishes
        // on its own.
        Host.waitFor(approvals::isFinishing);
        JsonObject members = post(a[0], "group/get-group-members", "group-reference", alpha);
        // The owner plus accepted B make two members; C's rejected request is gone from pending.
        assertEquals(2, members.getAsJsonArray("group_member").size());
        assertEquals(0, members.getAsJsonArray("pending_approval").size());
    }

    @Test
    public void removeMember() throws Exception {
        String[] a = as("A");
        String alpha = group(a[0], "Alpha");
        String[] b = as("B");
        member(a[0], b[0], alpha);
        as("A");
        IndividualGroupActivity group = open("Alpha");
        // Registering the device fails first: the screen hears the failure and stops waiting.
        Host.prefs().edit().putString("FB_TOKEN", "expired").commit();
        click(row(root(group), b[1]).findViewById(R.id.remove));
        click(dialog().findViewById(R.id.btn_yes));
        Host.waitFor(() -> "The Facebook token was rejected".equals(ShadowToast.getTextOfLatestToast()));
        // After the failure toast, the progress view must be hidden again, otherwise the screen
        // would stay blocked.
        assertEquals(View.GONE, group.findViewById(R.id.progress).getVisibility());
        // With the token preference cleared, the same removal goes through on the second try.
        Host.prefs().edit().putString("FB_TOKEN", "").commit();
        click(row(root(group), b[1]).findViewById(R.id.remove));
        click(dialog().findViewById(R.id.btn_yes));
        Host.waitFor(() -> find(root(group), b[1]) == null);
        // The success toast quotes the removed member's display name.
        assertEquals("\"" + b[1] + "\" has been removed from the group.", ShadowToast.getTextOfLatestToast());
        // Only the owner is left as a member.
        assertEquals(1, post(a[0], "group/get-group-members", "group-reference", alpha).getAsJsonArray("group_member").size());
    }

    @Test
    public void handOwnershipToMember() throws Exception {
        String[] a = as("A");
        String alpha = group(a[0], "Alpha");
        String[] b = as("B");
        member(a[0], b[0], alpha);
        as("A");
        IndividualGroupActivity group = open("Alpha");
        // Each member row carries its own hand-over button; the confirm dialog sends the transfer.
        click(row(root(group), b[1]).findViewById(R.id.transferOwnership));
        click(dialog().findViewById(R.id.btn_yes));
        // The group screen closes on success, and the list that opens next is checked for the
        // former owner.
        Host.waitFor(group::isFinishing);
        assertEquals("Ownership transferred to \"" + b[1] + "\".", ShadowToast.getTextOfLatestToast());
        // The former owner now finds the group among the joined ones.
        Activity list = Host.next();
        // Alpha now follows "Create a group", which places it with the joined groups, still with
        // two people.
        Host.waitFor(() -> Host.screen(list).contains("[Create a group] [Alpha] [2 people]"));
    }

    @Test
    public void leaveGroupAsMember() throws Exception {
        String[] a = as("A");
        String alpha = group(a[0], "Alpha");
        // B is registered inside the call and is the last `as`, so the app acts as B, a member,
        // when the group opens.
        member(a[0], as("B")[0], alpha);
        IndividualGroupActivity group = open("Alpha");
        click(find(root(group), group.getString(R.string.group_actions)));
        click(group.findViewById(R.id.llLeave));
        click(dialog().findViewById(R.id.btn_yes));
        Host.waitFor(group::isFinishing);
        assertEquals(group.getString(R.string.group_left), ShadowToast.getTextOfLatestToast());
        // After B leaves, the owner is the only member left.
        assertEquals(1, post(a[0], "group/get-group-members", "group-reference", alpha).getAsJsonArray("group_member").size());
    }

    @Test
    public void handOverAndLeaveAsOwner() throws Exception {
        String[] a = as("A");
        String alpha = group(a[0], "Alpha");
        String[] b = as("B");
        member(a[0], b[0], alpha);
        as("A");
        IndividualGroupActivity group = open("Alpha");
        click(find(root(group), group.getString(R.string.group_actions)));
        click(group.findViewById(R.id.llLeave));
        // An owner cannot simply leave: the first confirmation is followed by a second dialog, and
        // confirming it opens the hand-over screen.
        click(dialog().findViewById(R.id.btn_yes));
        click(dialog().findViewById(R.id.btn_yes));
        Activity transfer = Host.next();
        // Picking B's row selects the new owner; the screen's own yes button then asks for a last
        // confirmation in a dialog.
        click(row(root(transfer), b[1]));
        click(transfer.findViewById(R.id.btn_yes));
        click(dialog().findViewById(R.id.btn_yes));
        Host.waitFor(() -> transfer.isFinishing() && group.isFinishing());
        assertTrue(ShadowToast.showedToast(group.getString(R.string.group_left)));
        // A no longer has any group and B now owns one, so the hand-over and the leave both
        // reached the server.
        assertEquals(0, post(a[0], "group/get-my-groups").getAsJsonArray("my_groups").size());
        assertEquals(1, post(b[0], "group/get-my-groups").getAsJsonArray("my_groups").size());
    }

    @Test
    public void deleteGroup() throws Exception {
        String[] a = as("A");
        String alpha = group(a[0], "Alpha");
        String[] b = as("B");
        member(a[0], b[0], alpha);
        as("A");
        IndividualGroupActivity group = open("Alpha");
        click(find(root(group), group.getString(R.string.group_actions)));
        // Deleting starts from the actions panel; its confirmation opens a screen listing the
        // members to remove.
        click(group.findViewById(R.id.llDelete));
        click(dialog().findViewById(R.id.btn_yes));
        Activity remove = Host.next();
        // Removing the last member from that screen deletes the group.
        click(row(root(remove), b[1]).findViewById(R.id.tvRemove));
        // The delete screen hears its own answer, and the group screen closes without one of its own.
        Host.waitFor(() -> ShadowToast.showedToast(group.getString(R.string.group_deleted)));
        assertTrue(remove.isFinishing() && group.isFinishing());
        // The group screen closes without showing the leave toast, so deleting is kept apart from
        // leaving.
        assertFalse(ShadowToast.showedToast(group.getString(R.string.group_left)));
        // The owner has no groups left on the server.
        assertEquals(0, post(a[0], "group/get-my-groups").getAsJsonArray("my_groups").size());
    }

    // ---- rules ----

    @Test
    public void oneTrialGroupThenPurchase() throws Exception {
        // Alpha uses A's only allowance, so the next create is refused until a purchase.
        group(as("A")[0], "Alpha");
        GroupsActivity list = groups();
        String create = list.getString(R.string.create_group), cannot = list.getString(R.string.cannot_create_group);
        // Unpaid: the purchase is offered, stays unpaid, and no group can be created.
        click(find(root(list), create));
        assertEquals(cannot, ShadowToast.getTextOfLatestToast());
        // Refusal means the toast is shown and no create dialog opens.
        assertFalse(ShadowDialog.getLatestDialog() instanceof QforCreateGroupDialog);
        // Paid (only a test may): the purchase reaches the server, which allows one more group.
        ReflectionHelpers.setStaticField(StandInBilling.class, "paidForTest", true);
        // The flag is reset in `finally`, so a failing wait cannot leave later tests in a paid
        // state, since static fields outlive a test.
        try {
            click(find(root(list), create));
            // Waits both for the server's toast and for the refreshed package, which must list
            // exactly one allowance for one more group.
            Host.waitFor(() -> "Purchase saved".equals(ShadowToast.getTextOfLatestToast())
                    && list.getPackageOwned().getUser_package().getPackage_properties().getCan_create_one_more_group().length == 1);
        } finally {
            ReflectionHelpers.setStaticField(StandInBilling.class, "paidForTest", false);
        }
        // That single allowance lets Beta be created through the normal dialog.
        click(find(root(list), create));
        ((EditText) dialog().findViewById(R.id.tvGroupTitle)).setText("Beta");
        click(dialog().findViewById(R.id.btn_yes));
        Host.waitFor(() -> find(root(list), "Beta") != null);
        // A package reply without a user package allows no group (and does not crash).
        ReflectionHelpers.setField(list, "packageOwned", new Gson().fromJson("{}", GroupsActivity.MyPackageDetails.class));
        click(find(root(list), create));
        assertEquals(cannot, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void memberLimit() throws Exception {
        String[] a = as("A");
        String alpha = group(a[0], "Alpha");
        // Ten joiners are registered, each keeping its display name so its row can be found later.
        String[] names = new String[10];
        for (int i = 0; i < 10; i++) {
            String[] joiner = as("J" + i);
            names[i] = joiner[1];
            post(joiner[0], "group/join-group", "group-reference", alpha);
        }
        as("A");
        IndividualGroupActivity group = open("Alpha");
        click(group.findViewById(R.id.flPendingApprovals));
        Activity approvals = Host.next();
        // The owner and nine accepted fill the group's ten places; the screen refuses the tenth.
        for (int i = 0; i < 9; i++) {
            // Copied into a local because the lambda below needs an effectively final variable and
            // `i` changes.
            String name = names[i];
            click(row(root(approvals), name).findViewById(R.id.tvAccept));
            // Each accept removes its row before the next click, so every lookup sees the updated
            // list.
            Host.waitFor(() -> find(root(approvals), name) == null);
        }
        click(row(root(approvals), names[9]).findViewById(R.id.tvAccept));
        // The tenth accept is refused at once with a toast; there is no wait, because nothing is
        // sent.
        assertEquals(approvals.getString(R.string.cannot_add_members), ShadowToast.getTextOfLatestToast());
        JsonObject members = post(a[0], "group/get-group-members", "group-reference", alpha);
        // Owner plus nine accepted make ten, and the refused request stays pending.
        assertEquals(10, members.getAsJsonArray("group_member").size());
        assertEquals(1, members.getAsJsonArray("pending_approval").size());
    }

    @Test
    public void failedHandOverLeavesOwnerInPlace() throws Exception {
        String[] a = as("A");
        String alpha = group(a[0], "Alpha");
        String[] b = as("B"), c = as("C");
        member(a[0], b[0], alpha);
        member(a[0], c[0], alpha);
        as("A");
        IndividualGroupActivity group = open("Alpha");
        click(find(root(group), group.getString(R.string.group_actions)));
        click(group.findViewById(R.id.llLeave));
        click(dialog().findViewById(R.id.btn_yes));
        click(dialog().findViewById(R.id.btn_yes));
        Activity transfer = Host.next();
        // The chosen member leaves first: the hand-over fails, so the owner neither hears of a
        // transfer nor leaves.
        post(b[0], "group/leave-group", "group-reference", alpha);
        // B has already left on the server, so choosing B sends a hand-over that fails.
        click(row(root(transfer), b[1]));
        click(transfer.findViewById(R.id.btn_yes));
        click(dialog().findViewById(R.id.btn_yes));
        // The server's failure message is what the screen shows as a toast.
        String gone = "No such member or join request";
        Host.waitFor(() -> gone.equals(ShadowToast.getTextOfLatestToast()));
        // The success toast, the owner_transferred text followed by the quoted name, must never
        // appear.
        assertFalse(ShadowToast.showedToast(group.getString(R.string.owner_transferred) + "\"" + b[1] + "\"."));
        assertFalse(transfer.isFinishing() || group.isFinishing());
        // A still owns the group, so the leave never went through.
        assertEquals(1, post(a[0], "group/get-my-groups").getAsJsonArray("my_groups").size());
        // The same failure from the members tab (the open hand-over screen hears it too) hides
        // the group screen's progress.
        ShadowToast.reset();
        click(row(root(group), b[1]).findViewById(R.id.transferOwnership));
        click(dialog().findViewById(R.id.btn_yes));
        // Two toasts means both the group screen and the still-open hand-over screen showed the
        // failure once.
        Host.waitFor(() -> ShadowToast.shownToastCount() == 2);
        assertEquals(View.GONE, group.findViewById(R.id.progress).getVisibility());
    }

    // ---- the app's screens ----

    /** The groups screen (bottom bar "groups"), once the list and the package have arrived. */
    static GroupsActivity groups() throws Exception {
        // A new list screen is launched on each call; earlier ones stay alive, which is why setUp
        // gives each test its own bus.
        GroupsActivity list = Host.launch(GroupsActivity.class, new Intent(Host.app(), GroupsActivity.class));
        // Both the package and the create button must be there, because a create click decides
        // from the package (see oneTrialGroupThenPurchase).
        Host.waitFor(() -> list.getPackageOwned() != null && find(root(list), list.getString(R.string.create_group)) != null);
        return list;
    }

    /** Taps the group in the list and waits for its stats and its info tab. */
    static IndividualGroupActivity open(String title) throws Exception {
        GroupsActivity list = groups();
        // The group's row is clicked directly, and Host.next() then returns the group screen that
        // the click started.
        row(root(list), title).performClick();
        IndividualGroupActivity group = (IndividualGroupActivity) Host.next();
        // The actions label marks the info tab and "verses read" marks the stats, so tests start
        // only once both are shown.
        Host.waitFor(() -> find(root(group), group.getString(R.string.group_actions)) != null
                && Host.screen(group).contains("verses read"));
        return group;
    }

    static View root(Activity activity) {
        // The decor view covers the whole window, title bar included, so searches reach every view
        // of the screen.
        return activity.getWindow().getDecorView();
    }

    static View dialog() {
        // Reads the latest dialog on every call, so after one confirmation opens another, the next
        // call gets the new one.
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    static View find(View v, String text) {
        // Views that are not visible are skipped with all their children, so hidden copies of a
        // text are never found.
        if (v.getVisibility() != View.VISIBLE) {
            return null;
        }
        // Matches the full text exactly, so "Alpha" does not match "Alpha Readers"; an EditText is
        // a TextView and matches too.
        if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) {
            return v;
        }
        // A depth-first search that returns the first match in child order, or null when nothing
        // matches.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = find(((ViewGroup) v).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The list row showing the text. */
    static View row(View root, String text) {
        // The text must be shown inside a RecyclerView row; otherwise `v` is null and the climb
        // below throws.
        View v = find(root, text);
        // Climbs until the parent is the RecyclerView, so the view returned is the row's item view
        // and holds its buttons.
        while (!(v.getParent() instanceof RecyclerView)) {
            v = (View) v.getParent();
        }
        return v;
    }

    static void click(View v) {
        // Settling after the click lets its immediate effects show; server replies that come later
        // still need Host.waitFor.
        v.performClick();
        Host.settle();
    }

    // ---- other users, straight to the server ----

    /** Registers the device with the server and makes it this app's device: {token, name}. */
    static String[] as(String udid) throws Exception {
        // Registration is sent without a token, since the device has none yet.
        JsonObject reply = post("", "user/register-device", "udid", udid);
        String token = reply.get("token").getAsString();
        // Committing both values makes this device and token the ones the app sends next, while
        // the earlier tokens still work for the helpers.
        Host.prefs().edit().putString("UDID", udid)
                .putString("Token", token).commit();
        // The name is "Reader " plus the server's user id, for example "Reader 3" for id 3, which
        // is how member rows show the user.
        return new String[]{token, "Reader " + reply.get("user_id").getAsString()};
    }

    /** Creates a group with the user's trial and returns its reference. */
    static String group(String token, String title) throws Exception {
        // Takes the first allowance listed in the user's package as the wallet; a user with no
        // allowance left has none to take, so `get(0)` throws.
        String wallet = post(token, "group/get-my-package-details").getAsJsonObject("user_package")
                .getAsJsonObject("package_properties").getAsJsonArray("can_create_one_more_group").get(0).getAsString();
        post(token, "group/create-group", "group-title", title, "group-description", "", "group-wallet-reference", wallet);
        JsonArray mine = post(token, "group/get-my-groups").getAsJsonArray("my_groups");
        // The new group's reference is read from the last entry of the user's group list.
        return mine.get(mine.size() - 1).getAsJsonObject().get("group_id").getAsString();
    }

    /** The member asks to join and the owner accepts. */
    static void member(String owner, String member, String group) throws Exception {
        post(member, "group/join-group", "group-reference", group);
        // Accepts every pending request of the group, not only this member's, so any earlier
        // pending joiner is let in too.
        for (JsonElement request : post(owner, "group/get-group-members", "group-reference", group).getAsJsonArray("pending_approval")) {
            post(owner, "group/accept-join-request", "group-join-request-reference",
                    request.getAsJsonObject().get("group_join_request_reference").getAsString());
        }
    }

    /** Reads the group's next section to the end. */
    static void read(String token, String group) throws Exception {
        // Asks for the group's next section and saves it as finished, so calling it twice, as
        // openGroupStats does, reads two sections in turn.
        String id = post(token, "book-reading/get-reading-section", "group-reference", group).getAsJsonObject("section").get("section_id").getAsString();
        post(token, "book-reading/save-reading-section", "reading-section-id", id, "section-read-time-in-seconds", "60",
                "is-finish", "1", "section-read-with-navigation", "0");
    }

    @Test
    public void offlineGroupScreensHideTheirProgress() throws Exception {
        String[] a = as("A");
        String alpha = group(a[0], "Alpha");
        String[] b = as("B");
        member(a[0], b[0], alpha);
        // The list is opened while B is the app's user, and B still has an allowance, which the
        // create later in the test relies on.
        GroupsActivity list = groups();
        as("A");
        IndividualGroupActivity group = open("Alpha");
        // From here on the device counts as offline.
        Host.online(false);
        // Nothing is sent offline, and nothing keeps a screen behind its progress bar.
        click(row(root(group), b[1]).findViewById(R.id.remove));
        click(dialog().findViewById(R.id.btn_yes));
        assertEquals(View.GONE, group.findViewById(R.id.progress).getVisibility());
        click(row(root(group), b[1]).findViewById(R.id.transferOwnership));
        click(dialog().findViewById(R.id.btn_yes));
        assertEquals(View.GONE, group.findViewById(R.id.progress).getVisibility());
        // The stats tab fetches again, as after an update.
        ((GroupInfoFragment) group.getFragmentsAdapter().instantiateItem(group.getViewPager(), 0)).onStart();
        assertEquals(View.GONE, group.findViewById(R.id.progress).getVisibility());
        // Screens launched offline must also come up without a progress view shown.
        assertEquals(View.GONE, Host.launch(IndividualGroupActivity.class, group.getIntent()).findViewById(R.id.progress).getVisibility());
        assertEquals(View.GONE, Host.launch(GroupsActivity.class, list.getIntent()).findViewById(R.id.progress).getVisibility());
        // B has a trial group left to create; the list fetches again when a create answer comes.
        click(find(root(list), list.getString(R.string.create_group)));
        ((EditText) dialog().findViewById(R.id.tvGroupTitle)).setText("Beta");
        click(dialog().findViewById(R.id.btn_yes));
        assertEquals(View.GONE, list.findViewById(R.id.progress).getVisibility());
        // Sends a create answer on the bus, as the server's reply would, to make the list fetch
        // again while offline.
        EventBus.getDefault().post(new CreateGroupResponse("RecordSaved", "Group created"));
        Host.settle();
        assertEquals(View.GONE, list.findViewById(R.id.progress).getVisibility());
    }

    @Test
    public void closedGroupScreensLeaveTheBus() throws Exception {
        String[] a = as("A");
        String alpha = group(a[0], "Alpha");
        String[] b = as("B");
        member(a[0], b[0], alpha);
        as("A");
        // A controller is built around the same intent so the test can drive the screen's
        // lifecycle itself.
        ActivityController<IndividualGroupActivity> group = Robolectric.buildActivity(IndividualGroupActivity.class, open("Alpha").getIntent()).setup();
        Host.waitFor(() -> find(root(group.get()), b[1]) != null);
        // A removal confirmed offline gets no answer, so the members tab still listens when the screen goes.
        Host.online(false);
        click(row(root(group.get()), b[1]).findViewById(R.id.remove));
        click(dialog().findViewById(R.id.btn_yes));
        // The members fragment is found by type, since it registered itself on the bus.
        Object members = group.get().getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof GroupMembersFragment).findFirst().get();
        assertTrue(EventBus.getDefault().isRegistered(members));
        group.pause().stop().destroy();
        // Destroying the screen must take the fragment off the bus even though it was still
        // waiting for an answer.
        assertFalse(EventBus.getDefault().isRegistered(members));
        // The delete and hand-over screens, closed by back.
        for (Class<? extends Activity> type : Arrays.asList(RemoveMembersActivity.class, OwnershipTransferActivity.class)) {
            // Each screen gets the extras it reads, with an empty member list, and is then closed
            // through back.
            ActivityController<? extends Activity> screen = Robolectric.buildActivity(type, new Intent(Host.app(), type).putExtra("title", "")
                    .putExtra("group_reference", alpha).putExtra("memlist", new ArrayList<GroupMember>())).setup();
            screen.get().onBackPressed();
            screen.pause().stop().destroy();
            assertFalse(EventBus.getDefault().isRegistered(screen.get()));
        }
    }

    @Test
    public void groupFromNoticeOpensOnce() throws Exception {
        String[] a = as("A");
        String alpha = group(a[0], "Alpha");
        ActivityController<GroupsActivity> list = Robolectric.buildActivity(GroupsActivity.class,
                new Intent(Host.app(), GroupsActivity.class).putExtra("group_reference", alpha)).setup();
        // A list opened with a group reference shows the list and also opens that group.
        Host.waitFor(() -> Host.screen(list.get()).contains("[My groups] [Alpha] [1 person]"));
        assertTrue(Host.next() instanceof IndividualGroupActivity);
        // Back on the list, which is fetched again, the user stays there.
        member(a[0], as("B")[0], alpha);
        as("A");
        // Going away and coming back makes the list fetch again; that fetch must not open the
        // group a second time.
        list.pause().stop().restart().start().resume();
        Host.waitFor(() -> Host.screen(list.get()).contains("[My groups] [Alpha] [2 people]"));
        // No activity was started by the refetch.
        assertNull(Host.next());
    }

    @Test
    public void reboundRowsShowTheirOwnMember() throws Exception {
        String[] a = as("A");
        String alpha = group(a[0], "Alpha");
        // This member registers with a token from StandInAccounts, so it gets the account's name
        // and picture rather than "Reader" and an id.
        member(a[0], post("", "user/register-device", "udid", "B", "fb-token", StandInAccounts.issueToken()).get("token").getAsString(), alpha);
        String b = "Stand-in User";
        as("A");
        IndividualGroupActivity group = open("Alpha");
        // Each holder that showed the member (with a picture, without being admin) is bound to the owner's row.
        assertEquals(View.GONE, rebind(root(group), b, a[1]).findViewById(R.id.llMemberActions).getVisibility());
        click(find(root(group), group.getString(R.string.group_actions)));
        click(group.findViewById(R.id.llDelete));
        click(dialog().findViewById(R.id.btn_yes));
        Activity remove = Host.next();
        ImageView photo = row(root(remove), b).findViewById(R.id.ivImage);
        // Picasso hands over a loaded picture as a drawable of its own.
        Host.waitFor(() -> photo.getDrawable().getClass().getSimpleName().equals("PicassoDrawable"));
        Drawable shown = photo.getDrawable();
        // Rebound to the owner's row, the image view must not keep the member's picture.
        assertNotSame(shown, rebind(root(remove), b, a[1]).<ImageView>findViewById(R.id.ivImage).getDrawable());
        click(group.findViewById(R.id.llLeave));
        click(dialog().findViewById(R.id.btn_yes));
        click(dialog().findViewById(R.id.btn_yes));
        Activity transfer = Host.next();
        // The rebound row now stands for the owner, so clicking it selects nobody and the yes
        // button asks the user to choose a member.
        click(rebind(root(transfer), b, a[1]));
        click(transfer.findViewById(R.id.btn_yes));
        assertEquals(transfer.getString(R.string.select_member_prompt), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void groupInfoWithoutDescriptionOrNetwork() throws Exception {
        String alpha = group(as("A")[0], "Alpha");
        IndividualGroupActivity group = open("Alpha");
        // The info section is built into an adapter of its own, so its first row can be bound
        // apart from the screen.
        SectionedRecyclerViewAdapter info = new SectionedRecyclerViewAdapter();
        info.addSection(new GroupInfoAndPreferences(group, alpha, true));
        RecyclerView.ViewHolder holder = info.createViewHolder(new FrameLayout(group), info.getItemViewType(0));
        info.bindViewHolder(holder, 0);
        // The group has no description set, so the description line shows the no-description text.
        assertEquals(group.getString(R.string.no_description_found), ((TextView) holder.itemView.findViewById(R.id.desc)).getText().toString());
        // Offline, a group action sends nothing and leaves the screen usable.
        Host.online(false);
        click(find(root(group), group.getString(R.string.group_actions)));
        click(group.findViewById(R.id.toggleButton));
        // Offline, the toggle sends nothing, and the progress view stays hidden, so the screen
        // stays usable.
        assertEquals(View.GONE, group.findViewById(R.id.progress).getVisibility());
    }

    /** Binds the holder of the row showing `from` to the row showing `to`, as scrolling may. */
    static View rebind(View root, String from, String to) {
        // Every `row(root, from)` runs before the bind, since the text is no longer shown once the
        // holder shows `to`.
        RecyclerView list = (RecyclerView) row(root, from).getParent();
        RecyclerView.ViewHolder holder = list.getChildViewHolder(row(root, from));
        // The argument runs before the bind, so the holder is bound at the adapter position of the
        // row showing `to`.
        list.getAdapter().bindViewHolder(holder, list.getChildAdapterPosition(row(root, to)));
        return holder.itemView;
    }
}
