package com.file.explorer.ui.activities;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

import com.file.explorer.application.Config;
import com.file.explorer.datastructs.FavoriteItem;
import com.file.explorer.ui.dialogs.SearchDialog;
import com.file.explorer.ui.views.menu.MenuDialog;
import com.mopub.mobileads.R;

/**
 * The launcher: the side panel's tab host with the SD Card, Device, Network and Favorites tabs.
 * It also takes the search that SearchDialog sends back, and owns the options menu (Share, Exit),
 * shown in a MenuDialog.
 */
public class MainTabActivity extends FileTabActivity {
    /**
     * These tags are used by showSelectedTab and the local activity manager, so they must match
     * the ones given to addTab.
     */
    static final String TAB_SDCARD = "sdcard";
    static final String TAB_DEVICE = "device";
    static final String TAB_NETWORK = "network";
    static final String TAB_FAVORITE = "favorite";
    /**
     * Menu ids start at Menu.FIRST and are checked in onOptionsItemSelected.
     */
    private static final int MENU_SHARE = Menu.FIRST;
    private static final int MENU_EXIT = Menu.FIRST + 1;
    private BelugaboostSDK mBelugaboostSDK;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Tabs appear in the order they are added.
        addTab(TAB_SDCARD, R.string.sdcard, R.drawable.tab_sdcard_bg, SdcardExplorerActivity.class);
        addTab(TAB_DEVICE, R.string.device, R.drawable.tab_devices_bg, DeviceExplorerActivity.class);
        addTab(TAB_NETWORK, R.string.network, R.drawable.tab_network_bg, DropboxExplorerActivity.class);
        addTab(TAB_FAVORITE, R.string.favorite, R.drawable.tab_favorite_bg, FavoriteActivity.class);
        Config.checkShowDialogForEasyDownload(this);
        // Made in onCreate, before onResume and onPause call it.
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
        // attachToRoot is false because the tab host attaches the indicator itself.
        View indicator = getLayoutInflater().inflate(R.layout.tab_widget_item, tabHost.getTabWidget(), false);
        indicator.setBackgroundResource(backgroundId);
        ((TextView) indicator.findViewById(R.id.title)).setText(labelId);
        tabHost.addTab(tabHost.newTabSpec(tag).setIndicator(indicator).setContent(new Intent(this, cls)));
    }

    /**
     * Switches to the tab and opens the favourite in it.
     */
    public void showSelectedTab(String tag, FavoriteItem item) {
        // Selecting the tab first starts its activity, so getActivity(tag) finds it even for a tab
        // not yet shown.
        getTabHost().setCurrentTabByTag(tag);
        ((CustomActivity) getLocalActivityManager().getActivity(tag)).onOpenSelectedPath(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(0, MENU_SHARE, 0, R.string.share).setIcon(R.drawable.ic_menu_share);
        menu.add(0, MENU_EXIT, 0, R.string.menu_exit).setIcon(R.drawable.ic_menu_exit);
        return true;
    }

    /**
     * Shows the options menu in a MenuDialog in place of the system panel.
     */
    @Override
    public boolean onMenuOpened(int featureId, Menu menu) {
        // A new dialog is made each time the menu opens.
        MenuDialog dialog = new MenuDialog(this);
        dialog.setTitleColor(getResources().getColor(R.color.menu_txt));
        dialog.setDividerDrawable(getResources().getDrawable(R.drawable.line_menu));
        dialog.setMenu(featureId, menu);
        dialog.show();
        // Returning false keeps the system menu panel from opening over the dialog.
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case MENU_SHARE:
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_messge));
                startActivity(Intent.createChooser(intent, getText(R.string.share_title)));
                return true;
            case MENU_EXIT:
                finish();
                return true;
        }
        // Ids not handled here go to the parent.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onSearchRequested() {
        // Returning true marks the request as handled, and SearchDialog is shown instead.
        new SearchDialog(this).show();
        return true;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The query reaches only the current tab, and only when it is a FileExplorerActivity;
        // otherwise it is dropped.
        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            Activity current = getCurrentActivity();
            if (current instanceof FileExplorerActivity) {
                ((FileExplorerActivity) current).search(intent.getStringExtra(SearchManager.QUERY));
            }
        }
    }
}
