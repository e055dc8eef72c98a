package com.file.explorer.ui.activities;

import java.util.Collections;

import android.content.Intent;

import com.file.explorer.LocalFileService;
import com.file.explorer.database.TableManager;
import com.file.explorer.datastructs.IFileObject;
import com.file.explorer.datastructs.LocalFile;

/**
 * The "SD Card" tab: the shared storage tree.
 */
public class SdcardExplorerActivity extends LocalFileExplorerActivity {

    @Override
    protected String initNavigationBarRootName() {
        return "SD Card";
    }

    @Override
    protected IFileObject initRootFile() {
        return new LocalFile(LocalFileService.SDCARD);
    }

    @Override
    public void onAddToFavoriteContextMenuItemSelected(IFileObject selectedFile) {
        TableManager.getInstance().addtFavorite(Collections.singletonList(selectedFile),
                TableManager.Favorite.CATEGORY_SDCARD);
        sendBroadcast(new Intent(FavoriteActivity.ACTION_REFRESH_FAVORITE));
    }
}
