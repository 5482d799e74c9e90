/*
 * Stand-in for ExoMedia 4's VideoControls (ExoMedia 4.x can't be had here). Only what the app
 * calls: a bar over the video that shows the title in a TextView.
 */
package com.devbrackets.android.exomedia.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class VideoControls extends RelativeLayout {

    private final TextView titleView;

    public VideoControls(Context context) {
        super(context);
        setBackgroundColor(0x80000000);
        titleView = new TextView(context);
        titleView.setTextColor(Color.WHITE);
        titleView.setGravity(Gravity.CENTER_VERTICAL);
        int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
        titleView.setPadding(pad, pad, pad, pad);
        addView(titleView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /** Shows title above the video. */
    public void setTitle(CharSequence title) {
        titleView.setText(title);
    }
}
