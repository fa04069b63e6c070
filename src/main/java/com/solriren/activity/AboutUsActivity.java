package com.solriren.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.solriren.R;

/**
 * Static about screen opened from the drawer; its text comes from the layout.
 */
public class AboutUsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_about_us);
        super.onCreate(savedInstanceState);

        ImageView back = (ImageView) findViewById(R.id.third_icon);
        back.setImageDrawable(getResources().getDrawable(R.drawable.ic_back_en));
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        super.initView();
    }

    @Override
    public BaseActivity getExtendingBaseActivity() {
        return this;
    }

    /**
     * Back returns to the screen that opened the drawer, instead of leaving the app.
     */
    @Override
    public void onBackPressed() {
        finish();
    }
}
