/*
 * Stand-in for the ad SDK's GifView (no ad server): only the type is named (a splash view's field); nothing makes
 * or plays one.
 */
package com.dalvevan.beluga.view.gifview;

import android.content.Context;
import android.view.View;

public class GifView extends View {

    public GifView(Context context) {
        super(context);
    }
}
