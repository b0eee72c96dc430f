// Part of the Android-PullToRefresh stand-in (a small working replacement): the header or footer
// shown while pulling and refreshing: the loading picture beside a label (pull / release /
// refreshing) and the last-updated line.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Built in code as one concrete class that is given its pull, release and refreshing labels,
 * unlike the library's abstract LoadingLayout, which inflates its layout and reads its labels from
 * string resources.
 */
class LoadingLayout extends LinearLayout implements ILoadingLayout {
    private static final int PULL = 0, RELEASE = 1, REFRESHING = 2;

    private final ImageView image;
    private final TextView label;
    private final TextView subLabel;
    private final CharSequence pullLabel, releaseLabel, refreshingLabel;
    private int state = PULL;

    LoadingLayout(Context context, CharSequence pull, CharSequence release, CharSequence refreshing) {
        super(context);
        pullLabel = pull;
        releaseLabel = release;
        refreshingLabel = refreshing;
        setGravity(Gravity.CENTER);
        int size = (int) (24 * getResources().getDisplayMetrics().density);
        image = new ImageView(context);
        addView(image, new LayoutParams(size, size));
        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(VERTICAL);
        texts.setGravity(Gravity.CENTER_HORIZONTAL);
        texts.setPadding(size / 2, 0, 0, 0);
        label = new TextView(context);
        subLabel = new TextView(context);
        subLabel.setTextSize(12);
        subLabel.setVisibility(GONE);
        texts.addView(label);
        texts.addView(subLabel);
        addView(texts);
        show(PULL);
    }

    /** While pulling: the picture turns with the distance, the label says whether release refreshes. */
    void pulled(int distance, boolean pastThreshold) {
        image.setRotation(distance * 2);
        show(pastThreshold ? RELEASE : PULL);
    }

    void refreshing() {
        show(REFRESHING);
    }

    void reset() {
        image.setRotation(0);
        show(PULL);
    }

    private void show(int newState) {
        state = newState;
        label.setText(state == REFRESHING ? refreshingLabel : state == RELEASE ? releaseLabel : pullLabel);
        Drawable d = image.getDrawable();
        if (d instanceof Animatable) {
            if (state == REFRESHING) {
                ((Animatable) d).start();
            } else {
                ((Animatable) d).stop();
            }
        }
    }

    @Override
    public void setLastUpdatedLabel(CharSequence text) {
        subLabel.setText(text);
        subLabel.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
    }

    @Override
    public void setLoadingDrawable(Drawable drawable) {
        image.setImageDrawable(drawable);
        show(state);
    }
}
