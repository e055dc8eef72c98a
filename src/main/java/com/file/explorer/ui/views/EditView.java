/*
 * Shows a grid of eight edit actions (paste, copy, cut, select all, delete, zip, encrypt, cancel)
 * and passes taps on to an OnEditFunctionClickListener. The nested adapter holds the state that
 * decides which cells are enabled. That state is: highlight mode, entered with a file object
 * through highlightAllFunction; a disable-all flag; and whether that object is a zip entry or a
 * Dropbox file. Paste also checks the shared clipboard. The tap handler checks the same flags, so
 * a cell drawn disabled does not fire its callback. Taps do nothing until onShow attaches the
 * listener, and onDismiss hides the view at once.
 */
package com.file.explorer.ui.views;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.file.explorer.datastructs.ClipBoard;
import com.file.explorer.datastructs.DropboxFile;
import com.file.explorer.datastructs.IFileObject;
import com.file.explorer.datastructs.ZipFileObject;
import com.file.explorer.datastructs.ZipRootFileObject;
import com.mopub.mobileads.R;

public class EditView extends LinearLayout {

    /**
     * Indexed by grid position. The order must match EDIT_FUNCTION_TEXT and the *_POSITION
     * constants, because getView and the click switch both rely on it.
     */
    private static final int[] EDIT_FUNCTION_ICONS = {
            R.drawable.btn_paste,
            R.drawable.btn_copy,
            R.drawable.btn_cut,
            R.drawable.btn_select_all,
            R.drawable.btn_delete, // 4
            R.drawable.btn_zip, // 5
            R.drawable.btn_encrypt, // 6
            R.drawable.btn_cancel // 7
    };
    /**
     * getCount uses the icon array's length, so this array must be at least as long, or getView
     * will index past its end.
     */
    private static final int[] EDIT_FUNCTION_TEXT = {R.string.edit_paste,
            R.string.edit_copy, R.string.edit_cut, R.string.edit_select_all, R.string.edit_delete,
            R.string.edit_zip, R.string.edit_encrpty, R.string.edit_cancel};

    private OnEditFunctionClickListener mOnEditFunctionClickListener;

    public interface OnEditFunctionClickListener {
        void onPaste();

        void onCopy();

        void onCut();

        void onZip();

        void onEncrypt();

        void onFavorite();

        void onShortCut();

        void onSelectAll();

        void onDelete();

        void onCancel();
    }

    public void setOnEditFunctionClickListener(
            OnEditFunctionClickListener onEditFunctionClickListener) {
        this.mOnEditFunctionClickListener = onEditFunctionClickListener;
    }

    /**
     * Both constructors inflate into this layout first, so mGridView exists before the adapter is
     * attached to it.
     */
    public EditView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initContentView(context);
        initContentData();
    }

    public EditView(Context context) {
        super(context);
        initContentView(context);
        initContentData();
    }

    private void initContentData() {
        // getAdapter returns this same adapter, so callers that change its flags change the grid
        // on screen.
        myFunctionAdapter = new MyFunctionAdapter(getContext());
        mGridView.setAdapter(myFunctionAdapter);

        initAnimation();
    }

    private GridView mGridView;

    private void initContentView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.edit_view, this);
        mGridView = (GridView) findViewById(R.id.editFunctionsGrid);
    }

    /**
     * Static, so every EditView instance and the static adapter read the same clipboard.
     */
    static ClipBoard mClipBoard = ClipBoard.getClipBoard();
    static final int PASTE_POSITION = 0;
    static final int COPY_POSITION = 1;
    static final int CUT_POSITION = 2;
    private static final int SELECTE_ALL_POSITION = 3;
    static final int DELETE_POSITION = 4;
    static final int ZIP_POSITION = 5;
    static final int ENCRYPT_POSITION = 6;
    private static final int CANCEL_POSITION = 7;

    private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            switch (position) {
                case PASTE_POSITION : {
                    // Paste depends only on the clipboard, not on highlight or disable-all. This
                    // matches getView, which applies the clipboard rule last.
                    if (!mClipBoard.isFilesEmpty() && mOnEditFunctionClickListener != null) {
                        mOnEditFunctionClickListener.onPaste();
                    }
                    break;
                }
                case COPY_POSITION : {
                    // Copy, cut and delete need highlight mode and no disable-all, the same
                    // conditions under which getView draws them enabled.
                    if (myFunctionAdapter.getIsHighlightAllFuncion() && !myFunctionAdapter.isDisEnableAll
                            && mOnEditFunctionClickListener != null) {
                        mOnEditFunctionClickListener.onCopy();
                    }
                    break;
                }
                case CUT_POSITION : {
                    if (myFunctionAdapter.getIsHighlightAllFuncion() && !myFunctionAdapter.isDisEnableAll
                            && mOnEditFunctionClickListener != null) {
                        mOnEditFunctionClickListener.onCut();
                    }
                    break;
                }
                case SELECTE_ALL_POSITION : {
                    // Select all also works outside highlight mode; only disable-all blocks it.
                    if (!myFunctionAdapter.isDisEnableAll && mOnEditFunctionClickListener != null) {
                        mOnEditFunctionClickListener.onSelectAll();
                    }
                    break;
                }
                case DELETE_POSITION : {
                    if (myFunctionAdapter.getIsHighlightAllFuncion() && !myFunctionAdapter.isDisEnableAll
                            && mOnEditFunctionClickListener != null) {
                        mOnEditFunctionClickListener.onDelete();
                    }
                    break;
                }
                case ZIP_POSITION : {
                    // Zip and encrypt are also blocked when the highlighted object is a zip entry
                    // or a Dropbox file.
                    if (myFunctionAdapter.getIsHighlightAllFuncion() && !myFunctionAdapter.isDisEnableAll
                            && !myFunctionAdapter.isZipFile && mOnEditFunctionClickListener != null) {
                        mOnEditFunctionClickListener.onZip();
                    }
                    break;
                }
                case ENCRYPT_POSITION : {
                    if (myFunctionAdapter.getIsHighlightAllFuncion() && !myFunctionAdapter.isDisEnableAll
                            && !myFunctionAdapter.isZipFile && mOnEditFunctionClickListener != null) {
                        mOnEditFunctionClickListener.onEncrypt();
                    }
                    break;
                }
                case CANCEL_POSITION : {
                    // Cancel is never blocked apart from needing a listener.
                    if (mOnEditFunctionClickListener != null) {
                        mOnEditFunctionClickListener.onCancel();
                    }
                    break;
                }
            }
        }
    };

    private MyFunctionAdapter myFunctionAdapter;

    /**
     * Returns the instance the constructor created; the null branch only creates one if none
     * exists yet.
     */
    public MyFunctionAdapter getAdapter() {
        if (myFunctionAdapter == null) {
            myFunctionAdapter = new MyFunctionAdapter(getContext());
        }
        return myFunctionAdapter;
    }

    public static class MyFunctionAdapter extends BaseAdapter {
        boolean isHighlightAllFunction = false;
        private boolean isDisEnableAll = false;
        private boolean isZipFile = false;
        LayoutInflater mLayoutInflater;
        Resources mResources;

        MyFunctionAdapter(Context context) {
            this.mLayoutInflater = LayoutInflater.from(context);
            this.mResources = context.getResources();
        }

        public int getCount() {
            return EDIT_FUNCTION_ICONS.length;
        }

        public Object getItem(int position) {
            return EDIT_FUNCTION_ICONS[position];
        }

        public long getItemId(int position) {
            return position;
        }

        /**
         * Does not redraw the grid itself. The cells pick up the change on the next getView pass,
         * for example after highlightAllFunction or highlightNormalFunction.
         */
        public void setDisableAll(boolean isDisEnableAll) {
            this.isDisEnableAll = isDisEnableAll;
        }

        /**
         * The rules run in order, and later ones override earlier ones. In highlight mode every
         * cell is enabled except zip and encrypt for zip or Dropbox objects; outside it only
         * select all and cancel are enabled. Disable-all then turns off everything except cancel,
         * and paste finally follows the clipboard alone. Example: with highlight on, disable-all
         * on and a non-empty clipboard, only paste and cancel end up enabled.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // A recycled cell keeps its old enabled state, so each branch below sets both the
                // icon and the title explicitly.
                convertView = mLayoutInflater.inflate(R.layout.edit_view_item, null);
            }
            TextView title = (TextView) convertView.findViewById(R.id.title);
            Button icon = (Button) convertView.findViewById(R.id.btn);

            title.setText(EDIT_FUNCTION_TEXT[position]);

            icon.setBackgroundResource(EDIT_FUNCTION_ICONS[position]);
            if (!isHighlightAllFunction) {
                if (position == SELECTE_ALL_POSITION || position == CANCEL_POSITION) {
                    icon.setEnabled(true);
                    title.setEnabled(true);
                } else {
                    icon.setEnabled(false);
                    title.setEnabled(false);
                }
            } else {
                icon.setEnabled(true);
                title.setEnabled(true);
                if (isZipFile && (position == ZIP_POSITION || position == ENCRYPT_POSITION)) {
                    icon.setEnabled(false);
                    title.setEnabled(false);
                }
            }
            if (isDisEnableAll) {
                if (position == CANCEL_POSITION) {
                    icon.setEnabled(true);
                    title.setEnabled(true);
                } else {
                    icon.setEnabled(false);
                    title.setEnabled(false);
                }
            }
            if (position == PASTE_POSITION) {
                if (mClipBoard.isFilesEmpty()) {
                    icon.setEnabled(false);
                    title.setEnabled(false);
                } else {
                    icon.setEnabled(true);
                    title.setEnabled(true);
                }
            }
            return convertView;
        }

        /**
         * Enters highlight mode and records whether zip and encrypt must stay off for this object.
         * notifyDataSetChanged then redraws the cells with the new states.
         */
        public void highlightAllFunction(IFileObject iFileObject) {
            isHighlightAllFunction = true;
            if (iFileObject instanceof ZipFileObject || iFileObject instanceof ZipRootFileObject 
                    || iFileObject instanceof DropboxFile) {
                isZipFile = true;
            } else {
                isZipFile = false;
            }
            notifyDataSetChanged();
        }

        public void highlightNormalFunction() {
            isHighlightAllFunction = false;
            notifyDataSetChanged();
        }

        public boolean getIsHighlightAllFuncion() {
            return isHighlightAllFunction;
        }

    }

    /**
     * Only the dismiss animation gets a listener, and its end hides the view.
     */
    void initAnimation() {
        showAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.popup_enter);
        dismissAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.popup_exit);
        dismissAnimation.setAnimationListener(mAnimationListener);
    }

    Animation showAnimation;
    Animation dismissAnimation;
    Animation.AnimationListener mAnimationListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            if (animation == dismissAnimation) {
                setVisibility(View.GONE);
            }
        }
    };

    /**
     * The tap listener is attached here, so taps before the first onShow do nothing.
     */
    public void onShow() {
        mGridView.setOnItemClickListener(mOnItemClickListener);
        setVisibility(View.VISIBLE);
    }

    /**
     * Hides the view immediately without running dismissAnimation.
     */
    public void onDismiss() {
        setVisibility(View.GONE);

    }

}
