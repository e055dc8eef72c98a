/*
 * Stand-in for the ad SDK's FloatView (no ad server): the center view's image without animations (the float
 * defaults are none).
 */
package com.dalvevan.beluga.view.splashwindow;

import android.content.Context;
import android.view.animation.Animation;

import com.dalvevan.beluga.util.ResourceUtil;

public class FloatView extends CenterView {

    public FloatView(Context context, Content content, ContentListener listener) {
        super(context, content, listener);
    }

    @Override
    protected Animation inAnimation() {
        return ResourceUtil.getFloatDefaultInAnimation();
    }

    @Override
    protected Animation outAnimation() {
        return ResourceUtil.getFloatDefaultOutAnimation();
    }
}
