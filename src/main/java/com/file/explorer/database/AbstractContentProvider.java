/*
 * Base for content providers that find their own authority in the package's declared providers
 * when created, then let subclasses build their URIs and URI matcher. onCreate stores the
 * authority in a static field first, then calls initURI and then initConfigureMatch, so both hooks
 * can read it.
 */
package com.file.explorer.database;

import android.content.ContentProvider;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;

public abstract class AbstractContentProvider extends ContentProvider
{
	protected static String AUTHORITIES;

	@Override
	public boolean onCreate() { 
		
		// The field is static, so every subclass shares it, and each provider's onCreate
		// overwrites the value the previous one set.
		AUTHORITIES = getAuthority(getContext(), getClass()); 
		initURI();
		initConfigureMatch();
		
		return false;
	}  
	
	/**
	 * Scans the providers declared by the context's package for one whose name matches the class,
	 * either fully qualified or relative to the package. Returns that provider's authority, or
	 * null when nothing matches or the package lookup throws.
	 */
	public static String getAuthority(Context context, Class<? extends ContentProvider> cls)
    {
        try
        {
            PackageManager pm = context.getPackageManager();
            String packageName = context.getPackageName();
            String cname = cls.getName();
            PackageInfo pi = pm.getPackageInfo(packageName, PackageManager.GET_PROVIDERS);
            ProviderInfo[] pis = pi.providers;
            
            ProviderInfo providerInfo = null;
            
            for (ProviderInfo p : pis)
            {
                String name = p.name;
                
                // Check if we found the correct one.
                if ((cname.equals(name)) || (cname.equals(combine(packageName, name))))
                {
                	providerInfo = p;
                    break;
                }
            }
            
            if (providerInfo != null)
            {
            	return providerInfo.authority;
            }
        }
        catch (PackageManager.NameNotFoundException nnfe)
        {
            nnfe.printStackTrace();
        }

        return null;
    }
	
	/**
	 * For start "a.b", join ".C" gives "a.b.C", and join "C" also gives "a.b.C".
	 */
	private static String combine(String start, String join)
    {
        if (join.startsWith("."))
            return start + join;
        else
            return start + "." + join;
    }
	
	protected abstract void initConfigureMatch(); 
	
	protected abstract void initURI(); 
}
