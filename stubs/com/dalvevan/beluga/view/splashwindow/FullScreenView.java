/*
 * Stand-in for the ad SDK's FullScreenView (no ad server): shows the ad's cached image over the whole window with
 * a skip button at its top right. Tapping the image reports a click, tapping the button a skip; show and hide
 * play the default animations and report to the ContentListener. BottomView, CenterView and FloatView change
 * only the image's place and animations.
 */
package com.dalvevan.beluga.view.splashwindow;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dalvevan.beluga.util.ResourceUtil;

public class FullScreenView extends BaseView implements View.OnClickListener, Animation.AnimationListener {
    protected Content mContent;

    public FullScreenView(Context context, Content content, ContentListener listener) {
        super(context);
        mContent = content;
        setContentListener(listener);
        init();
    }

    /** Where the image sits in the window. */
    protected RelativeLayout.LayoutParams contentParams() {
        return new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
    }

    protected Animation inAnimation() {
        return ResourceUtil.getFullScreenInDefaultAnimation();
    }

    protected Animation outAnimation() {
        return ResourceUtil.getFullScreenOutDefaultAnimation();
    }

    @Override
    protected void init() {
        refreshScreenSize();
        mInAnimation = inAnimation();
        mOutAnimation = outAnimation();
        RelativeLayout.LayoutParams params = contentParams();

        mContentLayout = new RelativeLayout(getContext());
        mContentImageView = new ImageView(getContext());
        mContentImageView.setAdjustViewBounds(true);
        mContentBitmap = BitmapFactory.decodeFile(mContent.imagePath);
        mContentImageView.setImageBitmap(mContentBitmap);
        mContentImageView.setOnClickListener(this);
        mContentLayout.addView(mContentImageView, new RelativeLayout.LayoutParams(params.width, params.height));

        mSkipBtn = new Button(getContext());
        mSkipBtnBitmap = mContent.skipImagePath == null ? null : BitmapFactory.decodeFile(mContent.skipImagePath);
        if (mSkipBtnBitmap == null) {
            mBaseSkipBtnBitmap = ResourceUtil.readBitmapFromAsset(getContext(),
                    ResourceUtil.DEFAULT_ASSETS_SKIP_BUTTON_NAME);
        }
        Bitmap skipBitmap = mSkipBtnBitmap != null ? mSkipBtnBitmap : mBaseSkipBtnBitmap;
        if (skipBitmap != null) {
            mSkipBtn.setBackgroundDrawable(new BitmapDrawable(getResources(), skipBitmap));
        }
        mSkipBtn.setOnClickListener(this);
        int size = (int) (DEFAULT_SKIPBUTTON_IMAGE_WIDTH * mDensity);
        RelativeLayout.LayoutParams skipParams = new RelativeLayout.LayoutParams(size, size);
        skipParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        skipParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        mContentLayout.addView(mSkipBtn, skipParams);

        mContentView = mContentLayout;
        mMainLayout.addView(mContentLayout, params);

        ContentListener listener = getContentListener();
        if (listener != null) {
            if (mContentBitmap != null) {
                listener.contentReady(this, mContent);
            } else {
                listener.contentNotReady(this, mContent);
            }
            if (mSkipBtnBitmap != null) {
                listener.skipImageReady(this, mContent);
            } else {
                listener.skipImageNotReady(this, mContent);
            }
        }
    }

    @Override
    public void show() {
        ContentListener listener = getContentListener();
        if (listener != null) {
            listener.onShowContent(this, mContent);
        }
        visibleSelf();
        if (mInAnimation != null) {
            mInAnimation.setAnimationListener(this);
            mContentLayout.startAnimation(mInAnimation);
        } else {
            showed();
        }
    }

    @Override
    public void hide() {
        ContentListener listener = getContentListener();
        if (listener != null) {
            listener.onHideContent(this, mContent);
        }
        if (mOutAnimation != null) {
            mOutAnimation.setAnimationListener(this);
            mContentLayout.startAnimation(mOutAnimation);
        } else {
            hidden();
        }
    }

    private void showed() {
        ContentListener listener = getContentListener();
        if (listener != null) {
            listener.onShowedContent(this, mContent);
        }
    }

    private void hidden() {
        hideSelf();
        ContentListener listener = getContentListener();
        if (listener != null) {
            listener.onHidedContent(this, mContent);
        }
    }

    @Override
    public void onClick(View view) {
        ContentListener listener = getContentListener();
        if (listener == null) {
            return;
        }
        if (view == mSkipBtn) {
            listener.clickSkipBtn(this, mContent);
        } else {
            listener.clickContent(this, mContent);
        }
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        if (animation == mOutAnimation) {
            hidden();
        } else {
            showed();
        }
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
