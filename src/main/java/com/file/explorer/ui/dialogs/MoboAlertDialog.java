package com.file.explorer.ui.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.mopub.mobileads.R;

/**
 * Alert dialog in the app's own look, built from layout mobo_alert_dialog. Its buttons and list
 * items dismiss it after telling their listener.
 */
public class MoboAlertDialog extends Dialog {

    public MoboAlertDialog(Context context) {
        // The style is applied in the constructor, and the window background is set before the
        // content.
        super(context, R.style.MoboDialog);
        getWindow().setBackgroundDrawableResource(R.drawable.bg_dialog);
        // The layout is set here so that create can look up its views at once.
        setContentView(R.layout.mobo_alert_dialog);
    }

    private void setupButton(int id, final CharSequence text,
            final DialogInterface.OnClickListener listener, final int which) {
        Button button = (Button) findViewById(id);
        // Only null hides the button; an empty string still shows a blank one.
        if (text == null) {
            button.setVisibility(View.GONE);
            return;
        }
        button.setText(text);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is optional; the dialog is dismissed either way.
                if (listener != null) {
                    listener.onClick(MoboAlertDialog.this, which);
                }
                dismiss();
            }
        });
    }

    /**
     * Like AlertDialog.Builder, nothing is built until create, and each create gives a new dialog.
     */
    public static class Builder {
        private final Context mContext;
        private CharSequence mTitle;
        private Drawable mIcon;
        private CharSequence mMessage;
        private CharSequence[] mItems;
        private DialogInterface.OnClickListener mItemsListener;
        private CharSequence mPositiveText;
        private DialogInterface.OnClickListener mPositiveListener;
        private CharSequence mNegativeText;
        private DialogInterface.OnClickListener mNegativeListener;
        private Drawable mBackground;
        /**
         * Dialogs are cancelable unless this is set false.
         */
        private boolean mCancelable = true;

        public Builder(Context context) {
            mContext = context;
        }

        public Builder setTitle(CharSequence title) {
            mTitle = title;
            return this;
        }

        public Builder setIcon(Drawable icon) {
            mIcon = icon;
            return this;
        }

        public Builder setIcon(int resId) {
            // The drawable is loaded when set, not at create.
            mIcon = mContext.getResources().getDrawable(resId);
            return this;
        }

        public Builder setMessage(CharSequence message) {
            mMessage = message;
            return this;
        }

        public Builder setItems(CharSequence[] items, DialogInterface.OnClickListener listener) {
            mItems = items;
            mItemsListener = listener;
            return this;
        }

        public Builder setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
            mPositiveText = text;
            mPositiveListener = listener;
            return this;
        }

        public Builder setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
            mNegativeText = text;
            mNegativeListener = listener;
            return this;
        }

        public Builder setBackgroundDrawable(Drawable background) {
            mBackground = background;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            mCancelable = cancelable;
            return this;
        }

        public MoboAlertDialog create() {
            final MoboAlertDialog dialog = new MoboAlertDialog(mContext);
            // The title panel is hidden only when both title and icon are null; an icon with no
            // title shows an empty title.
            if (mTitle == null && mIcon == null) {
                dialog.findViewById(R.id.topPanel).setVisibility(View.GONE);
            } else {
                ((TextView) dialog.findViewById(R.id.alertTitle)).setText(mTitle);
                ImageView icon = (ImageView) dialog.findViewById(R.id.icon);
                if (mIcon == null) {
                    icon.setVisibility(View.GONE);
                } else {
                    icon.setImageDrawable(mIcon);
                }
            }
            // With no message the whole scroll area is hidden.
            if (mMessage == null) {
                dialog.findViewById(R.id.scrollView).setVisibility(View.GONE);
            } else {
                ((TextView) dialog.findViewById(R.id.message)).setText(mMessage);
            }
            ListView list = (ListView) dialog.findViewById(R.id.list);
            if (mItems == null) {
                list.setVisibility(View.GONE);
            } else {
                // Items use select_dialog_item; the array is used as given.
                list.setAdapter(new ArrayAdapter<CharSequence>(mContext, R.layout.select_dialog_item, mItems));
                list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        if (mItemsListener != null) {
                            // The clicked position is passed as which, as AlertDialog does for
                            // item lists.
                            mItemsListener.onClick(dialog, position);
                        }
                        dialog.dismiss();
                    }
                });
            }
            dialog.setupButton(R.id.button1, mPositiveText, mPositiveListener, DialogInterface.BUTTON_POSITIVE);
            dialog.setupButton(R.id.button2, mNegativeText, mNegativeListener, DialogInterface.BUTTON_NEGATIVE);
            // The panel is hidden only when neither button has text.
            if (mPositiveText == null && mNegativeText == null) {
                dialog.findViewById(R.id.buttonPanel).setVisibility(View.GONE);
            }
            if (mBackground != null) {
                // The background goes on parentPanel, above the window background set in the
                // constructor.
                dialog.findViewById(R.id.parentPanel).setBackgroundDrawable(mBackground);
            }
            // Cancelable also decides whether Back closes the dialog.
            dialog.setCancelable(mCancelable);
            return dialog;
        }
    }
}
