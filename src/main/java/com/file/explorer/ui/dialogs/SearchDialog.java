/*
 * Shows a translucent search box. On a non-blank query it closes itself and starts MainTabActivity
 * with an ACTION_SEARCH intent that carries the query. The views are bound in onCreate, which runs
 * when the dialog is first shown, so the fields are null before then. A touch outside the search
 * plate, with the system window touch slop as a margin, cancels the dialog.
 */
package com.file.explorer.ui.dialogs;

import android.app.Dialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Button;
import android.widget.EditText;

import com.file.explorer.ui.activities.MainTabActivity;
import com.mopub.mobileads.R;

public class SearchDialog extends Dialog{
	
	private EditText mInput;
	private View mSearchPlate;
	private Button mSearchButton;
	
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            String query = mInput.getText().toString();
            // A blank or whitespace-only query is ignored and the dialog stays open; a valid query
            // is sent untrimmed.
            if (query.trim().length() == 0) {
                return;
            }
            dismiss();
            
            Context context = SearchDialog.this.getContext();
            
            Intent intent = new Intent(context, MainTabActivity.class);
            intent.setAction(Intent.ACTION_SEARCH);
            intent.putExtra(SearchManager.QUERY, query);
            context.startActivity(intent);
        }
    };
	
	public SearchDialog(Context context) {
		super(context,android.R.style.Theme_Translucent_NoTitleBar) ;
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setCanceledOnTouchOutside(true);
		setContentView(R.layout.dialog_search);
		mSearchPlate = findViewById(R.id.layout);
		mInput = (EditText) findViewById(R.id.input);
		mSearchButton = (Button) findViewById(R.id.btn_search);
		
		mSearchButton.setOnClickListener(mOnClickListener);
	}

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Swallows the search key, so pressing it while the box is open does nothing.
        if (keyCode == KeyEvent.KEYCODE_SEARCH) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public boolean onTouchEvent(MotionEvent event) {
        if (isOutOfBounds(mSearchPlate, event)) {
            cancel();
            return true;
        }
        return super.onTouchEvent(event);
    }
    
    /**
     * Compares the touch with the plate's own width and height measured from 0, so it treats the
     * plate as sitting at the window's top-left. Example with slop 16 and width 300: x = 310
     * counts as inside, x = 320 as outside.
     */
    private boolean isOutOfBounds(View v, MotionEvent event) {
        final int x = (int) event.getX();
        final int y = (int) event.getY();
        final int slop = ViewConfiguration.get(getContext()).getScaledWindowTouchSlop();
        return (x < -slop) || (y < -slop)
                || (x > (v.getWidth()+slop))
                || (y > (v.getHeight()+slop));
    }

}
