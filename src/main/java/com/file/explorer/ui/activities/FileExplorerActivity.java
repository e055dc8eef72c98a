/*
 * Provides the common browsing screen of a file explorer: a grid of IFileObject entries, a path
 * navigation bar, bottom buttons for new, sort, search and select, and an edit panel, while
 * subclasses supply the root, path parsing, opening and the real file operations. Opening a
 * directory either reuses a listing cached under its absolute path or starts a LoadFileTask, whose
 * listener shows a cancelable loading dialog for zip roots and Dropbox files and then sorts and
 * displays the result. The nested FileAdapter holds the edit, cut and search mode flags and the
 * selected files, which the copy, cut, delete and shortcut actions read. A ClipBoard carries
 * copied or cut files to a later paste, and two broadcast actions trigger refresh hooks that
 * subclasses override.
 */
package com.file.explorer.ui.activities;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.file.explorer.FileService;
import com.file.explorer.FileUtil;
import com.file.explorer.application.Config;
import com.file.explorer.datastructs.ClipBoard;
import com.file.explorer.datastructs.DropboxFile;
import com.file.explorer.datastructs.DropboxID;
import com.file.explorer.datastructs.IFileObject;
import com.file.explorer.datastructs.ZipFileObject;
import com.file.explorer.datastructs.ZipRootFileObject;
import com.file.explorer.ui.activities.FileExplorerActivity.LoadFileTask.OnLoadFileListener;
import com.file.explorer.ui.dialogs.ConfirmDialog;
import com.file.explorer.ui.dialogs.ConfirmDialog.OnDeleteListener;
import com.file.explorer.ui.dialogs.FunctionNewDialog;
import com.file.explorer.ui.dialogs.FunctionNewDialog.OnNewClickListener;
import com.file.explorer.ui.dialogs.InputDialog;
import com.file.explorer.ui.dialogs.InputDialog.OnInputListener;
import com.file.explorer.ui.dialogs.LoadingDialog;
import com.file.explorer.ui.dialogs.SortDialog;
import com.file.explorer.ui.views.EditView;
import com.file.explorer.ui.views.EditView.OnEditFunctionClickListener;
import com.file.explorer.ui.views.FileExplorerToast;
import com.file.explorer.ui.views.FileIconManager;
import com.file.explorer.ui.views.FileNavigationBar;
import com.file.explorer.ui.views.FileNavigationBar.OnNavigationBarItemClickListener;
import com.file.explorer.ui.views.FileView;
import com.file.explorer.util.Log;
import com.file.explorer.util.ShortCutUtil;
import com.mopub.mobileads.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

/**
 * Item clicks, long clicks and navigation bar clicks all come back to this activity, so each
 * handler first settles the adapter's mode (edit, cut, search) before it opens anything.
 */
public abstract class FileExplorerActivity extends CustomActivity implements
		OnItemClickListener, OnNavigationBarItemClickListener,
		OnItemLongClickListener {

	private static final String TAG = FileExplorerActivity.class.getSimpleName();
	
	/**
	 * These values match the positions of the sort dialog entries and are what Config saves and
	 * returns; sortFiles maps each one to a FileService sort, and any other value leaves the order
	 * as it is.
	 */
	private static final int SORT_BY_NAME = 0;
	private static final int SORT_BY_TIME = 1;
	private static final int SORT_BY_SIZE = 2;
	private static final int SORT_BY_TYPE = 3;

	/**
	 * Holds the files from the last copy or cut together with the copy/cut state, so that a later
	 * paste in this or another directory knows what to move or copy.
	 */
	protected final ClipBoard mClipBoard = ClipBoard.getClipBoard();
	
	protected GridView mGridView;

	protected IFileObject mRootFile;
	protected IFileObject mCurrentFile;
	private FileNavigationBar mNavigationBar;
	private FileAdapter mAdapter;
	protected EditView mEditView;
	private LoadingDialog mProgressDialog;
	protected Button mNewButton;
	protected Button mSearchButton;
	protected Button mEditButton;
	protected Button mSortButton;
	
	private LoadFileTask mLoadFileTask;
	/**
	 * Listing cache keyed by a directory's absolute path; openDir and openFolder show a cached
	 * list at once and only start a background load when the key is absent, and clearHashMapCache
	 * empties it.
	 */
	private final HashMap<String, List<? extends IFileObject>> mHashMap = new HashMap<String, List<? extends IFileObject>>();

	/**
	 * The layout must be set before initContentView looks up views, and the views must exist
	 * before initContentData sets the root name, the adapter and the first listing.
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_file_explorer);
		initContentView();
		initContentData();
	}

	/**
	 * Subclass hooks: the root and its navigation label, building a file object from a navigation
	 * path, and the actual open, paste, zip, encrypt, delete, create and rename work; the create
	 * and rename hooks return true on success so the calling dialog closes.
	 */
	protected abstract String initNavigationBarRootName(); 
	protected abstract IFileObject initRootFile();	
	protected abstract IFileObject createFileObject(String path); 
	protected abstract void openFile(IFileObject file);
	protected abstract void onCreteContextMenuDialog(View v, FileView fileview, IFileObject file);
	protected abstract void onZipItemSelected();
	protected abstract void onEncryptItemSelected();
	protected abstract void pasteFile(List<? extends IFileObject> fromDir, IFileObject toDir, boolean isCopy);
	protected abstract void onZipFile(List<? extends IFileObject> files, IFileObject resultFile, String password);
	protected abstract void onEncryptFile(List<? extends IFileObject> files, IFileObject resultFile, String password, String hint);
	protected abstract void deleteFiles(List<IFileObject> files);
	protected abstract boolean newFolder(IFileObject dir, String name);
	protected abstract boolean newTextFile(IFileObject dir, String name);
	protected abstract boolean renameFileInfo(IFileObject file, String name);

	/**
	 * Refresh hooks left empty here; the broadcast receiver calls the Dropbox cut and local paste
	 * variants, and subclasses fill them in.
	 */
	public void refreshLocalFileByPaste() {	}
	public void refreshDropBoxFileByPaste() { }
	protected void refreshLocalFileByCut() { }
	protected void refreshDropBoxFileByCut() { }

	private void initContentView() {
		mGridView = (GridView) findViewById(R.id.fileList);
		mGridView.setOnItemClickListener(this);
		mGridView.setOnItemLongClickListener(this);
		
		mNavigationBar = (FileNavigationBar) findViewById(R.id.navigation_bar);
		mNavigationBar.setOnNavigationBarItemClickListener(this);

		mNewButton = (Button) findViewById(R.id.functionNew);
		mNewButton.setOnClickListener(mOnClickListener);

		mSearchButton = (Button) findViewById(R.id.functionSearch);
		mSearchButton.setOnClickListener(mOnClickListener);

		mEditButton = (Button) findViewById(R.id.functionSelect);
		mEditButton.setOnClickListener(mOnClickListener);

		mSortButton = (Button) findViewById(R.id.functionSort); 
		mSortButton.setOnClickListener(mOnClickListener);

		mEditView = (EditView) findViewById(R.id.editFunctions);
	}

	/**
	 * Starts with an empty adapter so the grid has one before openDir fills it; mCurrentFile
	 * starts at the root so isRootDir and the back key work before any navigation.
	 */
	protected void initContentData() {
		mNavigationBar.setRootName(initNavigationBarRootName());

		mRootFile = initRootFile();
		mCurrentFile = mRootFile;
		
		mAdapter = new FileAdapter(this, new ArrayList<IFileObject>());
		mGridView.setAdapter(mAdapter);

		openDir(mRootFile);
		
		// The receiver registered here is unregistered in onDestroy, and unregisterReceiver throws
		// IllegalArgumentException for a receiver that was never registered, so an override of
		// initContentData has to keep this step.
		registerPastRefreshBroadcast();
	}

	private void registerPastRefreshBroadcast(){
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.fileexplorer.refresh.local.file");
		intentFilter.addAction("com.fileexplorer.refresh.dropbox.file");
		
		registerReceiver(mBroadcastReceiver, intentFilter);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// Pairs with the registration in initContentData so the receiver does not outlive the
		// activity.
		unregisterReceiver(mBroadcastReceiver);
	}
	
	/**
	 * Maps the two refresh actions to the hooks: the Dropbox action runs refreshDropBoxFileByCut
	 * and the local action runs refreshLocalFileByPaste; any other action is ignored.
	 */
	private final BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String aciton = intent.getAction();
			
			Log.d(TAG," [onReceive] intent.getAction() = "+aciton);
			
			if("com.fileexplorer.refresh.dropbox.file".equals(aciton)){
				refreshDropBoxFileByCut();
			}else if("com.fileexplorer.refresh.local.file".equals(aciton)){
				refreshLocalFileByPaste();
			}
			
		}
	};
	
	/**
	 * Inside a zip archive the edit, new and sort buttons are disabled, and every other directory
	 * turns them back on, so they always reflect the directory being opened even if its listing is
	 * still loading.
	 */
	protected void openDir(IFileObject dir) {
		if (dir instanceof ZipFileObject) {
			mEditButton.setEnabled(false);
			mNewButton.setEnabled(false);
			mSortButton.setEnabled(false);
		} else {
			mSortButton.setEnabled(true);
			mNewButton.setEnabled(true);
			mEditButton.setEnabled(true);
		}

		// A cache hit makes the directory current and redraws it straight away after re-sorting by
		// the saved mode; a miss goes through loadFile, and mCurrentFile only changes once that
		// load completes with a list.
		final String key = dir.getAbsolutePath();
		List<? extends IFileObject> result = mHashMap.get(key);
		if (result != null) {
			mCurrentFile = dir;
			
			//按照排序模式重新进行排序
			sortFiles(Config.getInstance().getSortMode(), result);
			
			mAdapter.setFiles(result);
			mAdapter.notifyDataSetChanged();
			mNavigationBar.setPath(mCurrentFile.getAbsolutePath());
		} else {
			loadFile(dir);
		}
	}

	/**
	 * Relies on IFileObject.equals, so the root must compare equal to the object held in
	 * mCurrentFile when the user is back at the top.
	 */
	protected boolean isRootDir() {
		return mRootFile.equals(mCurrentFile);
	}

	/**
	 * Reloads the current directory in the background, bypassing the cache, so the listing
	 * reflects changes made by paste, delete or rename.
	 */
	protected void refresh() {
		if (mCurrentFile != null) {
			loadFile(mCurrentFile);
		}
	}

	protected void clearHashMapCache() {
		mHashMap.clear();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		final FileAdapter a = mAdapter;
		final IFileObject file = a.getItem(position);
		if (isEditMode()) {
			FileView fv = (FileView) view;
			CheckBox cb = fv.getCheckBox();
			cb.setChecked(!cb.isChecked());
			a.addIntoSelected(position);

			refreshEditFunctionViewBySelecteState();
		} else {
			// Any normal tap ends cut mode, which clears the adapter's selection and the cut marks
			// before the file or folder is opened.
			if (mAdapter.isCutMode()) {
				mAdapter.refreshByNormalMode();
			}

			if (file.isFile()) {
				openFile(file);
			} else {
				openFolder(file);
			}
		}
	}
	 
	/**
	 * The context menu is offered only outside edit mode; returning true in every case consumes
	 * the long press so the grid does not also deliver a normal click for it.
	 */
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		if (!isEditMode()) {
			FileView targetView = (FileView) view;
			Log.d("FileExplorer","position" + position);
			IFileObject selectedFile = mAdapter.getItem(position);
			onCreteContextMenuDialog(parent, targetView, selectedFile);
		}
		
		return true;
	}
	
	/**
	 * Works like openDir but also shows an empty-folder toast on a cache hit with no entries; a
	 * cache miss goes to loadFile, whose completion shows the same toast.
	 */
	protected void openFolder(IFileObject file) {
		if (file instanceof ZipFileObject) {
			mEditButton.setEnabled(false);
			mNewButton.setEnabled(false);
			mSortButton.setEnabled(false);
		} else {
			mSortButton.setEnabled(true);
			mNewButton.setEnabled(true);
			mEditButton.setEnabled(true);
		}

		final List<? extends IFileObject> files = mHashMap.get(file.getAbsolutePath());
		if (files == null) {
			loadFile(file);
		} else {
			mCurrentFile = file;

			if (files.size() == 0) {
				FileExplorerToast.showToast(this, getResources().getString(R.string.folder_is_empty), Toast.LENGTH_SHORT);
			}
			
			//按照排序模式重新进行排序
			sortFiles(Config.getInstance().getSortMode(), files);
			
			mAdapter.setFiles(files);
			mAdapter.notifyDataSetChanged();
			mNavigationBar.setPath(mCurrentFile.getAbsolutePath());
		}
	}

	/**
	 * Hook run on the UI thread as every load starts, before any loading dialog appears.
	 */
	protected void onLoadFileBegin(IFileObject f) {}

	/**
	 * A null result means the directory could not be listed: the toast is skipped for DropboxID,
	 * and mCurrentFile and the shown list stay unchanged. An empty list still becomes the current
	 * listing, with a toast.
	 */
	protected void onLoadFileCompleted(IFileObject f, List<? extends IFileObject> result) {
		if (result == null)	{
			if(!(f instanceof DropboxID)){
				FileExplorerToast.showToast(this, getResources().getString(R.string.error_cannot_access_file), Toast.LENGTH_SHORT);
			}
		} else {
			if (result.size() == 0) {
				FileExplorerToast.showToast(this, getResources().getString(R.string.folder_is_empty), Toast.LENGTH_SHORT);
			}
			
			//对文件进行排序
			FileService.sortBy(result);
		
			mCurrentFile = f;
			
			//按照排序模式重新进行排序
			sortFiles(Config.getInstance().getSortMode(), result);
			
			mAdapter.setFiles(result);
			mAdapter.notifyDataSetChanged();
			mNavigationBar.setPath(mCurrentFile.getAbsolutePath());
		}
	}

	/**
	 * With no selection only the functions that need none stay highlighted; once anything is
	 * selected every function is highlighted, passing the current directory so the edit panel can
	 * judge what applies there.
	 */
	public void refreshEditFunctionViewBySelecteState(){
		if (mAdapter.getSelecteItemCount() == 0) {
			mEditView.getAdapter().highlightNormalFunction();
		} else {
			mEditView.getAdapter().highlightAllFunction(mCurrentFile);
		}
	}

	@Override
	public void onNavigationItemClick(String root, String path) {
		if (mAdapter.isCutMode()) {
			mAdapter.refreshByNormalMode();
		}
		
		if (isEditMode()) {
			cancelEditMode();
		}

		Log.d(TAG, "root = "+root+", path = "+path);
		
		// Clicking the segment for the directory already shown does nothing; otherwise the search
		// empty label is hidden and search mode cleared before the new path is opened.
		if (!mCurrentFile.getPath().equals(path)) {
			TextView tv = (TextView) findViewById(R.id.file_empty);
			tv.setVisibility(View.INVISIBLE);

			mAdapter.changeSearchModeState(false);
			// openDir sets mCurrentFile once the new listing is shown, so a failed or cancelled
			// load leaves the current directory with the files still shown.
			openDir(createFileObject(path));
		}
	}

	/**
	 * Needs this activity to be hosted inside a parent activity, since getParent() returns null
	 * otherwise; the parent then starts the search and results come back through search.
	 */
	public void doSearch() {
		this.getParent().onSearchRequested();
	}

	/**
	 * The dialog stays open after a blank or invalid name or a failed create so the user can
	 * retry, and closes only when newFolder or newTextFile returns true.
	 */
	private void doCreateNew() {

		final FunctionNewDialog mNewFolderDialog = new FunctionNewDialog(this);
		mNewFolderDialog.setOnNewClickListener(new OnNewClickListener() {

			@Override
			public void onNewFolder(String fileName) {
				Log.d(TAG," [onNewFolder] ");
				
				// The blank check trims the text, but the name goes to newFolder exactly as typed.
				if (fileName.trim().length() == 0|| FileUtil.checkFileName(fileName) == false) {
					toastMsg(getText(R.string.wrong_file_name));
					return;
				}
				if(newFolder(mCurrentFile, fileName)){
					mNewFolderDialog.dismiss();
				}
				
			}

			@Override
			public void onNewFile(String fileName) {
				Log.d(TAG," [onNewFile] ");
				
				if (fileName.trim().length() == 0|| FileUtil.checkFileName(fileName) == false) {
					toastMsg(getText(R.string.wrong_file_name));
					return;
				}
				if(newTextFile(mCurrentFile, fileName)){
					mNewFolderDialog.dismiss();
				}
			}
		});
		mNewFolderDialog.show();
	}

	public FileAdapter getAdapter() {
		return mAdapter;
	}

	/**
	 * With an empty listing every edit function is disabled, so nothing can act on a selection
	 * that cannot exist; the listener is attached before edit mode redraws the grid with
	 * checkboxes.
	 */
	public void doEdit() {
		if (mAdapter.getCount() == 0) {
			mEditView.getAdapter().setDisableAll(true);
		} else {
			mEditView.getAdapter().setDisableAll(false);
		}

		mEditView.onShow();
		mEditView.setOnEditFunctionClickListener(mOnEditFunctionClickListener);

		mAdapter.refreshByEditMode();
	}

	/**
	 * The chosen order is applied by mSortOrderClickListener, which also saves it for later
	 * listings.
	 */
	public void doSort() {
		new SortDialog(
				FileExplorerActivity.this,
				getResources().getStringArray(R.array.sort_arrary),
				mSortOrderClickListener).show();
	}

	/**
	 * Sorts the list in place, so the list held by the adapter and the cache entry under the same
	 * path see the new order.
	 */
	private void sortFiles(final int sortBy, List<? extends IFileObject> files) {
		switch (sortBy) {
		case SORT_BY_NAME:
			FileService.sortBy(files);
			break;
		case SORT_BY_TIME:
			FileService.sortByTime(files);
			break;
		case SORT_BY_SIZE:
			FileService.sortBySize(files);
			break;
		case SORT_BY_TYPE:
			FileService.sortByMinType(files);
			break;
		}
	}

	
	protected boolean isEditMode() {
		return mAdapter.isEditMode();
	}

	protected void onRenameFileContextMenuItemSelected( IFileObject selectedFile) {
		showDialogForRenameFile(selectedFile);
	}

	/**
	 * The entered name is trimmed and validated; an unchanged name just closes the dialog without
	 * calling renameFileInfo, and a failed rename keeps the dialog open.
	 */
	protected void showDialogForRenameFile(final IFileObject file) {
		InputDialog inputDialog = new InputDialog(FileExplorerActivity.this,
				new OnInputListener() {

					@Override
					public void onConfirm(Dialog dialog, String name) {
						Log.d(TAG," [rename] ");
						
						name = name.trim();
						if (!FileUtil.checkFileName(name)) {
							toastMsg(getText(R.string.wrong_file_name));
							return;
						}

						if (file.getName().equals(name)) {
							dialog.dismiss();
							return;
						}
						if(renameFileInfo(file, name)){
							dialog.dismiss();
						}
					}
				});

		inputDialog.setTitle(getText(R.string.rename));
		inputDialog.setInputContent(file);
		inputDialog.show();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = true;

		if (keyCode == KeyEvent.KEYCODE_BACK) { // 返回键：取消编辑模式、退出搜索或返回上级目录
			if (isEditMode()) {
				cancelEditMode();
			} else if (mAdapter.isSearchMode()) {
				// Re-opening the current directory puts back its full listing in place of the
				// search results, from the cache or through a background reload.
				openDir(mCurrentFile);
				
				mAdapter.changeSearchModeState(false);
				TextView tv = (TextView) findViewById(R.id.file_empty);
				tv.setVisibility(View.INVISIBLE);
			} else {
				if (!isRootDir()) {
					openParentFile();
				}else{
					ret = super.onKeyDown(keyCode, event);
				}
			}
		}else{
			ret = super.onKeyDown(keyCode, event);
		}

		return ret;
	}

	/**
	 * Clears the selection and hides the panel, resetting highlights first so the panel shows its
	 * normal state next time it opens.
	 */
	private void cancelEditMode() {
		mEditView.getAdapter().highlightNormalFunction();
		mEditView.onDismiss();

		mAdapter.refreshByNormalMode();
	}

	/**
	 * A null parent is passed to onOpenParentFile, letting subclasses decide what lies above the
	 * top of their file system.
	 */
	private void openParentFile() {
		final IFileObject parentFile = mCurrentFile.getParentFileObject();
		
		if (parentFile != null) {
			openDir(parentFile);
		} else {
			onOpenParentFile();
		}
	}

	protected void onOpenParentFile() { }

	protected void toastMsg(CharSequence msg) {
		FileExplorerToast.showToast(this, msg, Toast.LENGTH_SHORT);
	}

	/**
	 * The dialog is created once and reused, and it cannot be cancelled by the user, so every call
	 * must be matched by dismissProgressDialog.
	 */
	protected void showProgressDialog(CharSequence title, CharSequence msg) {
		if (mProgressDialog == null) {
			mProgressDialog = new LoadingDialog(this);
			mProgressDialog.setCancelable(false);
		}
		mProgressDialog.setTitle(title);
		mProgressDialog.setMessage(msg);
		mProgressDialog.show();
	}

	/**
	 * Does nothing if the dialog was never created or is already hidden, so it can be called after
	 * any operation.
	 */
	protected void dismissProgressDialog() {
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
	}

	/**
	 * Replaces the selection with just this file, without redrawing; onCutItemSelected then
	 * redraws in cut mode.
	 */
	protected void onCutFileContextMenuItemSelected(IFileObject selectedFile) {
		mAdapter.setSelectFile(selectedFile);
		onCutItemSelected();
	}

	/**
	 * The selection is copied into the clipboard before refreshByNormalMode clears it; in the
	 * other order the clipboard would receive an empty list.
	 */
	protected void onCopyItemSelected() {
		mClipBoard.setCopyCutState(ClipBoard.CopyCutDistinguisher.COPY);
		mClipBoard.addFiles(mAdapter.getSelectedFiles());
		mAdapter.refreshByNormalMode();

		mEditView.getAdapter().highlightNormalFunction();
		mEditView.onDismiss();
	}

	protected void onCopyFileContextMenuItemSelected( IFileObject selectedFile) {
		mAdapter.setSelectFile(selectedFile);		
		onCopyItemSelected();
	}

	/**
	 * refreshByCutMode keeps the selection, so getView can draw cut marks on exactly the files
	 * just placed on the clipboard until the next normal tap or paste clears them.
	 */
	protected void onCutItemSelected() {
		mClipBoard.setCopyCutState(ClipBoard.CopyCutDistinguisher.CUT);
		mClipBoard.addFiles(mAdapter.getSelectedFiles());
		mAdapter.refreshByCutMode();

		mEditView.getAdapter().highlightNormalFunction();
		mEditView.onDismiss();
	}

	protected void onDeleteFileContextMenuItemSelected(IFileObject selectedFile) {
		deleteFileInfo(selectedFile);
	}

	/**
	 * Wraps a single file in a list so context-menu deletes and multi-selection deletes share the
	 * same confirmation path.
	 */
	private void deleteFileInfo(IFileObject fileInfo) {
		List<IFileObject> files = new ArrayList<IFileObject>();
		files.add(fileInfo);
		onDeleteFiles(files);
	}

	/**
	 * Nothing is deleted until the user confirms; the dialog is dismissed before deleteFiles runs.
	 */
	private void onDeleteFiles(final List<IFileObject> files) {

		OnDeleteListener deleteListener = new OnDeleteListener() {
			@Override
			public void onConfirmDelete(Dialog dialog) {
				dialog.dismiss();
				deleteFiles(files);
			}
		};
		
		ConfirmDialog confirmDialog = new ConfirmDialog(this);
		confirmDialog.setOnDeleteListener(deleteListener);
		confirmDialog.show();
	}

	//底部功能按钮共用的点击事件处理
	private final OnClickListener mOnClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// Dispatches by view id, so only the four bottom buttons wired in initContentView
			// reach an action.
			switch (v.getId()) {
			case R.id.functionNew:
				doCreateNew();
				break;
			case R.id.functionSort:
				doSort();
				break;
			case R.id.functionSearch:
				doSearch();
				break;
			case R.id.functionSelect:
				doEdit();
				break;
			}
		}
	};

	//在进入搜索前显示的文件列表中进行过滤
	public void search(final String query){
		List<? extends IFileObject> queryResult;
		
		// The first query snapshots the full listing; later queries while search mode lasts filter
		// that snapshot, not the narrowed list, so with 10 files, searching "a" showing 3 and then
		// "ab" still searches all 10.
		if (! mAdapter.isSearchMode()) {
			mSearchRecordFilse = mAdapter.getFiles();
		}
		
		queryResult = FileService.search(
				mSearchRecordFilse, query);

		mAdapter.setFiles(queryResult);
		mAdapter.changeSearchModeState(true);
		mAdapter.notifyDataSetChanged();

		// The label is always made visible during search; its text is the no-match message for
		// zero results and empty otherwise.
		TextView tv = (TextView) findViewById(R.id.file_empty);
		tv.setVisibility(View.VISIBLE);
		tv.setText(queryResult.size() == 0 ? getText(R.string.no_items_match_search)
				: "");
	}
	
	/**
	 * Listing saved when a search begins, reused by every query until search mode ends.
	 */
	private List<? extends IFileObject> mSearchRecordFilse;

	/**
	 * Re-sorts the shown list immediately through the adapter and saves the matching constant, so
	 * openDir, openFolder and later loads use the same order.
	 */
	private final SortDialog.OnSortOrderClickListener mSortOrderClickListener = new SortDialog.OnSortOrderClickListener() {
			/*
			 * position: 0 --> name 1 --> Time 2 --> Size 3 --> file type
			 */
	        @Override
			public void onSortOrderClick(SortDialog dialog,String orderStr, int position) {
			    
				switch (position) {
				case 0:
					mAdapter.refreshBySort(FileAdapter.SortMode.NAME);
					Config.getInstance().saveSortMode(SORT_BY_NAME);
					break;
				case 1:
					mAdapter.refreshBySort(FileAdapter.SortMode.TIME);
					Config.getInstance().saveSortMode(SORT_BY_TIME);
					break;
				case 2:
					mAdapter.refreshBySort(FileAdapter.SortMode.SIZE);
					Config.getInstance().saveSortMode(SORT_BY_SIZE);
					break;
				case 3:
					mAdapter.refreshBySort(FileAdapter.SortMode.TYPE);
					Config.getInstance().saveSortMode(SORT_BY_TYPE);
					break;
				default:
					break;
				}
			}
	};

	/**
	 * Bridges LoadFileTask to this activity; mDialog is only created for zip roots and Dropbox
	 * files, which get a loading dialog the user can cancel to abort the load.
	 */
	private OnLoadFileListener mOnLoadFileListener = new OnLoadFileListener() {
		LoadingDialog mDialog;

		@Override
		public void onLoadFileBegin(IFileObject f) {
			if (f instanceof ZipRootFileObject || f instanceof DropboxFile) {
				FileExplorerActivity.this.onLoadFileBegin(f);

				showDialog(f);
			} else {
				FileExplorerActivity.this.onLoadFileBegin(f);
			}
		}

		// A new dialog is built for each such load; cancelling it calls abortLoadFileTask, so the
		// task's completion callback does not run and mDialog is only closed by the cancel itself.
		private void showDialog(IFileObject f) {
			mDialog = new LoadingDialog(FileExplorerActivity.this);
			mDialog.setCancelable(true);
			mDialog.setOnCancelListener(new OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					abortLoadFileTask();
				}
			});

			if (f instanceof ZipRootFileObject) {
				mDialog.setTitle(getResources().getString(R.string.zip_file_title));
				mDialog.setMessage(getResources().getString(R.string.zip_file_message));
			} else if (f instanceof DropboxFile) {
				mDialog.setTitle(getResources().getString(R.string.dropbox_title));
				mDialog.setMessage(getResources().getString(R.string.dropbox_message));
			}
			
			mDialog.show();
		}

		@Override
		public void onLoadFileCompleted(IFileObject f,
				List<? extends IFileObject> result) {
			// Only the same two types that opened a dialog in onLoadFileBegin dismiss it here.
			if (f instanceof ZipRootFileObject || f instanceof DropboxFile) {
				mDialog.dismiss();
			}

			FileExplorerActivity.this.onLoadFileCompleted(f, result);
		}
	};

	/**
	 * cancel(true) also interrupts the background thread; dropping the reference makes a second
	 * abort a no-op.
	 */
	private void abortLoadFileTask() {
		if (mLoadFileTask != null) {
			mLoadFileTask.cancel(true);
			mLoadFileTask = null;
		}
	}

	/**
	 * Any load still running is cancelled first, so only the most recently requested directory can
	 * reach onLoadFileCompleted and become current.
	 */
	private void loadFile(IFileObject dir) {
		abortLoadFileTask();

		mLoadFileTask = new LoadFileTask(dir, mOnLoadFileListener);
		mLoadFileTask.execute();
	}

	/**
	 * Backs the grid with a list of IFileObject plus the mode flags and selection; callers must
	 * call notifyDataSetChanged after setFiles, as that method does not.
	 */
	protected static class FileAdapter extends BaseAdapter {
		private Context mContext;
		private List<? extends IFileObject> mFiles = new ArrayList<IFileObject>();

		/**
		 * A HashSet, so selection relies on IFileObject equals and hashCode, and the same file
		 * cannot be selected twice.
		 */
		private HashSet<IFileObject> mSelectedFiles = new HashSet<IFileObject>();
		private boolean mIsCutMode = false;
		private boolean mIsEditMode = false;
		
		private boolean isSearchMode = false;

		public FileAdapter(Context context, List<? extends IFileObject> files) {
			mContext = context;
			mFiles = files;
		}

		public void setFiles(List<? extends IFileObject> files) {
			mFiles = files;
		}
		
		public List<? extends IFileObject> getFiles() {
			return mFiles;
		}
		
		enum SortMode{
			NAME, TIME, SIZE, TYPE
		}

		/**
		 * Sorts the shown list in place and redraws; each mode matches the FileService call
		 * sortFiles uses for the same saved value.
		 */
		public void refreshBySort(SortMode sort) {
			switch (sort) {
			case NAME:
				FileService.sortBy(mFiles);
				notifyDataSetChanged();
				break;
			case TIME:
				FileService.sortByTime(mFiles);
				notifyDataSetChanged();
				break;
			case SIZE:
				FileService.sortBySize(mFiles);
				notifyDataSetChanged();
				break;
			case TYPE:
				FileService.sortByMinType(mFiles);
				notifyDataSetChanged();
				break;
			default:
				break;
			}
		}

		@Override
		public int getCount() {
			return mFiles.size();
		}

		@Override
		public IFileObject getItem(int position) {
			return mFiles.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Views are reused as the grid scrolls, so title colour, checkbox state and cut mark are
		 * all reset on every bind; skipping one would leave the state of a previously shown file
		 * on the reused view.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = new FileView(mContext);
			}

			final IFileObject f = getItem(position);

			final FileView fv = (FileView) convertView;
			fv.setTitleColor(mContext.getResources().getColor(R.color.dialog_text_color_normal));
			
			fv.setTitle(f.getName());

			final Drawable d = FileIconManager.getInstance().getDrawable(f);
			fv.setIcon(d);

			if (mIsEditMode) {
				fv.showCheckBox();

				if (mSelectedFiles.contains(f)) {
					fv.getCheckBox().setChecked(true);
				} else {
					fv.getCheckBox().setChecked(false);
				}
			} else {
				fv.hideCheckBox();
			}

			// The cut mark appears only for files that are both selected and in cut mode, which is
			// the state onCutItemSelected leaves behind.
			boolean shouldDisplayCut = mIsCutMode && mSelectedFiles.contains(f);
			fv.setMarkCutVisibility(shouldDisplayCut ? View.VISIBLE : View.GONE);

			return convertView;
		}

		public boolean isCutMode() {
			return mIsCutMode;
		}

		/**
		 * Leaves edit mode but keeps the selection, since those are the files that get cut marks.
		 */
		public void refreshByCutMode() {
			mIsEditMode = false;
			mIsCutMode = true;
			notifyDataSetChanged();
		}

		public boolean isEditMode() {
			return mIsEditMode;
		}

		public void refreshByEditMode() {
			mIsEditMode = true;
			notifyDataSetChanged();
		}

		/**
		 * The single exit from edit and cut mode; it also clears the selection and redraws.
		 */
		public void refreshByNormalMode() {
			mIsCutMode = false;
			mIsEditMode = false;
			mSelectedFiles.clear();
			notifyDataSetChanged();
		}

		/**
		 * Adds every listed file and redraws; the edit panel is re-highlighted by the caller.
		 */
		public void selectAllItems() {
			for (int i = 0; i < getCount(); i++) {
				mSelectedFiles.add(getItem(i));
			}
			notifyDataSetChanged();
		}

		/**
		 * Replaces the selection without redrawing; callers follow it with an action that redraws.
		 */
		public void setSelectFile(IFileObject file) {
			mSelectedFiles.clear();
			mSelectedFiles.add(file);
		}

		public void unSelecteAllItems() {
			mSelectedFiles.clear();
			notifyDataSetChanged();
		}

		/**
		 * Returns a new list, so clearing the selection afterwards does not empty a list already
		 * handed out; the order follows the HashSet and is not the grid order.
		 */
		public List<IFileObject> getSelectedFiles() {
			final List<IFileObject> selectedFiles = new ArrayList<IFileObject>(
					mSelectedFiles.size());

			for (IFileObject f : mSelectedFiles) {
				selectedFiles.add(f);
			}

			return selectedFiles;
		}

		/**
		 * Toggles the file at this position: selected files are removed, others added.
		 */
		public void addIntoSelected(int position) {
			IFileObject file = getItem(position);
			if (mSelectedFiles.contains(file)) {
				mSelectedFiles.remove(file);
			} else {
				mSelectedFiles.add(file);
			}
		}

		public int getSelecteItemCount() {
			return mSelectedFiles.size();
		}

		/**
		 * Compares counts only, so an empty listing with no selection counts as all selected (0
		 * equals 0).
		 */
		public boolean isSelecteAll() {
			return mSelectedFiles.size() == mFiles.size();
		}
		
		public boolean isSearchMode(){
			return isSearchMode;
		}
		
		public void changeSearchModeState(boolean isSearchMode){
			this.isSearchMode = isSearchMode;
		}
	}

	/**
	 * onPreExecute and onPostExecute run on the UI thread around a background listFileObjects
	 * call; the listener is told at start and, if the task was not cancelled, at the end with the
	 * list, which may be null.
	 */
	public static class LoadFileTask extends AsyncTask<Void, Void, List<? extends IFileObject>> {
		private IFileObject mFileObject;
		private OnLoadFileListener mOnLoadFileListener;

		/**
		 * Cancelling a zip root also asks the archive object to stop its own work.
		 */
		@Override
		protected void onCancelled() {
			if (mFileObject instanceof ZipRootFileObject) {
				ZipRootFileObject root = (ZipRootFileObject) mFileObject;
				root.cancel();
			}
		}

		public LoadFileTask(IFileObject f, OnLoadFileListener l) {
			mFileObject = f;
			mOnLoadFileListener = l;
		}

		@Override
		protected void onPreExecute() {
			if (mOnLoadFileListener != null) {
				mOnLoadFileListener.onLoadFileBegin(mFileObject);
			}
		}

		@Override
		protected List<? extends IFileObject> doInBackground(Void... params) {
			return mFileObject.listFileObjects();
		}

		@Override
		protected void onPostExecute(List<? extends IFileObject> result) {
			// A cancelled task never reports, which keeps a superseded load from replacing a newer
			// listing.
			if (!isCancelled() && mOnLoadFileListener != null) {
				mOnLoadFileListener.onLoadFileCompleted(mFileObject, result);
			}
		}

		public interface OnLoadFileListener {
			void onLoadFileBegin(IFileObject f);

			void onLoadFileCompleted(IFileObject f,List<? extends IFileObject> result);
		}
	}
	
	/**
	 * Handles the edit panel's buttons; paste, delete, shortcut and cancel leave edit mode when
	 * done, while zip and encrypt are handed to subclasses.
	 */
	private OnEditFunctionClickListener mOnEditFunctionClickListener = new OnEditFunctionClickListener() {
		@Override
		public void onZip() {
			onZipItemSelected();
		}

		@Override
		public void onShortCut() {
			// Uses the first element of the list built from the selection set.
			IFileObject iFileObject = mAdapter.getSelectedFiles().get(0);
			ShortCutUtil.createShortCut(FileExplorerActivity.this, MainTabActivity.class, iFileObject.getName());
			mAdapter.refreshByNormalMode();
			mEditView.onDismiss();
		}
		
		@Override
		public void onSelectAll() {
			// Toggles between select-all and none; on an empty folder isSelecteAll is already
			// true, so the tap clears the selection and keeps only the normal functions
			// highlighted.
			int selectedCount = mAdapter.getSelecteItemCount();
			
			//处理空文件夹全选功能按钮高亮显示问题
			if(selectedCount != 0){
				mEditView.getAdapter().highlightAllFunction(mCurrentFile);
			}
			
			//在全选与取消全选之间切换
			if (mAdapter.isSelecteAll()) {
				mAdapter.unSelecteAllItems();
				mEditView.getAdapter().highlightNormalFunction();
			} else {
				mAdapter.selectAllItems();
				mEditView.getAdapter().highlightAllFunction(mCurrentFile);
			}
		}

		@Override
		public void onPaste() {
			// Pastes the clipboard contents into the current directory, passing whether they were
			// copied or cut so the subclass can move or copy.
			pasteFile(mClipBoard.getFiles(),mCurrentFile, mClipBoard.isCopy());
			
			mEditView.getAdapter().highlightNormalFunction();
			
			mAdapter.refreshByNormalMode();
			mEditView.onDismiss();
		}

		@Override
		public void onFavorite() {
		}

		@Override
		public void onEncrypt() {
			onEncryptItemSelected();
		}

		@Override
		public void onDelete() {
			// The selection is captured before refreshByNormalMode clears it, and the confirmation
			// dialog then works on that captured list.
			List<IFileObject> files = mAdapter.getSelectedFiles();
			
			mEditView.getAdapter().highlightNormalFunction();
			mEditView.onDismiss();
			mAdapter.refreshByNormalMode();
			
			onDeleteFiles(files);
		}

		@Override
		public void onCut() {
			onCutItemSelected();
		}

		@Override
		public void onCopy() {
			onCopyItemSelected();
		}

		@Override
		public void onCancel() {
			mEditView.getAdapter().highlightNormalFunction();
			mEditView.onDismiss();
			mAdapter.refreshByNormalMode();
		}
	};
	
}
