/*
 * Stand-in for the ads SDK's banner view, which no registry here serves: a plain view that the
 * layouts can hold, an empty container. There is no ad network, so it loads nothing.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
    /**
     * Unlike the SDK's view, this ignores the layout's ad size and unit attributes.
     */
    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAd(AdRequest request) {
    }
}
