/*
 * Shows the name, type and modified time of an IFileObject in the shared file-details layout, with
 * the size and contents rows hidden. The constructor stores the object, inflates the layout, looks
 * up the views and then fills them. mResources is fetched before the header and tail builders,
 * which both read it. The single button only dismisses. The size listener writes a folder's
 * running totals from FileClient into the size and contents rows.
 */
package com.file.explorer.ui.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.file.explorer.FileClient;
import com.file.explorer.datastructs.IFileObject;
import com.file.explorer.util.FileSizeFormateUtil;
import com.file.explorer.util.TimeFormateUtil;
import com.mopub.mobileads.R;

import java.io.File;
import java.util.List;

public class DropboxFileDetailsDialog extends Dialog{

	private TextView txtDetailHeader;
	
	private TextView txtDetailTail;
	
	private TextView txtDetailSize;
	
	private TextView txtInclude;
	
	private Button btnConfirm;
	
	/**
	 * Assigned in initContentData and null before that, so every reader must run after that point.
	 */
	private Resources mResources;
	
	private IFileObject mCurrentFileObject;
	
	private View.OnClickListener mOnClickListener=new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			
			dismiss();
		}
	};
	
	/**
	 * Only the progress callback touches the views; begin, completion and cancel leave them
	 * unchanged. It writes the formatted byte total and fills include_details with the folder
	 * count and then the file count, e.g. 2 and 5.
	 */
	FileClient.ComputeFileSizeListener computeSizeListener=new FileClient.ComputeFileSizeListener() {
		
		@Override
		public void onComputeFileSizeProgress(List<File> task, FileClient.FileHolder fileHolder) {
			
			txtDetailSize.setText(mResources.getString(R.string.size)+" "+FileSizeFormateUtil.formateFileSize(fileHolder.mFileSize));
			txtInclude.setText(mResources.getString(R.string.include)+" "+getContext().getString(R.string.include_details, fileHolder.mFolderCount,fileHolder.mFileCount));
		}
		
		@Override
		public void onComputeFileSizeCompleted(List<File> task, FileClient.FileHolder fileHolder) {
			
			
		}
		
		@Override
		public void onComputeFileSizeCancel(List<File> task) {
			
			
		}
		
		@Override
		public void onComputeFileSizeBegin(List<File> task) {

			
		}
	};
	public DropboxFileDetailsDialog(Context context,IFileObject currentFile) {
		super(context,R.style.MoboDialog);
		mCurrentFileObject=currentFile;
		getWindow().setBackgroundDrawableResource(R.drawable.bg_dialog);
		setContentView(R.layout.dialog_file_details);
		initContentView();
		initContentData();
	}

	private void initContentView() {

		txtDetailHeader=(TextView)findViewById(R.id.detailHeader);
		txtInclude=(TextView)findViewById(R.id.detailInclude);
		txtDetailTail=(TextView)findViewById(R.id.detailTail);
		txtDetailSize=(TextView)findViewById(R.id.detailSize);
		btnConfirm=(Button)findViewById(R.id.confirm);
	}

	private void initContentData() {
		setTitle(mCurrentFileObject.getName());
		// Must be assigned before the two builders below, which read it.
		mResources=getContext().getResources();
		initFileDetailDeader();
		initFileDetailsTail();
		// Both rows start hidden, so only the header, the tail and the button show.
		txtDetailSize.setVisibility(View.GONE);
		txtInclude.setVisibility(View.GONE);
		btnConfirm.setOnClickListener(mOnClickListener);
	}

	public void setTitle(CharSequence title){
		TextView tv=(TextView)findViewById(R.id.dialog_title);
		tv.setText(title);
	}

	/**
	 * Builds two lines: the name label with the name, then the type label with folder or file,
	 * chosen by isDirectory.
	 */
	private void initFileDetailDeader(){
		
		StringBuilder sb=new StringBuilder();
		sb.append(mResources.getString(R.string.file_name)).append(" ").append(mCurrentFileObject.getName()).append("\n");
		sb.append(mResources.getString(R.string.file_type)).append(" ").append(mCurrentFileObject.isDirectory()?mResources.getString(R.string.folder):mResources.getString(R.string.file));
		txtDetailHeader.setText(sb.toString());
	}
	
	private void initFileDetailsTail(){
		StringBuilder sb=new StringBuilder();
	    sb.append(mResources.getString(R.string.modify_time)).append(" ").append(TimeFormateUtil.formatTime(mCurrentFileObject.lastModified()));
	    txtDetailTail.setText(sb.toString());
	}
	
	/**
	 * A writable directory starts a FileClient count that reports to computeSizeListener, and both
	 * rows are shown. An unwritable directory hides both rows. A plain file shows its length at
	 * once and hides the contents row.
	 */
	private void initFileSize(){
		File file=(File)mCurrentFileObject;
		if(file.isDirectory()){
			if(file.canWrite()){
				FileClient.getInstance().computeFolderSize((File)mCurrentFileObject, computeSizeListener);
				txtDetailSize.setVisibility(View.VISIBLE);
				txtInclude.setVisibility(View.VISIBLE);
			}else{
				txtDetailSize.setVisibility(View.GONE);
				txtInclude.setVisibility(View.GONE);
			}
		}else{
			txtDetailSize.setText(mResources.getString(R.string.size)+FileSizeFormateUtil.formateFileSize(file.length()));
			txtInclude.setVisibility(View.GONE);
			
		}
	}
}
