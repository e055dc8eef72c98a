/*
 * Shows a styled dialog with a title and a message. Each setter looks up its TextView on every
 * call, which works because the constructor has already set the content view.
 */
package com.file.explorer.ui.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.mopub.mobileads.R;

public class LoadingDialog extends Dialog {

    public LoadingDialog(Context context) {
        super(context, R.style.MoboDialog);
        getWindow().setBackgroundDrawableResource(R.drawable.bg_dialog);
        setContentView(R.layout.dialog_loading);
    }

    @Override
    public void setTitle(CharSequence title) {
        TextView tv = (TextView) findViewById(R.id.dialog_title);
        tv.setText(title);
    }

    public void setMessage(CharSequence msg) {
        TextView tv = (TextView) findViewById(R.id.dialog_message);
        tv.setText(msg);
    }

}
