/*
 * Does the local-storage side of the file explorer screen: it creates, renames, deletes, copies,
 * moves, zips, encrypts, extracts and opens files on the device, and pastes items cut or copied
 * from Dropbox into a local folder. Each long operation on FileClient, ZipClient or DropboxClient
 * gets a listener. Its begin callback builds a progress dialog, the progress, error and completion
 * callbacks then update or dismiss that dialog, and its cancel handler aborts the running task.
 * Context menus build a label array for each kind of file and pass the clicked index to a switch,
 * so array order and case numbers must stay in step. The ClipBoard source flag, which each local
 * copy or cut entry point sets to FLAG_LOCAL, decides in pasteFile whether a paste runs a local
 * copy or move or a Dropbox download.
 */
package com.file.explorer.ui.activities;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;
import android.widget.PopupWindow;

import com.dropbox.client2.android.DropboxClient;
import com.file.explorer.FileClient;
import com.file.explorer.FileService;
import com.file.explorer.IFileManager;
import com.file.explorer.application.Config;
import com.file.explorer.datastructs.ClipBoard;
import com.file.explorer.datastructs.DropboxFile;
import com.file.explorer.datastructs.FavoriteItem;
import com.file.explorer.datastructs.IFileObject;
import com.file.explorer.datastructs.LocalFile;
import com.file.explorer.datastructs.ZipFileObject;
import com.file.explorer.datastructs.ZipRootFileObject;
import com.file.explorer.ui.dialogs.CopyFileDialog;
import com.file.explorer.ui.dialogs.EncryptDialog;
import com.file.explorer.ui.dialogs.ErrorDialog;
import com.file.explorer.ui.dialogs.FileDetailsDialog;
import com.file.explorer.ui.dialogs.InputDialog;
import com.file.explorer.ui.dialogs.LoadingDialog;
import com.file.explorer.ui.dialogs.MoboAlertDialog;
import com.file.explorer.ui.views.ContextMenuDialog;
import com.file.explorer.ui.views.FileView;
import com.file.explorer.util.Log;
import com.file.explorer.util.ShareUtil;
import com.file.explorer.zip.ZipClient;
import com.mopub.mobileads.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

abstract public class LocalFileExplorerActivity extends FileExplorerActivity {

    /**
     * Log tag, taken from the simple class name so messages from this activity are easy to filter.
     */
    private static final String TAG = LocalFileExplorerActivity.class.getSimpleName();

    /**
     * Asks the local file service to create folderName inside parent and turns its result code
     * into a toast; the list is refreshed only after a successful create, so the new folder shows
     * up at once.
     */
    @Override
    protected boolean newFolder(IFileObject parent, String folderName) {
        boolean success = true;
        // Any result other than ERROR_NEW_FOLDER_EXIST and NEW_FOLDER_SUCCESSFULLY counts as a
        // failure, but the method still returns true for it. Only the exists case returns false.
        int ret = FileService.getLocalFileService().newFolder(parent.getAbsolutePath(), folderName);
        if (ret == IFileManager.ERROR_NEW_FOLDER_EXIST) {
            toastMsg(getText(R.string.file_name_already_exists));
            success = false;
        } else if (ret == IFileManager.NEW_FOLDER_SUCCESSFULLY) {
            toastMsg(getText(R.string.create_directory_succees));
            refresh();
        } else {
            toastMsg(getText(R.string.create_directory_failed));
        }
        return success;
    }

    /**
     * Same flow as newFolder, but it creates a text file named txtName inside parent through the
     * local file service and checks the file-specific result codes.
     */
    @Override
    protected boolean newTextFile(IFileObject parent, String txtName) {
        boolean success = true;
        // Text files have their own result codes, so this check follows NEW_FILE_SUCCESSFULLY and
        // not newFolder's NEW_FOLDER_SUCCESSFULLY.
        int ret = FileService.getLocalFileService().newTextFile(parent.getAbsolutePath(), txtName);
        if (ret == IFileManager.ERROR_NEW_FILE_EXIST) {
            toastMsg(getText(R.string.file_name_already_exists));
            success = false;
        } else if (ret == IFileManager.NEW_FILE_SUCCESSFULLY) {
            toastMsg(getText(R.string.create_txt_file_succees));
            refresh();
        } else {
            toastMsg(getText(R.string.create_txt_file_failed));
        }
        return success;
    }

    /**
     * Resolves the new name against the file's parent, so renaming /sdcard/a.txt to b.txt checks
     * /sdcard/b.txt. It returns false only when that target already exists. Once the name is free
     * it returns true whether or not FileClient managed the rename, and a failed rename shows only
     * a toast.
     */
    @Override
    protected boolean renameFileInfo(IFileObject file, String name) {
        boolean success;
        // The object must be a java.io.File subclass such as LocalFile, or this cast throws
        // ClassCastException.
        File f = (File) file;
        File newFile = new File(f.getParentFile(), name);

        if (newFile.exists()) {
            toastMsg(getText(R.string.file_name_already_exists));
            success = false;
        } else {
            if (FileClient.getInstance().renameFile(f, name)) {
                refresh();
            } else {
                toastMsg(getText(R.string.rename_file_failed));
            }
            success = true;
        }
        return success;
    }

    /**
     * Hands the selected files to FileClient for deletion and drives a cancelable loading dialog
     * from the listener's callbacks; the list is reloaded when the task completes, fails (after
     * the alert is confirmed) or is cancelled.
     */
    @Override
    protected void deleteFiles(final List<IFileObject> fileObjects) {

        // mDialog is created in onDeleteFileBegin and used by the error and completion callbacks,
        // so those callbacks rely on FileClient calling begin first.
        FileClient.OnDeleteFileListener listener = new FileClient.OnDeleteFileListener() {
            LoadingDialog mDialog = null;

            @Override
            public void onDeleteFileBegin(List<File> files) {
                mDialog = new LoadingDialog(LocalFileExplorerActivity.this);
                mDialog.setTitle(getText(R.string.delete_file));
                mDialog.setMessage(getText(R.string.delete_file_message));
                mDialog.setCancelable(true);
                // Cancelling aborts the background delete and then refreshes, because some files
                // may already be gone when the abort lands.
                mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                    @Override
                    public void onCancel(DialogInterface dialog) {
                        FileClient.getInstance().abortDeleteFileTask();
                        refresh();
                    }
                });
                mDialog.show();
            }

            @Override
            public void onDeleteFileProgress(List<File> files, File f) {

            }

            @Override
            public void onDeleteFileError(List<File> files, File f) {
                // On error the progress dialog closes and an alert names the path that could not
                // be deleted; the list is refreshed only when the user presses confirm.
                mDialog.dismiss();
                new MoboAlertDialog.Builder(LocalFileExplorerActivity.this)
                        .setIcon(R.drawable.dialog_title_icon_warning)
                        .setTitle(getText(R.string.error_title))
                        .setMessage(getResources().getString(R.string.delete_error_message, f.getAbsolutePath()))
                        .setPositiveButton(getText(R.string.confirm), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                refresh();
                            }
                        })
                        .create().show();
            }

            @Override
            public void onDeleteFileCompleted(List<File> files) {
                mDialog.dismiss();
                refresh();
            }
        };
        // FileClient works on java.io.File, so each IFileObject is cast; a non-File entry throws
        // ClassCastException here before any deletion starts.
        List<File> files = new ArrayList<File>();
        for (IFileObject f : fileObjects) {
            files.add((File) f);
        }
        FileClient.getInstance().deleteFiles(files, listener);
    }

    /**
     * After a paste from elsewhere, reloading the current directory is all that is needed to show
     * the new files.
     */
    @Override
    public void refreshLocalFileByPaste() {
        refresh();
    }

    /**
     * A favorite that is a directory is opened in the explorer; a favorite that is a regular file
     * is only logged and nothing opens.
     */
    @Override
    public void onOpenSelectedPath(FavoriteItem f) {
        LocalFile file = new LocalFile(f.getPath());
        if (file.isDirectory()) {
            openDir(file);
        } else {
            Log.d(TAG, "open favorite file");
        }
    }

    /**
     * Routes an open request by kind: entries inside an archive go to openZipFile, a missing file
     * is reported and the list reloaded, zip or encrypted archives are browsed as folders, and
     * anything else is handed to FileService.openFile for the system to open.
     */
    @Override
    protected void openFile(IFileObject file) {
        if (file instanceof ZipFileObject) {
            ZipFileObject zip = (ZipFileObject) file;
            openZipFile(zip);
        } else {
            File f = (File) file;
            // The entry can be stale if the file was removed outside the app, so the refresh drops
            // it from the list.
            if (!f.exists()) {
                toastMsg(getText(R.string.file_not_exist));
                refresh();
            } else if (FileService.isZipFile(file) || FileService.isEncryptFile(file)) {
                //open zip file
                ZipRootFileObject zipRoot = new ZipRootFileObject(f);
                // The isEncrypted() flag set here is what openZipFile later reads from an entry's
                // root to decide whether to ask for a password.
                zipRoot.setIsEncryped(FileService.isEncryptFile(file));
                openDir(zipRoot);
            } else {
                boolean opened = FileService.openFile(this, f);
                if (!opened) {
                    toastMsg(getText(R.string.open_file_failed));
                }
            }
        }
    }

    /**
     * Extracts one archive entry into Config's temp directory under the entry's own name and then
     * opens the result with FileService.openFile. isEncrypt only picks the dialog titles and the
     * failure toast; for encrypted archives openZipFile has already set the password on the root.
     */
    private void extract(final ZipFileObject zip, final boolean isEncrypt) {
        //decompress the zip file to temp folder
        final String tempPath = Config.getInstance().getTempDir() + "/" + zip.getName();
        // doInBackground runs on a worker thread while onPreExecute and onPostExecute run on the
        // UI thread, so the progress dialog and toasts are touched only from the UI thread and
        // extraction does not block the screen.
        new AsyncTask<Void, Void, Boolean>() {

            @Override
            protected void onPreExecute() {
                if (isEncrypt) {
                    showProgressDialog(getResources().getString(R.string.decrypt_file_title),
                        getResources().getString(R.string.decrypt_file_message) + zip.getName());
                } else {
                    showProgressDialog(getResources().getString(R.string.unzip_file_title),
                            getResources().getString(R.string.unzip_file_message) + zip.getName());
                }
            }

            @Override
            protected Boolean doInBackground(Void... params) {
                return zip.extract(tempPath);
            }

            @Override
            protected void onPostExecute(Boolean result) {
                dismissProgressDialog();
                // For an entry named notes.txt, the file opened is the temp directory path plus
                // "/notes.txt", the same path that was passed to extract.
                if (result) {
                    File pf = new File(tempPath);
                    boolean opened = FileService.openFile(LocalFileExplorerActivity.this, pf);
                    if (!opened) {
                        toastMsg(getText(R.string.open_file_failed));
                    }
                } else {
                    if (isEncrypt) {
                        toastMsg(getText(R.string.decrypt_file_failed));
                    } else {
                        toastMsg(getText(R.string.unzip_failed));
                    }
                }
            }

        }.execute();
    }

    /**
     * An entry of an encrypted archive first needs a password from an input dialog; a plain
     * archive entry is extracted straight away.
     */
    private void openZipFile(final ZipFileObject zip) {
        final ZipRootFileObject zipRoot = zip.getRoot();
        boolean isEncrypt = zipRoot.isEncrypted();

        if (isEncrypt) {
            InputDialog inputDialog = new InputDialog(this, new InputDialog.OnInputListener() {

                @Override
                public void onConfirm(Dialog dialog, String input) {
                    // The password is stored on the root returned by getRoot() before extract
                    // runs, and extract is told isEncrypt true so the decrypt texts are shown.
                    dialog.dismiss();
                    zipRoot.setPassword(input);
                    extract(zip, true);
                }
            });
            inputDialog.setTitle(getText(R.string.decrypt));
            inputDialog.setInputContentHint(getText(R.string.input_password));
            inputDialog.show();
            inputDialog.setInputType();
        } else {
            extract(zip, false);
        }
    }

    /**
     * Copies local files into destFile through FileClient while a cancelable progress dialog shows
     * the current source, destination and byte counts. The clipboard is left intact afterwards, so
     * the same items can be pasted again.
     */
    private void copyLocalFile(List<? extends IFileObject> fileInfos, IFileObject destFile) {

        // Unchecked cast: nothing is checked here, but the loop at the bottom reads each element
        // as LocalFile and throws ClassCastException if one is not.
        List<LocalFile> files = (List<LocalFile>) fileInfos;

        FileClient.OnCopyFileListener listener = new FileClient.OnCopyFileListener() {

            CopyFileDialog mDialog = null;

            @Override
            public void onCopyFileBegin(List<File> files, File outDir) {
                mDialog = new CopyFileDialog(LocalFileExplorerActivity.this);
                mDialog.setTitle(getResources().getString(R.string.copy_file_title));
                mDialog.setMessage(getResources().getString(R.string.copy_file_message));
                mDialog.setCancelable(true);

                mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                    @Override
                    public void onCancel(DialogInterface dialog) {
                        FileClient.getInstance().abortCopyFileTask();
                        refresh();
                    }
                });

                mDialog.show();
            }

            // Called repeatedly during the copy; the message names the file pair in progress and
            // the long byte counts are narrowed to int for the dialog's max and progress.
            @Override
            public void onCopyFileProgress(List<File> files, File outDir, File src, File dest, long bytes, long total) {
                mDialog.setMessage("copy file : " + src.getAbsolutePath() + " to " + dest.getAbsolutePath());
                mDialog.setMax((int) total);
                mDialog.setProgress((int) bytes);
            }

            @Override
            public void onCopyFileCompleted(List<File> files, File outDir) {
                mDialog.dismiss();
                toastMsg(getText(R.string.copy_file_successfully));
                refresh();
            }

            // Closes the progress dialog and shows the source and destination of the copy that
            // failed; unlike the delete error path, no refresh follows.
            @Override
            public void onCopyFileError(List<File> files, File outDir, File src, File dest, int errorCode) {
                mDialog.dismiss();
                ErrorDialog errorDialog = new ErrorDialog(
                        LocalFileExplorerActivity.this,
                        getText(R.string.copy_file_fialed) + " "
                                + src.getAbsolutePath() + " "
                                + getText(R.string.copy_file_to) + dest.getAbsolutePath());
                errorDialog.show();
            }

            // FileClient calls this when a destination already exists and waits for the answer
            // given through showDialogForReplaceFile.
            @Override
            public void onCopyFileUserChoice(List<File> files, File outDir, File src, File dest) {
                showDialogForReplaceFile(src);
            }
        };

        // FileClient takes a List of File, so the LocalFile items are copied into a new list of
        // that type.
        List<File> list = new ArrayList<File>();
        for (LocalFile f : files) {
            list.add(f);
        }
    	FileClient.getInstance().copyFiles(list, (File) destFile, listener);
    }

    /**
     * Same flow as copyLocalFile but calls cutFiles, uses the cut texts, and on success empties
     * the clipboard, because the sources no longer exist at their old paths.
     */
    private void moveLocalFile(List<? extends IFileObject> fileInfos, IFileObject destFile) {

        List<LocalFile> files = (List<LocalFile>) fileInfos;

        FileClient.OnCopyFileListener listener = new FileClient.OnCopyFileListener() {
            CopyFileDialog mDialog = null;

            @Override
            public void onCopyFileBegin(List<File> files, File outDir) {
                mDialog = new CopyFileDialog(LocalFileExplorerActivity.this);
                mDialog.setTitle(getResources().getString(R.string.cut_file_title));
                mDialog.setMessage(getResources().getString(R.string.cut_file_message));
                mDialog.setCancelable(true);
                mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                    @Override
                    public void onCancel(DialogInterface dialog) {
                        FileClient.getInstance().abortCopyFileTask();
                        refresh();
                    }
                });

                mDialog.show();
            }

            @Override
            public void onCopyFileProgress(List<File> files, File outDir, File src, File dest, long bytes, long total) {
                mDialog.setMessage("move file : " + src.getAbsolutePath() + " to " + dest.getAbsolutePath());
                mDialog.setMax((int) total);
                mDialog.setProgress((int) bytes);
            }

            @Override
            public void onCopyFileCompleted(List<File> files, File outDir) {
                mDialog.dismiss();
                // With the sources moved, the clipboard entries are stale; clearing them and
                // resetting the edit bar highlight prevents a second paste of the same paths.
                mClipBoard.clearFiles();
                mEditView.getAdapter().highlightNormalFunction();
                toastMsg(getText(R.string.cut_file_successfully));
                refresh();
            }

            @Override
            public void onCopyFileError(List<File> files, File outDir, File src, File dest, int errorCode) {
                mDialog.dismiss();
                ErrorDialog errorDialog = new ErrorDialog(
                        LocalFileExplorerActivity.this,
                        getText(R.string.copy_file_fialed) + " "
                                + src.getAbsolutePath() + " "
                                + getText(R.string.copy_file_to) + dest.getAbsolutePath());
                errorDialog.show();
            }

            @Override
            public void onCopyFileUserChoice(List<File> files, File outDir, File src, File dest) {
                showDialogForReplaceFile(src);
            }

        };

        List<File> list = new ArrayList<File>();
        for (LocalFile f : files) {
            list.add(f);
        }
        FileClient.getInstance().cutFiles(list, (File) destFile, listener);
    }

    /**
     * Asks whether an existing file or folder at the destination should be replaced, with a
     * message chosen by whether the source is a directory. The dialog cannot be cancelled, so
     * every prompt ends in exactly one of choiceReplaceCopy (Yes) or choiceSkipCopy (No) on
     * FileClient.
     */
    private void showDialogForReplaceFile(File file) {
        String message;
        if (file.isDirectory()) {
            message = getString(R.string.folder_replace_message, file.getName());
        } else {
            message = getString(R.string.file_replace_message, file.getName());
        }

        new MoboAlertDialog.Builder(this)
                .setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_dialog_replace))
                .setMessage(message)
                .setPositiveButton(getText(R.string.yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        FileClient.getInstance().choiceReplaceCopy();
                    }
                })
                .setNegativeButton(getText(R.string.no), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        FileClient.getInstance().choiceSkipCopy();
                    }
                })
                .setCancelable(false)
                .create().show();
    }


    /**
     * The clipboard source flag picks the backend: FLAG_LOCAL runs a local copy or move, and any
     * other flag value is treated as Dropbox, where copy downloads the files and cut downloads
     * them and then treats them as moved.
     */
    @Override
    protected void pasteFile(List<? extends IFileObject> fileInfos, IFileObject destFile, boolean isCopy) {
        int flag = mClipBoard.getSrcFlag();
        if (flag == ClipBoard.FLAG_LOCAL) {
            if (isCopy) {
                copyLocalFile(fileInfos, destFile);
            } else {
                moveLocalFile(fileInfos, destFile);
            }
        } else {
            if (isCopy) {
                downloadDropboxFile(fileInfos, destFile);
            } else {
                cutDropboxFile(fileInfos, destFile);
            }
        }
    }

    /**
     * Moves Dropbox files into the local folder destFile through DropboxClient, showing a
     * cancelable progress dialog; on success it clears the clipboard, refreshes this list and
     * broadcasts so Dropbox views reload.
     */
    private void cutDropboxFile(List<? extends IFileObject> fileInfos, IFileObject destFile) {
        DropboxClient.DownloadDropboxFileListener listener = new DropboxClient.DownloadDropboxFileListener() {
            CopyFileDialog mDialog;

            @Override
            public void onDownloadDropboxFileBegin(List<DropboxFile> files, File f) {
                mDialog = new CopyFileDialog(LocalFileExplorerActivity.this);
                mDialog.setCancelable(true);
                mDialog.setTitle(getText(R.string.cut_file_title));
                mDialog.setMessage(getText(R.string.cut_file_message));
                mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        DropboxClient.getInstance().abortDownloadDropboxFileTask();
                        refresh();
                    }
                });
                mDialog.show();
            }

            // The long byte counts are narrowed to int for the dialog, and the message names the
            // Dropbox path and local destination being written.
            @Override
            public void onDownloadDropboxFileProgress(List<DropboxFile> files, File outDir, DropboxFile currentFile, File destFile, long bytes, long total) {
                mDialog.setMessage("move file : " + currentFile.getAbsolutePath() + " to " + destFile.getAbsolutePath());
                mDialog.setMax((int) total);
                mDialog.setProgress((int) bytes);
            }

            @Override
            public void onDownloadDropboxFileCompleted(List<DropboxFile> files, File f) {
                mDialog.dismiss();
                // The moved originals are gone, so the clipboard is cleared and paste reset.
                mClipBoard.clearFiles();
                mEditView.getAdapter().highlightNormalFunction();
                refresh();
                // The action string must match the one the Dropbox list registers for, or that
                // list will keep showing the moved files.
                sendBroadcast(new Intent("com.fileexplorer.refresh.dropbox.file"));
            }

            // Closes the progress dialog and shows which Dropbox file could not be written to
            // which local path; the list is refreshed once the user confirms.
            @Override
            public void onDownloadDropboxFileError(List<DropboxFile> files, File outDir, DropboxFile errorFile, File destPath, int errorCode) {
                mDialog.dismiss();
                new MoboAlertDialog.Builder(LocalFileExplorerActivity.this)
                        .setTitle(getText(R.string.error_title))
                        .setMessage(getText(R.string.copy_file_fialed) + " "
                                + errorFile.getAbsolutePath() + " "
                                + getText(R.string.copy_file_to) + " " + destPath)
                        .setPositiveButton(getText(R.string.confirm), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                refresh();
                            }
                        })
                        .create().show();
            }
        };
        // The raw List cast drops the generic type, so the elements must really be DropboxFile
        // objects for the client to use them.
        DropboxClient.getInstance().cutDropboxFileToLocal(((List) fileInfos), (File) destFile, listener);
    }

    /**
     * Copy variant of cutDropboxFile: downloads into destFile with the same dialog handling but
     * leaves the clipboard and the Dropbox side untouched, so only the local list is refreshed.
     */
    private void downloadDropboxFile(List<? extends IFileObject> fileInfos, IFileObject destFile) {
        DropboxClient.DownloadDropboxFileListener listener = new DropboxClient.DownloadDropboxFileListener() {

            CopyFileDialog mDialog;

            @Override
            public void onDownloadDropboxFileBegin(List<DropboxFile> files, File f) {
                mDialog = new CopyFileDialog(LocalFileExplorerActivity.this);
                mDialog.setTitle(getText(R.string.copy_note));
                mDialog.setCancelable(true);
                mDialog.setMessage(getText(R.string.copy_file_message));
                mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        DropboxClient.getInstance().abortDownloadDropboxFileTask();
                        refresh();
                    }
                });
                mDialog.show();
            }

            @Override
            public void onDownloadDropboxFileProgress(List<DropboxFile> files, File outDir, DropboxFile currentFile, File destPath, long bytes, long total) {
                mDialog.setMessage("copy file : " + currentFile.getAbsolutePath() + " to " + destPath.getAbsolutePath());
                mDialog.setMax((int) total);
                mDialog.setProgress((int) bytes);
            }

            @Override
            public void onDownloadDropboxFileCompleted(List<DropboxFile> files, File f) {
                mDialog.dismiss();
                refresh();
            }

            @Override
            public void onDownloadDropboxFileError(List<DropboxFile> files, File outDir, DropboxFile errorFile, File destPath, int errorCode) {
                mDialog.dismiss();
                new MoboAlertDialog.Builder(LocalFileExplorerActivity.this)
                        .setTitle(getText(R.string.error_title))
                        .setMessage(getText(R.string.copy_file_fialed) + " "
                                + errorFile.getAbsolutePath() + " "
                                + getText(R.string.copy_file_to) + " " + destPath)
                        .setPositiveButton(getText(R.string.confirm), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                refresh();
                            }
                        })
                        .create().show();
            }
        };
        DropboxClient.getInstance().downloadDropboxFile(((List) fileInfos), (File) destFile, listener);
    }

    @Override
    protected void onZipFile(final List<? extends IFileObject> fileObjects, IFileObject destFileObject, final String name) {
        // Double cast through a raw List; each element must be a java.io.File or ZipClient will
        // fail on it.
        final List<File> src = (List<File>) (List) fileObjects;
        // The lower-cased copy is used only for the test, so "Backup.ZIP" stays as it is while
        // "backup" becomes "backup.zip".
        String zipName = name.toLowerCase().endsWith(".zip") ?
                name :
                (name + ".zip");

        final File outputZipFile = new File((File) destFileObject, zipName);

        // An existing target only triggers a warning toast; no zip task starts and nothing is
        // overwritten.
        if (outputZipFile.exists()) {
            Log.d(TAG, "The zip file exist");
            toastMsg(getText(R.string.warning_zip_file_exist));
        } else {

            ZipClient.OnMakeZipFileListener listener = new ZipClient.OnMakeZipFileListener() {

                LoadingDialog mDialog;

                @Override
                public void onMakeZipFileBegin(List<File> src, File outFile) {
                    mDialog = new LoadingDialog(LocalFileExplorerActivity.this);
                    mDialog.setTitle(getResources().getString(R.string.zip_file_title));
                    mDialog.setMessage(getResources().getString(R.string.zip_file_message));
                    mDialog.setCancelable(true);
                    mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            // Cancelling aborts the zip task without a refresh, unlike the delete
                            // and copy dialogs.
                            ZipClient.getInstance().abortZipFileTask();
                        }
                    });
                    mDialog.show();
                }

                @Override
                public void onMakeZipFileProgress(List<File> src, File outFile, File progressFile) {

                }

                // result tells success apart from failure; only a successful zip refreshes the
                // list so the new archive appears.
                @Override
                public void onMakeZipFileCompleted(List<File> src, File outFile, boolean result) {
                    mDialog.dismiss();
                    if (result) {
                        toastMsg(getText(R.string.zip_file_successfully));
                        refresh();
                    } else {
                        toastMsg(getText(R.string.zip_file_failed));
                    }
                }
            };

            ZipClient.getInstance().makeZipFile(src, outputZipFile, listener);
        }
    }

    @Override
    protected void onEncryptFile(List<? extends IFileObject> fileObjects, IFileObject destFileObject, final String name, final String password) {
        final List<File> src = (List<File>) (List) fileObjects;
        final File outputZipFile = new File((File) destFileObject, name);

        if (outputZipFile.exists()) {
            Log.d(TAG, "The encrypt file exist");
            toastMsg(getText(R.string.warning_encrypt_file_exist));
        } else {

            ZipClient.OnEncryptFileListener listener = new ZipClient.OnEncryptFileListener() {

                LoadingDialog mDialog;

                @Override
                public void onEncryptFileBegin(List<File> src, File outFile) {
                    mDialog = new LoadingDialog(LocalFileExplorerActivity.this);
                    mDialog.setTitle(getResources().getString(R.string.encrypt_file_title));
                    mDialog.setMessage(getResources().getString(R.string.encrypt_file_message));
                    mDialog.setCancelable(true);
                    mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            ZipClient.getInstance().abortEncryptFileTask();
                        }
                    });
                    mDialog.show();
                }

                @Override
                public void onEncryptFileProgress(List<File> src, File outFile, File progressFile) {

                }

                @Override
                public void onEncryptFileCompleted(List<File> src, File outFile, boolean result) {
                    mDialog.dismiss();
                    if (result) {
                        toastMsg(getText(R.string.encrypt_file_successfully));
                        refresh();
                    } else {
                        toastMsg(getText(R.string.encrypte_file_failed));
                    }
                }
            };

            // The password is passed straight to ZipClient; this method does not check whether it
            // is empty.
            ZipClient.getInstance().encryptFile(src, outputZipFile, password, listener);
        }
    }

    /**
     * Maps a path to a file object. The path is split on "/" and the segments are appended one by
     * one without separators; as soon as the built string ends with .zip or .enc, the object comes
     * from the archive being browsed. Example: "/sdcard/a.zip/b.txt" gives "", "sdcard", "a.zip",
     * and the string "/sdcarda.zip" matches at the third segment. Paths that never match become a
     * plain LocalFile.
     */
    @Override
    protected IFileObject createFileObject(String path) {
        String[] paths = path.split("/");
        String destpath = "/";
        IFileObject object;
        for (int i = 0; i < paths.length; ++i) {
            String child = paths[i];
            destpath += child;
            if (destpath.endsWith(".zip") || destpath.endsWith(".enc")) {
                // Inside an archive the whole original path is looked up from the current entry's
                // root; otherwise mRootFile is returned as it stands.
                if (mCurrentFile instanceof ZipFileObject) {
                    object = ((ZipFileObject) mCurrentFile).getRoot().findZipFileObject(path);
                } else {
                    object = mRootFile;
                }
                return object;
            }
        }

        object = new LocalFile(path);
        return object;
    }

    @Override
    protected void onZipItemSelected() {

        InputDialog.OnInputListener onInputListener = new InputDialog.OnInputListener() {

            @Override
            public void onConfirm(Dialog dialog, String name) {
                // An empty name only shows a toast and leaves the dialog open, so the user can
                // type again.
                if (TextUtils.isEmpty(name)) {
                    toastMsg(getText(R.string.wrong_file_name));
                } else {
                    List<IFileObject> files = LocalFileExplorerActivity.this.getAdapter().getSelectedFiles();
                    // The zip is created in mCurrentFile. The selection mode and edit bar are
                    // reset right after the task starts, not when it finishes.
                    onZipFile(files, mCurrentFile, name);
                    getAdapter().refreshByNormalMode();
                    mEditView.getAdapter().highlightNormalFunction();
                    mEditView.onDismiss();
                    // Any exception from dismiss is swallowed so that the reset above is not
                    // undone by it.
                    try {
                        dialog.dismiss();
                    } catch (Exception e) {
                        //ignore
                    }
                }
            }
        };
        InputDialog inputDialog = new InputDialog(LocalFileExplorerActivity.this,
                onInputListener);
        inputDialog.show();
    }

    @Override
    protected void onEncryptItemSelected() {
        final List<IFileObject> files = getAdapter().getSelectedFiles();
        IFileObject iFileObject = files.get(0);
        String fileName = iFileObject.getName();
        // Only a file whose name has a dot that is not the last character loses its extension:
        // "report.pdf" becomes "report", "archive." and folders keep their names, and ".profile"
        // becomes an empty string.
        if (iFileObject.isFile() && !fileName.endsWith(".") && fileName.contains(".")) {
            fileName = fileName.substring(0, fileName.lastIndexOf("."));
        }
        EncryptDialog encryptDialog = new EncryptDialog(this, (File) mCurrentFile, fileName, new EncryptDialog.OnEncryptInputListener() {

            @Override
            public void onConfirm(Dialog dialog, String fileName, String password) {
                // The name and password come from the dialog; the encrypted file goes to the
                // current directory, and selection mode ends right after the task starts.
                onEncryptFile(files, mCurrentFile, fileName, password);
                LocalFileExplorerActivity.this.getAdapter().refreshByNormalMode();
                mEditView.getAdapter().highlightNormalFunction();
                mEditView.onDismiss();
                dialog.dismiss();
            }
        });

        encryptDialog.show();
    }

    /**
     * The flag must be set before the base class records the selection, so that a later paste in
     * pasteFile takes the local copy path.
     */
    @Override
    protected void onCopyItemSelected() {
        mClipBoard.setSrcFlag(ClipBoard.FLAG_LOCAL);
        super.onCopyItemSelected();
    }

    /**
     * Same as copy: marking the source as local makes the later paste run moveLocalFile.
     */
    @Override
    protected void onCutItemSelected() {
        mClipBoard.setSrcFlag(ClipBoard.FLAG_LOCAL);
        super.onCutItemSelected();
    }

    @Override
    protected void onCreteContextMenuDialog(View parent, FileView targetView, IFileObject selectedFile) {
        // entries inside an archive get no context menu
        if (!(selectedFile instanceof ZipFileObject)) {
            if (selectedFile.isDirectory()) {
                showDialogForDir(parent, targetView, selectedFile);
            } else {
                showDialogForFile(parent, targetView, selectedFile);
            }
        }

    }

    /**
     * The item title is highlighted while the popup is open and restored when it is dismissed. The
     * label order here must match the case numbers in onCreteContextMenuDialogForDirSelected:
     * favorites 0 through details 5.
     */
    protected void showDialogForDir(View parent, final FileView targetView, final IFileObject selectedFile) {

        targetView.setTitleColor(getResources().getColor(R.color.dialog_text_color_pressed));

        CharSequence[] items = new CharSequence[]{
                getText(R.string.add_to_favorites),
                getText(R.string.copy),
                getText(R.string.cut),
                getText(R.string.rename),
                getText(R.string.delete),
                getText(R.string.details)
        };

        ContextMenuDialog popupDialog = new ContextMenuDialog(this, parent, targetView.getIconView());
        
        popupDialog.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                targetView.setTitleColor(getResources().getColor(R.color.dialog_text_color_normal));
            }
        });
        
        popupDialog.setItmes(items, new DialogInterface.OnClickListener() {
            
            @Override
            public void onClick(DialogInterface dialog, int which) {
                onCreteContextMenuDialogForDirSelected(which, selectedFile);
            }
        });
        popupDialog.show();
    }
    
    /**
     * Builds a one-item menu for an entry inside an archive, labelled unzip for a zip root and
     * decrypt otherwise; any click extracts the entry into the current directory.
     */
    private void showDialogForZipChildFile(View parent, final FileView targetView, final IFileObject selectedFile) {

        final ZipFileObject zipFileObject = (ZipFileObject) selectedFile;
        targetView.setTitleColor(getResources().getColor(R.color.dialog_text_color_pressed));
        ContextMenuDialog popupDialog = new ContextMenuDialog(this, parent, targetView.getIconView());

        CharSequence[] items = new CharSequence[1];
        if (FileService.isZipFile(zipFileObject.getRoot())) {
            items[0] = getText(R.string.un_zip);
        } else {
            items[0] = getText(R.string.decrypt);
        }

        popupDialog.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                targetView.setTitleColor(getResources().getColor(R.color.dialog_text_color_normal));
            }
        });

        popupDialog.setItmes(items, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                extractZipFile((ZipFileObject) selectedFile);
            }
        });
        popupDialog.show();
    }

    /**
     * The zip test runs first, so a file that passes both checks is handled as a plain zip.
     */
    protected void showDialogForFile(View parent, final FileView targetView, final IFileObject selectedFile) {
        if (FileService.isZipFile(selectedFile)) {
            showDialogForZipFile(parent, targetView, selectedFile, false);
        } else if (FileService.isEncryptFile(selectedFile)) {
            showDialogForZipFile(parent, targetView, selectedFile, true);
        } else {
            showDialogForNormalFile(parent, targetView, selectedFile);
        }
    }

    /**
     * Extracts one archive entry into the current directory under its own name, e.g. entry a.txt
     * while viewing /sdcard/x writes /sdcard/x/a.txt, then refreshes on success. Its toast texts
     * are fixed strings, not resources.
     */
    private void extractZipFile(final ZipFileObject zip) {
        final String tempPath = mCurrentFile.getAbsolutePath() + "/" + zip.getName();
        new AsyncTask<Void, Void, Boolean>() {

            @Override
            protected void onPreExecute() {
                showProgressDialog(getResources().getString(R.string.unzip_file_title),
                        getResources().getString(R.string.unzip_file_message) + zip.getName());
            }

            @Override
            protected Boolean doInBackground(Void... params) {
                return zip.extract(tempPath);
            }

            @Override
            protected void onPostExecute(Boolean result) {
                dismissProgressDialog();
                if (result) {
                    toastMsg("Un zip file succees");
                    refresh();
                } else {
                    toastMsg("Un zip file failed");
                }
            }

        }.execute();
    }

    /**
     * Menu for a zip or encrypted archive on disk. Item 0 reads decrypt or unzip depending on
     * isEncrypt, and the seven labels must stay in the same order as the cases in
     * onCreteContextMenuDialogForZipFileSelected.
     */
    private void showDialogForZipFile(View parent, final FileView targetView, final IFileObject selectedFile, final boolean isEncrypt) {

        targetView.setTitleColor(getResources().getColor(R.color.dialog_text_color_pressed));

        CharSequence[] items = new CharSequence[]{
                isEncrypt ? getText(R.string.decrypt) : getText(R.string.un_zip),
                getText(R.string.copy),
                getText(R.string.cut),
                getText(R.string.rename),
                getText(R.string.delete),
                getText(R.string.details),
                getText(R.string.share)
        };

        ContextMenuDialog popupDialog = new ContextMenuDialog(this, parent, targetView.getIconView());

        popupDialog.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                targetView.setTitleColor(getResources().getColor(R.color.dialog_text_color_normal));
            }
        });

        popupDialog.setItmes(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                onCreteContextMenuDialogForZipFileSelected(which, selectedFile, isEncrypt);
            }
        });
        popupDialog.show();
    }

    /**
     * Dispatches a click on the archive menu by index: 0 unzip or decrypt, 1 copy, 2 cut, 3
     * rename, 4 delete, 5 details, 6 share; any other index does nothing.
     */
    protected void onCreteContextMenuDialogForZipFileSelected(int which, final IFileObject selectedFile, boolean isEncrypt) {

        switch (which) {
            case 0:
                if (isEncrypt) {
                    // An encrypted archive needs a password first; the decrypted contents go into
                    // the current directory.
                    InputDialog inputDialog = new InputDialog(LocalFileExplorerActivity.this, new InputDialog.OnInputListener() {
                        @Override
                        public void onConfirm(Dialog dialog, String input) {
                            dialog.dismiss();
                            unZipFile((File) selectedFile, (File) mCurrentFile, input);
                        }
                    });
                    inputDialog.setTitle(getText(R.string.decrypt));
                    inputDialog.setInputContentHint(getText(R.string.input_password));
                    inputDialog.show();
                } else {
                    // A null password tells unZipFile to do a plain unzip instead of a decrypt.
                    unZipFile((File) selectedFile, (File) mCurrentFile, null);
                }
                break;

            case 1:
                onCopyFileContextMenuItemSelected(selectedFile);
                break;

            case 2:
                onCutFileContextMenuItemSelected(selectedFile);
                break;

            case 3:
                onRenameFileContextMenuItemSelected(selectedFile);
                break;

            case 4:
                onDeleteFileContextMenuItemSelected(selectedFile);
                break;

            case 5:
                onDetailsFileContextMenuItemSelected(selectedFile);
                break;

            case 6:
                onShareFileContextMenuItemSelected(selectedFile);
                break;
        }
    }

    /**
     * Menu for an ordinary file. Its six labels map to onNormalFileSelected by position, so copy
     * is 0 and share is 5.
     */
    protected void showDialogForNormalFile(View parent, final FileView targetView, final IFileObject selectedFile) {

        targetView.setTitleColor(getResources().getColor(R.color.dialog_text_color_pressed));

        CharSequence[] items = new CharSequence[]{
                getText(R.string.copy),
                getText(R.string.cut),
                getText(R.string.rename),
                getText(R.string.delete),
                getText(R.string.details),
                getText(R.string.share)
        };

        ContextMenuDialog popupDialog = new ContextMenuDialog(this, parent, targetView.getIconView());

        popupDialog.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                targetView.setTitleColor(getResources().getColor(R.color.dialog_text_color_normal));
            }
        });


        popupDialog.setItmes(items, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

                onNormalFileSelected(which, selectedFile);

            }
        });
        popupDialog.show();
    }

    @Override
    protected void onCopyFileContextMenuItemSelected(IFileObject selectedFile) {
        List<IFileObject> file = new ArrayList<IFileObject>(1);
        file.add(selectedFile);
        mClipBoard.setSrcFlag(ClipBoard.FLAG_LOCAL);
        mClipBoard.addFiles(file);
        mClipBoard.setCopyCutState(ClipBoard.CopyCutDistinguisher.COPY);
    }

    @Override
    protected void onCutFileContextMenuItemSelected(IFileObject selectedFile) {
        mClipBoard.setSrcFlag(ClipBoard.FLAG_LOCAL);
        super.onCutFileContextMenuItemSelected(selectedFile);
    }

    /**
     * The cast means only java.io.File-based objects can be shown in the details dialog.
     */
    private void onDetailsFileContextMenuItemSelected(IFileObject selectedFile) {
        FileDetailsDialog fileDetailsDialog = new FileDetailsDialog(LocalFileExplorerActivity.this, (File) selectedFile);
        fileDetailsDialog.show();
    }

    /**
     * Passes the selected item to ShareUtil, which builds the share from it.
     */
    private void onShareFileContextMenuItemSelected(IFileObject selectedFile) {
        ShareUtil.shareAttachment(LocalFileExplorerActivity.this, selectedFile);
    }

    /**
     * Directory menu item 0 calls this; the body here is empty.
     */
    public void onAddToFavoriteContextMenuItemSelected(IFileObject selectedFile) {
    }

    /**
     * Index order matches the labels in showDialogForNormalFile; an index outside 0 to 5 does
     * nothing.
     */
    protected void onNormalFileSelected(int which, IFileObject selectedFile) {
        switch (which) {
            case 0:
                onCopyFileContextMenuItemSelected(selectedFile);
                break;

            case 1:
                onCutFileContextMenuItemSelected(selectedFile);
                break;

            case 2:
                onRenameFileContextMenuItemSelected(selectedFile);
                break;

            case 3:
                onDeleteFileContextMenuItemSelected(selectedFile);
                break;

            case 4:
                onDetailsFileContextMenuItemSelected(selectedFile);
                break;

            case 5:
                onShareFileContextMenuItemSelected(selectedFile);
                break;
        }
    }

    /**
     * Index order matches the labels in showDialogForDir, with favorites at 0 and details at 5;
     * any other index does nothing.
     */
    protected void onCreteContextMenuDialogForDirSelected(int which, IFileObject selectedFile) {
        switch (which) {
            case 0:
                onAddToFavoriteContextMenuItemSelected(selectedFile);
                break;

            case 1:
                onCopyFileContextMenuItemSelected(selectedFile);
                break;

            case 2:
                onCutFileContextMenuItemSelected(selectedFile);
                break;

            case 3:
                onRenameFileContextMenuItemSelected(selectedFile);
                break;

            case 4:
                onDeleteFileContextMenuItemSelected(selectedFile);
                break;

            case 5:
                onDetailsFileContextMenuItemSelected(selectedFile);
                break;
        }
    }

    /**
     * Unpacks or decrypts an archive into a new folder named after it inside outFile. A null
     * password selects ZipClient.unZipFile and the unzip texts; a non-null one selects decryptFile
     * and the decrypt texts.
     */
    private void unZipFile(File srcFile, File outFile, final String password) {
        //remove .zip or .enc
        String name = srcFile.getName();
        // Exactly four characters are cut, which fits both suffixes: "photos.zip" and "photos.enc"
        // both give "photos", so the output is outFile/photos.
        name = name.substring(0, name.length() - ".zip".length());
        File unzipDir = new File(outFile, name);

        ZipClient.OnUnZipFileListener listener = new ZipClient.OnUnZipFileListener() {

            LoadingDialog mDialog = null;

            @Override
            public void onUnZipFileBegin(File srcFile, File outFile) {
                mDialog = new LoadingDialog(LocalFileExplorerActivity.this);
                mDialog.setCancelable(true);
                // Cancelling aborts the unzip or decrypt task and refreshes to show whatever was
                // written before the abort.
                mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                    @Override
                    public void onCancel(DialogInterface dialog) {
                        ZipClient.getInstance().abortUnZipFileTask();
                        refresh();
                    }
                });

                if (password == null) {
                    mDialog.setTitle(getResources().getString(R.string.unzip_file_title));
                    mDialog.setMessage(getResources().getString(R.string.unzip_file_message));
                } else {
                    mDialog.setTitle(getResources().getString(R.string.decrypt_file_title));
                    mDialog.setMessage(getResources().getString(R.string.decrypt_file_message));
                }

                mDialog.show();
            }

            @Override
            public void onUnZipFileProgress(File srcFile, File outFile, File current) {
            }

            @Override
            public void onUnZipFileCompleted(File srcFile, File outFile, boolean result) {
                mDialog.dismiss();
                if (result) {
                    if (password == null) {
                        toastMsg(getText(R.string.unzip_successfully));
                    } else {
                        toastMsg(getText(R.string.decrypt_file_successfully));
                    }
                } else {
                    if (password == null) {
                        toastMsg(getText(R.string.unzip_failed));
                    } else {
                        toastMsg(getText(R.string.decrypt_file_failed));
                    }
                }
                // The refresh runs after both success and failure, so the list always shows what
                // is now in the directory.
                refresh();
            }

        };

        if (password == null) {
            ZipClient.getInstance().unZipFile(srcFile, unzipDir, listener);
        } else {
            ZipClient.getInstance().decryptFile(srcFile, unzipDir, password, listener);
        }
    }
}
