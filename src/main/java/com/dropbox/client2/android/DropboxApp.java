package com.dropbox.client2.android;

import android.content.Context;
import android.content.SharedPreferences;

import com.dropbox.client2.DropboxAPI;
import com.dropbox.client2.session.AccessTokenPair;

/**
 * Singleton holding the Dropbox session and the one DropboxAppService. The access token pair is
 * kept in the app's SharedPreferences, so the link outlasts a restart. init must run before
 * getInstance, which throws until then.
 */
public class DropboxApp {

    /**
     * Token pair is stored in this private preferences file under the two keys below.
     */
    private static final String PREFS_NAME = "dropbox";

    private static final String ACCESS_KEY = "access_key";

    private static final String ACCESS_SECRET = "access_secret";

    private static DropboxApp sInstance = null;

    private Context mContext;

    private AndroidAuthSession mSession;

    private DropboxAppService mAppService;

    private DropboxApp(Context context) {
        mContext = context;
        mSession = new AndroidAuthSession();
        SharedPreferences preferences = getPreferences();
        // A pair counts only when both halves are stored; if either is missing the session starts
        // unlinked.
        String key = preferences.getString(ACCESS_KEY, null);
        String secret = preferences.getString(ACCESS_SECRET, null);
        if (key != null && secret != null) {
            mSession.setAccessTokenPair(new AccessTokenPair(key, secret));
        }
        mAppService = new DropboxAppService();
        // The service and the session are made together, so one init gives one API bound to this
        // session.
        mAppService.setDropboxApi(new DropboxAPI<AndroidAuthSession>(mSession));
    }

    /**
     * Makes a new instance on every call, keeping the application context of context.
     */
    public static void init(Context context) {
        // The application context is kept so the singleton never holds an Activity; the given
        // context is used only when there is none.
        Context appContext = context.getApplicationContext();
        // A second call replaces the instance, so a service taken from an earlier getInstance
        // keeps the old session.
        sInstance = new DropboxApp(appContext != null ? appContext : context);
    }

    public static DropboxApp getInstance() {
        if (sInstance == null) {
            throw new RuntimeException("instance can not be null");
        }
        return sInstance;
    }

    public IDropboxAppService getAppService() {
        return mAppService;
    }

    public boolean isLinked() {
        return mSession.isLinked();
    }

    /**
     * Finishes a sign-in started by startAuthentication and stores the new token pair.
     *
     * @return true when the session is now linked
     */
    public boolean authentication() {
        // Nothing is stored unless a sign-in has completed.
        if (!mSession.authenticationSuccessful()) {
            return false;
        }
        mSession.finishAuthentication();
        // The pair is read after finishAuthentication, so it holds the new tokens.
        AccessTokenPair tokens = mSession.getAccessTokenPair();
        // commit writes at once, so the link is kept even if the process ends right after.
        getPreferences().edit()
                .putString(ACCESS_KEY, tokens.key)
                .putString(ACCESS_SECRET, tokens.secret)
                .commit();
        return true;
    }

    /**
     * @param context the context to start sign-in from; null uses the application context
     */
    public void startAuthentication(Context context) {
        mSession.startAuthentication(context != null ? context : mContext);
    }

    /**
     * Unlinks the session and forgets the stored token pair.
     */
    public void logOut() {
        mSession.unlink();
        // Both keys go, so the next constructor finds no pair and starts unlinked.
        getPreferences().edit()
                .remove(ACCESS_KEY)
                .remove(ACCESS_SECRET)
                .commit();
    }

    private SharedPreferences getPreferences() {
        return mContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}
