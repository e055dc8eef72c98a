/*
 * Declares the callbacks a splash content view sends its owner, each with the view and the
 * Content: show and hide stages, clicks on the content and skip button, destruction, and whether
 * the content and skip images are ready.
 */
package com.dalvevan.beluga.view.splashwindow;

import android.view.View;

public abstract interface ContentListener
{
  public abstract void onHideContent(View view, Content content);

  public abstract void onHidedContent(View view, Content content);

  public abstract void onShowContent(View view, Content content);

  public abstract void onShowedContent(View view, Content content);

  public abstract void clickContent(View view, Content content); 
  public abstract void clickSkipBtn(View view, Content content); 
  public abstract void destoryContent(View view, Content content);

  public abstract void contentReady(View view, Content content);

  public abstract void contentNotReady(View view, Content content); 
  public abstract void skipImageReady(View view, Content content);

  public abstract void skipImageNotReady(View view, Content content); 
}
