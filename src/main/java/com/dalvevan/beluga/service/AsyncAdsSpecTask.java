/*
 * Syncs the ad spec from the server in the background. doInBackground first sends a one-time
 * activation event, guarded by a preference flag, and an active event on every run. syncAdsSpec
 * then records the sync time and builds a fallback JSON array of built-in specs from the enabled
 * ad-type bits. It posts the request and hands the result to handleResponse, which replaces the
 * stored spec, notifies the AdManager listener and tracks the outcome and time. onPostExecute then
 * calls the optional task listener on the main thread.
 */
package com.dalvevan.beluga.service;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.dalvevan.beluga.SDKPlatform;
import com.dalvevan.beluga.model.AdListener;
import com.dalvevan.beluga.model.RequestParams;
import com.dalvevan.beluga.model.info.AdManager;
import com.dalvevan.beluga.net.HttpParameter;
import com.dalvevan.beluga.net.PSHttpClient;
import com.dalvevan.beluga.net.Response;
import com.dalvevan.beluga.net.URLBuilder;
import com.dalvevan.beluga.tracker.ga.GATrackerHelper;
import com.dalvevan.beluga.util.LogHelper;
import com.dalvevan.beluga.util.PreferencesHelper;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AsyncAdsSpecTask extends AsyncTask<Void,Integer,String>
{
  private static final String logTag=AsyncAdsSpecTask.class.getSimpleName();
  private Context context=null;
  /**
   * This listener is optional; when it is null, no completion callback is made.
   */
  private IAsyncAdsSpecTaskListener listener;

  /**
   * Constructor ...
   * 
   * @param context
   */
  public AsyncAdsSpecTask(Context context)
  {
    this.context=context;
  }

  @Override
  protected String doInBackground(Void... params)
  {
    LogHelper.i(logTag,"[doInBackground]");
    LogHelper.i(logTag,"status:"+this.getStatus().name());

    try
    {
      final SharedPreferences sp=PreferencesHelper.getPreferences(context,"GATrack",
          Context.MODE_PRIVATE);

      // The "Activate" flag in "GATrack" preferences is set only after tracking returns. If
      // tracking throws, the flag stays unset and the event is tried again on the next run.
      if(sp!=null&&!sp.getBoolean("Activate",false))
      {
        GATrackerHelper.trackActivateEvent(GATrackerHelper.getLabel(context,null),0);
        // commit writes synchronously, which is done here on the background thread.
        sp.edit().putBoolean("Activate",true).commit();
      }

      GATrackerHelper.trackActiveEvent(GATrackerHelper.getLabel(context,null),0);

    }
    catch(Exception e)
    {
      e.printStackTrace();
    }

    // The spec sync runs even if the tracking block threw.
    return syncAdsSpec();
  }

  @Override
  protected void onPostExecute(String result)
  {
    // The listener is called whatever the outcome and gets no result string, so it cannot tell
    // success from failure.
    if(listener!=null)
    {
      listener.onSyncSpecComplete();
    }

    super.onPostExecute(result);
  }

  /**
   * sync ad specification from server.
   */
  private String syncAdsSpec()
  {
    String responseString="";
    try
    {
      Thread.sleep(0);
    }
    catch(InterruptedException e1)
    {
      e1.printStackTrace();
    }

    // The sync time is saved before the request, so a failed attempt is still recorded.
    PreferencesHelper.saveLastSyncSpecTime(context,System.currentTimeMillis());

    int adType=0;
    long startTime=System.currentTimeMillis();
    try
    {
      JSONArray jsonArray=new JSONArray();

      // Example: adType 3 (1|2) adds the first two objects but not the third, and 5 (1|4) adds the
      // first and third.
      adType=AdManager.getUserConfig().getAdType();

      try
      {
        GATrackerHelper.trackGetPolicyEvent(GATrackerHelper.getLabel(context,adType+""),0);
      }
      catch(Exception e)
      {
        e.printStackTrace();
      }

      startTime=System.currentTimeMillis();

      // adType is a bit set of the enabled ad types
      if((adType&1)==1)
      {
        JSONObject lockScreenAd=new JSONObject("{\"ad_type\":1,\"enabled\":1,\"day\":1,\"times\":2000,\"pid\":\"publisher id\",\"app_id\":\"appid\",\"mode\":3}");
        jsonArray.put(lockScreenAd);
      }

      if((adType&2)==2)
      {
        JSONObject entranceAd=new JSONObject("{\"ad_type\":2,\"enabled\":1,\"day\":1,\"times\":10,\"pid\":\"publisher id\",\"app_id\":\"appid\",\"mode\":1}");
        jsonArray.put(entranceAd);
      }

      if((adType&4)==4)
      {
        JSONObject silentDownloadAd=new JSONObject("{\"ad_type\":4,\"enabled\":1,\"day\":1,\"times\":200,\"pid\":\"publisher id\",\"appid\":\"app_id\",\"mode\":1,\"type\":2,\"url\":\"http://www.google.com.hk\",\"api\":\"\"}");
        jsonArray.put(silentDownloadAd);
      }

      // local spec, returned when the request fails with an exception
      responseString=jsonArray.toString();

      PSHttpClient httpClient=new PSHttpClient();
      // set toleration of sync spec from server
      httpClient.setRetryCount(3);
      // Retries here are 3, against 2 for ad info, with the same 20000 ms connect and read
      // timeouts.
      httpClient.setRetryInterval(60000L);
      httpClient.setConnectionTimeout(20*1000);
      httpClient.setReadTimeout(20*1000);
      httpClient.setUserAgent(AdManager.getUserAgent());
      LogHelper.i(logTag,"user agent : "+httpClient.getUserAgent());

      RequestParams params=new RequestParams(context,0);

      // spec params
      ArrayList<HttpParameter> paramsArrayList=params.getSyncStrategyParams();
      logParams(paramsArrayList);

      HttpParameter[] httpParameters=new HttpParameter[paramsArrayList.size()];
      paramsArrayList.toArray(httpParameters);

      // http header
      ArrayList<HttpParameter> headerArrayList=params.getSyncHeader();
      HttpParameter[] headerParameters=new HttpParameter[headerArrayList.size()];
      headerArrayList.toArray(headerParameters);

      String url="https://ad.adserver.example/api/1/policy/get_policy.json";
      if(SDKPlatform.sLOCAL)
      {
        url="http://172.16.8.111/api/1/policy/get_policy.json";
      }

      LogHelper.i(logTag,"get strategy url : "+url);

      // The builder is used only to log the query string; the post sends the array built above.
      URLBuilder builder=new URLBuilder("",paramsArrayList);
      LogHelper.i(logTag,"get spec params : "+builder.getQueryParams());

      Response response=httpClient.post(url,httpParameters,headerParameters);

      int statusCode=response.getStatusCode();
      LogHelper.i(logTag,"statusCode : "+statusCode);
      // A 200 gives the body, a 304 gives "" so the stored spec is kept, and any other status
      // gives null, which handleResponse treats as failure.
      switch(statusCode)
      {
      case 200:
        responseString=response.asString();
        break;
      case 304:
        responseString="";
        break;
      default:
        responseString=null;
        LogHelper.e(logTag,"Server response: ("+statusCode+" unexpectable)");
        break;
      }

      LogHelper.i(logTag,"response code : "+statusCode);
      LogHelper.i(logTag,"response content : "+responseString);

      // handleResponse catches its own exceptions, so none reaches the catches below and the
      // outcome is never reported twice.
      handleResponse(responseString,adType,startTime);
    }
    catch(UnsupportedEncodingException e)
    {
      e.printStackTrace();
      // On an exception, the returned string keeps whatever responseString held at the throw,
      // often the built-in array, even though failure is reported.
      handleResponse(null,adType,startTime);
    }
    catch(JSONException e)
    {
      e.printStackTrace();
      handleResponse(null,adType,startTime);
    }
    catch(Exception e)
    {
      e.printStackTrace();
      handleResponse(null,adType,startTime);
    }

    return responseString;
  }

  /**
   * handle to the response.
   * 
   * @param result
   * @param adType
   * @param startTime
   */
  private void handleResponse(String result,int adType,long startTime)
  {
    LogHelper.i(logTag,"handleResponse ... ");

    LogHelper.i(logTag,"required result :"+result);

    try
    {
      boolean requestSuccessed=false;
      // Without a context nothing is stored, and the outcome is reported as failure.
      if(this.context==null)
      {
        LogHelper.i(logTag,"context is null");

        requestSuccessed=false;
      }
      else
      {
        if(result!=null)
        {
          // An empty result (a 304) counts as success and leaves the stored spec unchanged.
          if(TextUtils.isEmpty(result))
          {
            requestSuccessed=true;
          }
          else
          {
            // the old specs go only when a new answer replaces them
            PreferencesHelper.clearAdsSpec(this.context);
            // Success is whatever updateAdsSpec returns; the clear above has already happened by
            // then.
            requestSuccessed=AdManager.updateAdsSpec(result);

            LogHelper.v(logTag,"update local adspec successed : "+requestSuccessed);
          }
        }

        LogHelper.v(logTag,"handleResponse successed : "+requestSuccessed);
      }

      // This AdManager listener is separate from the task listener. It is called here on the
      // background thread, before onPostExecute.
      final AdListener adListener=AdManager.getAdListener();
      LogHelper.i(logTag,"(adListener == null)"+(adListener==null));

      LogHelper.i(logTag,"sync spec from server and save spec to local successed : "+requestSuccessed);

      if(adListener!=null)
      {
        LogHelper.i(logTag,"adListener is not null");

        if(requestSuccessed)
        {
          LogHelper.i(logTag,"sync spec from server and save spec to local successed.");
          adListener.syncSpecSuccessed("sync spec from server and save spec to local successed.");
        }
        else
        {
          LogHelper.i(logTag,"sync spec from server or save spec to local failed.");
          adListener.syncSpecFailed("sync spec from server or save spec to local failed.");
        }
      }

      try
      {
        if(requestSuccessed)
        {
          GATrackerHelper.trackEvent(GATrackerHelper.getCategory(),GATrackerHelper.Action.GetPolicySuccessed,
              GATrackerHelper.getLabel(context,""),1);
        }
        else
        {
          GATrackerHelper.trackEvent(GATrackerHelper.getCategory(),GATrackerHelper.Action.GetPolicyFailed,
              GATrackerHelper.getLabel(context,""),1);
        }

        // startTime was reset just before the request was built, so this measures the request plus
        // the handling.
        int time=(int)(System.currentTimeMillis()-startTime);
        GATrackerHelper.trackGetPolicyCostTimeEvent(GATrackerHelper.getLabel(context,adType+""),time);
      }
      catch(Exception e)
      {
        e.printStackTrace();
      }
    }
    catch(Exception e)
    {
      e.printStackTrace();
    }
  }

  private static void logParams(ArrayList<HttpParameter> params)
  {
    // A null or empty list logs nothing. Otherwise each parameter is logged after its index, as "0
    // - " and so on.
    if(params!=null&&params.size()>0)
    {
      LogHelper.i(logTag,"get spec params : ");
      for(int i=0;i<params.size();i++)
      {
        HttpParameter httpParameter=params.get(i);
        LogHelper.i(logTag,i+" - "+httpParameter.toString());
      }
    }
  }

  /**
   * Notified when the spec sync task has completed.
   */
  public interface IAsyncAdsSpecTaskListener
  {
    /**
     * Called on the main thread from onPostExecute.
     */
    public void onSyncSpecComplete();
  }

  /**
   * Sets the listener notified when the spec sync task has completed.
   */
  public void setAsyncAdsSpecTaskListener(IAsyncAdsSpecTaskListener listener)
  {
    // The listener must be set before the task finishes, because a later set misses the only
    // callback.
    this.listener=listener;
  }
}
