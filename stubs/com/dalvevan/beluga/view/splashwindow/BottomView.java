/*
 * Stand-in for the ad SDK's BottomView (no ad server): the full-screen view's image across the bottom of the
 * window, sliding up in and down out.
 */
package com.dalvevan.beluga.view.splashwindow;

import android.content.Context;
import android.view.animation.Animation;
import android.widget.RelativeLayout;

import com.dalvevan.beluga.util.ResourceUtil;

public class BottomView extends FullScreenView {

    public BottomView(Context context, Content content, ContentListener listener) {
        super(context, content, listener);
    }

    @Override
    protected RelativeLayout.LayoutParams contentParams() {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        return params;
    }

    @Override
    protected Animation inAnimation() {
        return ResourceUtil.getBottomDefaultInAnimation();
    }

    @Override
    protected Animation outAnimation() {
        return ResourceUtil.getBottomDefaultOutAnimation();
    }
}
