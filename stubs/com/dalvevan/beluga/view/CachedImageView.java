/*
 * Stand-in for the ad SDK's CachedImageView (no ad server): an ImageView for layouts; it loads nothing itself.
 */
package com.dalvevan.beluga.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class CachedImageView extends ImageView {

    public CachedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
