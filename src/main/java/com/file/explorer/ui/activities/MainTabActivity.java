package com.file.explorer.ui.activities;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

import com.file.explorer.application.Config;
import com.file.explorer.datastructs.FavoriteItem;
import com.file.explorer.ui.dialogs.SearchDialog;
import com.mopub.mobileads.R;

/**
 * The launcher: the side panel's tab host with the SD Card, Device, Network and Favorites tabs.
 * It also takes the search that SearchDialog sends back.
 */
public class MainTabActivity extends FileTabActivity {
    static final String TAB_SDCARD = "sdcard";
    static final String TAB_DEVICE = "device";
    static final String TAB_NETWORK = "network";
    static final String TAB_FAVORITE = "favorite";
    private BelugaboostSDK mBelugaboostSDK;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addTab(TAB_SDCARD, R.string.sdcard, R.drawable.tab_sdcard_bg, SdcardExplorerActivity.class);
        addTab(TAB_DEVICE, R.string.device, R.drawable.tab_devices_bg, DeviceExplorerActivity.class);
        addTab(TAB_NETWORK, R.string.network, R.drawable.tab_network_bg, DropboxExplorerActivity.class);
        addTab(TAB_FAVORITE, R.string.favorite, R.drawable.tab_favorite_bg, FavoriteActivity.class);
        Config.checkShowDialogForEasyDownload(this);
        mBelugaboostSDK = new BelugaboostSDK(this, false);
        mBelugaboostSDK.initTracker();
        mBelugaboostSDK.requestAds();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mBelugaboostSDK.resumeActivity();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mBelugaboostSDK.leaveActivity();
    }

    private void addTab(String tag, int labelId, int backgroundId, Class<? extends Activity> cls) {
        TabHost tabHost = getTabHost();
        View indicator = getLayoutInflater().inflate(R.layout.tab_widget_item, tabHost.getTabWidget(), false);
        indicator.setBackgroundResource(backgroundId);
        ((TextView) indicator.findViewById(R.id.title)).setText(labelId);
        tabHost.addTab(tabHost.newTabSpec(tag).setIndicator(indicator).setContent(new Intent(this, cls)));
    }

    /**
     * Switches to the tab and opens the favourite in it.
     */
    public void showSelectedTab(String tag, FavoriteItem item) {
        getTabHost().setCurrentTabByTag(tag);
        ((CustomActivity) getLocalActivityManager().getActivity(tag)).onOpenSelectedPath(item);
    }

    @Override
    public boolean onSearchRequested() {
        new SearchDialog(this).show();
        return true;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            Activity current = getCurrentActivity();
            if (current instanceof FileExplorerActivity) {
                ((FileExplorerActivity) current).search(intent.getStringExtra(SearchManager.QUERY));
            }
        }
    }
}
