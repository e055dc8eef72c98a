package com.file.explorer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dropbox.client2.android.DropboxApp;
import com.dropbox.client2.android.DropboxClient;
import com.dropbox.client2.android.IDropboxAppService;
import com.file.explorer.datastructs.DropboxFile;
import com.file.explorer.datastructs.DropboxID;
import com.file.explorer.application.Config;
import com.file.explorer.ui.activities.DropboxExplorerActivity;
import com.file.explorer.ui.activities.MainTabActivity;
import com.file.explorer.ui.dialogs.MoboAlertDialog;
import com.file.explorer.util.TimeFormateUtil;
import com.mopub.mobileads.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** The Network tab's Dropbox jobs, run on the local replacement of the Dropbox server. */
@RunWith(RobolectricTestRunner.class)
public class DropboxTest {

    @Rule
    public TemporaryFolder mTemp = new TemporaryFolder();

    /** The replacement server's folder. */
    private File mDropbox;

    private ActivityController<MainTabActivity> mController;

    private MainTabActivity mMain;

    @Before
    public void setUp() throws IOException {
        // Each test gets an empty Dropbox folder, given to the replacement server through the
        // dropbox.root property.
        mDropbox = mTemp.newFolder("dropbox");
        System.setProperty("dropbox.root", mDropbox.getAbsolutePath());
    }

    @Test
    public void linkListsTheDropboxRootOnTheSecondTap() throws Exception {
        AppDriver.write(new File(mDropbox, "hello.txt"), "hi");
        launch();
        DropboxExplorerActivity network = openNetworkTab();

        tapAndWait(network, "Dropbox");
        // The first tap only links the account, so the account entry is still the whole listing.
        assertEquals(Arrays.asList("Dropbox"), AppDriver.listedNames(network));

        tapAndWait(network, "Dropbox");
        assertEquals(Arrays.asList("hello.txt"), AppDriver.listedNames(network));
    }

    @Test
    public void linkOutlastsARestart() throws Exception {
        AppDriver.write(new File(mDropbox, "hello.txt"), "hi");
        linkedNetworkTab();
        // The activity is torn down fully so that the relaunch starts from nothing in memory.
        mController.pause().stop().destroy();

        // A new process starts the app's Dropbox state afresh, as the Application does.
        DropboxApp.init(RuntimeEnvironment.getApplication());
        launch();
        DropboxExplorerActivity network = openNetworkTab();
        // One tap lists the root, so the link was kept across the restart.
        tapAndWait(network, "Dropbox");
        assertEquals(Arrays.asList("hello.txt"), AppDriver.listedNames(network));
    }

    @Test
    public void browseFoldersBreadcrumbsAndBack() throws Exception {
        AppDriver.write(new File(mDropbox, "a/b/c.txt"), "c");
        AppDriver.write(new File(mDropbox, "top.txt"), "t");
        DropboxExplorerActivity network = linkedNetworkTab();

        tapAndWait(network, "a");
        tapAndWait(network, "b");
        assertEquals(Arrays.asList("c.txt"), AppDriver.listedNames(network));

        pressBack(network);
        assertEquals(Arrays.asList("b"), AppDriver.listedNames(network));

        tapAndWait(network, "b");
        // From a/b, the breadcrumb "a" goes back one level.
        AppDriver.tapBreadcrumb(network, "a");
        waitForTasks();
        assertEquals(Arrays.asList("b"), AppDriver.listedNames(network));

        pressBack(network);
        assertEquals(Arrays.asList("a", "top.txt"), AppDriver.listedNames(network));
        pressBack(network);
        // Back from the Dropbox root returns to the account list.
        assertEquals(Arrays.asList("Dropbox"), AppDriver.listedNames(network));
    }

    @Test
    public void aCancelledBreadcrumbLoadLeavesTheShownFolderCurrent() throws Exception {
        AppDriver.write(new File(mDropbox, "a/b/c.txt"), "c");
        DropboxExplorerActivity network = linkedNetworkTab();
        tapAndWait(network, "a");
        tapAndWait(network, "b");

        // The listing is held back, as on a slow line, while the user cancels its loading dialog.
        List<Runnable> held = new ArrayList<Runnable>();
        // held::add stores the listing task without running it, so the load never finishes; the
        // held tasks are never run.
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        AppDriver.tapBreadcrumb(network, "a");
        // Back on the loading dialog cancels the load.
        AppDriver.showingDialog().onBackPressed();
        AppDriver.idle();
        // null puts the default executor back for the rest of the test.
        ShadowPausedAsyncTask.overrideExecutor(null);
        assertEquals(Arrays.asList("c.txt"), AppDriver.listedNames(network));

        pressBack(network);
        // Back goes from a/b to a, so the folder shown is still the current one.
        assertEquals(Arrays.asList("b"), AppDriver.listedNames(network));
    }

    @Test
    public void openingAFileDownloadsItToTheTempFolderAndViewsIt() throws Exception {
        File readme = AppDriver.write(new File(mDropbox, "docs/readme.txt"), "read me");
        // The modified time is set so that a later change with a newer time, 1600000000000, can be
        // told apart.
        assertTrue(readme.setLastModified(1500000000000L));
        AppDriver.write(new File(mDropbox, "other/readme.txt"), "other");
        DropboxExplorerActivity network = linkedNetworkTab();

        tapAndWait(network, "docs");
        tapAndWait(network, "readme.txt");

        // The temp copy keeps the Dropbox path, docs/readme.txt, so two files named readme.txt in
        // different folders do not share a temp file.
        File temp = new File(Config.getInstance().getTempDir(), "docs/readme.txt");
        assertEquals("read me", AppDriver.read(temp));
        Intent view = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.fromFile(temp), view.getData());
        // The MIME type comes from the .txt extension.
        assertEquals("text/plain", view.getType());

        // A file of the same name in another folder, and this one once changed, are fetched anew.
        pressBack(network);
        tapAndWait(network, "other");
        assertEquals("other", openAndRead(network, "readme.txt"));
        pressBack(network);
        AppDriver.write(readme, "changed");
        assertTrue(readme.setLastModified(1600000000000L));
        tapAndWait(network, "docs");
        assertEquals("changed", openAndRead(network, "readme.txt"));
    }

    private static String openAndRead(Activity activity, String name) throws IOException {
        tapAndWait(activity, name);
        Intent view = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return AppDriver.read(new File(view.getData().getPath()));
    }

    @Test
    public void copyAndCutDropboxItemsIntoAnotherDropboxFolder() throws Exception {
        AppDriver.write(new File(mDropbox, "src/a.txt"), "a");
        AppDriver.write(new File(mDropbox, "src/sub/b.txt"), "b");
        assertTrue(new File(mDropbox, "dst").mkdir());
        DropboxExplorerActivity network = linkedNetworkTab();

        tapAndWait(network, "src");
        AppDriver.longPressListedAndPick(network, "sub", "Copy");
        AppDriver.tapBreadcrumb(network, "Dropbox");
        waitForTasks();
        pasteInDropboxFolder(network, "dst", "sub");
        assertEquals("b", AppDriver.read(new File(mDropbox, "dst/sub/b.txt")));
        assertTrue(new File(mDropbox, "src/sub/b.txt").exists());

        AppDriver.tapBreadcrumb(network, "Dropbox");
        waitForTasks();
        tapAndWait(network, "src");
        AppDriver.longPressListedAndPick(network, "a.txt", "Cut");
        AppDriver.tapBreadcrumb(network, "Dropbox");
        waitForTasks();
        pasteInDropboxFolder(network, "dst", "a.txt");
        assertEquals("a", AppDriver.read(new File(mDropbox, "dst/a.txt")));
        assertFalse(new File(mDropbox, "src/a.txt").exists());
    }

    @Test
    public void uploadCopiesOrMovesLocalFilesIntoADropboxFolder() throws Exception {
        File storage = AppDriver.storage();
        AppDriver.write(new File(storage, "notes.txt"), "new notes");
        AppDriver.write(new File(storage, "photos/p.jpg"), "jpeg");
        AppDriver.write(new File(mDropbox, "inbox/notes.txt"), "old notes");
        launch();
        Activity sdcard = mMain.getCurrentActivity();
        AppDriver.idleUntil(() -> AppDriver.listedNames(sdcard).contains("notes.txt"));

        AppDriver.longPressListedAndPick(sdcard, "notes.txt", "Copy");
        DropboxExplorerActivity network = linkedNetworkTab();
        // inbox already holds notes.txt, so the upload is named "notes (1).txt" and the old file
        // is kept.
        pasteInDropboxFolder(network, "inbox", "notes (1).txt");
        assertEquals("old notes", AppDriver.read(new File(mDropbox, "inbox/notes.txt")));
        assertEquals("new notes", AppDriver.read(new File(mDropbox, "inbox/notes (1).txt")));
        assertTrue(new File(storage, "notes.txt").exists());

        AppDriver.switchToTab(mMain, "sdcard");
        AppDriver.longPressListedAndPick(sdcard, "photos", "Cut");
        AppDriver.switchToTab(mMain, "network");
        // The Network tab is still in inbox, so the breadcrumb goes back to the root before
        // pasting.
        AppDriver.tapBreadcrumb(network, "Dropbox");
        waitForTasks();
        pasteInDropboxFolder(network, "inbox", "photos");
        assertEquals("jpeg", AppDriver.read(new File(mDropbox, "inbox/photos/p.jpg")));
        assertFalse(new File(storage, "photos/p.jpg").exists());
    }

    @Test
    public void downloadCopiesOrMovesDropboxItemsIntoALocalFolder() throws Exception {
        File storage = AppDriver.storage();
        new File(storage, "downloads").mkdirs();
        // 20000 '\0' chars replaced by 'd' give a 20000-byte ASCII file, big enough to show
        // progress.
        String big = new String(new char[20000]).replace('\0', 'd');
        AppDriver.write(new File(mDropbox, "share/d.txt"), big);
        AppDriver.write(new File(mDropbox, "share/folder/e.txt"), "e");
        DropboxExplorerActivity network = linkedNetworkTab();
        Activity sdcard = mMain.getLocalActivityManager().getActivity("sdcard");
        tapAndWait(network, "share");

        AppDriver.longPressListedAndPick(network, "d.txt", "Copy");
        AppDriver.switchToTab(mMain, "sdcard");
        AppDriver.idleUntil(() -> AppDriver.listedNames(sdcard).contains("downloads"));
        AppDriver.tapListed(sdcard, "downloads");
        paste(sdcard);
        AppDriver.idleUntil(() -> AppDriver.listedNames(sdcard).contains("d.txt"));
        assertEquals(big, AppDriver.read(new File(storage, "downloads/d.txt")));
        assertFalse(AppDriver.isOpen(new File(storage, "downloads/d.txt")));
        // Progress max and value both equal the 20000 bytes, so the whole file counted as
        // transferred.
        ProgressBar progress = (ProgressBar) ShadowDialog.getLatestDialog().findViewById(R.id.progress);
        assertEquals(20000, progress.getMax());
        assertEquals(20000, progress.getProgress());
        assertTrue(new File(mDropbox, "share/d.txt").exists());

        AppDriver.switchToTab(mMain, "network");
        AppDriver.longPressListedAndPick(network, "folder", "Cut");
        AppDriver.switchToTab(mMain, "sdcard");
        paste(sdcard);
        AppDriver.idleUntil(() -> AppDriver.listedNames(sdcard).contains("folder"));
        assertEquals("e", AppDriver.read(new File(storage, "downloads/folder/e.txt")));
        assertFalse(new File(mDropbox, "share/folder").exists());
    }

    @Test
    public void existingNamesAreNeverOverwritten() throws Exception {
        AppDriver.write(new File(mDropbox, "f/x.txt"), "remote");
        assertTrue(new File(mDropbox, "f/dir").mkdir());
        File local = new File(AppDriver.storage(), "dl/x.txt");
        AppDriver.write(local, "local");
        DropboxExplorerActivity network = linkedNetworkTab();
        tapAndWait(network, "f");

        AppDriver.longPressListedAndPick(network, "x.txt", "Copy");
        // Pasting into the folder it came from, the target /f/x.txt already exists, so an error
        // names the same path twice.
        paste(network);
        waitForErrorDialog();
        assertEquals(network.getString(R.string.copy_error_message, "/f/x.txt", "/f/x.txt"),
                ((TextView) AppDriver.showingDialog().findViewById(R.id.message)).getText().toString());
        AppDriver.clickInDialog(R.id.button1);

        // "dir" is an existing folder, so the rename must fail.
        AppDriver.longPressListedAndPick(network, "x.txt", "Rename");
        AppDriver.typeInDialog(R.id.inputName, "dir");
        AppDriver.clickInDialog(R.id.btnConfirm);
        waitForTasks();
        assertEquals(network.getString(R.string.rename_file_failed), AppDriver.latestToast());

        tapButton(network, R.id.functionNew);
        AppDriver.clickInDialog(R.id.newFolder);
        AppDriver.typeInDialog(R.id.inputName, "dir");
        AppDriver.clickInDialog(R.id.btnConfirm);
        waitForTasks();
        assertEquals(network.getString(R.string.create_directory_failed), AppDriver.latestToast());

        Activity sdcard = AppDriver.switchToTab(mMain, "sdcard");
        AppDriver.idleUntil(() -> AppDriver.listedNames(sdcard).contains("dl"));
        AppDriver.tapListed(sdcard, "dl");
        // The clipboard still holds the Dropbox x.txt, and dl already has an x.txt, so this paste
        // fails too.
        paste(sdcard);
        waitForErrorDialog();
        assertEquals(network.getString(R.string.error_title),
                ((TextView) AppDriver.showingDialog().findViewById(R.id.alertTitle)).getText().toString());
        assertEquals("local", AppDriver.read(local));
        assertEquals("remote", AppDriver.read(new File(mDropbox, "f/x.txt")));
        // No copy, renamed file or new folder was added to f.
        assertEquals(Arrays.asList("dir", "x.txt"), Arrays.asList(new File(mDropbox, "f").list()));
    }

    @Test
    public void renameRenamesTheDropboxFile() throws Exception {
        AppDriver.write(new File(mDropbox, "r/old.txt"), "o");
        DropboxExplorerActivity network = linkedNetworkTab();
        tapAndWait(network, "r");

        AppDriver.longPressListedAndPick(network, "old.txt", "Rename");
        AppDriver.typeInDialog(R.id.inputName, "new.txt");
        AppDriver.clickInDialog(R.id.btnConfirm);
        AppDriver.idleUntil(() -> AppDriver.listedNames(network).equals(Arrays.asList("new.txt")));
        assertEquals("o", AppDriver.read(new File(mDropbox, "r/new.txt")));
        assertFalse(new File(mDropbox, "r/old.txt").exists());
    }

    @Test
    public void deleteRemovesAWholeDropboxFolder() throws Exception {
        AppDriver.write(new File(mDropbox, "trash/dir/y.txt"), "y");
        AppDriver.write(new File(mDropbox, "trash/keep.txt"), "k");
        DropboxExplorerActivity network = linkedNetworkTab();
        tapAndWait(network, "trash");

        AppDriver.longPressListedAndPick(network, "dir", "Delete");
        AppDriver.clickInDialog(R.id.btnConfirm);
        AppDriver.idleUntil(() -> AppDriver.listedNames(network).equals(Arrays.asList("keep.txt")));
        assertFalse(new File(mDropbox, "trash/dir").exists());
    }

    @Test
    public void newFolderIsMadeInTheDropbox() throws Exception {
        DropboxExplorerActivity network = linkedNetworkTab();

        tapButton(network, R.id.functionNew);
        AppDriver.clickInDialog(R.id.newFolder);
        AppDriver.typeInDialog(R.id.inputName, "made");
        AppDriver.clickInDialog(R.id.btnConfirm);
        AppDriver.idleUntil(() -> AppDriver.listedNames(network).contains("made"));
        assertTrue(new File(mDropbox, "made").isDirectory());
    }

    @Test
    public void newTextFileIsUploadedToTheDropbox() throws Exception {
        assertTrue(new File(mDropbox, "t").mkdir());
        DropboxExplorerActivity network = linkedNetworkTab();
        tapAndWait(network, "t");

        tapButton(network, R.id.functionNew);
        AppDriver.clickInDialog(R.id.newFile);
        // The name "memo" is given the ".txt" extension, and the file is listed as "memo.txt".
        AppDriver.typeInDialog(R.id.inputName, "memo");
        AppDriver.clickInDialog(R.id.btnConfirm);
        AppDriver.idleUntil(() -> AppDriver.listedNames(network).contains("memo.txt"));
        assertTrue(new File(mDropbox, "t/memo.txt").isFile());
        // No copy of the new file is left in the temp folder.
        assertFalse(new File(Config.getInstance().getTempDir(), "memo.txt").exists());
    }

    @Test
    public void detailsShowNameTypeAndModifyTime() throws Exception {
        File file = new File(mDropbox, "info/report.pdf");
        AppDriver.write(file, "pdf");
        assertTrue(file.setLastModified(1500000000000L));
        DropboxExplorerActivity network = linkedNetworkTab();
        tapAndWait(network, "info");

        AppDriver.longPressListedAndPick(network, "report.pdf", "Details");
        TextView header = (TextView) AppDriver.showingDialog().findViewById(R.id.detailHeader);
        TextView tail = (TextView) AppDriver.showingDialog().findViewById(R.id.detailTail);
        assertEquals(network.getString(R.string.file_name) + " report.pdf\n"
                + network.getString(R.string.file_type) + " " + network.getString(R.string.file),
                header.getText().toString());
        // The modify time is the file's modified time, 1500000000000, formatted by
        // TimeFormateUtil.
        assertEquals(network.getString(R.string.modify_time) + " " + TimeFormateUtil.formatTime(1500000000000L),
                tail.getText().toString());
    }

    @Test
    public void logOutMakesTheNextTapLinkAgain() throws Exception {
        AppDriver.write(new File(mDropbox, "hello.txt"), "hi");
        DropboxExplorerActivity network = linkedNetworkTab();
        // The breadcrumb "Network" returns to the account list, where the Dropbox entry can be
        // long-pressed.
        AppDriver.tapBreadcrumb(network, "Network");
        waitForTasks();

        AppDriver.longPressListedAndPick(network, "Dropbox", network.getString(R.string.clear_login_info));
        tapAndWait(network, "Dropbox");
        // After logging out, the first tap links again instead of listing.
        assertEquals(Arrays.asList("Dropbox"), AppDriver.listedNames(network));
        tapAndWait(network, "Dropbox");
        assertEquals(Arrays.asList("hello.txt"), AppDriver.listedNames(network));
    }

    @Test
    public void sortAndSearchWorkOnADropboxListing() throws Exception {
        File old = new File(mDropbox, "s/b-old.txt");
        File recent = new File(mDropbox, "s/a-recent.txt");
        AppDriver.write(old, "1");
        AppDriver.write(recent, "2");
        AppDriver.write(new File(mDropbox, "s/c-middle.txt"), "3");
        // Times order the files b-old (1000000000000), c-middle (1300000000000), a-recent
        // (1600000000000), unlike their names.
        assertTrue(old.setLastModified(1000000000000L));
        assertTrue(recent.setLastModified(1600000000000L));
        assertTrue(new File(mDropbox, "s/c-middle.txt").setLastModified(1300000000000L));
        DropboxExplorerActivity network = linkedNetworkTab();
        tapAndWait(network, "s");
        assertEquals(Arrays.asList("a-recent.txt", "b-old.txt", "c-middle.txt"), AppDriver.listedNames(network));

        tapButton(network, R.id.functionSort);
        android.widget.ListView items = (android.widget.ListView) AppDriver.showingDialog().findViewById(R.id.list);
        // The second sort choice orders the files by modified time, oldest first.
        items.performItemClick(null, 1, 1);
        assertEquals(Arrays.asList("b-old.txt", "c-middle.txt", "a-recent.txt"), AppDriver.listedNames(network));

        tapButton(network, R.id.functionSearch);
        AppDriver.idle();
        // Upper-case "MIDDLE" finds c-middle.txt, so the search ignores case.
        AppDriver.typeInDialog(R.id.input, "MIDDLE");
        AppDriver.clickInDialog(R.id.btn_search);
        Intent search = shadowOf((Activity) mMain).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEARCH, search.getAction());
        // The search intent started by the main activity is handed back to it as a new intent, as
        // the system would do.
        mController.newIntent(search);
        AppDriver.idle();
        assertEquals(Arrays.asList("c-middle.txt"), AppDriver.listedNames(network));
    }

    @Test
    public void serviceTransfersCloseTheirLocalFiles() throws Exception {
        IDropboxAppService service = DropboxApp.getInstance().getAppService();
        File local = AppDriver.write(mTemp.newFile("up.txt"), "up");
        // Before linking, both putFile forms return false, and the local file must still be
        // closed.
        assertFalse(service.putFile("/a.txt", local, null));
        assertFalse(service.putFile(new DropboxFile("/b.txt"), local, null));
        assertFalse(AppDriver.isOpen(local));
        service.uploadFile("/", local, null);
        waitForAsyncTasks();
        assertFalse(AppDriver.isOpen(local));

        link();
        AppDriver.write(new File(mDropbox, "r.txt"), "remote");
        File out = new File(mTemp.getRoot(), "r.txt");
        // The cast picks the getFile overload that takes a download listener.
        service.getFile(new DropboxFile("/r.txt"), out, (IDropboxAppService.OnDownloadFileListener) null);
        waitForAsyncTasks();
        assertEquals("remote", AppDriver.read(out));
        assertFalse(AppDriver.isOpen(out));
    }

    @Test
    public void abortStopsARunningUploadAndDownload() throws Exception {
        link();
        IDropboxAppService service = DropboxApp.getInstance().getAppService();
        File big = mTemp.newFile("up.bin");
        // 1 << 20 is 1048576 bytes, so a transfer that ends early reads fewer bytes than this.
        Files.write(big.toPath(), new byte[1 << 20]);
        Files.write(new File(mDropbox, "down.bin").toPath(), new byte[1 << 20]);

        // Each transfer writes into a pipe, so it runs until the test reads it through.
        File remote = fifo(new File(mDropbox, "up.bin"));
        service.uploadFile("/", big, null);
        // An abort sent after the first bytes must end the upload before the whole megabyte
        // passes.
        assertTrue(readAfterAbort(remote, service::abortUploadFile) < big.length());

        File local = fifo(new File(mTemp.getRoot(), "down.bin"));
        service.getFile(new DropboxFile("/down.bin"), local, (IDropboxAppService.OnDownloadFileListener) null);
        assertTrue(readAfterAbort(local, service::abortDownloadFile) < big.length());
    }

    @Test
    public void moveAndUploadTasksRunWithoutAListener() throws Exception {
        link();
        AppDriver.write(new File(mDropbox, "m.txt"), "m");
        File local = AppDriver.write(mTemp.newFile("u.txt"), "u");
        // Every item in the root, here only m.txt, is moved to /dst with no listener.
        DropboxClient.getInstance().moveFiles(
                DropboxApp.getInstance().getAppService().listDropboxFiles(new DropboxID()), "/dst", null);
        waitForAsyncTasks();
        DropboxClient.getInstance().copyFiles(Arrays.asList(local), "/dst",
                (DropboxClient.OnUploadFileToDropboxListener) null);
        waitForAsyncTasks();
        assertEquals("m", AppDriver.read(new File(mDropbox, "dst/m.txt")));
        assertEquals("u", AppDriver.read(new File(mDropbox, "dst/u.txt")));
    }

    @Test
    public void anAccountEntryHasNoModifiedTime() {
        // An account entry is not a file, so its modified time is 0.
        assertEquals(0, new DropboxID().lastModified());
    }

    private static void link() {
        DropboxApp.getInstance().startAuthentication(null);
        assertTrue(DropboxApp.getInstance().authentication());
    }

    private static File fifo(File file) throws Exception {
        // Needs the mkfifo command of the host; exit code 0 means the pipe was made.
        assertEquals(0, new ProcessBuilder("mkfifo", file.getPath()).start().waitFor());
        return file;
    }

    /** Reads a transfer's pipe, aborting it after the first bytes; returns the bytes read. */
    private static long readAfterAbort(File pipe, Runnable abort) throws IOException {
        long count = 0;
        try (InputStream in = new FileInputStream(pipe)) {
            byte[] buffer = new byte[8192];
            // Reading stops at 1 MiB or at the end of the stream; the abort runs once, right after
            // the first read.
            for (int n; count < (1 << 20) && (n = in.read(buffer)) > 0; count += n) {
                if (count == 0) {
                    abort.run();
                }
            }
        }
        return count;
    }

    /** Waits until the AsyncTasks started so far have run and their results are delivered. */
    private static void waitForAsyncTasks() {
        AtomicBoolean ran = new AtomicBoolean();
        // SERIAL_EXECUTOR runs tasks one at a time in order, so this marker runs only after the
        // tasks queued before it.
        AsyncTask.SERIAL_EXECUTOR.execute(() -> ran.set(true));
        AppDriver.idleUntil(ran::get);
        // The extra idle delivers the results that those tasks posted to the main thread.
        AppDriver.idle();
    }

    private void launch() throws Exception {
        mController = AppDriver.launch();
        mMain = mController.get();
    }

    private DropboxExplorerActivity openNetworkTab() {
        final DropboxExplorerActivity network = (DropboxExplorerActivity) AppDriver.switchToTab(mMain, "network");
        AppDriver.idleUntil(() -> AppDriver.listedNames(network).contains("Dropbox"));
        return network;
    }

    /** Launches the app if needed, opens the Network tab and links Dropbox with two taps. */
    private DropboxExplorerActivity linkedNetworkTab() throws Exception {
        // Launching only once keeps the activity of a test that has already launched and used the
        // SD Card tab.
        if (mMain == null) {
            launch();
        }
        DropboxExplorerActivity network = openNetworkTab();
        tapAndWait(network, "Dropbox");
        tapAndWait(network, "Dropbox");
        return network;
    }

    /** Goes from the Dropbox root into folder, enters select mode, pastes and waits for name. */
    private static void pasteInDropboxFolder(final DropboxExplorerActivity network, String folder,
            final String name) {
        tapAndWait(network, folder);
        paste(network);
        AppDriver.idleUntil(() -> AppDriver.listedNames(network).contains(name));
    }

    private static void paste(Activity activity) {
        tapButton(activity, R.id.functionSelect);
        AppDriver.clickEditBar(activity, R.string.edit_paste);
    }

    /** Taps a bottom button, which must be showing. */
    private static void tapButton(Activity activity, int id) {
        // performClick also fires on a hidden view, so the button must be checked as shown first.
        assertTrue(activity.findViewById(id).isShown());
        activity.findViewById(id).performClick();
        AppDriver.idle();
    }

    private static void tapAndWait(Activity activity, String name) {
        AppDriver.tapListed(activity, name);
        waitForTasks();
    }

    private static void pressBack(Activity activity) {
        AppDriver.pressBack(activity);
        waitForTasks();
    }

    /** Waits until the loading or progress dialog of a running Dropbox task is gone. */
    private static void waitForTasks() {
        // The task is finished once its loading or progress dialog is gone.
        AppDriver.idleUntil(() -> !AppDriver.isDialogShowing());
    }

    private static void waitForErrorDialog() {
        // The error dialog is a MoboAlertDialog, which tells it apart from a progress dialog.
        AppDriver.idleUntil(() -> AppDriver.isDialogShowing() && AppDriver.showingDialog() instanceof MoboAlertDialog);
    }
}
