/*
 * Shows the stored notifications for one reference id, loaded once from AppPreferences when the
 * adapter is built. Each row shows the title, the message and the time on a 12-hour clock. A day
 * header (today, yesterday or a weekday name) appears on the first row and wherever a row's UTC
 * day differs from the row before it. The separator line is hidden when the next row falls on
 * another day. Times are epoch milliseconds held as strings, and rows without a time hide their
 * time and day header.
 */
package com.solriren.helperClasses;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solriren.R;
import com.solriren.data.models.GroupNotification;
import com.solriren.utils.AppPreferences;

import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

public class ShowPendingNotificationsAdapter extends RecyclerView.Adapter {

    private List<GroupNotification> notifications;
    private Context c;

    public ShowPendingNotificationsAdapter(Context c, String referenceId) {
        this.c = c;
        // Loaded once, so notifications saved later only appear in a new adapter.
        this.notifications = AppPreferences.getAllNotifications(c, referenceId);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.unread_notifications, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        final ViewHolder myholder = (ViewHolder) holder;
        myholder.mItem = notifications.get(position);
        myholder.tvTitle.setText(notifications.get(position).getTitle());
        myholder.message.setText(notifications.get(position).getMessage());

        // A present time must be numeric, or parseLong throws NumberFormatException.
        if (notifications.get(position).getTime() != null && !notifications.get(position).getTime().equalsIgnoreCase("")) {
            String time = notifications.get(position).getTime();
            long lTime = Long.parseLong(time);
            // UTC keeps the weekday lookup in step with the UTC day numbers used for grouping.
            Calendar calNoti = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
            calNoti.setTimeInMillis(lTime);
            // Whole UTC days since the epoch, so days compare across months and years.
            long day = TimeUnit.MILLISECONDS.toDays(lTime);
            // A time in the future gives a negative value, which matches none of the header
            // branches below.
            long daysAgo = TimeUnit.MILLISECONDS.toDays(System.currentTimeMillis()) - day;

            // The first row always starts a day group, so it gets a header whenever a branch
            // matches.
            if (position == 0) {
                // Whole UTC days are compared, e.g. today the 1st: the 1st is "today", the 31st
                // before it "yesterday", the 29th gives a weekday name.
                if (daysAgo == 0) {
                    myholder.tvDay.setVisibility(View.VISIBLE);
                    myholder.tvDay.setText(c.getString(R.string.today));
                } else if (daysAgo == 1) {
                    myholder.tvDay.setVisibility(View.VISIBLE);
                    myholder.tvDay.setText(c.getString(R.string.yesterday));
                } else if (daysAgo > 1) {
                    myholder.tvDay.setVisibility(View.VISIBLE);
                    // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so subtracting 1 gives
                    // an index from 0 to 6, e.g. Wednesday 4 gives index 3 in daysOfWeek.
                    myholder.tvDay.setText(c.getResources().getStringArray(R.array.daysOfWeek)[calNoti.get(Calendar.DAY_OF_WEEK) - 1]);
                }
            } else {
                // The previous row's time is also parsed, so it must be present and numeric. Days
                // only group together when rows of one day sit next to each other.
                String previousTime = notifications.get(position - 1).getTime();
                long lPreviousTime = Long.parseLong(previousTime);
                Calendar previousCalTime = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
                previousCalTime.setTimeInMillis(lPreviousTime);

                // E.g. a previous row at 23:50 UTC on day N and this one at 00:10 UTC on day N+1
                // differ, so this row opens a new header.
                if (TimeUnit.MILLISECONDS.toDays(previousCalTime.getTimeInMillis()) != day) {
                    if (daysAgo == 0) {
                        myholder.tvDay.setVisibility(View.VISIBLE);
                        myholder.tvDay.setText(c.getString(R.string.today));
                    } else if (daysAgo == 1) {
                        myholder.tvDay.setVisibility(View.VISIBLE);
                        myholder.tvDay.setText(c.getString(R.string.yesterday));
                    } else if (daysAgo > 1) {
                        myholder.tvDay.setVisibility(View.VISIBLE);
                        myholder.tvDay.setText(c.getResources().getStringArray(R.array.daysOfWeek)[calNoti.get(Calendar.DAY_OF_WEEK) - 1]);
                    }
                } else {
                    // Same UTC day as the row above, so this row joins its group without a header.
                    myholder.tvDay.setVisibility(View.GONE);
                }

            }
            //02:20 PM
            String timePattern = "hh:mm aaa";
            // DateFormat.format with a Date formats in the device's default zone, so the clock
            // time shown is local while the day grouping uses UTC days.
            String finalTime = (String) DateFormat.format(timePattern, calNoti.getTime());
            myholder.tvTime.setText(finalTime);
            myholder.tvTime.setVisibility(View.VISIBLE);

            // Show the separator line, and hide it when the next notification is on another day
            myholder.line.setVisibility(View.VISIBLE);
            // The last row has no next row, so it keeps its line.
            if (position != notifications.size() - 1) {
                String nextTime = notifications.get(position + 1).getTime();
                long lNextTime = Long.parseLong(nextTime);
                Calendar nextCalTime = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
                nextCalTime.setTimeInMillis(lNextTime);

                // The separator only runs between rows of the same day; a day change is marked by
                // the next row's header instead.
                if (TimeUnit.MILLISECONDS.toDays(nextCalTime.getTimeInMillis()) != day)
                    myholder.line.setVisibility(View.GONE);
            }

        } else {
            // Without a time, the time text and the day header are hidden.
            myholder.tvTime.setVisibility(View.GONE);
            myholder.tvDay.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return notifications.size();
    }

    /**
     * Caches the views of one unread_notifications row plus the notification bound to it.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public final View mView;
        public final TextView tvTitle;
        public final TextView message;
        public final View line;
        public GroupNotification mItem;
        public final TextView tvTime;
        public final TextView tvDay;

        public ViewHolder(View view) {
            super(view);
            mView = view;
            tvTitle = (TextView) view.findViewById(R.id.tvTitle);
            message = (TextView) view.findViewById(R.id.tvMessage);
            tvTime = (TextView) view.findViewById(R.id.tvTime);
            tvDay = (TextView) view.findViewById(R.id.tvDay);
            line = view.findViewById(R.id.line);
        }
    }
}
