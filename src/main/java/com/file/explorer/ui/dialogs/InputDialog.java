/*
 * Shows a dialog with one text field and confirm and cancel buttons, and hands the typed text to
 * an OnInputListener. The constructor inflates the layout, binds the views, then wires both
 * buttons to one shared click listener. The setters below then change the title, text, selection,
 * hint and masking on the views already bound. Confirm does not close the dialog; the listener
 * gets the dialog and decides when to dismiss it.
 */
package com.file.explorer.ui.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.file.explorer.datastructs.IFileObject;
import com.mopub.mobileads.R;

public class InputDialog extends Dialog {

    private EditText edtInput;
    private TextView txtNewTitle;
    private Button btnConfirm;
    private Button btnCancel;
    private OnInputListener mInputListener;

    public InputDialog(Context context, OnInputListener inputListener) {
        super(context, R.style.MoboDialog);
        setContentView(R.layout.dialog_new);
        getWindow().setBackgroundDrawableResource(R.drawable.bg_dialog);
        this.mInputListener = inputListener;
        // Order matters: initContentView must bind the views before initContentData uses them.
        // mClickListener is already set here, because field initializers run right after the super
        // call, before this body.
        initContentView();
        initContentData();
    }

    private void initContentView() {
        edtInput = (EditText) findViewById(R.id.inputName);
        txtNewTitle = (TextView) findViewById(R.id.newTitle);
        btnConfirm = (Button) findViewById(R.id.btnConfirm);
        btnCancel = (Button) findViewById(R.id.btnCancel);
    }

    private void initContentData() {
        // This title stays until setTitle replaces it.
        txtNewTitle.setText(getContext().getString(R.string.edit_zip));
        btnConfirm.setOnClickListener(mClickListener);
        btnCancel.setOnClickListener(mClickListener);
    }

    private View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btnConfirm: {
                    if (mInputListener != null) {
                        // Passes the raw text, untrimmed and possibly empty, and leaves the dialog
                        // open.
                        mInputListener.onConfirm(InputDialog.this, edtInput.getText()
                                .toString());
                    }
                    break;
                }
                case R.id.btnCancel: {
                    dismiss();
                    break;
                }
            }
        }
    };

    public interface OnInputListener {
        void onConfirm(Dialog dialog, String inputContent);
    }

    @Override
    public void setTitle(CharSequence title) {
        txtNewTitle.setText(title);
    }

    public void setInputContent(String inputContent) {
        edtInput.setText(inputContent);
    }

    /**
     * Fills in a name and selects only its base part, so typing replaces the name but keeps the
     * extension. For example, "photo.jpg" selects 0..5 ("photo") and "a.b.c" selects "a.b". A
     * directory or "README" gets the whole name selected. ".bashrc" gives lastIndexOf 0, so the
     * selection is empty.
     */
    public void setInputContent(IFileObject iFileObject) {
        String name = iFileObject.getName();
        if (iFileObject.isDirectory()) {
            edtInput.setText(name);
            edtInput.setSelection(0, name.length());
        } else {
            edtInput.setText(name);
            if (name.contains(".")) {
                edtInput.setSelection(0, name.lastIndexOf("."));
            } else {
                edtInput.setSelection(0, name.length());
            }

        }
    }

    /**
     * A password text field, so input is masked.
     */
    public void setInputType() {
        edtInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
    }

    public void setInputContentHint(CharSequence hint) {
        edtInput.setHint(hint);
    }
}
