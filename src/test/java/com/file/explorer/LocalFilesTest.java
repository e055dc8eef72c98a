package com.file.explorer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.util.Arrays;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.file.explorer.application.Config;
import com.file.explorer.ui.activities.DeviceExplorerActivity;
import com.file.explorer.ui.activities.MainTabActivity;
import com.file.explorer.ui.dialogs.CopyFileDialog;
import com.file.explorer.ui.dialogs.FileDetailsDialog;
import com.file.explorer.ui.dialogs.SearchDialog;
import com.file.explorer.util.TimeFormateUtil;
import com.mopub.mobileads.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The jobs of the SD Card and Device tabs, each driven as a user does it. */
@RunWith(RobolectricTestRunner.class)
public class LocalFilesTest {

    private File mRoot;
    /**
     * Kept so that search can hand intents to the running activity.
     */
    private ActivityController<MainTabActivity> mController;
    private MainTabActivity mMain;
    private Activity mTab;

    @Before
    public void setUp() throws Exception {
        mRoot = AppDriver.storage();
    }

    private void launch(String... rootNames) throws Exception {
        mController = AppDriver.launch();
        mMain = mController.get();
        mTab = mMain.getCurrentActivity();
        AppDriver.waitForListing(mTab, rootNames);
    }

    private void clickFunction(int id) {
        AppDriver.click(mTab.findViewById(id));
    }

    private String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void browseFoldersBreadcrumbsAndBack() throws Exception {
        AppDriver.write(new File(mRoot, "Music/Rock/song.mp3"), "la");
        new File(mRoot, "Empty").mkdirs();
        launch("Music", "Empty");

        AppDriver.tapListed(mTab, "Music");
        AppDriver.waitForListing(mTab, "Rock");
        AppDriver.tapListed(mTab, "Rock");
        AppDriver.waitForListing(mTab, "song.mp3");
        // The breadcrumb goes up two levels at once.
        AppDriver.tapBreadcrumb(mTab, "Music");
        AppDriver.waitForListing(mTab, "Rock");
        // Back from Music returns to the root.
        AppDriver.pressBack(mMain);
        AppDriver.waitForListing(mTab, "Music", "Empty");

        AppDriver.tapListed(mTab, "Empty");
        AppDriver.waitForListing(mTab);
        // Opening an empty folder shows a toast saying it is empty.
        assertEquals(mTab.getString(R.string.folder_is_empty), AppDriver.latestToast());

        AppDriver.pressBack(mMain);
        AppDriver.waitForListing(mTab, "Music", "Empty");
        // Back in a subfolder only goes up. Only back at the root finishes the tab.
        assertFalse(mTab.isFinishing());
        AppDriver.pressBack(mMain);
        assertTrue(mTab.isFinishing());
    }

    @Test
    public void deviceTabBrowsesFromTheDeviceRoot() throws Exception {
        AppDriver.write(new File(mRoot, "notes.txt"), "hi");
        launch("notes.txt");

        mTab = AppDriver.switchToTab(mMain, "device");
        assertTrue(mTab instanceof DeviceExplorerActivity);
        // Drops the leading '/' and splits the path, so "/a/b" gives ["a", "b"].
        String[] steps = mRoot.getAbsolutePath().substring(1).split("/");
        for (final String step : steps) {
            // Each level lists in the background, so the test waits for the next step's name
            // before tapping it.
            AppDriver.idleUntil(() -> AppDriver.listedNames(mTab).contains(step));
            AppDriver.tapListed(mTab, step);
        }
        AppDriver.waitForListing(mTab, "notes.txt");

        AppDriver.tapBreadcrumb(mTab, "Device");
        // The listing must hold at least every entry that File.list gives for "/".
        AppDriver.idleUntil(() -> AppDriver.listedNames(mTab).containsAll(
                Arrays.asList(new File("/").list())));
        // Back at the device root finishes the tab.
        AppDriver.pressBack(mMain);
        assertTrue(mTab.isFinishing());
    }

    @Test
    public void openFileSendsViewIntentWithItsType() throws Exception {
        File notes = AppDriver.write(new File(mRoot, "notes.txt"), "hi");
        launch("notes.txt");

        AppDriver.tapListed(mTab, "notes.txt");

        Intent view = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // A ".txt" file goes out as text/plain.
        assertEquals("text/plain", view.getType());
        assertEquals(Uri.fromFile(notes), view.getData());
    }

    @Test
    public void newFolderAndNewTextFile() throws Exception {
        new File(mRoot, "Docs").mkdirs();
        launch("Docs");

        clickFunction(R.id.functionNew);
        AppDriver.clickInDialog(R.id.newFolder);
        AppDriver.typeInDialog(R.id.inputName, "Photos");
        AppDriver.clickInDialog(R.id.btnConfirm);
        assertTrue(new File(mRoot, "Photos").isDirectory());
        AppDriver.waitForListing(mTab, "Docs", "Photos");

        clickFunction(R.id.functionNew);
        AppDriver.clickInDialog(R.id.newFile);
        AppDriver.typeInDialog(R.id.inputName, "todo");
        AppDriver.clickInDialog(R.id.btnConfirm);
        // A new file gets ".txt" appended.
        assertTrue(new File(mRoot, "todo.txt").isFile());
        // A valid name closes the dialog.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        AppDriver.waitForListing(mTab, "Docs", "Photos", "todo.txt");
    }

    @Test
    public void renameFromTheLongPressMenu() throws Exception {
        AppDriver.write(new File(mRoot, "a.txt"), "A");
        launch("a.txt");

        AppDriver.longPressListed(mTab, "a.txt");
        AppDriver.chooseFromContextMenu("Rename");
        // The dialog opens prefilled with the current name.
        assertEquals("a.txt", text(AppDriver.showingDialog(), R.id.inputName));
        AppDriver.typeInDialog(R.id.inputName, "c.txt");
        AppDriver.clickInDialog(R.id.btnConfirm);

        AppDriver.waitForListing(mTab, "c.txt");
        assertFalse(new File(mRoot, "a.txt").exists());
        assertEquals("A", AppDriver.read(new File(mRoot, "c.txt")));
    }

    @Test
    public void deleteFromTheMenuAndFromTheEditBar() throws Exception {
        AppDriver.write(new File(mRoot, "a.txt"), "A");
        AppDriver.write(new File(mRoot, "b.txt"), "B");
        AppDriver.write(new File(mRoot, "Docs/Sub/x.txt"), "X");
        launch("a.txt", "b.txt", "Docs");

        AppDriver.longPressListed(mTab, "a.txt");
        AppDriver.chooseFromContextMenu("Delete");
        AppDriver.clickInDialog(R.id.btnConfirm);
        AppDriver.waitForListing(mTab, "b.txt", "Docs");
        assertFalse(new File(mRoot, "a.txt").exists());

        clickFunction(R.id.functionSelect);
        AppDriver.tapListed(mTab, "b.txt");
        // Docs is not empty, and the delete takes its subfolder too.
        AppDriver.tapListed(mTab, "Docs");
        AppDriver.clickEditBar(mTab, R.string.edit_delete);
        AppDriver.clickInDialog(R.id.btnConfirm);
        AppDriver.waitForListing(mTab);
        assertEquals(0, mRoot.list().length);
    }

    @Test
    public void copyThenCutAndPasteInAnotherFolder() throws Exception {
        AppDriver.write(new File(mRoot, "a.txt"), "A");
        AppDriver.write(new File(mRoot, "Sub/b.txt"), "B");
        new File(mRoot, "Dest").mkdirs();
        launch("a.txt", "Sub", "Dest");

        AppDriver.longPressListed(mTab, "a.txt");
        AppDriver.chooseFromContextMenu("Copy");
        AppDriver.tapListed(mTab, "Dest");
        AppDriver.waitForListing(mTab);
        clickFunction(R.id.functionSelect);
        AppDriver.clickEditBar(mTab, R.string.edit_paste);
        // Right after paste, the latest dialog is the progress dialog.
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress instanceof CopyFileDialog);
        AppDriver.waitForListing(mTab, "a.txt");
        ProgressBar bar = (ProgressBar) progress.findViewById(R.id.progress);
        // One file was copied, and the bar ends full.
        assertEquals(1, bar.getMax());
        assertEquals(1, bar.getProgress());
        assertFalse(progress.isShowing());
        assertEquals("A", AppDriver.read(new File(mRoot, "Dest/a.txt")));
        // Copy leaves the source in place.
        assertTrue(new File(mRoot, "a.txt").exists());
        assertEquals(mTab.getString(R.string.copy_file_successfully), AppDriver.latestToast());

        AppDriver.pressBack(mMain);
        AppDriver.waitForListing(mTab, "a.txt", "Sub", "Dest");
        AppDriver.longPressListed(mTab, "Sub");
        AppDriver.chooseFromContextMenu("Cut");
        // Cut marks only the cut entry with an icon.
        ImageView mark = (ImageView) AppDriver.listedCell(mTab, "Sub").findViewById(R.id.mark_cut);
        assertEquals(View.VISIBLE, mark.getVisibility());
        assertNotNull(mark.getDrawable());
        assertEquals(View.GONE, AppDriver.listedCell(mTab, "a.txt").findViewById(R.id.mark_cut).getVisibility());

        AppDriver.tapListed(mTab, "Dest");
        AppDriver.waitForListing(mTab, "a.txt");
        clickFunction(R.id.functionSelect);
        AppDriver.clickEditBar(mTab, R.string.edit_paste);
        AppDriver.waitForListing(mTab, "a.txt", "Sub");
        assertEquals("B", AppDriver.read(new File(mRoot, "Dest/Sub/b.txt")));
        // Paste after a cut removes the source.
        assertFalse(new File(mRoot, "Sub").exists());
        assertEquals(mTab.getString(R.string.cut_file_successfully), AppDriver.latestToast());
    }

    @Test
    public void selectModeChecksSelectsAllAndCancels() throws Exception {
        AppDriver.write(new File(mRoot, "a.txt"), "A");
        AppDriver.write(new File(mRoot, "b.txt"), "B");
        launch("a.txt", "b.txt");

        clickFunction(R.id.functionSelect);
        View editView = mTab.findViewById(R.id.editFunctions);
        assertEquals(View.VISIBLE, editView.getVisibility());
        // With nothing checked, only the fourth and eighth cells are on.
        assertEquals(Arrays.asList(false, false, false, true, false, false, false, true), AppDriver.editBarCellsEnabled(mTab));

        AppDriver.tapListed(mTab, "a.txt");
        assertTrue(checkBox("a.txt").isChecked());
        assertFalse(checkBox("b.txt").isChecked());
        // One check turns on every cell but the first.
        assertEquals(Arrays.asList(false, true, true, true, true, true, true, true), AppDriver.editBarCellsEnabled(mTab));

        AppDriver.clickEditBar(mTab, R.string.edit_select_all);
        assertTrue(checkBox("a.txt").isChecked());
        assertTrue(checkBox("b.txt").isChecked());

        AppDriver.clickEditBar(mTab, R.string.edit_cancel);
        assertEquals(View.GONE, editView.getVisibility());
        // Cancel hides the checkboxes too.
        assertEquals(View.GONE, checkBox("a.txt").getVisibility());
    }

    private CheckBox checkBox(String name) {
        return AppDriver.listedCell(mTab, name).getCheckBox();
    }

    @Test
    public void detailsOfAFileAndAFolder() throws Exception {
        File a = AppDriver.write(new File(mRoot, "a.txt"), "hello");
        AppDriver.write(new File(mRoot, "Docs/x.txt"), "abc");
        AppDriver.write(new File(mRoot, "Docs/Sub/y.txt"), "12345");
        launch("a.txt", "Docs");

        AppDriver.longPressListed(mTab, "a.txt");
        AppDriver.chooseFromContextMenu("Details");
        Dialog dialog = AppDriver.showingDialog();
        assertTrue(dialog instanceof FileDetailsDialog);
        assertEquals("Name: a.txt\nType: File\nLocation: " + mRoot.getAbsolutePath(),
                text(dialog, R.id.detailHeader));
        assertEquals("Modified: " + TimeFormateUtil.formatTime(a.lastModified())
                + "\nReadable: true\nWritable: true\nHidden: false", text(dialog, R.id.detailTail));
        // "hello" is 5 bytes.
        assertEquals("Size: 5Byte", text(dialog, R.id.detailSize));
        AppDriver.clickInDialog(R.id.confirm);

        AppDriver.longPressListed(mTab, "Docs");
        AppDriver.chooseFromContextMenu("Details");
        final Dialog folder = AppDriver.showingDialog();
        assertTrue(text(folder, R.id.detailHeader).contains("Type: Folder"));
        // Counted in the background. Docs holds Sub (1 folder) plus x.txt and Sub/y.txt (2 files).
        AppDriver.idleUntil(() -> text(folder, R.id.detailInclude).equals("Contains: 1 folders, 2 files"));
        // 3 + 5 bytes = 8.
        assertEquals(mTab.getString(R.string.size) + " 8Byte", text(folder, R.id.detailSize));
    }

    @Test
    public void shareOffersTheFileInAChooser() throws Exception {
        File a = AppDriver.write(new File(mRoot, "a.txt"), "A");
        launch("a.txt");

        AppDriver.longPressListed(mTab, "a.txt");
        AppDriver.chooseFromContextMenu("Share");

        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps a send intent that carries the file as its stream.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertEquals(Uri.fromFile(a), send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void sortIsKeptAndAppliedToTheNextListing() throws Exception {
        AppDriver.write(new File(mRoot, "big.txt"), "123456789012345");
        AppDriver.write(new File(mRoot, "mid.txt"), "1234567");
        AppDriver.write(new File(mRoot, "small.txt"), "1");
        AppDriver.write(new File(mRoot, "Sub/a.txt"), "12345");
        AppDriver.write(new File(mRoot, "Sub/b.txt"), "1");
        AppDriver.write(new File(mRoot, "Sub/c.txt"), "123");
        launch("big.txt", "mid.txt", "small.txt", "Sub");

        clickFunction(R.id.functionSort);
        AppDriver.clickListItem((ListView) AppDriver.showingDialog().findViewById(R.id.list), "Size");
        // Folder first, then files by size: 1, 7 and 15 bytes.
        assertEquals(Arrays.asList("Sub", "small.txt", "mid.txt", "big.txt"), AppDriver.listedNames(mTab));
        // The chosen sort is stored as mode 2 and kept for later listings.
        assertEquals(2, Config.getInstance().getSortMode());

        AppDriver.tapListed(mTab, "Sub");
        AppDriver.waitForListing(mTab, "a.txt", "b.txt", "c.txt");
        // The same sort holds inside Sub: b 1, c 3, a 5 bytes.
        assertEquals(Arrays.asList("b.txt", "c.txt", "a.txt"), AppDriver.listedNames(mTab));
    }

    @Test
    public void searchFiltersTheFolderAndBackLeavesIt() throws Exception {
        AppDriver.write(new File(mRoot, "report.txt"), "r");
        AppDriver.write(new File(mRoot, "notes.txt"), "n");
        new File(mRoot, "Reports").mkdirs();
        launch("report.txt", "notes.txt", "Reports");
        TextView empty = (TextView) mTab.findViewById(R.id.file_empty);

        search("REP");
        // Case is ignored, so "REP" matches report.txt and Reports but not notes.txt.
        AppDriver.waitForListing(mTab, "report.txt", "Reports");

        search("zzz");
        AppDriver.waitForListing(mTab);
        assertEquals(View.VISIBLE, empty.getVisibility());
        // With no matches, the empty view shows its own message.
        assertEquals(mTab.getString(R.string.no_items_match_search), empty.getText().toString());

        AppDriver.pressBack(mMain);
        AppDriver.waitForListing(mTab, "report.txt", "notes.txt", "Reports");
        // Back leaves the search and lists the whole folder again. It hides the empty view without
        // finishing the tab.
        assertEquals(View.INVISIBLE, empty.getVisibility());
        assertFalse(mTab.isFinishing());
    }

    /** Taps search, types the query and delivers the search intent to the running window. */
    private void search(String query) {
        clickFunction(R.id.functionSearch);
        assertTrue(AppDriver.showingDialog() instanceof SearchDialog);
        AppDriver.typeInDialog(R.id.input, query);
        AppDriver.clickInDialog(R.id.btn_search);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEARCH, intent.getAction());
        // Robolectric only records started activities, so the search intent is handed to the
        // running activity by hand.
        mController.newIntent(intent);
        AppDriver.idle();
    }
}
