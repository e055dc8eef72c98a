package com.file.explorer.ui.activities;

import java.util.Collections;

import android.content.Intent;

import com.file.explorer.LocalFileService;
import com.file.explorer.database.TableManager;
import com.file.explorer.datastructs.IFileObject;
import com.file.explorer.datastructs.LocalFile;

/**
 * The "Device" tab: the whole device tree from "/".
 */
public class DeviceExplorerActivity extends LocalFileExplorerActivity {

    @Override
    protected String initNavigationBarRootName() {
        return "Device";
    }

    @Override
    protected IFileObject initRootFile() {
        return new LocalFile(LocalFileService.ROOT_DIR);
    }

    @Override
    public void onAddToFavoriteContextMenuItemSelected(IFileObject selectedFile) {
        // One file is wrapped as a list and filed under the Device category.
        TableManager.getInstance().addtFavorite(Collections.singletonList(selectedFile),
                TableManager.Favorite.CATEGORY_DEVICE);
        // The Favorites tab is a separate activity, so it is told by broadcast to reload.
        sendBroadcast(new Intent(FavoriteActivity.ACTION_REFRESH_FAVORITE));
    }
}
