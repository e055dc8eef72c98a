package com.file.explorer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.file.explorer.application.Config;
import com.file.explorer.zip.IZipService;
import com.file.explorer.zip.ZipService;
import com.mopub.mobileads.R;

import de.idyl.winzipaes.AesZipFileDecrypter;
import de.idyl.winzipaes.impl.AESDecrypterBC;
import de.idyl.winzipaes.impl.ExtZipEntry;

import org.apache.tools.zip.ZipEntry;
import org.apache.tools.zip.ZipFile;
import org.apache.tools.zip.ZipOutputStream;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestName;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/** The archive jobs of the SD Card tab: zip, encrypt, browse inside, open an entry, unzip and decrypt. */
@RunWith(RobolectricTestRunner.class)
public class ArchivesTest {

    private File mDir;
    private Activity mSdcard;

    @Rule
    public TestName mTestName = new TestName();

    /** Each test works in a folder of its own on the SD Card. */
    @Before
    public void setUp() throws Exception {
        // The folder is named after the test method, so each test starts from its own two files,
        // notes.txt and docs/a.txt.
        final String folder = mTestName.getMethodName();
        mDir = new File(AppDriver.storage(), folder);
        AppDriver.write(new File(mDir, "notes.txt"), "hello");
        AppDriver.write(new File(mDir, "docs/a.txt"), "aaa");
        mSdcard = AppDriver.launch().get().getCurrentActivity();
        // The storage listing loads in the background, so the folder must be listed before it can
        // be tapped.
        AppDriver.idleUntil(() -> AppDriver.listedNames(mSdcard).contains(folder));
        AppDriver.tapListed(mSdcard, folder);
        // The exact list means the folder is open and holds only the two files written above.
        AppDriver.idleUntil(() -> AppDriver.listedNames(mSdcard).equals(Arrays.asList("docs", "notes.txt")));
    }

    private boolean toasted(int res) {
        // The app shows custom-view toasts, so the text is matched in the view with id
        // R.id.toastText.
        return ShadowToast.showedCustomToast(mSdcard.getText(res), R.id.toastText);
    }

    /** Select mode, check notes.txt and docs, then the edit bar's cell. */
    private void selectBothAndTap(int editBarCell) {
        mSdcard.findViewById(R.id.functionSelect).performClick();
        AppDriver.tapListed(mSdcard, "notes.txt");
        AppDriver.tapListed(mSdcard, "docs");
        AppDriver.clickEditBar(mSdcard, editBarCell);
    }

    private void zip(String name) {
        selectBothAndTap(R.string.edit_zip);
        AppDriver.answerDialog(R.id.btnConfirm, R.id.inputName, name);
    }

    private Dialog encrypt(String name, String password, String again) {
        selectBothAndTap(R.string.edit_encrpty);
        return AppDriver.answerDialog(R.id.btnConfirm,
                R.id.inputName, name, R.id.inputPassword, password, R.id.inputPasswordAgain, again);
    }

    private void appears(String name) {
        AppDriver.idleUntil(() -> AppDriver.listedNames(mSdcard).contains(name));
    }

    /** Waits for the app to hand a file to a viewer, and gives that file. */
    private static File viewedFile() {
        // A one-slot array lets the lambda below store the intent it polled.
        final Intent[] started = new Intent[1];
        // getNextStartedActivity takes the intent off Robolectric's queue, so the intent is
        // consumed the first time it is found.
        AppDriver.idleUntil(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication())
                .getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_VIEW, started[0].getAction());
        return new File(started[0].getData().getPath());
    }

    /** Writes a plain zip of the named entries, each holding its own name, with no folder entries. */
    private static void writeZip(File file, String... names) throws Exception {
        // Only file entries are written, so folders inside the archive exist only as path prefixes
        // such as "sub/" in "sub/deep/b.txt".
        ZipOutputStream out = new ZipOutputStream(file);
        for (String name : names) {
            out.putNextEntry(new ZipEntry(name));
            out.write(name.getBytes("UTF-8"));
        }
        out.close();
    }

    @Test
    public void zipPutsTheSelectionInNameZipAndRefusesATakenName() throws Exception {
        zip("pack");
        appears("pack.zip");
        assertTrue(toasted(R.string.zip_file_successfully));
        ZipFile zip = new ZipFile(new File(mDir, "pack.zip"));
        List<String> names = new ArrayList<String>();
        for (Enumeration<ZipEntry> e = zip.getEntries(); e.hasMoreElements();) {
            names.add(e.nextElement().getName());
        }
        // Sorting makes the check independent of the order of the archive's entries.
        Collections.sort(names);
        // Entry paths are relative to the current folder, and the folder itself gets an entry,
        // "docs/".
        assertEquals(Arrays.asList("docs/", "docs/a.txt", "notes.txt"), names);
        assertEquals("aaa", new String(zip.getInputStream(zip.getEntry("docs/a.txt")).readAllBytes(), "UTF-8"));
        zip.close();

        // The size is kept to show that the second run leaves the existing archive untouched.
        long size = new File(mDir, "pack.zip").length();
        zip("pack");
        // No new name will appear in the listing, so the test only idles before checking the
        // toast.
        AppDriver.idle();
        assertTrue(toasted(R.string.warning_zip_file_exist));
        assertEquals(size, new File(mDir, "pack.zip").length());
    }

    @Test
    public void encryptMakesAWinZipAesArchiveThatOnlyItsPasswordOpens() throws Exception {
        encrypt("vault", "s3cret", "s3cret");
        appears("vault.enc");
        assertTrue(toasted(R.string.encrypt_file_successfully));
        File enc = new File(mDir, "vault.enc");
        // winzipaes with its Bouncy Castle decrypter reads the .enc file as a WinZip AES archive.
        AesZipFileDecrypter decrypter = new AesZipFileDecrypter(enc, new AESDecrypterBC());
        ExtZipEntry entry = decrypter.getEntry("docs/a.txt");
        assertTrue(entry.isEncrypted());
        File out = new File(mDir, "out.txt");
        decrypter.extractEntryWithTmpFile(entry, out, "s3cret");
        assertEquals("aaa", AppDriver.read(out));
        try {
            // A wrong password must throw ZipException; the AssertionError below is not caught, so
            // it fails the test.
            decrypter.extractEntryWithTmpFile(entry, new File(mDir, "bad.txt"), "other");
            throw new AssertionError("another password opened the archive");
        } catch (java.util.zip.ZipException expected) {
        }
        decrypter.close();
        // The job's working file, the archive name plus "temp", must be gone once it finishes.
        assertFalse(new File(mDir, "vault.enctemp").exists());

        long size = enc.length();
        // The same name with another password must be refused in the dialog, which stays open and
        // leaves the archive's size unchanged.
        Dialog again = encrypt("vault", "other", "other");
        AppDriver.idle();
        assertTrue(again.isShowing());
        assertEquals(mSdcard.getText(R.string.file_name_already_exists),
                ((TextView) again.findViewById(R.id.name_error)).getText().toString());
        assertEquals(size, enc.length());
    }

    @Test
    public void encryptDialogRefusesAnEmptyPasswordAndTwoThatDiffer() {
        Dialog dialog = encrypt("vault", "", "");
        TextView error = (TextView) dialog.findViewById(R.id.password_error);
        assertTrue(dialog.isShowing());
        assertEquals(View.VISIBLE, error.getVisibility());
        assertEquals(mSdcard.getText(R.string.warning_password_empty), error.getText().toString());

        // The same dialog is answered again; only the two password fields change, and the name
        // stays "vault".
        AppDriver.answerDialog(R.id.btnConfirm, R.id.inputPassword, "one", R.id.inputPasswordAgain, "two");
        assertTrue(dialog.isShowing());
        assertEquals(mSdcard.getText(R.string.warning_two_password_different), error.getText().toString());
        AppDriver.idle();
        // Neither refusal may start the job, so no archive exists after idling.
        assertFalse(new File(mDir, "vault.enc").exists());
    }

    @Test
    public void browseInsideAnArchiveWithBreadcrumbsAndBack() {
        zip("pack");
        appears("pack.zip");
        AppDriver.tapListed(mSdcard, "pack.zip");
        // Inside the archive the listing shows only its top level, like a folder.
        AppDriver.idleUntil(() -> AppDriver.listedNames(mSdcard).equals(Arrays.asList("docs", "notes.txt")));
        AppDriver.tapListed(mSdcard, "docs");
        AppDriver.idleUntil(() -> AppDriver.listedNames(mSdcard).equals(Arrays.asList("a.txt")));

        // The breadcrumb of the archive returns to its top level.
        AppDriver.tapBreadcrumb(mSdcard, "pack.zip");
        AppDriver.idleUntil(() -> AppDriver.listedNames(mSdcard).equals(Arrays.asList("docs", "notes.txt")));

        AppDriver.tapListed(mSdcard, "docs");
        AppDriver.idleUntil(() -> AppDriver.listedNames(mSdcard).equals(Arrays.asList("a.txt")));
        AppDriver.pressBack(mSdcard);
        AppDriver.idleUntil(() -> AppDriver.listedNames(mSdcard).equals(Arrays.asList("docs", "notes.txt")));
        // A second back leaves the archive and lists the folder that holds it.
        AppDriver.pressBack(mSdcard);
        AppDriver.idleUntil(() -> AppDriver.listedNames(mSdcard).contains("pack.zip"));
    }

    @Test
    public void openAnEntryExtractsItToTheTempFolderAndViewsIt() throws Exception {
        zip("pack");
        appears("pack.zip");
        AppDriver.tapListed(mSdcard, "pack.zip");
        AppDriver.idleUntil(() -> AppDriver.listedNames(mSdcard).equals(Arrays.asList("docs", "notes.txt")));
        AppDriver.tapListed(mSdcard, "docs");
        AppDriver.idleUntil(() -> AppDriver.listedNames(mSdcard).equals(Arrays.asList("a.txt")));
        AppDriver.tapListed(mSdcard, "a.txt");
        File viewed = viewedFile();
        // The entry is extracted under its bare name, "a.txt" and not "docs/a.txt", in the temp
        // folder.
        assertEquals(new File(Config.getInstance().getTempDir(), "a.txt"), viewed);
        assertEquals("aaa", AppDriver.read(viewed));
        // Once the entry is extracted, the archive file must no longer be held open.
        assertFalse(AppDriver.isOpen(new File(mDir, "pack.zip")));
    }

    @Test
    public void browseAnArchiveWhoseFoldersHaveNoEntries() throws Exception {
        // flat.zip is written into docs, which setUp has not listed, so the first listing of docs
        // already shows it.
        writeZip(new File(mDir, "docs/flat.zip"), "notes.txt", "sub/deep/b.txt");
        AppDriver.tapListed(mSdcard, "docs");
        AppDriver.waitForListing(mSdcard, "a.txt", "flat.zip");
        AppDriver.tapListed(mSdcard, "flat.zip");
        // "sub" comes before "notes.txt" even though it sorts after it, so folders are listed
        // before files.
        AppDriver.waitForListing(mSdcard, "sub", "notes.txt");
        AppDriver.tapListed(mSdcard, "sub");
        AppDriver.waitForListing(mSdcard, "deep");
        AppDriver.tapListed(mSdcard, "deep");
        AppDriver.waitForListing(mSdcard, "b.txt");
    }

    /** The user cancels the progress dialog, and the job's result comes in after the cancel. */
    @Test
    public void cancellingTheZipOrEncryptDialogLeavesNoArchive() {
        // The paused executor holds the background job until runAll, so the cancel below comes
        // before the job runs.
        PausedExecutorService background = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(background);
        zip("pack");
        AppDriver.showingDialog().cancel();
        // The job runs only now, after the cancel, and its result is delivered after that.
        background.runAll();
        AppDriver.idle();
        // A result that arrives after the cancel must leave no archive.
        assertFalse(new File(mDir, "pack.zip").exists());

        encrypt("vault", "s3cret", "s3cret");
        AppDriver.showingDialog().cancel();
        background.runAll();
        AppDriver.idle();
        assertFalse(new File(mDir, "vault.enc").exists());
    }

    @Test
    public void openAnEncryptedEntryAsksThePasswordAndFailsOnAnother() throws Exception {
        encrypt("vault", "s3cret", "s3cret");
        appears("vault.enc");
        AppDriver.tapListed(mSdcard, "vault.enc");
        AppDriver.idleUntil(() -> AppDriver.listedNames(mSdcard).equals(Arrays.asList("docs", "notes.txt")));

        AppDriver.tapListed(mSdcard, "notes.txt");
        // The password is typed into the name field of the password dialog.
        AppDriver.answerDialog(R.id.btnConfirm, R.id.inputName, "other");
        AppDriver.idleUntil(() -> toasted(R.string.decrypt_file_failed));
        // A failed decrypt must not start a viewer.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        AppDriver.tapListed(mSdcard, "notes.txt");
        AppDriver.answerDialog(R.id.btnConfirm, R.id.inputName, "s3cret");
        File viewed = viewedFile();
        assertEquals(new File(Config.getInstance().getTempDir(), "notes.txt"), viewed);
        assertEquals("hello", AppDriver.read(viewed));
        assertFalse(AppDriver.isOpen(new File(mDir, "vault.enc")));
    }

    @Test
    public void unzipPutsTheFilesInTheCurrentFolder() throws Exception {
        zip("pack");
        appears("pack.zip");
        AppDriver.longPressListedAndPick(mSdcard, "pack.zip", mSdcard.getText(R.string.un_zip));
        // "pack.zip" unzips into a new folder "pack" in the folder being shown.
        appears("pack");
        assertTrue(toasted(R.string.unzip_successfully));
        assertEquals("hello", AppDriver.read(new File(mDir, "pack/notes.txt")));
        assertEquals("aaa", AppDriver.read(new File(mDir, "pack/docs/a.txt")));
    }

    @Test
    public void cancellingTheUnzipDialogStopsTheExtraction() throws Exception {
        // 5000 entries make the extraction run long enough to be cancelled part of the way
        // through.
        String[] names = new String[5000];
        for (int i = 0; i < names.length; i++) {
            names[i] = "f" + i;
        }
        writeZip(new File(mDir, "docs/many.zip"), names);
        AppDriver.tapListed(mSdcard, "docs");
        AppDriver.waitForListing(mSdcard, "a.txt", "many.zip");
        final List<Thread> workers = new ArrayList<Thread>();
        // Each task runs on a real thread, so the extraction goes on while this thread waits and
        // cancels.
        ShadowPausedAsyncTask.overrideExecutor(task -> {
            workers.add(new Thread(task));
            workers.get(workers.size() - 1).start();
        });
        AppDriver.longPressListedAndPick(mSdcard, "many.zip", mSdcard.getText(R.string.un_zip));
        // Waits at most 10 s for the first entry, f0, to show that extraction has begun.
        long end = System.currentTimeMillis() + 10000;
        while (!new File(mDir, "docs/many/f0").exists() && System.currentTimeMillis() < end) {
            Thread.sleep(1);
        }
        AppDriver.showingDialog().cancel();
        AppDriver.idle();
        // A copy is iterated so that a task added during the joins cannot disturb the loop.
        for (Thread worker : new ArrayList<Thread>(workers)) {
            worker.join();
        }
        // Fewer than 5000 files means the cancel stopped the extraction before its end.
        assertTrue(new File(mDir, "docs/many").list().length < names.length);
    }

    @Test
    public void zipServiceGivesFalseForAFailedRunAndOverwritesNothing() throws Exception {
        ZipService service = new ZipService();
        String docs = new File(mDir, "docs").getPath();
        // The target is an existing file, so both the plain and the password run must return false
        // and leave it as it was.
        String taken = new File(mDir, "notes.txt").getPath();
        assertFalse(service.FileToZip(docs, taken));
        assertFalse(service.FileToZip(docs, taken, "s3cret"));
        assertEquals("hello", AppDriver.read(new File(taken)));

        // null means the completion callback has not run yet.
        final Boolean[] unzipped = new Boolean[1];
        // notes.txt holds "hello" and is not a zip, so the unzip must report failure through the
        // listener.
        service.ZipToFile(taken, new File(mDir, "out").getPath(), null, new IZipService.OnUnZipFileListener() {
            public void onUnZipFileBegin(String zipFile, String outDir, String password) {
            }

            public void onUnZipFileCompleted(String zipFile, String outDir, String password, boolean isSuccess) {
                unzipped[0] = isSuccess;
            }

            public void onUnZipFileeGoing(String zipFile, String outDir, String password) {
            }
        });
        AppDriver.idleUntil(() -> unzipped[0] != null);
        assertFalse(unzipped[0]);
    }

    @Test
    public void decryptNeedsTheArchivesPassword() throws Exception {
        encrypt("vault", "s3cret", "s3cret");
        appears("vault.enc");
        AppDriver.longPressListedAndPick(mSdcard, "vault.enc", mSdcard.getText(R.string.decrypt));
        AppDriver.answerDialog(R.id.btnConfirm, R.id.inputName, "other");
        AppDriver.idleUntil(() -> toasted(R.string.decrypt_file_failed));
        // A wrong password must produce no output.
        assertFalse(new File(mDir, "vault/notes.txt").exists());

        AppDriver.longPressListedAndPick(mSdcard, "vault.enc", mSdcard.getText(R.string.decrypt));
        AppDriver.answerDialog(R.id.btnConfirm, R.id.inputName, "s3cret");
        AppDriver.idleUntil(() -> toasted(R.string.decrypt_file_successfully));
        // "vault.enc" decrypts into a new folder "vault" beside it.
        assertEquals("hello", AppDriver.read(new File(mDir, "vault/notes.txt")));
        assertEquals("aaa", AppDriver.read(new File(mDir, "vault/docs/a.txt")));
    }
}
