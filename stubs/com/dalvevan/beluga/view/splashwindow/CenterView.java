/*
 * Stand-in for the ad SDK's CenterView (no ad server): the full-screen view's image at its own size in the middle
 * of the window, growing in and shrinking out.
 */
package com.dalvevan.beluga.view.splashwindow;

import android.content.Context;
import android.view.animation.Animation;
import android.widget.RelativeLayout;

import com.dalvevan.beluga.util.ResourceUtil;

public class CenterView extends FullScreenView {

    public CenterView(Context context, Content content, ContentListener listener) {
        super(context, content, listener);
    }

    @Override
    protected RelativeLayout.LayoutParams contentParams() {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        return params;
    }

    @Override
    protected Animation inAnimation() {
        return ResourceUtil.getSplashWindowDefaultInAnimation();
    }

    @Override
    protected Animation outAnimation() {
        return ResourceUtil.getSplashWindowDefaultOutAnimation();
    }
}
