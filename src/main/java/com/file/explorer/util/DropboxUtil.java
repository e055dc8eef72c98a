/*
 * Holds constants only and no behavior: two integer request codes, seven string identifiers for
 * sign-in, sign-out, authority and account-refresh events, and four short keys for attached
 * values.
 */
package com.file.explorer.util;

public class DropboxUtil {
	private final static String TAG = DropboxUtil.class.getSimpleName();

	/**
	 * The two codes are the distinct values 0 and 1; a code added here must not reuse either.
	 */
	public final static int REQUEST_CODE_GET_OPEN_FILE_NAME = 0;
	public final static int REQUEST_CODE_GET_SAVE_FILE_NAME = 1;
	
    /* is authority completed */
	public static final String ACTION_SIGN_IN_COMPLETED =  "bingo.im.facebook.SIGN_IN_COMPLETED";
	public static final String ACTION_SIGN_IN_FAILED =  "bingo.im.facebook.SIGN_IN_FAILED";
	public static final String ACTION_BAD_ENVIRONMENT = "bingo.im.msn.SIGN_IN_ERROR_BAD_ENVIRONMENT";
	public static final String ACTION_SIGN_OUT_BEGIN = "bingo.im.facebook.SIGN_OUT_BEGIN";
	public static final String ACTION_SIGN_OUT_PROCESSD = "bingo.im.facebook.SIGN_OUT_PROCESSED";
	public static final String COMMAND_IS_AUTHORITY = "bingo.im.facebook.command.IS_AUTHORITY";
	public static final String ACTION_REFRESH_ACCOUT_INFO = "bingo.im.facebook.REFRESH_ACCOUT_INFO";

	/**
	 * Keys are matched by exact string, so whoever writes a value and whoever reads it must use
	 * these same constants.
	 */
	public static final String EXTRA_ACCOUNT = "account";
	public static final String EXTRA_PASSWORD = "password";
	public static final String EXTRA_REASON = "reason";
	public static final String EXTRA_CONTENT_PARAM = "content_param";
}
