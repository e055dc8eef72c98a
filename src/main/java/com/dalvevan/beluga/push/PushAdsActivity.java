/*
 * Handles a tap on a push-notification ad, choosing a path from the launching intent's action. The
 * clean action only deletes the showing tag file and closes. The show action also deletes that
 * file, reads the serialized ad info, and records the delay from impression to click and the click
 * time. In test mode it then opens the ad's target URL directly. Otherwise it stores a click event
 * and dispatches it through the tracker, opening the browser only when the listener reports
 * success and finishing in either callback.
 */
package com.dalvevan.beluga.push;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.dalvevan.beluga.model.info.AdManager;
import com.dalvevan.beluga.model.info.PushNotificationAdInfo;
import com.dalvevan.beluga.tracker.Event;
import com.dalvevan.beluga.tracker.TrackThread;
import com.dalvevan.beluga.tracker.TrackerHelper;
import com.dalvevan.beluga.tracker.ga.GATrackerHelper;
import com.dalvevan.beluga.util.LogHelper;

public class PushAdsActivity extends Activity
{
  public static final String ACTION_SHOW="beluga_#_show";
  public static final String ACTION_CLEAN="beluga_#_clean";
  private static final String logTag=PushAdsActivity.class.getSimpleName();

  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    this.setTitle("Advertisement");
    super.onCreate(savedInstanceState);
    try
    {
      Intent intent=getIntent();
      final String action=intent.getAction();

      // The constant is the receiver, so a null action simply matches neither branch instead of
      // throwing.
      if(ACTION_CLEAN.equalsIgnoreCase(action))
      {
        AdManager.deletePushNotificationShowingTagFile();
        finish();
      }
      else if(ACTION_SHOW.equalsIgnoreCase(action))
      {
        AdManager.deletePushNotificationShowingTagFile();

        final PushNotificationAdInfo adInfo=(PushNotificationAdInfo)intent.getSerializableExtra("pn_adinfo");

        if(adInfo!=null)
        {
          try
          {
            // A missing "impr_time" extra reads as 0. For example, an impression at 1000 ms and a
            // click at 4500 ms give a delay of 3500.
            long imprTime=intent.getLongExtra("impr_time",0);
            int time=(int)(System.currentTimeMillis()-imprTime);
            GATrackerHelper.trackFromImpr2ClickTimeEvent(GATrackerHelper.getLabel(PushAdsActivity.this,"2"),time);
          }
          catch(Exception e)
          {
            e.printStackTrace();
          }
          GATrackerHelper.saveClickTime(2,System.currentTimeMillis());

          String url=adInfo.getTargetUrl();

          // Test mode skips click tracking and opens the target URL at once.
          if(AdManager.isTestMode())
          {
            try
            {
              Intent tempIntent=new Intent(Intent.ACTION_VIEW,Uri.parse(url));
              tempIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
              startActivity(tempIntent);
              // When no app can handle the URI, startActivity throws, so the catch skips this
              // finish.
              finish();
            }
            catch(Exception e)
            {
              e.printStackTrace();
            }
          }
          else
          {
            boolean success=TrackerHelper.addClickEvent(this,adInfo.getPromotePackageName(),2);

            LogHelper.d(logTag,"save click event adId: "+adInfo.getId()+" , packageName : "+
                adInfo.getPromotePackageName()+" , successed : "+success);

            final Event event=new Event(adInfo.getPromotePackageName(),2);
            event.action=2;

            final String clickUrl=adInfo.getClickUrl();
            // This final reference lets the anonymous listener start the browser and close this
            // activity from its callbacks.
            final Activity activity=PushAdsActivity.this;
            TrackerHelper.dispatchEvent(PushAdsActivity.this, clickUrl,adInfo.getPromotePackageName(),
                2,2,new TrackThread.TrackStateListener(){

              @Override
              public void onTrackSuccessed(String url,String redirectUrl,Event event)
              {
                LogHelper.i(logTag,"onTrackSuccessed, url: "+url);
                LogHelper.i(logTag,"onTrackSuccessed, redirectUrl: "+redirectUrl);

                // With no redirect, the click URL itself is opened, not the ad's target URL.
                if(TextUtils.isEmpty(redirectUrl))
                {
                  redirectUrl=clickUrl;
                }

                try
                {
                  LogHelper.i(logTag,"target url :"+redirectUrl);
                  Intent tempIntent=new Intent(Intent.ACTION_VIEW,Uri.parse(redirectUrl));
                  tempIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                  activity.startActivity(tempIntent);
                  activity.finish();
                }
                catch(Exception e)
                {
                  e.printStackTrace();
                }
              }

              @Override
              public void onTrackFailed(String url,Event event)
              {
                LogHelper.i(logTag,"onTrackFailed, url: "+url);
                // On a tracking failure no page is opened; the activity only closes.
                activity.finish();
              }
            });
          }
        }
      }
    }
    catch(Exception e)
    {
      // Any exception, including a ClassCastException when "pn_adinfo" holds another Serializable
      // type, is printed and the activity is left as it is.
      e.printStackTrace();
    }
  }
}
