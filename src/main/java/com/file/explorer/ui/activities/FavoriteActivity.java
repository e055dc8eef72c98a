/*
 * Lists saved favorites in a grid and lets the user open one in another tab or delete several at
 * once. The list is loaded from TableManager and handed to FavoriteAdapter, which keeps the
 * edit-mode flag and the selected set. In normal mode, a tap on a favorite asks the parent
 * MainTabActivity to show the tab for its category. The edit button puts the adapter in edit mode
 * and wires FavoriteEditView's select-all, delete and cancel callbacks, which update the adapter
 * and the edit bar together. A broadcast of ACTION_REFRESH_FAVORITE reloads the list and leaves
 * edit mode.
 */
package com.file.explorer.ui.activities;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import com.file.explorer.database.TableManager;
import com.file.explorer.datastructs.FavoriteItem;
import com.file.explorer.ui.dialogs.ConfirmDialog;
import com.file.explorer.ui.views.FavoriteEditView;
import com.file.explorer.ui.views.FileExplorerToast;
import com.file.explorer.ui.views.FileView;
import com.mopub.mobileads.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

public class FavoriteActivity extends CustomActivity implements
        AdapterView.OnItemClickListener {

    /**
     * The same list object is passed to FavoriteAdapter, so deletions made in refreshByDelete
     * remove items here too, and onResume's size check sees them.
     */
    private List<FavoriteItem> mFavoriteItems;
    private GridView mFileList;
    private ImageView imgEdt;
    private FavoriteEditView mFavoriteEditView;
    /**
     * Action string that other components broadcast to make this screen reload its favorites; the
     * receiver is registered only while the activity exists.
     */
    public static final String ACTION_REFRESH_FAVORITE = "com.fileexplorer.refresh.favorite";
    /**
     * Reloads the list from the table whenever ACTION_REFRESH_FAVORITE is broadcast. A new adapter
     * is installed, so edit mode is left and any selection is dropped.
     */
    private final BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (ACTION_REFRESH_FAVORITE.equals(action)) {
                mFavoriteItems = TableManager.getInstance().getFavorites();
                mFileList.setAdapter(new FavoriteAdapter(FavoriteActivity.this, mFavoriteItems));
                // Edit state belongs to the old adapter, so the edit bar is dismissed and the edit
                // button enabled again to match the new adapter, which starts in normal mode.
                mOnFavoriteEditFunctionClickListener.onCancel();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setBottomViewVisibility(View.GONE);
        setEditViewVisibility(View.GONE);
        setContentView(R.layout.favorite_activity);
        initContentView();
        initContentData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The empty-list toast is shown on every resume, not just at creation, so it reappears
        // after returning with nothing saved.
        if (mFavoriteEditView == null || mFavoriteItems.size() == 0) {
            FileExplorerToast.showToast(FavoriteActivity.this, getResources().getString(
                    R.string.favorite_is_empty), Toast.LENGTH_SHORT);
        }
    }

    private void initContentView() {
        mFileList = (GridView) findViewById(R.id.fileList);
        imgEdt = (ImageView) findViewById(R.id.favoriteEdit);
        mFavoriteEditView = (FavoriteEditView) findViewById(R.id.editFunctions);
    }

    private void initContentData() {
        mFavoriteItems = TableManager.getInstance().getFavorites();
        imgEdt.setOnClickListener(mOnClickListener);
        mFileList.setAdapter(new FavoriteAdapter(this, mFavoriteItems));
        mFileList.setOnItemClickListener(this);
        // Registered once per instance here and unregistered in onDestroy, so the receiver lives
        // exactly as long as the activity.
        registerRefreshReceiver();
    }

    private void registerRefreshReceiver() {
        IntentFilter intentFilter = new IntentFilter(ACTION_REFRESH_FAVORITE);
        registerReceiver(mBroadcastReceiver, intentFilter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mBroadcastReceiver);
    }

    public FavoriteAdapter getAdapter() {
        // The cast holds because every adapter set on mFileList in this class is a
        // FavoriteAdapter.
        return (FavoriteAdapter) mFileList.getAdapter();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        FavoriteItem favoriteItem = getAdapter().getItem(position);

        if (getAdapter().isEditMode()) {
            FileView fv = (FileView) view;
            CheckBox cb = fv.getCheckBox();
            // The checkbox on the tapped view is flipped directly so it updates at once, and
            // addIntoSelected toggles set membership the same way, keeping both in step.
            cb.setChecked(!cb.isChecked());
            getAdapter().addIntoSelected(favoriteItem);
            refreshEditFunctionViewBySelecteState();
        } else {
            // Assumes this activity runs inside MainTabActivity as a child; otherwise the cast
            // fails.
            MainTabActivity mainTabActivity = (MainTabActivity) getParent();
            // category: 0 = sdcard, 1 = device, 2 = network
            switch (favoriteItem.getCategory()) {
                case TableManager.Favorite.CATEGORY_SDCARD:
                    mainTabActivity.showSelectedTab(MainTabActivity.TAB_SDCARD,
                            favoriteItem);
                    break;
                case TableManager.Favorite.CATEGORY_DEVICE:
                    mainTabActivity.showSelectedTab(MainTabActivity.TAB_DEVICE,
                            favoriteItem);
                    break;
                case TableManager.Favorite.CATEGORY_DROPBOX:
                    mainTabActivity.showSelectedTab(MainTabActivity.TAB_NETWORK,
                            favoriteItem);
                    break;
                // Favorites with any other category do nothing when tapped.
                default:
                    // do nothing
                    break;
            }
        }
    }

    public void refreshEditFunctionViewBySelecteState() {
        // With no selection only the normal functions are highlighted; one or more selected items
        // highlight all functions.
        if (getAdapter().getSelecteItemCount() == 0) {
            mFavoriteEditView.getAdapter().highlightNormalFunction();
        } else {
            mFavoriteEditView.getAdapter().highlightAllFunction();
        }
    }

    /**
     * Holds the favorites list, the edit-mode flag and the set of selected items; selection
     * membership uses FavoriteItem's equals and hashCode.
     */
    private static class FavoriteAdapter extends BaseAdapter {
        private final Context mContext;
        private final List<FavoriteItem> favoriteItems;
        private HashSet<FavoriteItem> mSelectedFiles = new HashSet<FavoriteItem>();
        private boolean isEditMode = false;
        /**
         * One folder icon is loaded once in the constructor and shared by every cell.
         */
        Drawable mDrawable;

        public FavoriteAdapter(Context context, List<FavoriteItem> favoriteItems) {
            mContext = context;
            this.favoriteItems = favoriteItems;
            mDrawable = context.getResources().getDrawable(R.drawable.ic_folder_main_nomal);
        }

        @Override
        public int getCount() {
            return favoriteItems.size();
        }

        @Override
        public FavoriteItem getItem(int position) {
            return favoriteItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id, so ids shift after a delete.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled cells are reused, so every field below is set on each call to clear what
            // the previous item left behind.
            if (convertView == null) {
                convertView = new FileView(mContext);
            }
            FavoriteItem f = getItem(position);
            FileView fv = (FileView) convertView;
            fv.setTitle(f.getTitle());
            fv.setIcon(mDrawable);
            if (isEditMode) {
                fv.showCheckBox();
                // The checked state is set in both branches because a recycled view may still
                // carry another item's check.
                if (mSelectedFiles.contains(f)) {
                    fv.getCheckBox().setChecked(true);
                } else {
                    fv.getCheckBox().setChecked(false);
                }
            } else {
                fv.hideCheckBox();
            }
            return convertView;
        }

        public void refreshByEditMode() {
            isEditMode = true;
            notifyDataSetChanged();
        }

        public void refreshByNormalMode() {
            isEditMode = false;
            // Leaving edit mode clears the selection so the next edit session starts empty.
            mSelectedFiles.clear();
            notifyDataSetChanged();
        }

        public boolean isSelecteAll() {
            // Compares sizes only: with 3 favorites and 3 selected this is true; with an empty
            // list 0 equals 0, so it is true as well.
            return mSelectedFiles.size() == favoriteItems.size();
        }

        public void selectAllItems() {
            for (int i = 0; i < getCount(); i++) {
                mSelectedFiles.add(getItem(i));
            }
            notifyDataSetChanged();
        }

        public void unSelecteAllItems() {
            mSelectedFiles.clear();
            notifyDataSetChanged();
        }

        public List<FavoriteItem> getSelectedFiles() {
            // A copy is returned, so the caller can use it while refreshByDelete clears the set.
            List<FavoriteItem> selectedItems = new ArrayList<FavoriteItem>(mSelectedFiles.size());
            Iterator<FavoriteItem> it = mSelectedFiles.iterator();
            while (it.hasNext()) {
                selectedItems.add(it.next());
            }
            return selectedItems;
        }

        public void refreshByDelete() {
            Iterator<FavoriteItem> it = mSelectedFiles.iterator();
            while (it.hasNext()) {
                FavoriteItem item = it.next();
                // Removes from the shared list, which also shortens the activity's mFavoriteItems.
                favoriteItems.remove(item);
            }
            mSelectedFiles.clear();
            // Deletion also leaves edit mode, matching the edit bar being dismissed by the caller.
            isEditMode = false;
            notifyDataSetChanged();
        }

        public void addIntoSelected(FavoriteItem favoriteItem) {
            // Toggles membership: a second tap on the same item deselects it.
            if (mSelectedFiles.contains(favoriteItem)) {
                mSelectedFiles.remove(favoriteItem);
            } else {
                mSelectedFiles.add(favoriteItem);
            }
        }

        public boolean isEditMode() {
            return isEditMode;
        }

        public int getSelecteItemCount() {
            return mSelectedFiles.size();
        }

    }

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int viewID = v.getId();
            switch (viewID) {
                case R.id.favoriteEdit:
                    // The edit button stays disabled while edit mode is on; delete confirmation
                    // and cancel re-enable it.
                    imgEdt.setEnabled(false);
                    mFavoriteEditView.onShow();
                    getAdapter().refreshByEditMode();
                    // Edit mode starts with nothing selected, so only the normal functions are
                    // highlighted.
                    mFavoriteEditView.getAdapter().highlightNormalFunction();
                    mFavoriteEditView
                            .setOnFavoriteEditFunctionClickListener(mOnFavoriteEditFunctionClickListener);
                    break;
                default:
                    break;
            }

        }
    };

    private FavoriteEditView.OnFavoriteEditFunctionClickListener mOnFavoriteEditFunctionClickListener = new FavoriteEditView.OnFavoriteEditFunctionClickListener() {

        @Override
        public void onSelectAll() {
            // The later branch sets the highlight again in every case, so the final state depends
            // only on isSelecteAll.
            final int selectedCount = getAdapter().getSelecteItemCount();
            if (selectedCount != 0) {
                mFavoriteEditView.getAdapter().highlightAllFunction();
            }
            // Acts as a toggle: with 3 items and 1 selected, it selects all 3; a second tap finds
            // 3 of 3 selected and clears them.
            if (getAdapter().isSelecteAll()) {
                getAdapter().unSelecteAllItems();
                mFavoriteEditView.getAdapter().highlightNormalFunction();
            } else {
                getAdapter().selectAllItems();
                mFavoriteEditView.getAdapter().highlightAllFunction();
            }
        }

        @Override
        public void onDelete() {
            // Nothing is removed until the dialog confirms; if it is closed another way, edit mode
            // and the selection stay as they were.
            ConfirmDialog confirmDialog = new ConfirmDialog(FavoriteActivity.this);
            confirmDialog.show();
            confirmDialog.setOnDeleteListener(new ConfirmDialog.OnDeleteListener() {
                @Override
                public void onConfirmDelete(Dialog dialog) {
                    List<FavoriteItem> selectedFavoriteItems = getAdapter().getSelectedFiles();
                    // The selected favorites are removed from the table first, then from the
                    // shared list, so both stay the same after the delete.
                    TableManager.getInstance().deleteFavorite(selectedFavoriteItems);
                    getAdapter().refreshByDelete();
                    mFavoriteEditView.onDismiss();
                    imgEdt.setEnabled(true);
                    dialog.dismiss();
                }

            });

        }

        @Override
        public void onCancel() {
            mFavoriteEditView.getAdapter().highlightNormalFunction();
            mFavoriteEditView.onDismiss();
            // Clears the selection and hides checkboxes; the favorites list itself is unchanged.
            getAdapter().refreshByNormalMode();
            imgEdt.setEnabled(true);
        }
    };

}
