/*
 * Progress dialog for a copy. Callers set the title, message, max and progress from outside. The
 * cancel button calls cancel(), so a cancel listener set on the dialog is notified instead of the
 * dialog just closing.
 */
package com.file.explorer.ui.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mopub.mobileads.R;

public class CopyFileDialog extends Dialog{

    private ProgressBar mProgressBar;
    private Button mCancelButton;

    public CopyFileDialog(Context context) {
        super(context, R.style.MoboDialog);
        getWindow().setBackgroundDrawableResource(R.drawable.bg_dialog);
        initViews();
    }

    private void initViews() {
        // The content view is set before the lookups below, since findViewById searches the
        // inflated layout.
        setContentView(R.layout.dialog_copyfile);
        mProgressBar = (ProgressBar) findViewById(R.id.progress);
        mCancelButton = (Button) findViewById(R.id.cancel);
        mCancelButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                cancel();
            }
        });
    }

    public void setTitle(CharSequence title) {
        TextView tv = (TextView) findViewById(R.id.dialog_title);
        tv.setText(title);
    }

    public void setMessage(CharSequence msg) {
        TextView tv = (TextView) findViewById(R.id.dialog_message);
        tv.setText(msg);
    }

    /**
     * ProgressBar clamps progress to max, so set this first; with max 200, a progress of 50 fills
     * a quarter of the bar.
     */
    public void setMax(int max) {
        mProgressBar.setMax(max);
    }

    public void setProgress(int progress) {
        mProgressBar.setProgress(progress);
    }
}
