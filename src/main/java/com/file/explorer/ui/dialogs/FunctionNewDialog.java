/*
 * Two-step chooser for creating a file or a folder. The first layout offers new file and new
 * folder. Tapping one records the choice in isNewFile, replaces the whole content view with the
 * name-entry layout, looks up its views, binds its buttons and then sets the title. Confirm passes
 * the typed name to OnNewClickListener as onNewFile or onNewFolder, and cancel dismisses. One
 * click listener serves all four views and switches on the view id.
 */
package com.file.explorer.ui.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.mopub.mobileads.R;

public class FunctionNewDialog extends Dialog {

    private EditText edtInput;

    private Button btnCancel;

    private Button btnConfirm;

    private TextView txtNewTitle;

    private TextView txtNewFile;

    private TextView txtNewFolder;

    /**
     * Read by initNewContentView for the hint and by doNewAction to pick the callback, so it must
     * be set before initNewContentView runs.
     */
    private boolean isNewFile = true;

    private OnNewClickListener mOnNewClickListener;

    public void setOnNewClickListener(OnNewClickListener onNewClickListener) {
        mOnNewClickListener = onNewClickListener;
    }

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btnConfirm:
                    doNewAction();
                    break;
                case R.id.btnCancel:
                    dismiss();
                    break;
                case R.id.newFolder:
                    // The flag is set first because the hint chosen in initNewContentView depends
                    // on it.
                    isNewFile = false;
                    initNewContentView();
                    initNewContentData();
                    // The title is set after initNewContentView, because that call finds
                    // txtNewTitle in the new layout.
                    txtNewTitle
                            .setText(getContext().getResources().getString(R.string.dialog_new_folder));
                    break;
                case R.id.newFile:
                    isNewFile = true;
                    initNewContentView();
                    initNewContentData();
                    txtNewTitle
                            .setText(getContext().getResources().getString(R.string.dialog_new_file));
            }
        }
    };

    /**
     * These two constructors set no layout and no listeners; only the single-argument constructor
     * builds the chooser.
     */
    public FunctionNewDialog(Context context, int theme) {
        super(context, theme);
    }

    protected FunctionNewDialog(Context context, boolean cancelable,
            DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    public FunctionNewDialog(Context context) {
        super(context, R.style.MoboDialog);
        setContentView(R.layout.dialog_function_new);
        getWindow().setBackgroundDrawableResource(R.drawable.bg_dialog);
        initContentView();
        initContentData();
    }

    private void initContentView() {
        txtNewFile = (TextView) findViewById(R.id.newFile);
        txtNewFolder = (TextView) findViewById(R.id.newFolder);
    }

    private void initContentData() {
        txtNewFile.setOnClickListener(mOnClickListener);
        txtNewFolder.setOnClickListener(mOnClickListener);
    }

    /**
     * Sends the raw, untrimmed text. Confirm leaves the dialog open, and the listener is not given
     * the dialog.
     */
    private void doNewAction() {
        if (isNewFile) {
            if (mOnNewClickListener != null) {
                mOnNewClickListener.onNewFile(edtInput.getText().toString());
            }
        } else {
            if (mOnNewClickListener != null) {
                mOnNewClickListener.onNewFolder(edtInput.getText().toString());
            }
        }

    }

    private void initNewContentView() {
        // This replaces the chooser layout entirely; the lookups below find the entry views in the
        // new layout.
        setContentView(R.layout.dialog_new);
        edtInput = (EditText) findViewById(R.id.inputName);
        txtNewTitle = (TextView) findViewById(R.id.newTitle);
        btnConfirm = (Button) findViewById(R.id.btnConfirm);
        btnCancel = (Button) findViewById(R.id.btnCancel);
        if (isNewFile) {
            edtInput.setHint(getContext().getResources().getString(R.string.input_file_name));
        } else {
            edtInput.setHint(getContext().getResources().getString(R.string.input_folder_name));
        }
    }

    /**
     * Must follow initNewContentView, since these buttons exist only in the new layout.
     */
    private void initNewContentData() {
        btnConfirm.setOnClickListener(mOnClickListener);
        btnCancel.setOnClickListener(mOnClickListener);
    }

    public interface OnNewClickListener {
        public void onNewFile(String fileName);

        public void onNewFolder(String folderName);
    }
}
