package com.file.explorer.ui.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.mopub.mobileads.R;

/**
 * 仿照普通toast的样式
 * 
 * 
 */

public class FileExplorerToast {

	/**
	 * Same values as Toast.LENGTH_LONG and Toast.LENGTH_SHORT, since duration is passed straight
	 * to Toast.setDuration.
	 */
	public static final int LENGTH_LONG = 1;
	public static final int LENGTH_SHORT = 0;
	private static LayoutInflater mLayoutInflater;

	public static void showToast(Context context, CharSequence text, int duration) {
		// The inflater is cached from the application context of the first call and reused for
		// every later call, so it holds no activity.
		if (mLayoutInflater == null) {
			mLayoutInflater = LayoutInflater.from(context.getApplicationContext());
		}
		// A fresh view and Toast are built on each call, so earlier toasts are not reused or
		// cancelled.
		View toastRoot = mLayoutInflater.inflate(R.layout.file_explorer_toast, null);

		Toast toast = new Toast(context);
		// set toast veiw
		toast.setView(toastRoot);
		// set text
		TextView tv = (TextView) toastRoot.findViewById(R.id.toastText);
		tv.setText(text);
		// set duration
		toast.setDuration(duration);

		toast.show();
	}

}
