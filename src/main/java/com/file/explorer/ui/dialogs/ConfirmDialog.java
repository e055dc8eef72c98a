/*
 * Shows a fixed delete confirmation with a title, a message, and confirm and cancel buttons, and
 * passes the confirm tap to an OnDeleteListener. The constructor sets the content view, looks up
 * the views, then fills the text and attaches one shared click handler. This order matters because
 * the lookups need the layout inflated first.
 */
package com.file.explorer.ui.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.mopub.mobileads.R;

public class ConfirmDialog extends Dialog{

	private TextView txtTitle;
	
	private TextView txtMessage;
	
	private Button btnConfirm;
	
	private Button btnCancel;
	
	private OnDeleteListener mOnDeleteListener;
	
	/**
	 * May be set any time before the confirm tap; if no listener is set, confirm does nothing.
	 */
	public void setOnDeleteListener(OnDeleteListener onDeleteListener){
		mOnDeleteListener=onDeleteListener;
	}
	
	public ConfirmDialog(Context context) {
		super(context, R.style.MoboDialog);
		//Modify dialog background
		getWindow().setBackgroundDrawableResource(R.drawable.bg_dialog);
		setContentView(R.layout.dialog_confirm);
		initContentView();
		initContentData();
	}
	
	private void initContentView() {
		txtTitle=(TextView)findViewById(R.id.dialog_title);
		txtMessage=(TextView)findViewById(R.id.message);
		btnConfirm=(Button)findViewById(R.id.btnConfirm);
		btnCancel=(Button)findViewById(R.id.btnCancel);
	}

	private void initContentData() {
		txtTitle.setText(getContext().getText(R.string.delete));
		txtMessage.setText(getContext().getText(R.string.delete_confirm_message));
		btnConfirm.setOnClickListener(mClickListener);
		btnCancel.setOnClickListener(mClickListener);
	}
	
	private View.OnClickListener mClickListener=new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch(v.getId()){
			// Confirm does not dismiss; the listener receives this dialog so it can close it once
			// it has acted.
			case R.id.btnConfirm:
				if(mOnDeleteListener!=null){
					mOnDeleteListener.onConfirmDelete(ConfirmDialog.this);
					
				}
				break;
			case R.id.btnCancel:
				dismiss();
				break;
			}
			
		}
	};
	
	public interface OnDeleteListener{
		public void onConfirmDelete(Dialog dialog);
	}
}
