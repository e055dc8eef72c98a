/*
 * Shows a Content in a full-screen translucent Dialog. onCreate picks the view class from
 * content.layoutType, or dismisses at once if the content is null or not available. The content
 * view reports orientation changes through the inner OrientationChangeListener, which posts
 * message 0 to this dialog's Handler. On a real change, the Handler refreshes the cached size,
 * resets the content and window layout to MATCH_PARENT and calls the view's refreshLayout. A
 * content listener reaches the view only if it is set before onCreate, because it is passed to the
 * view's constructor.
 */
package com.dalvevan.beluga.view.splashwindow;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.dalvevan.beluga.util.DroidHelper;
import com.dalvevan.beluga.util.LogHelper;

public class SplashWindow extends Dialog
{
  private static final String TAG = SplashWindow.class.getSimpleName();
  /**
   * This is the last orientation the handler has seen; it starts at 0, so the first message with a
   * portrait or landscape reading counts as a change.
   */
  private int orientation;

  /**
   * Created with no Looper argument, so it handles messages on the thread that constructed the
   * dialog.
   */
  Handler orientationHandler = new Handler()
  {
    public final void handleMessage(Message msg)
    {
      switch (msg.what)
      {
      case 0:
        int orientation = DroidHelper.getScreenOrientation(getContext());
        if (orientation != SplashWindow.this.orientation)
        {
          refreshScreenSize();
          LogHelper.d(TAG, "refreshLayout::..START");
          LogHelper.d(TAG, "mScreenWidth : " + screenWidth + " , mScreenHeight : " + screenHeight);
          SplashWindow.this.orientation = orientation;
          // Both fields are set in onCreate. If onCreate dismissed the dialog, contentLayoutParams
          // stays null; if no view was built, contentView stays null. In either case only the
          // stored orientation and size change.
          if ((contentView != null) && (contentLayoutParams != null))
          {
            LogHelper.d(TAG, "before refresh adview width : " + contentLayoutParams.width + " , height : " + contentLayoutParams.height);
            
            contentLayoutParams.height = RelativeLayout.LayoutParams.MATCH_PARENT;
            contentLayoutParams.width = RelativeLayout.LayoutParams.MATCH_PARENT;
            // Both values are MATCH_PARENT, so the window fills the new screen after a
            // rotation.
            SplashWindow.this.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
          
            contentView.refreshLayout();
            LogHelper.d(TAG, "after refresh adview width : " + contentLayoutParams.width + " , height : " + contentLayoutParams.height);
          }
        }
      }
      super.handleMessage(msg);
    }
  };
  private int screenWidth;
  private int screenHeight;
  private Content content;
  private BaseView contentView;
  private ContentListener contentListener;
  private RelativeLayout.LayoutParams contentLayoutParams;
  private OrientationChangeListener orientationChangeListener;
 

  public synchronized void setContentListener(ContentListener adlistener)
  {
    this.contentListener = adlistener;
  }

  public SplashWindow(Context context, Content content)
  {
    // A full-screen theme with no title. The content is assigned after the delegating constructor
    // returns, but before onCreate reads it.
    this(context, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);

    getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    this.content = content;
  }

  public SplashWindow(Context context, int theme)
  {
    super(context, theme);
    // Kept for the content view, which reports orientation changes to it.
    orientationChangeListener = new OrientationChangeListener();
  }

  public SplashWindow(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener)
  {
    super(context, cancelable, cancelListener);
    orientationChangeListener = new OrientationChangeListener();
  }

  /**
   * The 480x800 start values are kept only when the orientation is neither portrait nor landscape;
   * otherwise both values come from DroidHelper with its flag set to true.
   */
  private void refreshScreenSize()
  {
    LogHelper.d(TAG, "refresh screen size ....");
    this.screenWidth = 480;
    this.screenHeight = 800;

    int orientation = DroidHelper.getScreenOrientation(getContext());
    switch (orientation)
    {
    case Configuration.ORIENTATION_PORTRAIT:
      this.screenWidth = DroidHelper.getScreenWidth(getContext(), true);
      this.screenHeight = DroidHelper.getScreenHeight(getContext(), true);
      break;
    case Configuration.ORIENTATION_LANDSCAPE:
      this.screenWidth = DroidHelper.getScreenWidth(getContext(), true);
      this.screenHeight = DroidHelper.getScreenHeight(getContext(), true);
      break;
    }
  }

  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    // FEATURE_NO_TITLE is requested here after super.onCreate.
    getWindow().requestFeature(Window.FEATURE_NO_TITLE);

    // Short-circuit evaluation means available() is only called on a non-null content; on this
    // path no view is built.
    if ((this.content == null) || (this.content.available() == false))
    {
      LogHelper.d(TAG, "ad content is null or not available .");
      dismiss();
    }
    else
    {
      // Codes 0 to 3 select the bottom, center, full-screen and float views. Any other code leaves
      // contentView null, so the listener and show steps below are skipped.
      switch (this.content.layoutType)
      {
      case 0:
        this.contentView = new BottomView(getContext(), this.content, this.contentListener);
        break;
      case 1:
        this.contentView = new CenterView(getContext(), this.content, this.contentListener);
        break;
      case 2:
        this.contentView = new FullScreenView(getContext(), this.content, this.contentListener);
        break;
      case 3:
        this.contentView = new FloatView(getContext(), this.content, this.contentListener);
      }
      
      // The orientation field is not stored here, so the first handler message still sees a change
      // from 0 and runs a layout refresh.
      refreshScreenSize();
      contentLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
      contentLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
      setContentView(this.contentView, this.contentLayoutParams);
      if (this.contentView != null)
      {
        // The listener is set before show, so the view's orientation polls reach this dialog's
        // handler.
        this.contentView.setOrientationChangeListener(orientationChangeListener);
        this.contentView.show();
      }
    }
  }

  public void show()
  {
    LogHelper.d(TAG, " show ..");
    super.show();
  }

  protected void onStart()
  {
    LogHelper.d(TAG, " onStart ..");
    super.onStart();
  }

  /**
   * Only logs the requested screenOrientation before the default handling runs.
   */
  public void onWindowAttributesChanged(WindowManager.LayoutParams params)
  {
    LogHelper.d(TAG, "onWindowAttributesChanged screenOrientation : " + params.screenOrientation);
    super.onWindowAttributesChanged(params);
  }

  /**
   * It is an inner, non-static class, so each instance posts to the handler of the dialog that
   * created it; each constructor makes one per dialog.
   */
  class OrientationChangeListener
  {
    OrientationChangeListener()
    {
    }

    public void onOrientationChanged()
    {
      // The listener posts a message rather than refreshing directly, so the refresh runs later on
      // the handler's thread and in its queue order.
      orientationHandler.sendEmptyMessage(0);
    }
  }
}
