/*
 * Shows one error string with a button that dismisses the dialog. The constructor inflates the
 * layout, finds the two views and then writes the message, so the text is set once, at creation.
 */
package com.file.explorer.ui.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.mopub.mobileads.R;

public class ErrorDialog extends Dialog{

	private TextView txtErrorInfo;
	
	private Button btnConfirm;
	
	public ErrorDialog(Context context,String errorInfo) {
		super(context, R.style.MoboDialog);
		getWindow().setBackgroundDrawableResource(R.drawable.bg_dialog);
		setContentView(R.layout.error_dialog);

		initContentView();
		initContentData();
		showErrorInfo(errorInfo);
	}


	private void initContentView() {

		txtErrorInfo=(TextView)findViewById(R.id.errorInfo);
		btnConfirm=(Button)findViewById(R.id.errorConfirm);
	}

	/**
	 * Called only from the constructor, after initContentView has found the view.
	 */
	private void showErrorInfo(String errorInfo){
		
		txtErrorInfo.setText(errorInfo);
	}


	private void initContentData() {

		btnConfirm.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				dismiss();
			}
		});
	}

}
