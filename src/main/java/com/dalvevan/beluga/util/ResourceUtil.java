/*
 * Looks up app resources by name through Resources.getIdentifier, loads bitmaps from the assets
 * folder, and builds default enter and exit Animation objects for full-screen, splash-window and
 * bottom displays. All methods are static and keep no state. Lookups catch exceptions and return
 * -1 or null instead of throwing, so callers have to check each result.
 */
package com.dalvevan.beluga.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

import com.dalvevan.beluga.util.downloadhelper.StorageUtil;

import java.io.InputStream;

public class ResourceUtil
{
	private static final String logTag = ResourceUtil.class.getSimpleName();
	
	public static final String DEFAULT_ASSETS_SKIP_BUTTON_NAME = "default_splash_window_skip_btn_bg.png";
	/**
	 * Evaluated once when the class loads, from the directory StorageUtil reports for external
	 * storage.
	 */
	public static final String ALBUM_PATH = StorageUtil.getExternalStorageDirectory().getAbsolutePath()+ "/myalbum/";
	
	/**
	 * Finds a layout resource id by name; returns -1 on failure.
	 */
	public static int findLayoutIdByName(Context context, String layoutName)
	{
	    LogHelper.d(logTag, "[findLayoutIdByName] ... ");
	    LogHelper.d(logTag, "[findLayoutIdByName] layoutName : " + layoutName);
        int resourceId = -1;
        try
        {
            // getIdentifier returns 0, not -1, when no layout has that name, so -1 comes back only
            // when the lookup throws, for example with a null context.
            resourceId = context.getResources().getIdentifier(layoutName, "layout", context.getPackageName());
        } 
        catch (Exception e) 
        {
            e.printStackTrace();
        }
        
        LogHelper.d(logTag, "[findLayoutIdByName] resourceId : " + resourceId);
        return resourceId;
	}
	
	public static int findViewIdByName(Context context , String name)
	{
		int viewId = -1;
		
		if (context != null && !TextUtils.isEmpty(name))
		{
			try
			{
				// An unknown name likewise yields 0 from getIdentifier; -1 means a null context,
				// an empty name or an exception.
				viewId = context.getResources().getIdentifier(name, "id", context.getPackageName());
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		
		return viewId;
	}
	
	/**
	 * Finds a drawable resource id by name; returns -1 on failure.
	 */
	public static int findDrawableIdByName(Context context , String name)
	{
		int id = -1;
		
		if (context != null && !TextUtils.isEmpty(name))
		{
			try
			{
				id = context.getResources().getIdentifier(name, "drawable", context.getPackageName());
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		
		return id;
	}
	
	public static Bitmap readBitmapFromAsset(Context context, String adsPath)
	{
		Bitmap bm = null;
		
		if (context != null && !TextUtils.isEmpty(adsPath))
		{
			try
			{
				// The path is relative to the assets folder; decodeStream returns null for data it
				// cannot decode, and that null is returned as is.
				InputStream in = context.getAssets().open(adsPath);
				
				bm = BitmapFactory.decodeStream(in);
				
				in.close();
				
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		
		return bm;
	}
	
	public static Animation getFullScreenInDefaultAnimation()
	{
		// Fades from fully transparent to opaque over 1500 ms; the out version reverses it over
		// the same time.
		Animation animation = new AlphaAnimation(0.0f, 1.0f);
		animation.setDuration(1500);
		return animation;
	}
	
	public static Animation getFullScreenOutDefaultAnimation()
	{
		Animation animation = new AlphaAnimation(1.0f, 0.0f);
		animation.setDuration(1500);
		return animation;
	}

	public static Animation getSplashWindowDefaultInAnimation()
	{
		// Grows from zero to full size on both axes around the view's centre, with pivots at 0.5
		// of its own width and height, over 1000 ms.
		ScaleAnimation scaleAnimation = new ScaleAnimation(0.0f, 1.0f, 0.0f,
				1.0f, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		
		
		scaleAnimation.setDuration(1000);
		

		return scaleAnimation;
	}

	public static Animation getSplashWindowDefaultOutAnimation()
	{
		// The reverse of the in animation, shrinking into the centre in half the time, 500 ms.
		ScaleAnimation scaleAnimation = new ScaleAnimation(1.0f, 0.0f, 1.0f,
				0.0f, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		scaleAnimation.setDuration(500);

		return scaleAnimation;
	}
	
	/**
	 * Returns null, so floating displays get no default animation and callers must handle null.
	 */
	public static Animation getFloatDefaultInAnimation()
	{
		return null;
	}

	public static Animation getFloatDefaultOutAnimation()
	{
		return null;
	}
	
	public static Animation getBottomDefaultInAnimation()
	{
		// Slides up from one full view height below its place (Y delta 1 relative to itself) to
		// its place over 1500 ms, with X fixed at 0.
		TranslateAnimation ta = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0f, 
				Animation.RELATIVE_TO_SELF, 0f, 
				Animation.RELATIVE_TO_SELF, 1f, 
				Animation.RELATIVE_TO_SELF, 0f);
		ta.setDuration(1500);

		return ta;
	}
	
	public static Animation getBottomDefaultOutAnimation()
	{
		// Slides down by its own height in 500 ms, the reverse of the bottom in animation.
		TranslateAnimation ta = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0f,
				Animation.RELATIVE_TO_SELF, 0f,
				Animation.RELATIVE_TO_SELF, 0f,
				Animation.RELATIVE_TO_SELF, 1f);
		
		ta.setDuration(500);

		return ta;
	}
	
	public static Animation getAnimationById(Context context,int id)
	{
		Animation animation = null;
		
		if (context != null)
		{
			try
			{
				// loadAnimation throws for an unknown id or one that is not an animation; the
				// exception is caught and null is returned.
				animation = AnimationUtils.loadAnimation(context, id);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		
		return animation;
	}
}
