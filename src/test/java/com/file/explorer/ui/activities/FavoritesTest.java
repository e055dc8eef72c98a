package com.file.explorer.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Collections;

import android.app.Activity;
import android.view.View;
import android.widget.GridView;

import com.file.explorer.AppDriver;
import com.file.explorer.database.TableManager;
import com.file.explorer.datastructs.FavoriteItem;
import com.mopub.mobileads.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Favourites: add a folder from a local tab, list and open it in its tab, delete, kept after a restart. */
@RunWith(RobolectricTestRunner.class)
public class FavoritesTest {

    /**
     * Gives the grid index of the favourite with that title. Failing loudly with the title is
     * clearer than a -1 index further on.
     */
    private static int position(GridView grid, String title) {
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if (title.equals(((FavoriteItem) grid.getAdapter().getItem(i)).getTitle())) {
                return i;
            }
        }
        // Reached only when no favourite has this title.
        throw new AssertionError(title + " is not listed");
    }

    private static void addToFavorites(Activity tab, String name) {
        // The folder listing fills in later, so the long press waits until the name is listed.
        AppDriver.idleUntil(() -> AppDriver.listedNames(tab).contains(name));
        AppDriver.longPressListedAndPick(tab, name, tab.getText(R.string.add_to_favorites));
    }

    private static FavoriteActivity showFavorites(MainTabActivity main) {
        // Returns the favourites tab's activity, which the other steps act on.
        return (FavoriteActivity) AppDriver.switchToTab(main, MainTabActivity.TAB_FAVORITE);
    }

    @Test
    public void addedFolderIsListedAndAddingItAgainSaysItExists() throws Exception {
        assertTrue(new File(AppDriver.storage(), "Docs").mkdir());
        MainTabActivity main = AppDriver.launch().get();
        FavoriteActivity favorites = showFavorites(main);
        // An empty favourites tab says so with a toast when it is shown.
        assertEquals(main.getString(R.string.favorite_is_empty), AppDriver.latestToast());
        // Favourites are added from a local tab's listing, so switch back to it.
        main.getTabHost().setCurrentTabByTag(MainTabActivity.TAB_SDCARD);

        addToFavorites(main.getCurrentActivity(), "Docs");
        assertEquals(main.getString(R.string.add_successfully), AppDriver.latestToast());
        // The open favourites tab was told to refresh.
        assertEquals(Collections.singletonList("Docs"), titles(favorites));
        // Adding the same folder twice only warns. The list and the table still hold a single
        // entry.
        addToFavorites(main.getCurrentActivity(), "Docs");
        assertTrue(AppDriver.latestToast().contains(main.getString(R.string.already_exist)));
        assertEquals(Collections.singletonList("Docs"), titles(showFavorites(main)));
        assertEquals(1, TableManager.getInstance().getFavorites().size());
    }

    @Test
    public void tappingAFavoriteOpensItsFolderInItsOwnTab() throws Exception {
        File docs = new File(AppDriver.storage(), "Docs");
        assertTrue(new File(docs, "inner").mkdirs());
        MainTabActivity main = AppDriver.launch().get();
        addToFavorites(main.getCurrentActivity(), "Docs");

        FavoriteActivity favorites = showFavorites(main);
        GridView grid = (GridView) favorites.findViewById(R.id.fileList);
        int pos = position(grid, "Docs");
        // The click needs a view, so getView builds one with no view to reuse. Both position and
        // id are pos.
        grid.performItemClick(grid.getAdapter().getView(pos, null, grid), pos, pos);
        AppDriver.idle();
        // Opening a favourite moves to the sdcard tab.
        assertEquals(MainTabActivity.TAB_SDCARD, main.getTabHost().getCurrentTabTag());
        Activity sdcard = main.getCurrentActivity();
        // That tab now lists the favourite folder's contents, which is just "inner".
        AppDriver.idleUntil(() -> AppDriver.listedNames(sdcard).equals(Collections.singletonList("inner")));

    }

    @Test
    public void checkedFavoritesAreDeletedFromListAndTable() throws Exception {
        assertTrue(new File(AppDriver.storage(), "Docs").mkdir());
        assertTrue(new File(AppDriver.storage(), "Music").mkdir());
        MainTabActivity main = AppDriver.launch().get();
        addToFavorites(main.getCurrentActivity(), "Docs");
        addToFavorites(main.getCurrentActivity(), "Music");

        FavoriteActivity favorites = showFavorites(main);
        // Edit mode, so a tap checks an item instead of opening it.
        favorites.findViewById(R.id.favoriteEdit).performClick();
        GridView grid = (GridView) favorites.findViewById(R.id.fileList);
        int pos = position(grid, "Docs");
        grid.performItemClick(grid.getAdapter().getView(pos, null, grid), pos, pos);
        GridView editBar = (GridView) favorites.findViewById(R.id.editFunctions).findViewById(R.id.editFunctionsGrid);
        // Position 1 of the edit bar is the delete action. No item view is needed for it.
        editBar.performItemClick(null, 1, 1);
        // Deletion waits for this confirmation.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnConfirm).performClick();
        AppDriver.idle();

        // The favourites list updates in place, and only the checked item goes.
        assertEquals(Collections.singletonList("Music"), titles(favorites));
        assertEquals(1, TableManager.getInstance().getFavorites().size());
        assertEquals("Music", TableManager.getInstance().getFavorites().get(0).getTitle());
    }

    @Test
    public void favoritesOutlastARestart() throws Exception {
        assertTrue(new File(AppDriver.storage(), "Docs").mkdir());
        org.robolectric.android.controller.ActivityController<MainTabActivity> first = AppDriver.launch();
        addToFavorites(first.get().getCurrentActivity(), "Docs");
        // The first instance is fully torn down, so the favourite shown after relaunch must come
        // from stored data.
        first.pause().stop().destroy();

        MainTabActivity main = AppDriver.relaunch().get();
        assertEquals(Collections.singletonList("Docs"), titles(showFavorites(main)));
    }

    /**
     * Titles in the grid's adapter order.
     */
    private static java.util.List<String> titles(FavoriteActivity favorites) {
        GridView grid = (GridView) favorites.findViewById(R.id.fileList);
        java.util.List<String> titles = new java.util.ArrayList<String>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            titles.add(((FavoriteItem) grid.getAdapter().getItem(i)).getTitle());
        }
        return titles;
    }
}
