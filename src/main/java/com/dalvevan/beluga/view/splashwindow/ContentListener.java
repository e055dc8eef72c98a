package com.dalvevan.beluga.view.splashwindow;

import android.view.View;

/**
 * Callbacks from a splash content view about its show and hide lifecycle, clicks, and whether its
 * content and skip images loaded. Each call passes the view and its Content.
 */
public abstract interface ContentListener
{
  /**
   * The onHide/onHided and onShow/onShowed pairs mark the start and the end of each transition.
   */
  public abstract void onHideContent(View paramView, Content paramContent);

  public abstract void onHidedContent(View paramView, Content paramContent);

  public abstract void onShowContent(View paramView, Content paramContent);

  public abstract void onShowedContent(View paramView, Content paramContent);

  public abstract void clickContent(View paramView, Content paramContent); 
  public abstract void clickSkipBtn(View paramView, Content paramContent); 
  public abstract void destoryContent(View paramView, Content paramContent);

  public abstract void contentReady(View paramView, Content paramContent);

  /**
   * The Ready/NotReady pairs report the outcome of loading the content image and the skip button
   * image.
   */
  public abstract void contentNotReady(View paramView, Content paramContent); 
  public abstract void skipImageReady(View paramView, Content paramContent);

  public abstract void skipImageNotReady(View paramView, Content paramContent); 
}
