/*
 * Collects an archive name and a password typed twice, checks them in order and passes them to an
 * OnEncryptInputListener. The constructor wires the buttons and then fills the name field with
 * initName. On confirm the checks run as follows: name syntax, the extension suffix, existence in
 * mFolder, an empty password, then a match. The first failure shows its error text and leaves the
 * dialog open. Only when every check passes does the dialog close and call the listener with the
 * final name.
 */
package com.file.explorer.ui.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.file.explorer.FileUtil;
import com.mopub.mobileads.R;

import java.io.File;

public class EncryptDialog extends Dialog{

	private EditText edtInputName;
	
	private EditText edtInputPaasword;
	
	private EditText edtInputPasswordAgain;
	
	private Button btnConfirm;
	
	private Button btnCancel;
	
	private TextView mNameErrorView;
    private TextView mPasswordErrorView;
	
	private OnEncryptInputListener mInputListener;

	private File mFolder;
	
	private View.OnClickListener mClickListener=new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch(v.getId()){
			case R.id.btnConfirm:
				// If no listener is set, confirm skips every check and does nothing.
				if(mInputListener!=null){

                    //Check file name
                    String name=edtInputName.getText().toString().trim();
                    if(!FileUtil.checkFileName(name)){
                        setNameErrorText(getContext().getText(R.string.wrong_file_name));
                        break;
                    }

                    // The check ignores case, so "Data.ENC" is kept as is while "data" becomes
                    // "data.enc". The existence test below uses this suffixed name.
                    if(!name.toLowerCase().endsWith(".enc")){
                        name+=".enc";
                    }

                    // The name is resolved against the folder the archive goes to when checking
                    // whether it exists.
                    File newFile=new File(mFolder,name);
                    if(newFile.exists()){
                        setNameErrorText(getContext().getText(R.string.file_name_already_exists));
                        break;
                    }

                    // Unlike the name, the password is not trimmed, so spaces count as characters.
                    String password=edtInputPaasword.getText().toString();
                    if(TextUtils.isEmpty(password)){
                        setPasswordErrorText(getContext().getText(R.string.warning_password_empty));
                        break;
                    }

                    String passwordAgain=edtInputPasswordAgain.getText().toString();
                    if(!password.equals(passwordAgain)){
                        setPasswordErrorText(getContext().getText(R.string.warning_two_password_different));
                        break;
                    }


					if(mInputListener!=null){
						// The dialog is dismissed before the callback, so the listener sees a
						// closed dialog.
						dismiss();
						mInputListener.onConfirm(EncryptDialog.this,name,password);
					}
                    }
				break;
			case R.id.btnCancel:
				dismiss();
				break;
			}
			
		}
	};
	
	
	/**
	 * folder is the directory where the chosen name is checked for an existing file; initName goes
	 * in last, after the views are found.
	 */
	public EncryptDialog(Context context,File folder,String initName,OnEncryptInputListener inputListener) {
		super(context, R.style.MoboDialog);
		setContentView(R.layout.dialog_encrypt);
		getWindow().setBackgroundDrawableResource(R.drawable.bg_dialog);
		
		mInputListener=inputListener;
		mFolder=folder;
		initContentView();
		initContentData();
		edtInputName.setText(initName);
	}
	
	private void initContentView() {
		edtInputName=(EditText)findViewById(R.id.inputName);
		edtInputPaasword=(EditText)findViewById(R.id.inputPassword);
        edtInputPasswordAgain=(EditText)findViewById(R.id.inputPasswordAgain);
		btnConfirm=(Button)findViewById(R.id.btnConfirm);
		btnCancel=(Button)findViewById(R.id.btnCancel);
        mNameErrorView = (TextView) findViewById(R.id.name_error);
        // The error rows start invisible rather than gone, so they keep their space and the layout
        // does not shift when an error appears.
        mNameErrorView.setVisibility(View.INVISIBLE);
        mPasswordErrorView = (TextView) findViewById(R.id.password_error);
        mPasswordErrorView.setVisibility(View.INVISIBLE);
		
	}

    /**
     * Null or empty text hides the row, and any other text shows it; setPasswordErrorText works
     * the same way for the password row.
     */
    public void setNameErrorText(CharSequence text) {
        if (TextUtils.isEmpty(text)) {
            mNameErrorView.setVisibility(View.INVISIBLE);
        } else {
            mNameErrorView.setVisibility(View.VISIBLE);
            mNameErrorView.setText(text);
        }
    }

    public void setPasswordErrorText(CharSequence text) {
        if (TextUtils.isEmpty(text)) {
            mPasswordErrorView.setVisibility(View.INVISIBLE);
        } else {
            mPasswordErrorView.setVisibility(View.VISIBLE);
            mPasswordErrorView.setText(text);
        }
    }


	private void initContentData() {

		btnConfirm.setOnClickListener(mClickListener);
		btnCancel.setOnClickListener(mClickListener);
	}

	public interface OnEncryptInputListener{
		public void onConfirm(Dialog dialog, String fileName, String password);
	}

}
