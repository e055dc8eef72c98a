/*
 * Provides the Dropbox-backed version of the file explorer screen. It plugs a Dropbox root into
 * the shared explorer base class and turns each file action into an asynchronous DropboxClient
 * request: creating a folder or text file, renaming, opening, pasting and deleting. Each request
 * passes an anonymous listener. The listener shows a cancelable loading dialog when the task
 * begins and aborts the matching client task if the dialog is cancelled. When the task finishes or
 * fails, it dismisses the dialog, shows a toast or alert, and usually calls refresh. Toolbar
 * buttons are hidden at the root and shown inside folders, so initFuncionView runs again after
 * each navigation step. Paste uses the clipboard's source flag to choose between a
 * Dropbox-to-Dropbox copy or move and an upload of local files.
 */
package com.file.explorer.ui.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.PopupWindow;

import com.dropbox.client2.android.DropboxApp;
import com.dropbox.client2.android.DropboxClient;
import com.file.explorer.FileService;
import com.file.explorer.IFileManager;
import com.file.explorer.application.Config;
import com.file.explorer.datastructs.ClipBoard;
import com.file.explorer.datastructs.DropboxFile;
import com.file.explorer.datastructs.DropboxID;
import com.file.explorer.datastructs.DropboxRoot;
import com.file.explorer.datastructs.IFileObject;
import com.file.explorer.ui.dialogs.CopyFileDialog;
import com.file.explorer.ui.dialogs.DropboxFileDetailsDialog;
import com.file.explorer.ui.dialogs.LoadingDialog;
import com.file.explorer.ui.dialogs.MoboAlertDialog;
import com.file.explorer.ui.views.ContextMenuDialog;
import com.file.explorer.ui.views.FileView;
import com.mopub.mobileads.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Each listener keeps its own mDialog field, which is created in the begin callback and dismissed
 * in the completion or error callback. This means every client task is expected to report begin
 * before it reports an outcome.
 */
public class DropboxExplorerActivity extends FileExplorerActivity {

    
    private static final String TAG = DropboxExplorerActivity.class.getSimpleName();
    /**
     * Label returned by initNavigationBarRootName, so it names the root entry in the breadcrumb
     * bar.
     */
    public static final String ROOT_NAME = "Network";
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // initFuncionView reads isRootDir and the toolbar button fields, so it runs only after the
        // base setup in super.onCreate.
        super.onCreate(savedInstanceState);
        initFuncionView();
    }
    
    @Override
    protected IFileObject initRootFile() {
        // createFileObject hands back this same instance whenever a path equals its absolute path,
        // so navigating to the root never builds a second root object.
        return new DropboxRoot();
    }
    
    @Override
    protected String initNavigationBarRootName() {
        return ROOT_NAME;
    }
 
    @Override
    public void refreshDropBoxFileByPaste() {
        // A paste only redraws the current adapter contents and does not reload from the server,
        // unlike refreshDropBoxFileByCut, which calls refresh.
        this.getAdapter().notifyDataSetChanged();
    }
    
    /**
     * At the root, the bar gets the fun_bar_bg background and the edit, new, search and sort
     * buttons are removed from layout. Below the root, the background is cleared with 0 and all
     * four buttons are shown again.
     */
    private void initFuncionView() {
        if (this.isRootDir()) {
            setFunctionBg(R.drawable.fun_bar_bg);
            mEditButton.setVisibility(View.GONE);
            mNewButton.setVisibility(View.GONE);
            mSearchButton.setVisibility(View.GONE);
            mSortButton.setVisibility(View.GONE);
        } else {
            setFunctionBg(0);
            mEditButton.setVisibility(View.VISIBLE);
            mNewButton.setVisibility(View.VISIBLE);
            mSearchButton.setVisibility(View.VISIBLE);
            mSortButton.setVisibility(View.VISIBLE);
        }
    }
    
    @Override
    protected void refreshDropBoxFileByCut() {
        // The base cut handling runs first, and then refresh reloads the listing so moved entries
        // disappear from view.
        super.refreshDropBoxFileByCut();
        refresh();
    }
    
    @Override
    protected void onLoadFileBegin(IFileObject f) {
        super.onLoadFileBegin(f);
    }

    @Override
    public void onLoadFileCompleted(IFileObject f, List<? extends IFileObject> result) {
        super.onLoadFileCompleted(f, result);
        // A null result leaves the toolbar as it was; only a delivered listing updates it for the
        // loaded folder.
        if (result != null) {
            initFuncionView();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // This runs before the base opens the clicked item, so it still reflects the old folder.
        // The bar is set for the new folder in onLoadFileCompleted once its listing arrives.
        initFuncionView();
        super.onItemClick(parent, view, position, id);
    }

    @Override
    public void onNavigationItemClick(String root, String path) {
        // The base switches to the breadcrumb's folder first, so the toolbar check then sees the
        // new location.
        super.onNavigationItemClick(root, path);
        initFuncionView();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The superclass handles back navigation first, so the toolbar is rebuilt for the
        // directory that is current afterwards.
        boolean ret = super.onKeyDown(keyCode, event);
        // Only Back rebuilds the toolbar. Every other key just returns whatever the superclass
        // decided.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                initFuncionView();
                break;
        }
        return ret;
    }
    
    @Override
    protected IFileObject createFileObject(String absolutePath) {
        // Resolves a path into a file object, checking the root path first and then "/". Any other
        // path is expected to contain a '/', since lastIndexOf would otherwise give -1 and
        // substring would throw.
        if (absolutePath.equals(mRootFile.getAbsolutePath())) {
            return mRootFile;
        } else if (absolutePath.equals("/")) {
            return new DropboxID();
        } else {
            // A folder reached by the breadcrumb gets its parent chain too, so Back leaves it.
            DropboxFile file = new DropboxFile(absolutePath);
            // Worked trace for "/a/b": the parent path is "/a", which recurses to "/a" with parent
            // path "". The empty string is mapped to "/", which yields a new DropboxID, so the
            // chain is DropboxFile("/a/b") → DropboxFile("/a") → DropboxID.
            String parentPath = absolutePath.substring(0, absolutePath.lastIndexOf('/'));
            file.setParentFileObject((DropboxFile) createFileObject(parentPath.length() == 0 ? "/" : parentPath));
            return file;
        }
    }

    @Override
    protected boolean newFolder(IFileObject parent, String folderName) {
        // The new path joins the parent path and the name with a slash, for example "/docs" and
        // "notes" give "/docs/notes".
        String newPath = parent.getAbsolutePath() + "/" + folderName;
        DropboxFile newFolder = new DropboxFile(newPath);
        DropboxClient.OnCreateFolderListener listener = new DropboxClient.OnCreateFolderListener() {

            LoadingDialog mDialog;
            
            @Override
            public void onCreateFolderBegin(DropboxFile f) {
                mDialog = new LoadingDialog(DropboxExplorerActivity.this);
                mDialog.setTitle(DropboxExplorerActivity.this.getText(R.string.create_directory));
                mDialog.setMessage(DropboxExplorerActivity.this.getText(R.string.wait));
                mDialog.setCancelable(true);
                mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // Cancelling only aborts the create task and does not reload the listing,
                        // unlike the text-file and rename cancels.
                        DropboxClient.getInstance().abortCreateFolderTask();
                    }
                });
                mDialog.show();
            }
        
            @Override
            public void onCreateFolderCompleted(DropboxFile f, boolean result) {
                // On success the listing is reloaded so the new folder appears. On failure only a
                // toast is shown and the view is left unchanged.
                mDialog.dismiss();
                if (result) {
                    DropboxExplorerActivity.this.toastMsg(DropboxExplorerActivity.this.getText(R.string.create_directory_succees));
                    DropboxExplorerActivity.this.refresh();
                } else {
                    DropboxExplorerActivity.this.toastMsg(DropboxExplorerActivity.this.getText(R.string.create_directory_failed));
                }
            }
        };
        
        // Returns true as soon as the request is queued. The real outcome arrives later through
        // the listener, so the return value never reflects whether the folder was created.
        DropboxClient.getInstance().createFolder(newFolder, listener);
        return true;
    }

    @Override
    protected boolean newTextFile(IFileObject parent, String txtName) {
        DropboxClient.OnCreateTextFileListener listener = new DropboxClient.OnCreateTextFileListener() {

            LoadingDialog mDialog;
            
            @Override
            public void onCreateTextFileBegin(DropboxFile f, String name) {
                mDialog = new LoadingDialog(DropboxExplorerActivity.this);
                mDialog.setTitle(DropboxExplorerActivity.this.getText(R.string.create_txt_file));
                mDialog.setMessage(DropboxExplorerActivity.this.getText(R.string.wait));
                mDialog.setCancelable(true);
                mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        DropboxClient.getInstance().abortCreateTextFileTask();
                        // After aborting, the listing is reloaded so the view matches whatever
                        // state the server is left in.
                        DropboxExplorerActivity.this.refresh();
                    }
                });
                mDialog.show();
            }
        
            @Override
            public void onCreateTextFileCompleted(DropboxFile f, String name, int result) {
                mDialog.dismiss();
                // Only IFileManager.NEW_FILE_SUCCESSFULLY counts as success. Every other result
                // code takes the failure toast.
                if (result == IFileManager.NEW_FILE_SUCCESSFULLY) {
                    DropboxExplorerActivity.this.toastMsg(DropboxExplorerActivity.this.getText(R.string.create_txt_file_succees));
                    DropboxExplorerActivity.this.refresh();
                } else {
                    DropboxExplorerActivity.this.toastMsg(DropboxExplorerActivity.this.getText(R.string.create_txt_file_failed));
                }
            }
        }; 
        
        // parent is cast to DropboxFile, so this may only be called with a Dropbox folder as
        // parent. The return value is true whatever the later result.
        DropboxClient.getInstance().createTextFile((DropboxFile) parent, txtName, listener);
        return true;
    }
    
    @Override
    protected boolean renameFileInfo(IFileObject fileInfo, String name) {
        DropboxClient.OnRenameFileListener listener = new DropboxClient.OnRenameFileListener() {

            LoadingDialog mDialog;
            
            @Override
            public void onRenameFileBegin(DropboxFile f, String name) {
                mDialog = new LoadingDialog(DropboxExplorerActivity.this);
                mDialog.setTitle(DropboxExplorerActivity.this.getText(R.string.dropbox_title));
                mDialog.setMessage(DropboxExplorerActivity.this.getText(R.string.dropbox_message));
                mDialog.setCancelable(true);
                mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // Cancelling aborts the rename and reloads the listing so the shown name
                        // matches the server.
                        DropboxClient.getInstance().abortRenameFileTask();
                        DropboxExplorerActivity.this.refresh();
                    }
                });
                mDialog.show();
            }

            @Override
            public void onRenameFileCompleted(DropboxFile f, String name, boolean result) {
                mDialog.dismiss();
                // On success the listing is reloaded before the toast, so the new name is already
                // visible. A failed rename only shows a toast.
                if (result) {
                    DropboxExplorerActivity.this.refresh();
                    DropboxExplorerActivity.this.toastMsg(getText(R.string.rename_successfully));
                } else {
                    DropboxExplorerActivity.this.toastMsg(getText(R.string.rename_file_failed));
                }
            }
        };
        // fileInfo must be a DropboxFile for this cast. As with the other actions, true is
        // returned before the rename finishes.
        DropboxClient.getInstance().renameFile((DropboxFile) fileInfo, name, listener);
        return true;
    }
    
    @Override
    protected void openFile(IFileObject fileObject) {
        DropboxFile dropFile = (DropboxFile) fileObject;
        // The downloaded copy is cached under its Dropbox path in the shared temp directory and
        // carries the remote modify time, so a copy of this same, unchanged file is opened
        // directly without fetching it again.
        final File tempFile = new File(Config.getInstance().getTempDir(), dropFile.getAbsolutePath());
        if (tempFile.exists() && tempFile.lastModified() == dropFile.lastModified()) {
            // Opening goes through FileService with the cached local copy. A false result only
            // produces a toast, and the cached file is kept for the next attempt.
            boolean result = FileService.openFile(this, tempFile);
            if (!result) {
                this.toastMsg(getText(R.string.open_file_failed));
            }
        } else {
            // An older copy is removed first, as the download never overwrites a local file.
            tempFile.delete();
            // The download API takes a list, so the single file is wrapped in a one-element list.
            List<DropboxFile> files = new ArrayList<DropboxFile>(1);
            files.add(dropFile);
            // The download target is tempFile's folder, and the completion callback then opens
            // tempFile, which is built from the same folder and name.
            File outDir = tempFile.getParentFile();
            DropboxClient.DownloadDropboxFileListener listener = new DropboxClient.DownloadDropboxFileListener() {

                LoadingDialog mDialog;
                
                @Override
                public void onDownloadDropboxFileBegin(List<DropboxFile> files,
                        File outDir) {
                    mDialog = new LoadingDialog(DropboxExplorerActivity.this);
                    mDialog.setCancelable(true);
                    mDialog.setTitle(DropboxExplorerActivity.this.getText(R.string.dropbox_title));
                    mDialog.setMessage(DropboxExplorerActivity.this.getText(R.string.dropbox_message));
                    mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            DropboxClient.getInstance().abortDownloadDropboxFileTask();
                            // Removing the partial file on cancel keeps the check above
                            // from opening an incomplete download next time.
                            tempFile.delete();
                        }
                    });
                    mDialog.show();
                }

                // Progress is ignored, so the loading dialog shows no percentage during the
                // download.
                @Override
                public void onDownloadDropboxFileProgress(List<DropboxFile> files,
                        File outDir, DropboxFile currentFile, File destPath,
                        long downloaded, long totalSize) {
                }

                @Override
                public void onDownloadDropboxFileError(List<DropboxFile> files,
                        File outDir, DropboxFile fileObject, File destPath,
                        int errorCode) {
                    // On a download error the dialog is closed and a toast is shown. Nothing is
                    // opened.
                    mDialog.dismiss();
                    DropboxExplorerActivity.this.toastMsg(getText(R.string.download_failed));
                }

                @Override
                public void onDownloadDropboxFileCompleted(
                        List<DropboxFile> files, File outDir) {
                    mDialog.dismiss();
                    // The file is opened from the temp path that the check above looks for, and
                    // takes the remote modify time, so a later open reuses it while it is current.
                    tempFile.setLastModified(dropFile.lastModified());
                    boolean result = FileService.openFile(DropboxExplorerActivity.this, tempFile);
                    if (!result) {
                        DropboxExplorerActivity.this.toastMsg(getText(R.string.open_file_failed));
                    }
                }
                
            };
            DropboxClient.getInstance().downloadDropboxFile(files, outDir, listener);
        }
    }
    
    @Override
    protected void pasteFile(List<? extends IFileObject> fileInfos, IFileObject destFile, boolean isCopy) {
        // source flag 1 marks files placed on the clipboard from Dropbox
        if (mClipBoard.getSrcFlag() == ClipBoard.FLAG_DROPBOX) {
            // isCopy chooses between a server-side copy, which leaves the sources in place, and a
            // move, which removes them from their old folder.
            if (isCopy) {
                copyDropboxFiles(fileInfos, (DropboxFile) destFile);
            } else {
                moveDropboxFiles(fileInfos, (DropboxFile) destFile);
            }
        } else {
            // Any other source flag means the clipboard holds local files, which are uploaded.
            // isCopy is passed through to choose between a copy and a cut.
            copyFileToDropbox(fileInfos, destFile, isCopy);
        }
    }

    private void moveDropboxFiles(List<? extends IFileObject> fileInfos, DropboxFile destFile) {
        DropboxClient.MoveDropboxListener listener = new DropboxClient.MoveDropboxListener() {
            
            LoadingDialog mDialog;
            
            @Override
            public void onMoveFileBegin(List<DropboxFile> srcFiles,
                    String destPath) {
                mDialog = new LoadingDialog(DropboxExplorerActivity.this);
                mDialog.setTitle(DropboxExplorerActivity.this.getResources().getString(R.string.cut_file_title));
                mDialog.setMessage(DropboxExplorerActivity.this.getResources().getString(R.string.cut_file_message));
                mDialog.setCancelable(true);
                mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // Cancelling a move aborts it without a refresh, so the list may be stale
                        // until the next reload.
                        DropboxClient.getInstance().abortMoveDropboxFile();
                    }
                });
                mDialog.show();
            }
            
            @Override
            public void onMoveFileProgress(List<DropboxFile> srcFiles,
                    String destPath, DropboxFile currentFile,
                    String currentDestPath, long moved, long totalSize) {}
            
            @Override
            public void onMoveFileError(List<DropboxFile> srcFiles,
                    String destPath, DropboxFile currentFile,
                    String currentDestPath) {
                // The alert names the file that failed and its target path. The listing is
                // reloaded only when the user confirms the alert.
                mDialog.dismiss();
                new MoboAlertDialog.Builder(DropboxExplorerActivity.this)
                    .setTitle(DropboxExplorerActivity.this.getText(R.string.error_title))
                    .setMessage(DropboxExplorerActivity.this.getResources().getString(R.string.cut_error_message, currentFile.getAbsolutePath(), currentDestPath))
                    .setPositiveButton(DropboxExplorerActivity.this.getText(R.string.confirm), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            DropboxExplorerActivity.this.refresh();
                        }
                    })
                    .create()
                    .show();
            }
            
            @Override
            public void onMoveFileCompleted(List<DropboxFile> srcFiles,
                    String destPath) {
                mDialog.dismiss();
                // After a move the sources no longer exist at their old paths. The shared
                // clipboard is emptied and the edit bar is put back to its normal buttons so they
                // cannot be pasted again.
                ClipBoard clip = ClipBoard.getClipBoard();
                clip.clearFiles();
                DropboxExplorerActivity.this.mEditView.getAdapter().highlightNormalFunction();
                refresh();
            }
        };
        
        // The raw List cast passes fileInfos on unchecked, so every element must really be a
        // DropboxFile or the client will fail on it later.
        DropboxClient.getInstance().moveFiles((List) fileInfos, destFile.getAbsolutePath(), listener);
    }
    
    
    private void copyFileToDropbox(List<? extends IFileObject> fileObjects, IFileObject destFile, final boolean isCopy) {
        // The double cast reinterprets the clipboard entries as java.io.File without checking.
        // This path therefore relies on entries copied from the local explorer being File
        // instances.
        List<File> files = (List<File>) (List) fileObjects;
        DropboxFile dropBoxFile = (DropboxFile) destFile;
        DropboxClient.OnUploadFileToDropboxListener listener = new DropboxClient.OnUploadFileToDropboxListener() {
            // A CopyFileDialog is used here instead of LoadingDialog because uploads report
            // progress, which onCopyFileProgress feeds into the dialog's bar.
            CopyFileDialog mDialog;
            
            @Override
            public void onCopyFileBegin(List<File> srcFiles, String destPath) {
                mDialog = new CopyFileDialog(DropboxExplorerActivity.this);
                mDialog.setCancelable(true);
                mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // Cancelling stops the upload and reloads the listing so any files already
                        // uploaded appear.
                        DropboxClient.getInstance().abortUploadFileToDropboxTask();
                        DropboxExplorerActivity.this.refresh();
                    }
                });
                // The same listener serves both operations, and isCopy picks copy or cut wording
                // for the dialog.
                if (isCopy) {
                    mDialog.setTitle(DropboxExplorerActivity.this.getResources().getString(R.string.copy_file_title));
                    mDialog.setMessage(DropboxExplorerActivity.this.getResources().getString(R.string.copy_file_message));
                } else {
                    mDialog.setTitle(DropboxExplorerActivity.this.getText(R.string.cut_file_title));
                    mDialog.setMessage(DropboxExplorerActivity.this.getText(R.string.cut_file_message));
                }
                mDialog.show();
            }

            @Override
            public void onCopyFileProgress(List<File> srcFiles, String destPath,
                    File currentSrcFile, String currentDestPath, long copied,
                    long totalSize) {
                if (isCopy) {
                    // The message is rebuilt for each progress event and names the current source
                    // and its Dropbox target, with "copy" or "move" chosen by isCopy.
                    mDialog.setMessage("copy file : " + currentSrcFile.getAbsolutePath() + " to " + currentDestPath);
                } else {
                    mDialog.setMessage("move file : " + currentSrcFile.getAbsolutePath() + " to " + currentDestPath);
                }
                // Both sizes are narrowed to int, so the bar only tracks correctly while totalSize
                // fits in an int.
                mDialog.setMax((int)totalSize);
                mDialog.setProgress((int)copied);
            }

            @Override
            public void onCopyFileError(List<File> srcFiles, String destPath,
                    File currentSrcFile, String currentDestPath, int errorCode) {
                mDialog.dismiss();
                // The alert names the failing local file and its Dropbox target. The listing is
                // reloaded when the user confirms.
                new MoboAlertDialog.Builder(DropboxExplorerActivity.this)
                .setTitle(DropboxExplorerActivity.this.getText(R.string.error_title))
                .setMessage(DropboxExplorerActivity.this.getResources().getString(R.string.copy_error_message, currentSrcFile.getAbsolutePath(), currentDestPath))
                .setPositiveButton(DropboxExplorerActivity.this.getText(R.string.confirm), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        DropboxExplorerActivity.this.refresh();
                    }
                })
                .create()
                .show();
            }

            @Override
            public void onCopyFileCompleted(List<File> srcFiles, String destPath) {
                mDialog.dismiss();
                refresh();
                // A cut removes the local originals, so the clipboard is cleared and local file
                // views are told by broadcast to reload their listings.
                if (!isCopy) {
                    mClipBoard.clearFiles();
                    mEditView.getAdapter().highlightNormalFunction();
                    DropboxExplorerActivity.this.sendBroadcast(new Intent("com.fileexplorer.refresh.local.file"));  
                }
            }
        };
       
        // Both client calls take the destination folder's Dropbox path and the same listener. Only
        // cutFiles is the branch whose completion clears the clipboard.
        if (isCopy) {
            DropboxClient.getInstance().copyFiles(files, dropBoxFile.getAbsolutePath(), listener);
        } else {
            DropboxClient.getInstance().cutFiles(files, dropBoxFile.getAbsolutePath(), listener);
        }
    }
    
    private void copyDropboxFiles(List<? extends IFileObject> dropboxFiles, DropboxFile destDropboxFile) {
        DropboxClient.CopyDropboxListener listener = new DropboxClient.CopyDropboxListener() {
            
            LoadingDialog mDialog;

            @Override
            public void onCopyFileBegin(List<DropboxFile> srcFiles,
                    String destPath) {
                mDialog = new LoadingDialog(DropboxExplorerActivity.this);
                
                mDialog.setTitle(DropboxExplorerActivity.this.getResources().getString(R.string.copy_file_title));
                mDialog.setMessage(DropboxExplorerActivity.this.getResources().getString(R.string.copy_file_message));
                mDialog.setCancelable(true);
                mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // Cancelling aborts the server-side copy without reloading the listing.
                        DropboxClient.getInstance().abortCopyDropboxFileTask();
                    }
                });
                mDialog.show();
            }
            
            // Copy progress within Dropbox is ignored, and the dialog only shows its fixed
            // message.
            @Override
            public void onCopyFileProgress(List<DropboxFile> srcFiles,
                    String destPath, DropboxFile currentFile,
                    String currentDestPath, long copied, long totalSize) {}
            
            @Override
            public void onCopyFileError(List<DropboxFile> srcFiles,
                    String destPath, DropboxFile currentFile,
                    String currentDestPath) {
                mDialog.dismiss();
                // Shows which source file failed to copy and where it was going. The list is
                // refreshed when the alert is confirmed.
                new MoboAlertDialog.Builder(DropboxExplorerActivity.this)
                .setTitle(DropboxExplorerActivity.this.getText(R.string.error_title))
                .setMessage(DropboxExplorerActivity.this.getResources().getString(R.string.copy_error_message, currentFile.getAbsolutePath(), currentDestPath))
                .setPositiveButton(DropboxExplorerActivity.this.getText(R.string.confirm), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        DropboxExplorerActivity.this.refresh();
                    }
                })
                .create()
                .show();
            }
            
            @Override
            public void onCopyFileCompleted(List<DropboxFile> srcFiles,
                    String destPath) {
                // Unlike the move, a finished copy leaves the clipboard as it is, so the same
                // files can be pasted again elsewhere.
                mDialog.dismiss();
                refresh();
            }
        };
        
        DropboxClient.getInstance().copyFiles((List) dropboxFiles, destDropboxFile.getAbsolutePath(), listener);
    }

    /**
     * Left empty, so the base zip flow has no effect on this screen. Encrypt below works the same
     * way.
     */
    @Override
    protected void onZipFile(List<? extends IFileObject> fileObjects, IFileObject destFileObject, String name) {
    }

    @Override
    protected void onEncryptFile(List<? extends IFileObject> fileObjects, IFileObject destFileObject, String name,
            String password) {
    }
    
    @Override
    protected void deleteFiles(List<IFileObject> files) {
        DropboxClient.OnDeleteFileListListener listener = new DropboxClient.OnDeleteFileListListener() {
            LoadingDialog mDialog = null;
                   
            @Override
            public void onDeleteFileListBegin(List<DropboxFile> files) {
                mDialog = new LoadingDialog(DropboxExplorerActivity.this);
                mDialog.setTitle(DropboxExplorerActivity.this.getText(R.string.delete_file_title));
                mDialog.setMessage(DropboxExplorerActivity.this.getText(R.string.delete_file_message));
                mDialog.setCancelable(true);
                mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // Cancelling stops the delete task. Entries already removed stay removed,
                        // and the list is not reloaded here.
                        DropboxClient.getInstance().abortDeleteDropboxFileTask();
                    }
                });
                mDialog.show();
            }

            @Override
            public void onDeleteFileListProgress(List<DropboxFile> files, DropboxFile f) {
            }

            @Override
            public void onDeleteFileError(List<DropboxFile> files, DropboxFile f) {
                mDialog.dismiss();
                // The alert gives the path of the entry that could not be deleted. Confirming
                // reloads the listing to show what remains.
                new MoboAlertDialog.Builder(DropboxExplorerActivity.this)
                    .setTitle(DropboxExplorerActivity.this.getText(R.string.error_title))
                    .setMessage(DropboxExplorerActivity.this.getResources().getString(R.string.delete_error_message, f.getAbsolutePath()))
                    .setPositiveButton(DropboxExplorerActivity.this.getText(R.string.confirm), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            DropboxExplorerActivity.this.refresh();
                        }
                    })
                    .create()
                    .show();
            }

            @Override
            public void onDeleteFileCompleted(List<DropboxFile> files) {
                mDialog.dismiss();
                refresh();
            }
        };
        
        // Each entry is cast to DropboxFile, so a non-Dropbox entry throws ClassCastException
        // before any request is sent.
        List<DropboxFile> dropboxFiles = new ArrayList<DropboxFile>();
        for (IFileObject f : files) {
            dropboxFiles.add((DropboxFile) f);
        }
        DropboxClient.getInstance().deleteFiles(dropboxFiles, listener);
    }
    
    @Override
    protected void onCopyItemSelected() {
        // The flag is set before the base copy runs. pasteFile later reads it to take the
        // Dropbox-to-Dropbox branch instead of the upload branch.
        mClipBoard.setSrcFlag(ClipBoard.FLAG_DROPBOX);
        super.onCopyItemSelected();
    }

    @Override
    protected void onCutItemSelected() {
        // Same as copy: marking the clipboard as Dropbox-sourced makes a later paste here call
        // moveDropboxFiles.
        mClipBoard.setSrcFlag(ClipBoard.FLAG_DROPBOX);
        super.onCutItemSelected();
    }
    
    /**
     * Empty, so choosing zip or encrypt from the edit bar does nothing while browsing Dropbox.
     */
    @Override
    protected void onZipItemSelected() {
    }

    @Override
    protected void onEncryptItemSelected() {
    }

    @Override
    protected void onCreteContextMenuDialog(View parent,
            final FileView targetView, final IFileObject selectedFile) {
        // A DropboxID entry gets the account menu with logout. Every other entry gets the file
        // menu with copy, cut, rename, delete and details.
        if (selectedFile instanceof DropboxID) {
            showDialogForDropboxID(parent, targetView, selectedFile);
        } else {
            showDialogForDropboxFile(parent, targetView, selectedFile);
        }
    }
    
    private void showDialogForDropboxID(final View parent, final FileView targetView, final IFileObject selectedFile) {
        // The entry's title stays in the pressed color while the popup is open, and the dismiss
        // listener restores the normal color.
        targetView.setTitleColor(this.getResources().getColor(R.color.dialog_text_color_pressed));
        
        final ContextMenuDialog popupDialog = new ContextMenuDialog(DropboxExplorerActivity.this, parent, targetView.getIconView());
        // There is only one item, so any click in this menu means clear login info.
        CharSequence[] items = new CharSequence[]{
                getText(R.string.clear_login_info)};
        popupDialog.setOnDismissListener(new PopupWindow.OnDismissListener() {
            
            @Override
            public void onDismiss() {
                targetView.setTitleColor(DropboxExplorerActivity.this.getResources().getColor(R.color.dialog_text_color_normal));
            }
        });
        popupDialog.setItmes(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Logs out of Dropbox and then clears the cached folder listings, so listings
                // loaded under the old session are not shown again.
                DropboxApp.getInstance().logOut();
                DropboxExplorerActivity.this.clearHashMapCache();
            }
        });
        popupDialog.show();
    }
    
    private void showDialogForDropboxFile(final View parent, final FileView targetView, final IFileObject selectedFile) {
        targetView.setTitleColor(this.getResources().getColor(R.color.dialog_text_color_pressed));
        // The order of these items defines the index that onDropboxFileSelected receives. For
        // example, tapping Rename gives which = 2, and tapping Details gives which = 4.
        CharSequence[] items = new CharSequence[]{
                getText(R.string.copy), 
                getText(R.string.cut), 
                getText(R.string.rename), 
                getText(R.string.delete),
                getText(R.string.details)};
        final ContextMenuDialog popupDialog = new ContextMenuDialog(DropboxExplorerActivity.this, parent, targetView.getIconView());
        popupDialog.setOnDismissListener(new PopupWindow.OnDismissListener() {
            
            @Override
            public void onDismiss() {
                targetView.setTitleColor(DropboxExplorerActivity.this.getResources().getColor(R.color.dialog_text_color_normal));
            }
        });
        popupDialog.setItmes(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                DropboxExplorerActivity.this.onDropboxFileSelected(which, selectedFile);
            }
        });
        popupDialog.show();
    }
    
    /**
     * Maps the menu index to an action: 0 copy, 1 cut, 2 rename, 3 delete and 4 details. Any other
     * index is ignored.
     */
    protected void onDropboxFileSelected(int which, IFileObject selectedFile) {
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
            // The details dialog is built from the selected entry and shown directly, without a
            // server request from this class.
            DropboxFileDetailsDialog dropFileDetailDlg = new DropboxFileDetailsDialog(this, selectedFile);
            dropFileDetailDlg.show();
            break;

        default:
            break;
        }
    }
    
}
