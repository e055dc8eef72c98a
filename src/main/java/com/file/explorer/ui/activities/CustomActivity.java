package com.file.explorer.ui.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;

import com.file.explorer.datastructs.FavoriteItem;
import com.mopub.mobileads.R;

/**
 * Base of the tab activities: frames the subclass content above the bottom function bar and the
 * edit view.
 */
public class CustomActivity extends Activity {
    private ViewGroup mContentView;
    private View mBottomView;
    private View mEditFrameView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This calls the parent's setContentView, since this class's override only fills the
        // content frame.
        super.setContentView(R.layout.custom_activity);
        mContentView = (ViewGroup) findViewById(R.id.content);
        mBottomView = findViewById(R.id.bottomView);
        mEditFrameView = findViewById(R.id.editFrameLayout);
    }

    /**
     * Puts the layout into the content frame.
     */
    @Override
    public void setContentView(int layoutResID) {
        // Earlier content is replaced rather than stacked.
        mContentView.removeAllViews();
        // Inflating into the frame attaches the layout and applies its root layout params.
        getLayoutInflater().inflate(layoutResID, mContentView);
    }

    public void setBottomViewVisibility(int visibility) {
        mBottomView.setVisibility(visibility);
    }

    public void setEditViewVisibility(int visibility) {
        mEditFrameView.setVisibility(visibility);
    }

    /**
     * Background of the function bar; 0 clears it.
     */
    public void setFunctionBg(int resId) {
        mBottomView.setBackgroundResource(resId);
    }

    /**
     * The tab host shows the options menu, as it creates it.
     */
    @Override
    public boolean onMenuOpened(int featureId, Menu menu) {
        // Inside the tab host this activity is a child, so the host shows the menu as a
        // MenuDialog.
        return isChild() ? getParent().onMenuOpened(featureId, menu) : super.onMenuOpened(featureId, menu);
    }

    /**
     * Opens a favourite's folder; tabs that can open one override it.
     */
    public void onOpenSelectedPath(FavoriteItem item) {
    }
}
