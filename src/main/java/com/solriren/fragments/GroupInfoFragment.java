/*
 * Shows one group's totals, a progress ring and its top contributors, and offers a button that
 * opens ReadingActivity for the group. onStart sends a GET_GROUP_INFO request through ConsumeAPIs
 * behind the host's progress dialog. The result arrives in setData, the host's response-listener
 * callback, which builds a sectioned list of members plus an invite footer and fills the counters.
 * For each counter, withSuffix shortens the number and getNumber splits it into the fields
 * fromatedNumber and Unit, which are read straight after each call. Every cast assumes the host is
 * an IndividualGroupActivity.
 */
package com.solriren.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.solriren.R;
import com.solriren.activity.IndividualGroupActivity;
import com.solriren.activity.ReadingActivity;
import com.solriren.data.models.GetGroupInfoResponse;
import com.solriren.data.models.GroupInfo;
import com.solriren.data.models.GroupMember;
import com.solriren.data.models.OnMemberItemClickedListener;
import com.solriren.helperClasses.ConsumeAPIs;
import com.solriren.helperClasses.FooterAddSection;
import com.solriren.helperClasses.GroupMembersAdapter;
import com.solriren.utils.AppPreferences;
import com.solriren.utils.Utils;

import io.github.luizgrp.sectionedrecyclerviewadapter.SectionedRecyclerViewAdapter;

import java.util.List;

public class GroupInfoFragment extends Fragment implements IndividualGroupActivity.OnGroupInfoResponseListener {
    /**
     * Handed to the members section in setData and cleared on detach.
     */
    private OnMemberItemClickedListener mListener;
    private SharedPreferences sharedpreferences;
    TextView tvNomember,tvVersesNum,tvVerses,tvQuranCompleted,tvQuranCompletedText;
    private List<GroupMember> contributors;
    RecyclerView recyclerView;
    Typeface typefaceRegular,typefaceBold;
    /**
     * These hold the output of the last getNumber call and are overwritten by the next one, so
     * each counter must read them before the next call.
     */
    String fromatedNumber,Unit;
    SectionedRecyclerViewAdapter sectionAdapter;
    ImageView progressCircle;

    public GroupInfoFragment(){

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view =  inflater.inflate(R.layout.fragment_group_info, container, false);
        tvNomember=(TextView) view.findViewById(R.id.noMember);
        tvVersesNum=(TextView)view.findViewById(R.id.userVerses);
        tvVerses=(TextView)view.findViewById(R.id.userVersesText);
        tvQuranCompleted=(TextView)view.findViewById(R.id.userQurans);
        tvQuranCompletedText=(TextView)view.findViewById(R.id.userQuransText);

        progressCircle=(ImageView) view.findViewById(R.id.userCircle);
        recyclerView=(RecyclerView)view.findViewById(R.id.contributorsList);

        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setHasFixedSize(true);

        try {
            typefaceRegular = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Oswald-Regular.ttf");
            typefaceBold = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Oswald-Bold.ttf");
        }catch (Exception e){
            e.printStackTrace();
        }
        Button continueReading=(Button) view.findViewById(R.id.continue_reading);
        continueReading.setTypeface(typefaceBold);
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        float ayaDefaultFont = preferences.getFloat("AYA_DEFAULT_FONT", 0);
        // A missing AYA_DEFAULT_FONT reads as 0, which switches the label to start_reading;
        // otherwise the layout's text stays.
        if (ayaDefaultFont == 0) {
            continueReading.setText(getString(R.string.start_reading));
        }
        continueReading.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (ConsumeAPIs.isNetworkAvailable(getActivity())) {
                    // The group id is stored in preferences and also passed as an extra. Offline,
                    // nothing is started and only a toast is shown.
                    AppPreferences.setGroupReference(getActivity(),((IndividualGroupActivity)getActivity()).getGroupId());

                    Intent i = new Intent(getActivity(), ReadingActivity.class);
                    i.putExtra("group_reference", ((IndividualGroupActivity)getActivity()).getGroupId());
                    startActivity(i);
                } else {
                    Toast.makeText(getActivity(), getString(R.string.network_connection_error), Toast.LENGTH_LONG).show();
                }
            }
        });
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Because this runs in onStart, the group info is fetched again each time the fragment
        // becomes visible.
        requestGroupInfo(((IndividualGroupActivity)getActivity()).getGroupId());

    }

    private void setFontAndValues(View view, GroupInfo groupInfo) {
        // An empty total is treated as 0 instead of being passed to parseInt.
        if(groupInfo.getTotal_community_sentences_read().equalsIgnoreCase("")){
            getNumber(withSuffix(Integer.parseInt("0")));
        }else{
            getNumber(withSuffix(Integer.parseInt(groupInfo.getTotal_community_sentences_read())));
        }
        tvVersesNum.setText(""+fromatedNumber);
        tvVersesNum.setTypeface(typefaceRegular);
        // Unit, the word for the suffix or an empty string, is the format argument of the verses
        // text.
        tvVerses.setText(getString(R.string.verses,Unit));
        tvVerses.setTypeface(typefaceRegular);
        if(groupInfo.getTotal_events_completed().equalsIgnoreCase("")) {
            getNumber(withSuffix(Integer.parseInt("0")));
        }else {
            getNumber(withSuffix(Integer.parseInt(groupInfo.getTotal_events_completed())));
        }
        tvQuranCompleted.setText(""+fromatedNumber);
        tvQuranCompleted.setTypeface(typefaceRegular);
        tvQuranCompletedText.setText(getString(R.string.quran_completed,Unit));
        tvQuranCompletedText.setTypeface(typefaceRegular);



        try {
            // Integer division truncates, so 3 read of 8 sections gives 300 / 8 = 37. A value that
            // cannot be parsed, or a total of 0, throws, and the catch draws 0% instead.
            int percent = Integer.parseInt(groupInfo.getOpen_events_read_sections())*100 / Integer.parseInt(groupInfo.getOpen_events_total_sections());
            circularImageBar(progressCircle,percent ,Math.round(percent)+"%",getString(R.string.completed),"");
        }catch (Exception e){
            circularImageBar(progressCircle, 0 , Math.round(0)+"%",getString(R.string.completed),"");

        }

    }

    /**
     * Splits withSuffix output such as "1.5 K" into fromatedNumber "1.5" and Unit set to the
     * thousand string. Output with no space, meaning under 1000, keeps the whole string and an
     * empty Unit. After a split, "2.0 M" ends up as "2".
     */
    public void getNumber(String string){
        if(string.contains(" ")) {
            String[] parts = string.split(" ");
            fromatedNumber=parts[0];
            // Only the suffix letters K, M, G, T, P and E are matched; any other letter leaves
            // Unit with its previous value.
            if (parts[1].equals("K")) {
                Unit=getString(R.string.thousand);
            } else if (parts[1].equals("M")) {
                Unit=getString(R.string.million);
            } else if (parts[1].equals("G")) {
                Unit=getString(R.string.billion);
            } else if (parts[1].equals("T")) {
                Unit=getString(R.string.trillion);
            } else if (parts[1].equals("P")) {
                Unit=getString(R.string.quadrillion);
            } else if (parts[1].equals("E")) {
                Unit=getString(R.string.quintillion);
            }
        }else{
            Unit="";
            fromatedNumber=string;
        }
        // Drop a trailing ".0" from whole values
        if (fromatedNumber.endsWith(".0")) {
            fromatedNumber=fromatedNumber.substring(0, fromatedNumber.length()-2);
        }

    }

    /**
     * Draws a 300x300 ring: a grey track of radius 140 and a coloured arc for percentage, with
     * value large in the centre. An empty text1 puts text2 on the first caption line.
     */
    private void circularImageBar(ImageView imageView, float percentage, String value, String text1, String text2) {
        Bitmap b = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(b);
        int width = canvas.getWidth();
        int height = canvas.getHeight();
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(Color.parseColor("#f0efeb"));
        paint.setStrokeWidth(10);
        paint.setStyle(Paint.Style.STROKE);
        canvas.drawCircle(width / 2, height / 2, 140, paint);
        paint.setColor(Color.parseColor("#3ab5b2"));
        paint.setStrokeWidth(10);
        paint.setStyle(Paint.Style.FILL);
        RectF oval = new RectF();
        paint.setStyle(Paint.Style.STROKE);
        // Insetting by 10 on a 300 bitmap gives a 280-wide oval, so the arc has the same radius of
        // 140 and centre of 150 as the grey track.
        oval.set(10, 10, 290, 290);
        // Start angle 270 is twelve o'clock, and the sweep runs clockwise: percentage 25
        // gives 90 degrees.
        canvas.drawArc(oval, 270, ((float) 360 * percentage / (float) 100), false, paint);
        Paint paint1 = new Paint();
        paint1.setAntiAlias(true);
        paint1.setColor(Color.parseColor("#615e4b"));
        paint1.setTextSize(70);
        paint1.setTextAlign(Paint.Align.CENTER);
        paint1.setTypeface(typefaceRegular);
        // x = 150 is the horizontal centre. The +10 lowers the large value so it sits roughly
        // centred vertically.
        canvas.drawText(value, 150, height / 2 + 10, paint1);
        paint1.setTypeface(typefaceRegular);
        paint1.setColor(getResources().getColor(R.color.lightDarkGrey));
        paint1.setTextSize(28);

        if (text1.equals("")) {

            canvas.drawText(text2, width / 2, height / 2 + 55, paint1);
        } else {
            canvas.drawText(text1, width / 2, height / 2 + 55, paint1);
            canvas.drawText(text2, width / 2, height / 2 + 90, paint1);
        }
        imageView.setImageBitmap(b);

    }
    /**
     * Counts below 1000 are returned as they are. Otherwise exp is the power of 1000, and the
     * value is rounded to exp decimal places: 1234 gives exp 1, so 1.234 × 10 rounds to 12, and
     * dividing by 10 gives "1.2 K". 1500000 gives exp 2, so 1.5 × 100 = 150, giving "1.5 M". The
     * suffix letter is "KMGTPE" at exp - 1.
     */
    public String withSuffix(long count) {
        String s;
        if (count < 1000){
            s=""+count;
        }else {
            int exp = (int) (Math.log(count) / Math.log(1000));
            double shift = Math.pow(10, exp);
            double value = Math.round((count / Math.pow(1000, exp)) * shift) / shift;
            s= String.valueOf(value) + " " + "KMGTPE".charAt(exp - 1);
        }
        return s;
    }
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }


    @Override
    public void setData(GetGroupInfoResponse getGroupInfoResponse) {
        // The response can come back after the fragment is detached, when getActivity and
        // getString are no longer usable, so it is ignored then.
        if(isAdded()) {
            contributors=getGroupInfoResponse.getGroup_top_contributors();
            sectionAdapter=new SectionedRecyclerViewAdapter();
            // The members section comes first and the invite footer second, so the footer follows
            // the list.
            sectionAdapter.addSection(new GroupMembersAdapter(getActivity(), contributors, mListener));
            sectionAdapter.addSection(new FooterAddSection(new FooterAddSection.AddNewGroupClicked(){
                @Override
                public void onAddNewGroupClicked() {
                    Utils.inviteFriends("",getActivity(),((IndividualGroupActivity)getActivity()).getCallBackManager());

                }
            }, getString(R.string.invite_friend)));
            recyclerView.setAdapter(sectionAdapter);
            setFontAndValues(getView(), getGroupInfoResponse.getGroup_info());

            // A null or empty contributor list shows the no-member text.
            if(getGroupInfoResponse.getGroup_top_contributors()==null || getGroupInfoResponse.getGroup_top_contributors().size()==0){
                tvNomember.setVisibility(View.VISIBLE);
            }else {
                tvNomember.setVisibility(View.GONE);
            }
        }
    }

    private void requestGroupInfo(String referenceId) {
        sharedpreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        ((IndividualGroupActivity)getActivity()).showProgressDialog();
        // Latitude, longitude and UDID come from preferences and are empty strings when unset. The
        // request is sent only when a network is available; otherwise the progress dialog is hidden
        // again.
        ConsumeAPIs consumeAPIs = new ConsumeAPIs(getActivity(), ConsumeAPIs.ACTIONS.GET_GROUP_INFO, referenceId);
        if (ConsumeAPIs.isNetworkAvailable(getActivity())) {
            consumeAPIs.registerDevice(sharedpreferences.getString("latitude", ""), sharedpreferences.getString("longitude", ""),
                    sharedpreferences.getString("UDID", ""));
        } else {
            ((IndividualGroupActivity)getActivity()).dissmissProgressDialog();
        }
    }
}
