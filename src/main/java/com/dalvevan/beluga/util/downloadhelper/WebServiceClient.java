/*
 * Base class for HTTP service clients built on Apache HttpClient. Subclasses call the protected
 * GET and POST helpers. Each helper builds a fresh client through createHttpClient, lets
 * prepareRequest adjust the request, executes it and treats only status 200 as success. The static
 * decode helpers turn response bodies into a stream, a string or a boolean, inflating gzip or
 * deflate bodies according to the Content-Encoding header. A per-instance cache keeps the raw
 * HttpResponse for URIs a subclass first registers with rememberResponse, and every request helper
 * except postContentWithResult stores its response there in a finally block. Request failures are
 * logged and returned as null or false rather than thrown.
 */
package com.dalvevan.beluga.util.downloadhelper;

import android.text.TextUtils;

import com.dalvevan.beluga.util.LogHelper;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;
import java.util.zip.InflaterInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.InputStreamEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public abstract class WebServiceClient {
	private final static String TAG = WebServiceClient.class.getSimpleName();

	/**
	 * Maps a request URI to its latest HttpResponse. A key with a null value means the URI was
	 * registered by rememberResponse but no response has arrived yet, or the request threw before
	 * execute returned. Only rememberResponse adds keys, so responses for unregistered URIs are
	 * never kept. All access is synchronized on the map itself.
	 */
	private final Map<String, HttpResponse> responseCache = new HashMap<String, HttpResponse>();
	
	private String compressionFormat;

	private String serverUrl;
	
	protected static final String SECURE_HTTP_SCHEMA = "https";
	protected static final String COMPRESS_FORMAT_NONE = null;
	protected static final String COMPRESS_FORMAT_GZIP = "gzip";
	protected static final String COMPRESS_FORMAT_DEFLATE = "deflate";
	
	/**
	 * 8 * 1024 = 8192, used as the gzip stream buffer size and as the char buffer size when
	 * reading text.
	 */
	public static final int					BUFFER_SIZE				= 8 * 1024;

	/**
	 * Returns the entity content as a stream. It is wrapped in a GZIPInputStream or
	 * InflaterInputStream when Content-Encoding is gzip or deflate, matched case-insensitively,
	 * and is the raw content stream otherwise. Returns null for a null entity or when opening the
	 * content fails, for example on an unreadable gzip header, since GZIPInputStream reads the
	 * header in its constructor. The caller owns the returned stream and must close it.
	 */
	public static InputStream decodeEntityAsStream(HttpEntity entity) {
		InputStream in = null;
		try {
			if (null != entity) {
				
				Header encoding = entity.getContentEncoding();
				LogHelper.d(TAG, "Response encoding = " + encoding);
				
				String ecStr = null;
				if (null != encoding) {
					ecStr = encoding.getValue();
				}
				boolean compressed = false;
				// A missing header leaves ecStr null, which matches neither name and takes the
				// uncompressed branch, as does any other encoding value.
				if ("gzip".equalsIgnoreCase(ecStr)) {
					LogHelper.d(TAG, "Wrapping result with gzip encoding.");
					in = new GZIPInputStream(entity.getContent(),
							BUFFER_SIZE);
					compressed = true;
				} else if ("deflate".equalsIgnoreCase(ecStr)) {
					LogHelper.d(TAG, "Wrapping result with deflate encoding.");
					in = new InflaterInputStream(entity.getContent());
					compressed = true;
				}

				if (compressed) {
			        if (TextUtils.isEmpty(ecStr)) {
			            ecStr = EntityUtils.getContentCharSet(entity);
			        }
					LogHelper.d(TAG, "Decompressing result...");
				} else {
					in = entity.getContent();
				}
			}
		} catch (Exception e) {
			LogHelper.e(TAG, "request error " + e.toString());
			e.printStackTrace();
		}
		
		return in;
	}

	/**
	 * Reads the whole entity body as a String, inflating gzip or deflate content first.
	 * Uncompressed bodies go through EntityUtils.toString, which applies the Content-Type charset
	 * or its own default. Returns null for a null entity or after logging any failure.
	 */
	public static String decodeEntityAsString(HttpEntity entity) {
		String content = null;
		try {
			if (null != entity) {

				Header encoding = entity.getContentEncoding();
				LogHelper.d(TAG, "Response encoding = " + encoding);

				InflaterInputStream in = null;
				String ecStr = null;
				if (null != encoding) {
					ecStr = encoding.getValue();
				}
				boolean compressed = false;
				if ("gzip".equalsIgnoreCase(ecStr)) {
					LogHelper.d(TAG, "Wrapping result with gzip encoding.");
					in = new GZIPInputStream(entity.getContent(),
							BUFFER_SIZE);
					compressed = true;
				} else if ("deflate".equalsIgnoreCase(ecStr)) {
					LogHelper.d(TAG, "Wrapping result with deflate encoding.");
					in = new InflaterInputStream(entity.getContent());
					compressed = true;
				}

				// ecStr holds the Content-Encoding value, such as "gzip", not a charset, so the
				// text is read in the Content-Type's charset. The lookup under isEmpty runs only
				// when ecStr is empty, which cannot happen inside this branch.
				if (compressed) {
			        if (TextUtils.isEmpty(ecStr)) {
			            ecStr = EntityUtils.getContentCharSet(entity);
			        }
					LogHelper.d(TAG, "Decompressing result...");
					// When the Content-Type names no charset, getContentCharSet returns null and
					// stringFromInputStream falls back to the file.encoding property.
					content = stringFromInputStream(in, EntityUtils.getContentCharSet(entity));
				} else {
					content = EntityUtils.toString(entity);
				}
			}
		} catch (Exception e) {
			LogHelper.e(TAG, "request error " + e.toString());
			e.printStackTrace();
		}
		
		return content;
	}

	/**
	 * Drains the stream fully into a String using charset enc. A null or empty enc falls back to
	 * the file.encoding system property, or to utf-8 if that property is unset. Throws
	 * IllegalArgumentException for a null stream and UnsupportedEncodingException, an IOException,
	 * for an unknown charset name. The stream is left open.
	 */
	public static String stringFromInputStream(InputStream in, String enc) throws IOException {
		if (null == in) {
			throw new IllegalArgumentException("stream may not be null.");
		}
		
		if (TextUtils.isEmpty(enc)) {
		    enc = System.getProperty("file.encoding", "utf-8");
		}
		
		InputStreamReader reader = new InputStreamReader(in, enc);
		StringWriter writer = new StringWriter();
		int n = -1;
		char[] buffer = new char[BUFFER_SIZE];
		// read returns -1 only at end of stream and never returns 0 with this non-empty buffer, so
		// the loop stops only when the stream ends.
		while ((n = reader.read(buffer)) > 0) {
			writer.write(buffer, 0, n);
		}
		return writer.toString();
	}

	/**
	 * Boolean.valueOf yields true only for the text "true" in any letter case. A null body, "1",
	 * or "true" with surrounding whitespace or a trailing newline all yield false.
	 */
	public static boolean decodeEntityAsBoolean(HttpEntity entity) {
		return Boolean.valueOf(decodeEntityAsString(entity));
	}

	public WebServiceClient(String serverUrl) {
		this.serverUrl = serverUrl;
	}

	public final String getCompressionFormat() {
		return this.compressionFormat;
	}
	
	/**
	 * Registers the exact uri string so that later requests to it store their response, with null
	 * marking it as pending. Calling it again resets any stored response to null.
	 */
	protected final void rememberResponse(String uri) {
		synchronized (this.responseCache) {
			this.responseCache.put(uri, null);
		}
	}

	/**
	 * Stores the response only when uri is already registered, so requests to other URLs never
	 * grow the map. A null response from a failed request overwrites any earlier one.
	 */
	private void cacheResponse(String uri, HttpResponse response) {
		synchronized (this.responseCache) {
			if (this.responseCache.containsKey(uri))
				this.responseCache.put(uri, response);
		}
	}

	/**
	 * Unregisters uri and returns its stored response. Returns null if no response arrived or the
	 * uri was never registered.
	 */
	protected final HttpResponse forgetResponse(String uri) {
		synchronized (this.responseCache) {
			return this.responseCache.remove(uri);
		}
	}

	/**
	 * Returns the stored response and keeps the registration. A null result covers both a pending
	 * uri and an unregistered one.
	 */
	protected final HttpResponse peekResponse(String uri) {
		synchronized (this.responseCache) {
			return this.responseCache.get(uri);
		}
	}
	
	public final String getServerUrl() {
		return this.serverUrl;
	}
	
	/**
	 * Performs a GET and returns the response entity only for status 200. Any other status, or any
	 * exception, gives null. The finally block caches the response either way, so a registered URI
	 * also sees non-200 responses through peekResponse.
	 */
	protected final HttpEntity getUrl(String reqURL) {
		HttpEntity resEntity = null;
		HttpResponse response = null;
		try {
			// Building a client here also consumes a once-only HttpClientConfig stored for this
			// URL.
			HttpClient client = createHttpClient(reqURL);
			HttpGet request = new HttpGet(reqURL);
			// prepareRequest runs after the request is built and before execute, so headers set by
			// a subclass go out with this request.
			prepareRequest(request, reqURL);
			LogHelper.d(TAG, "GET content from url " + reqURL);
			response = client.execute(request);
			
			int respCode = response.getStatusLine().getStatusCode();
			LogHelper.d(TAG, "Responsed from url " + reqURL + " : " + respCode);

			if (HttpStatus.SC_OK == respCode) {
				resEntity = response.getEntity();
			} else {
				LogHelper.e(TAG, "Server response error : " + String.valueOf(response.getStatusLine()));
			}
		} catch (Exception e) {
			LogHelper.e(TAG, "request error " + e.toString());
			e.printStackTrace();
		} finally {
			cacheResponse(reqURL, response);
		}
		return resEntity;
	}

	/**
	 * Same GET as getUrl, but returns the HttpResponse for any status and leaves the status check
	 * to the caller. Returns null only when building or executing the request throws.
	 */
	protected final HttpResponse getResponse(String reqURL) {
		HttpResponse response = null;
		try {
			HttpClient client = createHttpClient(reqURL);
			HttpGet request = new HttpGet(reqURL);
			prepareRequest(request, reqURL);
			LogHelper.d(TAG, "GET content from url " + reqURL);
			response = client.execute(request);
			
			int respCode = response.getStatusLine().getStatusCode();
			LogHelper.d(TAG, "Responsed from url " + reqURL + " : " + respCode);

		} catch (Exception e) {
			LogHelper.e(TAG, "request error " + e.toString());
			e.printStackTrace();
		} finally {
			cacheResponse(reqURL, response);
		}
		return response;
	}

	/**
	 * A null entity from getUrl passes through decodeEntityAsStream and comes back as null.
	 */
	protected final InputStream getUrlAsStream(String reqURL) {
		return decodeEntityAsStream(getUrl(reqURL));
	}

	protected final String getUrlAsString(String reqURL) {
		return decodeEntityAsString(getUrl(reqURL));
	}

	/**
	 * POSTs content, or an empty body when content is null, and reports whether the status was
	 * 200. The response body is not read. Exceptions give false, and the response is cached as in
	 * getUrl.
	 */
	protected final boolean postContent(String reqURL, HttpEntity content) {
		boolean result = false;
		HttpResponse response = null;
		try {
			HttpClient client = createHttpClient(reqURL);
			HttpPost request = new HttpPost(reqURL);
			if (null != content) {
				request.setEntity(content);
			}
			prepareRequest(request, reqURL);
			LogHelper.d(TAG, "POST content to url " + reqURL);
			
			response = client.execute(request);
			
			int respCode = response.getStatusLine().getStatusCode();
			LogHelper.d(TAG, "Responsed from url " + reqURL + " : " + respCode);

			if (HttpStatus.SC_OK == respCode) {
				result = true;
			} else {
				LogHelper.e(TAG, "Server response error : " + String.valueOf(response.getStatusLine()));
			}
		} catch (Exception e) {
			LogHelper.e(TAG, "Failed to post content.");
			e.printStackTrace();
		} finally {
			cacheResponse(reqURL, response);
		}
		return result;
	}

	/**
	 * Sends the same POST as postContent but returns the decoded body for status 200 and null
	 * otherwise. Its response is never passed to cacheResponse, so registered URIs get no update
	 * from this path.
	 */
	protected final String postContentWithResult(String reqURL, HttpEntity content) {
		String result = null;
		try {
			HttpClient client = createHttpClient(reqURL);
			HttpPost request = new HttpPost(reqURL);
			if (null != content) {
				request.setEntity(content);
			}
			prepareRequest(request, reqURL);
			LogHelper.d(TAG, "POST content to url " + reqURL);
			
			HttpResponse response = client.execute(request);
			
			int respCode = response.getStatusLine().getStatusCode();
			LogHelper.d(TAG, "Responsed from url " + reqURL + " : " + respCode);

			if (HttpStatus.SC_OK == respCode) {
				result = decodeEntityAsString(response.getEntity());
			} else {
				LogHelper.e(TAG, "Server response error : " + String.valueOf(response.getStatusLine()));
			}
		} catch (Exception e) {
			LogHelper.e(TAG, "Failed to post content.");
			e.printStackTrace();
		}
		return result;
	}

	protected final boolean postContent(String reqURL) {
		return postContent(reqURL, (HttpEntity) null);
	}

	protected final boolean postContent(String reqURL, InputStream content, long contentLength) {
		return postContent(reqURL, new InputStreamEntity(content, contentLength));
	}

	/**
	 * Sends the pairs form-encoded in UTF-8. Every Java platform must support UTF-8, so the
	 * ignored exception would leave result false only in theory.
	 */
	protected final boolean postContent(String reqURL, List<NameValuePair> nameValuePairs) {
		boolean result = false;
		try {
			result = postContent(reqURL, nameValuePairs, HTTP.UTF_8);
		} catch (UnsupportedEncodingException e) {
			// Ignore.
		}
		return result;
	}

	protected final boolean postContent(String reqURL, List<NameValuePair> nameValuePairs, String charset) throws UnsupportedEncodingException {
		HttpEntity entity = new UrlEncodedFormEntity(nameValuePairs, charset);
		return postContent(reqURL, entity);
	}

	protected final boolean postContent(String reqURL, String data) {
		boolean result = false;
		try {
			result = postContent(reqURL, data, HTTP.UTF_8);
		} catch (UnsupportedEncodingException e) {
			// Ignore.
		}
		return result;
	}

	protected String postContentWithResult(String reqURL, String data) {
		String result = null;
		try {
			result = postContentWithResult(reqURL, data, HTTP.UTF_8);
		} catch (UnsupportedEncodingException e) {
			// Ignore.
		}
		return result;
	}

	/**
	 * A null JSON value sends nothing and returns null. Otherwise the JSON text is posted as a
	 * UTF-8 string entity.
	 */
	protected String postContentWithResult(String reqURL, JSONObject data) {
		String result = null;
		if (data != null) {
			result = postContentWithResult(reqURL, data.toString());
		}
		return result;
	}

	protected String postContentWithResult(String reqURL, JSONArray data) {
		String result = null;
		if (data != null) {
			result = postContentWithResult(reqURL, data.toString());
		}
		return result;
	}

	/**
	 * StringEntity puts this charset in the Content-Type header, and setContentEncoding also puts
	 * the charset name in the Content-Encoding header.
	 */
	protected final boolean postContent(String reqURL, String data, String charset) throws UnsupportedEncodingException {
		StringEntity entity = new StringEntity(data, charset);
		entity.setContentEncoding(charset);
		return postContent(reqURL, entity);
	}

	protected final String postContentWithResult(String reqURL, String data, String charset) throws UnsupportedEncodingException {
		StringEntity entity = new StringEntity(data, charset);
		entity.setContentEncoding(charset);
		return postContentWithResult(reqURL, entity);
	}

	/**
	 * POSTs the content and returns the response entity for status 200, else null, caching the
	 * response as getUrl does. For a StringEntity body, its Content-Encoding and Content-Type are
	 * also copied onto the request as headers. prepareRequest runs afterwards, so a subclass can
	 * still replace them.
	 */
	protected final HttpEntity postContentForEntity(String reqURL, HttpEntity content) {
		HttpEntity entity = null;
		HttpResponse response = null;
		try {
			HttpClient client = createHttpClient(reqURL);
			HttpPost request = new HttpPost(reqURL);
			if (null != content) {
				request.setEntity(content);
				if (content instanceof StringEntity) {
					StringEntity stringEntity = (StringEntity)content;
					request.setHeader(stringEntity.getContentEncoding());
					request.setHeader(stringEntity.getContentType());
				}
			}
			LogHelper.d(TAG, "POST content to url " + reqURL);
			prepareRequest(request, reqURL);
			response = client.execute(request);
			
			int respCode = response.getStatusLine().getStatusCode();
			LogHelper.d(TAG, "Responsed from url " + reqURL + " : " + respCode);

			if (HttpStatus.SC_OK == respCode) {
				entity = response.getEntity();
			} else {
				LogHelper.e(TAG, "Server response error : " + String.valueOf(response.getStatusLine()));
			}
		} catch (Exception e) {
			LogHelper.e(TAG, "Failed to post content.");
			e.printStackTrace();
		} finally {
			cacheResponse(reqURL, response);
		}
		return entity;
	}

	protected final HttpEntity postContentForEntity(String reqURL) {
		return postContentForEntity(reqURL, (HttpEntity)null);
	}

	protected final HttpEntity postContentForEntity(String reqURL, InputStream content, long contentLength) {
		return postContentForEntity(reqURL, new InputStreamEntity(content, contentLength));
	}

	protected final HttpEntity postContentForEntity(String reqURL, List<NameValuePair> nameValuePairs) {
		HttpEntity entity = null;
		try {
			entity = postContentForEntity(reqURL, nameValuePairs, HTTP.UTF_8);
		} catch (UnsupportedEncodingException e) {
			// Ignore.
		}
		return entity;
	}

	protected final HttpEntity postContentForEntity(String reqURL, List<NameValuePair> nameValuePairs, String charset) throws UnsupportedEncodingException {
		HttpEntity entity = new UrlEncodedFormEntity(nameValuePairs, charset);
		return postContentForEntity(reqURL, entity);
	}

	protected final HttpEntity postContentForEntity(String reqURL, String data) {
		HttpEntity entity = null;
		try {
			entity = postContentForEntity(reqURL, data, HTTP.UTF_8);
		} catch (UnsupportedEncodingException e) {
			// Ignore.
		}
		return entity;
	}

	protected final HttpEntity postContentForEntity(String reqURL, String data, String charset) throws UnsupportedEncodingException {
		StringEntity entity = new StringEntity(data, charset);
		entity.setContentEncoding(charset);
		return postContentForEntity(reqURL, entity);
	}

	/**
	 * Hook that all five request-executing helpers call before execute, always with no extra args.
	 * The base version leaves the request unchanged.
	 */
	protected void prepareRequest(HttpRequest request, String reqURL, Object... args) {
		// Do nothing.
	}

	protected final void setCompressionFormat(String compressionFormat) {
		this.compressionFormat = compressionFormat;
	}
	
	protected final void setServerUrl(String serverUrl) {
		this.serverUrl = serverUrl;
	}

	protected boolean isDummySSL() {
		return false;
	}

	protected String getDefaultUserAgent() {
		return null;
	}
	
	/**
	 * Builds the client from getDefaultUserAgent and isDummySSL unless a HttpClientConfig is
	 * stored under exactly reqURL. A config's useDummySSL always replaces the default, but its
	 * userAgent replaces the default only when non-empty. A config with once set is removed here,
	 * so it applies to one request only. For example, a once config for URL u shapes the first
	 * request to u, and the second request uses the defaults.
	 */
	protected HttpClient createHttpClient(String reqURL) {
		String userAgent = this.getDefaultUserAgent();
		boolean useDummySSL = this.isDummySSL();
		HttpClientConfig config = this.clientConfigs.get(reqURL);
		if ((config != null) && config.once) {
			this.clientConfigs.remove(reqURL);
		}
		if (config != null) {
			useDummySSL = config.useDummySSL;
			userAgent = TextUtils.isEmpty(config.userAgent) ? userAgent : config.userAgent;
		}
		return HttpClient.newInstance(userAgent, useDummySSL);
	}

	/**
	 * Per-URL overrides read by createHttpClient, whose keys must equal reqURL exactly. Unlike
	 * responseCache, access to this map is not synchronized.
	 */
	private final Map<String, HttpClientConfig> clientConfigs = new HashMap<String, HttpClientConfig>();

	/**
	 * once defaults to true, so a new config applies to a single request unless the field is set
	 * to false.
	 */
	public static class HttpClientConfig {
		public String userAgent;
		public boolean useDummySSL;
		public boolean once = true;
	}

}
