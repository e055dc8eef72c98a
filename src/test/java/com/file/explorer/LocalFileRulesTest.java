package com.file.explorer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.file.explorer.ui.activities.MainTabActivity;
import com.file.explorer.ui.dialogs.MoboAlertDialog;
import com.mopub.mobileads.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The rules and error paths the SD Card tab's jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class LocalFileRulesTest {

    private File mRoot;
    private MainTabActivity mMain;
    private Activity mTab;

    @Before
    public void setUp() throws Exception {
        mRoot = AppDriver.storage();
    }

    private void launch(String... rootNames) throws Exception {
        mMain = AppDriver.launch().get();
        mTab = mMain.getCurrentActivity();
        AppDriver.waitForListing(mTab, rootNames);
    }

    private void clickFunction(int id) {
        AppDriver.click(mTab.findViewById(id));
    }

    /** The last toast says this; forgets it, so that the next check needs a new toast. */
    private void assertToast(int message) {
        assertEquals(mTab.getString(message), AppDriver.latestToast());
        ShadowToast.reset();
    }

    @Test
    public void openingSaysWhenAFolderIsGoneOrNothingCanViewAFile() throws Exception {
        AppDriver.write(new File(mRoot, "README"), "r");
        AppDriver.write(new File(mRoot, "notes.txt"), "n");
        new File(mRoot, "Old").mkdirs();
        launch("README", "notes.txt", "Old");

        AppDriver.tapListed(mTab, "README");
        assertToast(R.string.open_file_failed);

        assertTrue(new File(mRoot, "Old").delete());
        AppDriver.tapListed(mTab, "Old");
        AppDriver.idleUntil(() -> mTab.getString(R.string.error_cannot_access_file).equals(AppDriver.latestToast()));
        assertEquals(Arrays.asList("Old", "notes.txt", "README"), AppDriver.listedNames(mTab));

        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        AppDriver.tapListed(mTab, "notes.txt");
        assertToast(R.string.open_file_failed);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void newRefusesBadAndTakenNamesAndStaysOpen() throws Exception {
        new File(mRoot, "Docs").mkdirs();
        AppDriver.write(new File(mRoot, "notes.txt"), "n");
        launch("Docs", "notes.txt");

        clickFunction(R.id.functionNew);
        AppDriver.clickInDialog(R.id.newFolder);
        AppDriver.typeInDialog(R.id.inputName, "a?b");
        AppDriver.clickInDialog(R.id.btnConfirm);
        assertToast(R.string.wrong_file_name);
        AppDriver.typeInDialog(R.id.inputName, "Docs");
        AppDriver.clickInDialog(R.id.btnConfirm);
        assertToast(R.string.file_name_already_exists);
        AppDriver.clickInDialog(R.id.btnCancel);

        clickFunction(R.id.functionNew);
        AppDriver.clickInDialog(R.id.newFile);
        AppDriver.typeInDialog(R.id.inputName, "  ");
        AppDriver.clickInDialog(R.id.btnConfirm);
        assertToast(R.string.wrong_file_name);
        AppDriver.typeInDialog(R.id.inputName, "notes");
        AppDriver.clickInDialog(R.id.btnConfirm);
        assertToast(R.string.file_name_already_exists);
        AppDriver.showingDialog();

        assertEquals(new TreeSet<String>(Arrays.asList("Docs", "notes.txt")),
                new TreeSet<String>(Arrays.asList(mRoot.list())));
    }

    @Test
    public void renameRefusesEmptyBadAndTakenNames() throws Exception {
        AppDriver.write(new File(mRoot, "a.txt"), "A");
        AppDriver.write(new File(mRoot, "b.txt"), "B");
        launch("a.txt", "b.txt");

        AppDriver.longPressListed(mTab, "a.txt");
        AppDriver.chooseFromContextMenu("Rename");
        AppDriver.typeInDialog(R.id.inputName, " ");
        AppDriver.clickInDialog(R.id.btnConfirm);
        assertToast(R.string.wrong_file_name);
        AppDriver.typeInDialog(R.id.inputName, "x:y");
        AppDriver.clickInDialog(R.id.btnConfirm);
        assertToast(R.string.wrong_file_name);
        AppDriver.typeInDialog(R.id.inputName, "b.txt");
        AppDriver.clickInDialog(R.id.btnConfirm);
        assertToast(R.string.file_name_already_exists);
        AppDriver.showingDialog();

        assertEquals("A", AppDriver.read(new File(mRoot, "a.txt")));
        assertEquals("B", AppDriver.read(new File(mRoot, "b.txt")));
    }

    @Test
    public void pasteOverATakenNameAsksReplaceOrSkip() throws Exception {
        AppDriver.write(new File(mRoot, "a.txt"), "new");
        AppDriver.write(new File(mRoot, "Sub/b.txt"), "new");
        AppDriver.write(new File(mRoot, "Dest/a.txt"), "old");
        AppDriver.write(new File(mRoot, "Dest/Sub/b.txt"), "old");
        launch("a.txt", "Sub", "Dest");

        copyIntoDest("a.txt");
        answerReplace(mTab.getString(R.string.file_replace_message, "a.txt"), R.id.button1);
        AppDriver.idleUntil(() -> mTab.getString(R.string.copy_file_successfully).equals(AppDriver.latestToast()));
        assertEquals("new", AppDriver.read(new File(mRoot, "Dest/a.txt")));
        AppDriver.pressBack(mMain);
        AppDriver.waitForListing(mTab, "a.txt", "Sub", "Dest");
        copyIntoDest("Sub");
        answerReplace(mTab.getString(R.string.folder_replace_message, "Sub"), R.id.button2);
        AppDriver.idleUntil(() -> mTab.getString(R.string.copy_file_successfully).equals(AppDriver.latestToast()));
        assertEquals("old", AppDriver.read(new File(mRoot, "Dest/Sub/b.txt")));
    }

    private void copyIntoDest(String name) {
        AppDriver.longPressListed(mTab, name);
        AppDriver.chooseFromContextMenu("Copy");
        AppDriver.tapListed(mTab, "Dest");
        AppDriver.waitForListing(mTab, "a.txt", "Sub");
        ShadowToast.reset();
        clickFunction(R.id.functionSelect);
        AppDriver.clickEditBar(mTab, R.string.edit_paste);
    }

    private void answerReplace(String message, int button) {
        AppDriver.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof MoboAlertDialog
                && ShadowDialog.getLatestDialog().isShowing());
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertEquals(message, ((TextView) prompt.findViewById(R.id.message)).getText().toString());
        AppDriver.clickInDialog(button);
        assertFalse(prompt.isShowing());
    }

    @Test
    public void editBarFollowsSelectionClipboardAndEmptyFolders() throws Exception {
        new File(mRoot, "Empty").mkdirs();
        AppDriver.write(new File(mRoot, "a.txt"), "A");
        launch("Empty", "a.txt");
        AppDriver.longPressListed(mTab, "a.txt");
        AppDriver.chooseFromContextMenu("Copy");

        clickFunction(R.id.functionSelect);
        assertEquals(Arrays.asList(true, false, false, true, false, false, false, true), AppDriver.editBarCellsEnabled(mTab));
        AppDriver.pressBack(mMain);
        assertEquals(View.GONE, mTab.findViewById(R.id.editFunctions).getVisibility());
        AppDriver.waitForListing(mTab, "Empty", "a.txt");

        AppDriver.tapListed(mTab, "Empty");
        AppDriver.waitForListing(mTab);
        clickFunction(R.id.functionSelect);
        assertEquals(Arrays.asList(true, false, false, false, false, false, false, true), AppDriver.editBarCellsEnabled(mTab));

        // A folder made meanwhile and checked leaves those cells off, and a tap on delete does nothing.
        clickFunction(R.id.functionNew);
        AppDriver.clickInDialog(R.id.newFolder);
        AppDriver.answerDialog(R.id.btnConfirm, R.id.inputName, "Made");
        AppDriver.waitForListing(mTab, "Made");
        AppDriver.tapListed(mTab, "Made");
        assertEquals(Arrays.asList(true, false, false, false, false, false, false, true), AppDriver.editBarCellsEnabled(mTab));
        AppDriver.clickEditBar(mTab, R.string.edit_delete);
        assertFalse(AppDriver.isDialogShowing());
    }

    @Test
    public void sortByTimeAndByType() throws Exception {
        new File(mRoot, "Sub").mkdirs();
        AppDriver.write(new File(mRoot, "a.zip"), "z").setLastModified(1000000L);
        AppDriver.write(new File(mRoot, "c.apk"), "p").setLastModified(2000000L);
        AppDriver.write(new File(mRoot, "b.txt"), "t").setLastModified(3000000L);
        new File(mRoot, "Sub").setLastModified(4000000L);
        launch("Sub", "a.zip", "b.txt", "c.apk");

        sortBy("Time");
        assertEquals(Arrays.asList("a.zip", "c.apk", "b.txt", "Sub"), AppDriver.listedNames(mTab));
        sortBy("Type");
        assertEquals(Arrays.asList("Sub", "c.apk", "b.txt", "a.zip"), AppDriver.listedNames(mTab));
    }

    private void sortBy(String item) {
        clickFunction(R.id.functionSort);
        AppDriver.clickListItem((ListView) AppDriver.showingDialog().findViewById(R.id.list), item);
    }
    @Test
    public void folderDetailsEndWithTheCountsFinalTotals() throws Exception {
        AppDriver.write(new File(mRoot, "Docs/x.txt"), "abc");
        launch("Docs");
        AppDriver.longPressListed(mTab, "Docs");
        AppDriver.chooseFromContextMenu("Details");
        final TextView include = (TextView) AppDriver.showingDialog().findViewById(R.id.detailInclude);
        AppDriver.idleUntil(() -> include.getText().toString().equals("Contains: 0 folders, 1 files"));

        // In a big folder the count reports progress at most twice a second; the last files it
        // counts come only with its end.
        FileClient.ComputeFileSizeListener listener =
                ReflectionHelpers.getField(ShadowDialog.getLatestDialog(), "computeSizeListener");
        List<File> folders = Arrays.asList(new File(mRoot, "Docs"));
        listener.onComputeFileSizeProgress(folders, holder(2, 500, 4000));
        listener.onComputeFileSizeCompleted(folders, holder(3, 900, 7000));
        assertEquals("Contains: 3 folders, 900 files", include.getText().toString());
    }

    private static FileClient.FileHolder holder(long folders, long files, long size) {
        FileClient.FileHolder holder = new FileClient.FileHolder();
        holder.mFolderCount = folders;
        holder.mFileCount = files;
        holder.mFileSize = size;
        return holder;
    }
}
