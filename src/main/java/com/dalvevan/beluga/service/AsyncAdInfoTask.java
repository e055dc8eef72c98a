/*
 * Fetches ad info for one ad type from the ad server on a background thread and, for a plain get,
 * stores the result locally. Call the setters for action, ad id and pay type before execute,
 * because doInBackground and syncAdInfo read those fields. syncAdInfo posts the parameters and
 * headers and maps the status code to a body, an empty string or null. It then broadcasts success
 * or failure through AdManager and sends analytics events. doInBackground then, for GET_ADINFO
 * only, may download missing resources and saves the string.
 */
package com.dalvevan.beluga.service;

import android.content.Context;
import android.os.AsyncTask;

import com.dalvevan.beluga.SDKPlatform;
import com.dalvevan.beluga.model.Model;
import com.dalvevan.beluga.model.RequestParams;
import com.dalvevan.beluga.model.info.AdManager;
import com.dalvevan.beluga.net.HttpParameter;
import com.dalvevan.beluga.net.PSHttpClient;
import com.dalvevan.beluga.net.Response;
import com.dalvevan.beluga.net.URLBuilder;
import com.dalvevan.beluga.tracker.ga.GATrackerHelper;
import com.dalvevan.beluga.util.LogHelper;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.json.JSONException;

/**
 * Async task.
 */
public class AsyncAdInfoTask extends AsyncTask<Void, Integer, String>
{
  /************************* for debug ******************************/
  private static final String logTag=AsyncAdInfoTask.class.getSimpleName();

  /**
   * payType and adId are sent to the server only for CHECK_ADINFO.
   */
  private int payType;
  private String adId;
  private Context context=null;

  /**
   * Only the constructor fills this field, and only for type 1. The server result is returned from
   * doInBackground and is not stored here.
   */
  private String adInfo="";
  private int action=Action.GET_ADINFO;
  private int adType;

  public AsyncAdInfoTask(Context context,int adType,int action)
  {
    this.adType=adType;
    this.context=context;
    this.action=action;

    // Only ad type 1 preloads its cached info and logs its sync time; other types keep "".
    if(this.adType==1)
    {
      adInfo=AdManager.getLocalAdInfo(this.context,this.adType);

      long adInfoSyncTime=AdManager.getLocalAdInfoSyncTime(this.context,this.adType);
      LogHelper.d(logTag,"local adInfo sync time : "+adInfoSyncTime);
    }
  }

  /**
   * Any value other than these two makes doInBackground skip the request and return null.
   */
  public class Action
  {
    public static final int GET_ADINFO=0;
    public static final int CHECK_ADINFO=1;
  }

  public synchronized void setAction(int action)
  {
    this.action=action;
    LogHelper.i(logTag,"[setAction] mAction : "+this.action);
  }

  public synchronized void setAdId(String adId)
  {
    this.adId=adId;
  }

  public synchronized void setPayType(int payType)
  {
    this.payType=payType;
  }

  public synchronized String getAdInfo()
  {
    return adInfo;
  }

  @Override
  protected String doInBackground(Void... params)
  {
    String responseString=null;
    LogHelper.d(logTag,"[doInBackground] ... ");
    LogHelper.d(logTag,"[doInBackground] action : "+action);

    if(action==Action.GET_ADINFO||action==Action.CHECK_ADINFO)
    {
      responseString=syncAdInfo();

      LogHelper.d(logTag,"[doInBackground] result of loop sync adinfo : "+responseString);

      // CHECK_ADINFO only queries the server: it neither downloads resources nor writes the local
      // cache. On a get, the string is passed on as is, empty after a 304 and null after a
      // failure.
      if(action!=Action.CHECK_ADINFO)
      {
        if(AdManager.isAutoDownloadRes())
        {
          AdManager.downloadMissingRes(adType,responseString);
        }

        AdManager.saveLocalAdInfo(context,adType,responseString);
      }
    }
    else
    {
      LogHelper.i(logTag,"[doInBackground] invalid action : "+action);
      LogHelper.i(logTag,"[doInBackground] cancel request adinfo ... ");
    }

    return responseString;
  }

  /**
   * get ad from server
   */
  private String syncAdInfo()
  {
    boolean result=false;

    Context context=this.context;
    int adType=this.adType;
    try
    {
      try
      {
        // A zero sleep adds no delay. The catch is there because sleep declares
        // InterruptedException.
        Thread.sleep(0);
      }
      catch(InterruptedException e1)
      {
        e1.printStackTrace();
      }

      try
      {
        // Tracking errors are caught here so analytics cannot stop the request.
        GATrackerHelper.trackGetAdinfoEvent(GATrackerHelper.getLabel(context,adType+""),0);
      }
      catch(Exception e1)
      {
        e1.printStackTrace();
      }

      long getAdStartTime=System.currentTimeMillis();

      LogHelper.i(logTag,"syncAdInfo ..");

      PSHttpClient httpClient=new PSHttpClient();
      // set toleration of sync ad info from server
      httpClient.setRetryCount(2);
      // Each attempt allows 20000 ms to connect and 20000 ms to read.
      httpClient.setRetryInterval(60000L);
      httpClient.setConnectionTimeout(20*1000);
      httpClient.setReadTimeout(20*1000);
      httpClient.setUserAgent(AdManager.getUserAgent());
      LogHelper.i(logTag,"user agent : "+httpClient.getUserAgent());

      RequestParams params=new RequestParams(context,adType);
      ArrayList<HttpParameter> paramArrayList=params.getTestAdInfoRequestParams();

      LogHelper.i(logTag,"[syncAdInfo] action : "+action);
      // Check mode appends the ad id and pay type after the shared params, before they are copied
      // into the array below.
      if(action==Action.CHECK_ADINFO)
      {
        paramArrayList.add(new HttpParameter("check_ad_id",adId));
        paramArrayList.add(new HttpParameter("check_pay_type",String.valueOf(payType)));
      }

      HttpParameter[] httpParameters=new HttpParameter[paramArrayList.size()];
      paramArrayList.toArray(httpParameters);

      // http header
      ArrayList<HttpParameter> headerArrayList=params.getSyncHeader();
      HttpParameter[] headerParameters=new HttpParameter[headerArrayList.size()];
      headerArrayList.toArray(headerParameters);

      String url="https://ad.adserver.example/api/1/ads/get_ads.json";
      // SDKPlatform.sLOCAL switches the request to a local-network server.
      if(SDKPlatform.sLOCAL)
      {
        url="http://172.16.8.111/api/1/ads/get_ads.json";
      }

      LogHelper.i(logTag,"get adinfo url : "+url);

      // The builder is used only to log the query string; the post sends the array built above.
      URLBuilder builder=new URLBuilder("",paramArrayList);
      LogHelper.i(logTag,"get adinfo params : "+builder.getQueryParams());

      Response response=httpClient.post(url,httpParameters,headerParameters);
      int statusCode=response.getStatusCode();

      String adInfo;
      // A 200 gives the body and a 304 gives "". Both raise the preqs counter, so 4 becomes 5. Any
      // other status yields null and leaves the counter unchanged.
      switch(statusCode)
      {
      case 200:
        adInfo=response.asString();
        RequestParams.setPreqs(RequestParams.getPreqs()+1);
        break;
      case 304:
        adInfo="";
        RequestParams.setPreqs(RequestParams.getPreqs()+1);
        break;
      default:
        adInfo=null;

        break;
      }

      LogHelper.i(logTag,"response code : "+statusCode);
      LogHelper.i(logTag,"response content : "+adInfo);

      // The empty string from a 304 counts as success.
      result=(adInfo!=null);

      // Messages are prefixed with the type's tag and " : ".
      String dispatchAdInfoString=new StringBuilder().append(Model.AdType.getTag(adType)).append(" : ").toString();

      if(result)
      {
        dispatchAdInfoString+="sync adinfo from server and save adinfo to local successed.";

        AdManager.dispatchSyncAdInfoSuccessedMessage(adType,dispatchAdInfoString);
      }
      else
      {
        dispatchAdInfoString+="sync adinfo from server or save adinfo to local failed.";

        AdManager.dispatchSyncAdInfoFailedMessage(adType,dispatchAdInfoString);
      }

      try
      {
        if(result)
        {
          GATrackerHelper.trackEvent(GATrackerHelper.getCategory(),GATrackerHelper.Action.GetAdInfoSuccessed,
              GATrackerHelper.getLabel(context,""),1);
        }
        else
        {
          GATrackerHelper.trackEvent(GATrackerHelper.getCategory(),GATrackerHelper.Action.GetAdInfoFailed,
              GATrackerHelper.getLabel(context,""),1);
        }

        // Timing starts before the client is built, so it covers the whole post and the dispatch.
        int time=(int)(System.currentTimeMillis()-getAdStartTime);
        GATrackerHelper.trackGetAdinfoCostTimeEvent(GATrackerHelper.getLabel(context,adType+""),time);
      }
      catch(Exception e)
      {
        e.printStackTrace();
      }

      if(result)
      {
        return adInfo;
      }
    }
    catch(UnsupportedEncodingException e)
    {
      // Each exception is printed and ends in a null return. A throw before the dispatch step
      // sends no failure message.
      e.printStackTrace();
    }
    catch(JSONException e)
    {
      e.printStackTrace();
    }
    catch(Exception e)
    {
      e.printStackTrace();
    }

    LogHelper.i(logTag,"sync adinfo successed : "+result);
    LogHelper.i(logTag,"is download resource : "+AdManager.isAutoDownloadRes());

    return null;
  }
}
