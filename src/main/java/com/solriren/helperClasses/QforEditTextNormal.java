package com.solriren.helperClasses;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.EditText;

/**
 * EditText in the app's regular face. A missing font asset leaves the default typeface.
 */
public class QforEditTextNormal extends EditText {

    public QforEditTextNormal(Context context) {
        super(context);
        try {
            setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/Oswald-Regular.ttf"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
