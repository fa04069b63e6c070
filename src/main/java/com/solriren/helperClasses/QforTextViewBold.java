package com.solriren.helperClasses;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.TextView;

/**
 * TextView in the app's bold face. A missing font asset leaves the default typeface.
 */
public class QforTextViewBold extends TextView {

    public QforTextViewBold(Context context) {
        super(context);
        try {
            setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/Oswald-Bold.ttf"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
