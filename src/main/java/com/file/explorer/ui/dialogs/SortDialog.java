/*
 * Wraps a MoboAlertDialog list of sort options titled sort_by. Picking a row reports both the
 * chosen text and its index to the listener. The constructor prepares the builder, and each show
 * call builds and shows a new dialog from it.
 */
package com.file.explorer.ui.dialogs;

import android.content.Context;
import android.content.DialogInterface;

import com.mopub.mobileads.R;

public class SortDialog {
    private MoboAlertDialog mDialog;
    private MoboAlertDialog.Builder mBuilder;
    private final OnSortOrderClickListener mListener;
    private final String[] mSrotOrderText;


    public SortDialog(Context context, String[] sortOrderText,OnSortOrderClickListener listener) {
        mBuilder = new MoboAlertDialog.Builder(context);
        mBuilder.setTitle(context.getText(R.string.sort_by));
        mBuilder.setIcon(context.getResources().getDrawable(R.drawable.dialog_title_icon_warning));
        mSrotOrderText = sortOrderText;
        mListener = listener;
    }
    
    public void show(){
        DialogInterface.OnClickListener clickListener = new  DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // which indexes the same array passed to setItems, so the text and the position
                // always match.
                mListener.onSortOrderClick(SortDialog.this,mSrotOrderText[which],which);
            }
        };

        mDialog = mBuilder.setItems(mSrotOrderText,clickListener).create();
        mDialog.show();
    }
    
    /**
     * Valid only after show, which is where mDialog is set.
     */
    public void dimiss(){
        mDialog.dismiss();
    }

    public static interface OnSortOrderClickListener {
        public void onSortOrderClick(SortDialog dialog,String orderItem ,int position);
    }
    
}
