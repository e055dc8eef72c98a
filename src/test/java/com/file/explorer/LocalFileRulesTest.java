package com.file.explorer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;

import android.app.Activity;
import android.app.Dialog;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.file.explorer.datastructs.IFileObject;
import com.file.explorer.datastructs.LocalFile;
import com.file.explorer.ui.activities.MainTabActivity;
import com.file.explorer.ui.dialogs.ErrorDialog;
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
        // Each test writes its files under this folder before launch, so the first listing already
        // holds them.
        mRoot = AppDriver.storage();
    }

    /**
     * Starts the app, keeps its current tab and waits until that tab lists rootNames.
     */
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

        // A name with no extension gets no viewer, only a toast.
        AppDriver.tapListed(mTab, "README");
        assertToast(R.string.open_file_failed);

        // Deleted after it was listed, so the tap hits a folder that is gone.
        assertTrue(new File(mRoot, "Old").delete());
        AppDriver.tapListed(mTab, "Old");
        AppDriver.idleUntil(() -> mTab.getString(R.string.error_cannot_access_file).equals(AppDriver.latestToast()));
        // The gone folder stays listed. Folders come first, then names regardless of case, so
        // "notes.txt" sorts before "README" although 'R' is below 'n' in plain character order.
        assertEquals(Arrays.asList("Old", "notes.txt", "README"), AppDriver.listedNames(mTab));

        // With activity checks on, starting an intent that nothing resolves throws, as on a device
        // with no viewer. The app must turn that into a toast and start nothing.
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
        // '?' is refused.
        AppDriver.typeInDialog(R.id.inputName, "a?b");
        AppDriver.clickInDialog(R.id.btnConfirm);
        assertToast(R.string.wrong_file_name);
        // Same name as the existing folder.
        AppDriver.typeInDialog(R.id.inputName, "Docs");
        AppDriver.clickInDialog(R.id.btnConfirm);
        assertToast(R.string.file_name_already_exists);
        AppDriver.clickInDialog(R.id.btnCancel);

        clickFunction(R.id.functionNew);
        AppDriver.clickInDialog(R.id.newFile);
        // Blanks alone count as no name.
        AppDriver.typeInDialog(R.id.inputName, "  ");
        AppDriver.clickInDialog(R.id.btnConfirm);
        assertToast(R.string.wrong_file_name);
        // A new file gets ".txt" appended, so "notes" collides with notes.txt.
        AppDriver.typeInDialog(R.id.inputName, "notes");
        AppDriver.clickInDialog(R.id.btnConfirm);
        assertToast(R.string.file_name_already_exists);
        // The dialog must still be up after each refusal.
        AppDriver.showingDialog();

        // No refused attempt made anything on disk.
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
        // A single blank is as bad as an empty name.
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

        // The refused renames touched neither file.
        assertEquals("A", AppDriver.read(new File(mRoot, "a.txt")));
        assertEquals("B", AppDriver.read(new File(mRoot, "b.txt")));
    }

    @Test
    public void pasteOverATakenNameAsksReplaceOrSkip() throws Exception {
        // One clash with a file and one with a folder. The source holds "new" and the destination
        // holds "old".
        AppDriver.write(new File(mRoot, "a.txt"), "new");
        AppDriver.write(new File(mRoot, "Sub/b.txt"), "new");
        AppDriver.write(new File(mRoot, "Dest/a.txt"), "old");
        AppDriver.write(new File(mRoot, "Dest/Sub/b.txt"), "old");
        launch("a.txt", "Sub", "Dest");

        copyIntoDest("a.txt");
        // button1 replaces, so Dest/a.txt gets the new content.
        answerReplace(mTab.getString(R.string.file_replace_message, "a.txt"), R.id.button1);
        AppDriver.idleUntil(() -> mTab.getString(R.string.copy_file_successfully).equals(AppDriver.latestToast()));
        assertEquals("new", AppDriver.read(new File(mRoot, "Dest/a.txt")));
        AppDriver.pressBack(mMain);
        AppDriver.waitForListing(mTab, "a.txt", "Sub", "Dest");
        copyIntoDest("Sub");
        // button2 skips, so the old content in the folder stays.
        answerReplace(mTab.getString(R.string.folder_replace_message, "Sub"), R.id.button2);
        AppDriver.idleUntil(() -> mTab.getString(R.string.copy_file_successfully).equals(AppDriver.latestToast()));
        assertEquals("old", AppDriver.read(new File(mRoot, "Dest/Sub/b.txt")));
    }

    private void copyIntoDest(String name) {
        AppDriver.longPressListed(mTab, name);
        AppDriver.chooseFromContextMenu("Copy");
        AppDriver.tapListed(mTab, "Dest");
        // Dest already holds a.txt and Sub, the two clashing names.
        AppDriver.waitForListing(mTab, "a.txt", "Sub");
        // Clears the first paste's success toast, so the wait for the second paste's toast cannot
        // pass on the old one.
        ShadowToast.reset();
        clickFunction(R.id.functionSelect);
        AppDriver.clickEditBar(mTab, R.string.edit_paste);
    }

    private void answerReplace(String message, int button) {
        // The prompt comes up while the copy job runs, so this waits for it instead of reading it
        // at once.
        AppDriver.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof MoboAlertDialog
                && ShadowDialog.getLatestDialog().isShowing());
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertEquals(message, ((TextView) prompt.findViewById(R.id.message)).getText().toString());
        AppDriver.clickInDialog(button);
        // Either answer closes the prompt.
        assertFalse(prompt.isShowing());
    }

    @Test
    public void pasteIntoTheFoldersOwnSubfolderIsRefused() throws Exception {
        AppDriver.write(new File(mRoot, "Sub/Inner/b.txt"), "B");
        launch("Sub");
        // The clipboard holds Sub, and the paste target is its own grandchild.
        AppDriver.longPressListedAndPick(mTab, "Sub", "Copy");
        AppDriver.tapListed(mTab, "Sub");
        AppDriver.waitForListing(mTab, "Inner");
        AppDriver.tapListed(mTab, "Inner");
        AppDriver.waitForListing(mTab, "b.txt");
        clickFunction(R.id.functionSelect);
        AppDriver.clickEditBar(mTab, R.string.edit_paste);
        AppDriver.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof ErrorDialog);
        // Nothing was pasted into Inner.
        assertEquals(Arrays.asList("b.txt"), Arrays.asList(new File(mRoot, "Sub/Inner").list()));
    }

    @Test
    public void copyTaskFailsOnAShrunkSourceAndACancelKeepsTheTakenName() throws Exception {
        File dest = new File(mRoot, "Dest");
        AppDriver.write(new File(dest, "a.txt"), "old");
        AppDriver.write(new File(mRoot, "a.txt"), "new");
        // Holds 5 bytes fewer than its length when the copy starts, as when it shrinks meanwhile.
        File shrunk = new File(AppDriver.write(new File(mRoot, "b.txt"), "new").getPath()) {
            @Override
            public long length() {
                // b.txt holds the 3 bytes "new", so 8 claims 5 bytes more than can be read.
                return 8;
            }
        };
        CopyListener listener = runCopy(shrunk, dest);
        // The short read ends in error code -1 and leaves no partial b.txt behind.
        assertEquals(Integer.valueOf(-1), listener.mError);
        assertFalse(new File(dest, "b.txt").exists());

        // The listener cancels the task at the name-conflict prompt.
        listener = runCopy(new File(mRoot, "a.txt"), dest);
        // A cancel is not reported as an error.
        assertNull(listener.mError);
        // The existing a.txt keeps its content.
        assertEquals("old", AppDriver.read(new File(dest, "a.txt")));
    }

    private static CopyListener runCopy(File file, File dest) {
        final CopyListener listener = new CopyListener();
        listener.mTask = new CopyFileTask(Arrays.asList(file), dest, listener, CopyFileTask.COPY);
        listener.mTask.execute();
        // A cancelled AsyncTask also ends in FINISHED, so this wait covers both runs.
        AppDriver.idleUntil(() -> listener.mTask.getStatus() == AsyncTask.Status.FINISHED);
        return listener;
    }

    /**
     * Records the error code and cancels the task at the first name-conflict prompt. The other
     * callbacks are ignored.
     */
    private static class CopyListener implements FileClient.OnCopyFileListener {
        CopyFileTask mTask;
        Integer mError;

        public void onCopyFileBegin(List<File> files, File toDir) {
        }

        /**
         * mTask is set before execute, so it is never null here.
         */
        public void onCopyFileUserChoice(List<File> files, File from, File to, File toDir) {
            mTask.cancel(true);
        }

        public void onCopyFileProgress(List<File> files, File toDir, File from, File to, long size, long out) {
        }

        public void onCopyFileCompleted(List<File> files, File toDir) {
        }

        public void onCopyFileError(List<File> files, File toDir, File from, File to, int errorCode) {
            mError = errorCode;
        }
    }

    @Test
    public void fileServiceMovesOnlyWhatItCopiedAndListsFullPaths() throws Exception {
        LocalFileService service = FileService.getLocalFileService();
        File dest = new File(mRoot, "Dest");
        AppDriver.write(new File(dest, "a.txt"), "old");
        new File(dest, "Sub").mkdirs();
        AppDriver.write(new File(mRoot, "a.txt"), "new");
        AppDriver.write(new File(mRoot, "Sub/Inner/b.txt"), "B");
        // a.txt already exists in Dest, so nothing moves and both files keep their content.
        service.moveFile(new File(mRoot, "a.txt").getPath(), dest.getPath());
        // Dest/Sub already exists, so Sub stays where it is.
        service.moveFile(new File(mRoot, "Sub").getPath(), dest.getPath());
        // A folder cannot move into its own subfolder.
        service.moveFile(new File(mRoot, "Sub").getPath(), new File(mRoot, "Sub/Inner").getPath());
        assertEquals("new", AppDriver.read(new File(mRoot, "a.txt")));
        assertEquals("old", AppDriver.read(new File(dest, "a.txt")));
        assertEquals("B", AppDriver.read(new File(mRoot, "Sub/Inner/b.txt")));
        assertFalse(new File(mRoot, "Sub/Inner/Sub").exists());

        List<String> listed = new ArrayList<String>();
        // Entries carry full paths, not bare names.
        for (IFileObject entry : service.listFileInfos(new LocalFile(dest.getPath()))) {
            listed.add(entry.getAbsolutePath());
        }
        assertEquals(new TreeSet<String>(Arrays.asList(dest + "/Sub", dest + "/a.txt")), new TreeSet<String>(listed));

        File other = new File(mRoot, "Other");
        other.mkdirs();
        // With a free destination the whole tree moves and the source is gone.
        service.moveFile(new File(mRoot, "Sub").getPath(), other.getPath());
        assertEquals("B", AppDriver.read(new File(other, "Sub/Inner/b.txt")));
        assertFalse(new File(mRoot, "Sub").exists());
    }

    @Test
    public void editBarFollowsSelectionClipboardAndEmptyFolders() throws Exception {
        new File(mRoot, "Empty").mkdirs();
        AppDriver.write(new File(mRoot, "a.txt"), "A");
        launch("Empty", "a.txt");
        AppDriver.longPressListed(mTab, "a.txt");
        AppDriver.chooseFromContextMenu("Copy");

        clickFunction(R.id.functionSelect);
        // Compared with the bar when nothing is checked and the clipboard is empty, the first cell
        // is also on because the clipboard holds a.txt.
        assertEquals(Arrays.asList(true, false, false, true, false, false, false, true), AppDriver.editBarCellsEnabled(mTab));
        AppDriver.pressBack(mMain);
        // Back ends select mode and hides the bar.
        assertEquals(View.GONE, mTab.findViewById(R.id.editFunctions).getVisibility());
        AppDriver.waitForListing(mTab, "Empty", "a.txt");

        AppDriver.tapListed(mTab, "Empty");
        AppDriver.waitForListing(mTab);
        clickFunction(R.id.functionSelect);
        // In an empty folder the fourth cell goes off as well.
        assertEquals(Arrays.asList(true, false, false, false, false, false, false, true), AppDriver.editBarCellsEnabled(mTab));

        // A folder made meanwhile and checked leaves those cells off, and a tap on delete does nothing.
        clickFunction(R.id.functionNew);
        AppDriver.clickInDialog(R.id.newFolder);
        AppDriver.answerDialog(R.id.btnConfirm, R.id.inputName, "Made");
        AppDriver.waitForListing(mTab, "Made");
        AppDriver.tapListed(mTab, "Made");
        assertEquals(Arrays.asList(true, false, false, false, false, false, false, true), AppDriver.editBarCellsEnabled(mTab));
        AppDriver.clickEditBar(mTab, R.string.edit_delete);
        // No confirmation dialog comes up.
        assertFalse(AppDriver.isDialogShowing());
    }

    @Test
    public void sortByTimeAndByType() throws Exception {
        new File(mRoot, "Sub").mkdirs();
        // Times run from 1000000 to 4000000 ms: a.zip is the oldest and the folder Sub the newest.
        AppDriver.write(new File(mRoot, "a.zip"), "z").setLastModified(1000000L);
        AppDriver.write(new File(mRoot, "c.apk"), "p").setLastModified(2000000L);
        AppDriver.write(new File(mRoot, "b.txt"), "t").setLastModified(3000000L);
        new File(mRoot, "Sub").setLastModified(4000000L);
        launch("Sub", "a.zip", "b.txt", "c.apk");

        sortBy("Time");
        // Oldest first. The folder is not kept ahead of the files.
        assertEquals(Arrays.asList("a.zip", "c.apk", "b.txt", "Sub"), AppDriver.listedNames(mTab));
        sortBy("Type");
        // Folder first, then files by extension: apk, txt, zip.
        assertEquals(Arrays.asList("Sub", "c.apk", "b.txt", "a.zip"), AppDriver.listedNames(mTab));
    }

    @Test
    public void sortByTimeKeepsEqualTimesInNameOrder() throws Exception {
        String[] names = new String[32];
        List<String> byTime = new ArrayList<String>();
        for (int i = 0; i < names.length; i++) {
            // "%02d" keeps f00..f31 in number order when compared as text.
            names[i] = String.format("f%02d.txt", i);
            // Even i gets 1000000 and odd i gets 2000000.
            AppDriver.write(new File(mRoot, names[i]), "f").setLastModified(1000000L * (1 + i % 2));
        }
        // Expected order is f00, f02 … f30, then f01, f03 … f31, each group in name order.
        for (int odd = 0; odd < 2; odd++) {
            for (int i = odd; i < names.length; i += 2) {
                byTime.add(names[i]);
            }
        }
        launch(names);

        sortBy("Time");
        assertEquals(byTime, AppDriver.listedNames(mTab));
    }

    private void sortBy(String item) {
        clickFunction(R.id.functionSort);
        // Picks the sort by its label in the dialog's list.
        AppDriver.clickListItem((ListView) AppDriver.showingDialog().findViewById(R.id.list), item);
    }
    @Test
    public void folderDetailsEndWithTheCountsFinalTotals() throws Exception {
        AppDriver.write(new File(mRoot, "Docs/x.txt"), "abc");
        launch("Docs");
        AppDriver.longPressListed(mTab, "Docs");
        AppDriver.chooseFromContextMenu("Details");
        final TextView include = (TextView) AppDriver.showingDialog().findViewById(R.id.detailInclude);
        // The background count first shows the real contents of Docs.
        AppDriver.idleUntil(() -> include.getText().toString().equals("Contains: 0 folders, 1 files"));

        // In a big folder the count reports progress at most twice a second; the last files it
        // counts come only with its end.
        FileClient.ComputeFileSizeListener listener =
                ReflectionHelpers.getField(ShadowDialog.getLatestDialog(), "computeSizeListener");
        List<File> folders = Arrays.asList(new File(mRoot, "Docs"));
        listener.onComputeFileSizeProgress(folders, holder(2, 500, 4000));
        listener.onComputeFileSizeCompleted(folders, holder(3, 900, 7000));
        // The completed totals replace the progress figures.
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
