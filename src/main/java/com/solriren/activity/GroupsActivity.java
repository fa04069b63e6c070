package com.solriren.activity;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.vending.billing.StandInBilling;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.solriren.R;
import com.solriren.data.models.PurchaseSentToServer;
import com.solriren.data.models.QforCallBack;
import com.solriren.data.models.User_package;
import com.solriren.helperClasses.ConsumeAPIs;
import com.solriren.helperClasses.FragmentAdapterClass;
import com.solriren.utils.AppPreferences;
import com.solriren.utils.Utils;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

/**
 * Groups screen with two tabs: page 0 lists my and joined groups, page 1 searches groups to join.
 * It also holds the user's group package, which decides whether a new group may be created.
 */
public class GroupsActivity extends BaseActivity {

    /**
     * Store product offered when the package allows no more groups.
     */
    private static final String GROUP_PACKAGE_SKU = "group_package";

    TabLayout tabLayout;
    FragmentAdapterClass fragmentAdapter;
    ViewPager viewPager;
    private ProgressBar bar;
    /**
     * Null until the first package reply arrives.
     */
    private MyPackageDetails packageOwned;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_groups);
        super.onCreate(savedInstanceState);
        bar = (ProgressBar) findViewById(R.id.progress);
        bar.setVisibility(View.GONE);

        TextView tvTitle = (TextView) findViewById(android.R.id.title);
        findViewById(R.id.app_logo).setVisibility(View.GONE);
        tvTitle.setVisibility(View.VISIBLE);
        tvTitle.setText(getString(R.string.quran_groups));

        tabLayout = (TabLayout) findViewById(R.id.tab_layout1);
        viewPager = (ViewPager) findViewById(R.id.groupsViewPager);
        tabLayout.addTab(tabLayout.newTab().setText(getString(R.string.my_groups)));
        tabLayout.addTab(tabLayout.newTab().setText(getString(R.string.join)));
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        fragmentAdapter = new FragmentAdapterClass(getSupportFragmentManager(), 2, true);
        viewPager.setAdapter(fragmentAdapter);
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {

            @Override
            public void onTabSelected(TabLayout.Tab LayoutTab) {
                viewPager.setCurrentItem(LayoutTab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab LayoutTab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab LayoutTab) {

            }
        });

        super.initView();
        // This screen is the groups section, so its own button is inert and highlighted.
        groups.setOnClickListener(null);
        groups.setBackgroundColor(getResources().getColor(R.color.lightTeal));

        // On the first visit the create-or-join choice is offered once; each choice opens its tab.
        if (AppPreferences.getGroupFirstTime(this)) {
            AppPreferences.setGroupFirstTime(this, false);
            Utils.showGroupAlert(this, "", "", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (v.getId() == R.id.joinGroup)
                        viewPager.setCurrentItem(1);
                    else
                        viewPager.setCurrentItem(0);
                }
            });
        }

        getMyPackageDetails();
    }

    @Override
    public BaseActivity getExtendingBaseActivity() {
        return this;
    }

    /**
     * Asks the server for the user's group package in the background. A reply replaces the held
     * package on the UI thread; offline or on any failure the held package stays as it was.
     */
    public void getMyPackageDetails() {
        if (!ConsumeAPIs.isNetworkAvailable(this))
            return;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final MyPackageDetails details = new Gson().fromJson(new ConsumeAPIs(GroupsActivity.this)
                            .post("group/get-my-package-details", new HashMap<String, String>()), MyPackageDetails.class);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            packageOwned = details;
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Tells the server about a store purchase in the background, then posts PurchaseSentToServer
     * with the server's answer (or the error), which refreshes the package and the group list.
     */
    private void sendPurchase(final StandInBilling.Purchase purchase) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                PurchaseSentToServer answer;
                try {
                    Map<String, String> form = new HashMap<>();
                    form.put("sku", purchase.sku);
                    JsonObject reply = new ConsumeAPIs(GroupsActivity.this).post("group/save-purchase", form);
                    answer = new PurchaseSentToServer(reply.get("type").getAsString(), reply.get("message").getAsString());
                } catch (Exception e) {
                    e.printStackTrace();
                    answer = new PurchaseSentToServer("error", getString(R.string.error));
                }
                EventBus.getDefault().post(answer);
            }
        }).start();
    }

    public MyPackageDetails getPackageOwned() {
        return packageOwned;
    }

    /**
     * The store purchase of the group package, or null when unpaid.
     */
    public StandInBilling.Purchase getPurchase() {
        return StandInBilling.getPurchase(this, GROUP_PACKAGE_SKU);
    }

    /**
     * Calls back 1 when the package allows one more group. Otherwise the group package is offered
     * for sale: unpaid shows a toast, paid is sent to the server.
     */
    public void createGroupButtonClicked(QforCallBack callBack) {
        if (packageOwned != null && packageOwned.getUser_package() != null
                && packageOwned.getUser_package().getPackage_properties().getCan_create_one_more_group().length > 0) {
            callBack.onResponse(1);
        } else {
            StandInBilling.Purchase purchase = StandInBilling.launchPurchase(this, GROUP_PACKAGE_SKU);
            if (purchase != null)
                sendPurchase(purchase);
            else
                Toast.makeText(this, getString(R.string.cannot_create_group), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Callable from any thread; the visibility change is posted to the UI thread.
     */
    public void showProgressDialog() {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                bar.setVisibility(View.VISIBLE);
            }
        });
    }

    public void dissmissProgressDialog() {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                bar.setVisibility(View.GONE);
            }
        });
    }

    /**
     * The "success" object of the package reply. Field names are the server's JSON keys; only
     * user_package is read.
     */
    public static class MyPackageDetails {
        private String type;

        private String message;

        private User_package user_package;

        public User_package getUser_package() {
            return user_package;
        }
    }
}
