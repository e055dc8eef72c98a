/*
 * Shows details of a local File: its name, its type, its parent folder, the modified time and the
 * read, write and hidden flags, plus its size. For a writable folder, the size and counts come
 * from a FileClient count that reports through computeSizeListener and rewrites the rows as the
 * totals grow. The count is aborted both by the button and in onStop, so closing by back or by
 * tapping outside stops it too. A plain file shows its length directly.
 */
package com.file.explorer.ui.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.file.explorer.FileClient;
import com.file.explorer.util.FileSizeFormateUtil;
import com.file.explorer.util.TimeFormateUtil;
import com.mopub.mobileads.R;

import java.io.File;
import java.util.List;

public class FileDetailsDialog extends Dialog{

	private TextView txtDetailHeader;
	
	private TextView txtDetailTail;
	
	private TextView txtDetailSize;
	
	private TextView txtInclude;
	
	private Button btnConfirm;
	
	private File mFile;
	
	private View.OnClickListener mOnClickListener=new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Aborts before dismissing; this also runs when no count was started, e.g. for a plain
			// file.
			FileClient.getInstance().abortComputeFileSizeTask();
			dismiss();
		}
	};
	
	/**
	 * Progress and completion both rewrite the size and contents rows, completion with the final
	 * totals. Begin and cancel change nothing, so after a cancel the last totals stay on screen.
	 */
	FileClient.ComputeFileSizeListener computeSizeListener=new FileClient.ComputeFileSizeListener() {
		
		@Override
		public void onComputeFileSizeProgress(List<File> task, FileClient.FileHolder fileHolder) {
			
			txtDetailSize.setText(getContext().getString(R.string.size)+" "+FileSizeFormateUtil.formateFileSize(fileHolder.mFileSize));
			// include_details takes the folder count and then the file count, e.g. 3 folders and
			// 12 files.
			txtInclude.setText(getContext().getString(R.string.include) + " " + getContext().getString(R.string.include_details, fileHolder.mFolderCount,fileHolder.mFileCount));
		}
		
		@Override
		public void onComputeFileSizeCompleted(List<File> task, FileClient.FileHolder fileHolder) {
			onComputeFileSizeProgress(task, fileHolder);
		}
		
		@Override
		public void onComputeFileSizeCancel(List<File> task) {
			
			
		}
		
		@Override
		public void onComputeFileSizeBegin(List<File> task) {

			
		}
	};
	public FileDetailsDialog(Context context,File file) {
		super(context,R.style.MoboDialog);
		mFile=file;
		getWindow().setBackgroundDrawableResource(R.drawable.bg_dialog);
		setContentView(R.layout.dialog_file_details);
		initContentView();
		initContentData();
	}


	@Override
	protected void onStop() {
		super.onStop();
		// Back or a tap outside closes the dialog without the button, so the count stops here too.
		FileClient.getInstance().abortComputeFileSizeTask();
	}

	public void setTitle(CharSequence title){
		TextView tv=(TextView)findViewById(R.id.dialog_title);
		tv.setText(title);
	}

	private void initContentView() {
		// setTitle runs here because it looks up the title view, which exists only after the
		// constructor's setContentView.
		setTitle(mFile.getName());
		txtDetailHeader=(TextView)findViewById(R.id.detailHeader);
		txtInclude=(TextView)findViewById(R.id.detailInclude);
		txtDetailTail=(TextView)findViewById(R.id.detailTail);
		txtDetailSize=(TextView)findViewById(R.id.detailSize);
		btnConfirm=(Button)findViewById(R.id.confirm);
	}

	private void initContentData() {

		initFileDetailDeader();
		initFileDetailsTail();
		initFileSize();

		btnConfirm.setOnClickListener(mOnClickListener);
	}
	
	private void initFileDetailDeader(){
		Resources res=getContext().getResources();
		StringBuilder sb=new StringBuilder();
		sb.append(res.getString(R.string.file_name)).append(" ").append(mFile.getName()).append("\n");
		sb.append(res.getString(R.string.file_type)).append(" ").append(mFile.isDirectory()?res.getString(R.string.folder):res.getString(R.string.file)).append("\n");
		// The location is the parent path as the File holds it, e.g. /sdcard for /sdcard/a.txt.
		sb.append(res.getString(R.string.file_location)).append(" ").append(mFile.getParent());
		txtDetailHeader.setText(sb.toString());
	}
	
	private void initFileDetailsTail(){
		Resources res=getContext().getResources();
		StringBuilder sb=new StringBuilder();
		File file=mFile;
	    sb.append(res.getString(R.string.modify_time)).append(" ").append(TimeFormateUtil.formatTime(file.lastModified())).append("\n");
	    // The booleans are appended as the words true or false.
	    sb.append(res.getString(R.string.is_read)).append(" ").append(file.canRead()).append("\n");
	    sb.append(res.getString(R.string.is_write)).append(" ").append(file.canWrite()).append("\n");
	    sb.append(res.getString(R.string.is_hide)).append(" ").append(file.isHidden());
	    txtDetailTail.setText(sb.toString());
	}
	
	private void initFileSize(){
		File file=mFile;
		// A writable folder is counted. An unwritable folder hides both rows. A file shows its
		// length and hides the contents row.
		if(file.isDirectory()){
			if(file.canWrite()){
				// The rows this listener writes were found in initContentView, which runs before
				// this.
				FileClient.getInstance().computeFolderSize(mFile, computeSizeListener);
				txtDetailSize.setVisibility(View.VISIBLE);
				txtInclude.setVisibility(View.VISIBLE);
			}else{
				txtDetailSize.setVisibility(View.GONE);
				txtInclude.setVisibility(View.GONE);
			}
		}else{
			txtDetailSize.setText(getContext().getString(R.string.size)+FileSizeFormateUtil.formateFileSize(file.length()));
			txtInclude.setVisibility(View.GONE);
		}
	}
}
