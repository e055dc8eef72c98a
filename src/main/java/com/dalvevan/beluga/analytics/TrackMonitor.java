/*
 * Buffers analytics events in a local database and uploads them in batches on a timer. put()
 * queues an insert on the TaskQueue. start() creates a Handler that fires mSendReportRunnable
 * every ZTracker.sInterval milliseconds. When the table holds rows, that runnable queues
 * postTrack(), which reads up to MAX_COUNT rows, wraps the available events with the LocalParams
 * header into one JSON document and POSTs it. The batch is deleted only after the server accepts
 * it. Inserts and uploads run on the TaskQueue, while scheduling runs on the thread that called
 * start().
 */
package com.dalvevan.beluga.analytics;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Handler;
import android.text.TextUtils;

import com.dalvevan.beluga.analytics.model.DBInfo;
import com.dalvevan.beluga.analytics.model.Event;
import com.dalvevan.beluga.analytics.model.LocalParams;
import com.dalvevan.beluga.analytics.model.Result;
import com.dalvevan.beluga.analytics.model.TrackDbHelper;
import com.dalvevan.beluga.analytics.net.HttpRequester;
import com.dalvevan.beluga.analytics.net.HttpUtils;
import com.dalvevan.beluga.analytics.util.LogHelper;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.message.BasicHeader;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TrackMonitor {
	private static final String TAG = "TrackMonitor";
	private static final String ENCODING_GZIP = "gzip";
	private Handler mHandler;
	private boolean mStarted;

	private TaskQueue mTaskQueue = null;

	private static Header[] HEADERS = { new BasicHeader("Connection", "Close"),
			new BasicHeader("Content-Encoding", ENCODING_GZIP) };

	/**
	 * Column indexes of the track table, looked up once by initIndex() and reused for every later
	 * cursor, so all cursors given to parse() must share one column layout.
	 */
	private static boolean sIndexInited;
	private static int sIndexId;
	private static int sIndexType;
	private static int sIndexContent;
	private static int sIndexRecordTime;

	/**
	 * Set while postTrack() builds and sends a batch, so a second queued post returns at once
	 * instead of uploading the same rows twice.
	 */
	private boolean isPostingTrack = false;

	/**
	 * Upper bound on rows read per emptiness check and per upload; a backlog of 250 rows takes
	 * three successful ticks (100, 100, 50).
	 */
	private static final int MAX_COUNT = 100;

	public TrackMonitor(TaskQueue taskQueue) {
		mTaskQueue = taskQueue;
		// The queue starts here as well as in start(), so queued inserts run even before reporting is
		// scheduled.
		mTaskQueue.start();
		isPostingTrack = false;
	}

	/**
	 * Creates the Handler on the calling thread, so that thread needs a Looper. Repeated calls do
	 * nothing until stop() clears mStarted; a start after stop() restarts the task queue.
	 */
	public synchronized void start() {
		if (!mStarted) {
			mTaskQueue.start();
			mHandler = new Handler();
			mStarted = true;
			isPostingTrack = false;

			mHandler.postDelayed(mSendReportRunnable, ZTracker.sInterval);
		}
	}

	/**
	 * Must follow start(), since mHandler is created there; drops the pending timed report and
	 * runs one now, after which the runnable reschedules itself at the normal interval.
	 */
	public synchronized void send() {
		mHandler.removeCallbacks(mSendReportRunnable);
		mHandler.post(mSendReportRunnable);
	}

	public synchronized void stop() {
		if (mStarted) {
			if (mTaskQueue != null) {
				// A later start() restarts the queue.
				mTaskQueue.stop();
			}

			isPostingTrack = false;
			mHandler.removeCallbacks(mSendReportRunnable);
			mStarted = false;
		}
	}

	/**
	 * The insert runs later on the TaskQueue rather than on the caller's thread; eventType is not
	 * used, so the row's type must already be in cv.
	 */
	public void put(String eventType, final ContentValues cv) {
		LogHelper.d(TAG, "put ...");
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				LogHelper.d(TAG, "insert into db .");
				TrackDbHelper.getInstance().insert(cv);

			}
		};

		mTaskQueue.put(runnable);
	}

	/**
	 * Reposts itself after every run, even when nothing was sent, so the timer keeps ticking until
	 * stop() removes it; the mStarted check covers a tick already running when stop() clears the
	 * flag.
	 */
	private Runnable mSendReportRunnable = new Runnable() {
		@Override
		public void run() {
			if (mStarted && !isDbEmpty()) {
				LogHelper.i(TAG, "[mSendReportRunnable] send report ...");

				sendReport();
			}
			mHandler.postDelayed(this, ZTracker.sInterval);
		}
	};

	/**
	 * A null cursor counts as empty, so a failed query just skips this tick.
	 */
	private boolean isDbEmpty() {
		Cursor cursor = TrackDbHelper.getInstance().selectAll(MAX_COUNT);
		if (cursor == null) {
			LogHelper.e(TAG, "cursor is null");
			return true;
		}

		boolean isEmpty = cursor.getCount() == 0;

		cursor.close();

		return isEmpty;
	}

	private void sendReport() {
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				postTrack();
			}
		};

		mTaskQueue.put(runnable);
	}

	private void sendReport(final String content) {
		LogHelper.d(TAG, "send report : " + content);
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				postTrack(content);
			}
		};

		mTaskQueue.put(runnable);
	}

	private void postTrack() {
		LogHelper.i(TAG, "[postTrack] is posting track : " + isPostingTrack);
		if (isPostingTrack) {
			LogHelper.i(TAG,
					"[postTrack] try to post track in : " + ZTracker.sInterval);
			return;
		}

		// Every return after this point has to clear the flag again, or no later batch would be
		// sent.
		isPostingTrack = true;

		LogHelper.e(TAG, "[postTrack] send track event ...");

		Cursor cursor = TrackDbHelper.getInstance().selectAll(MAX_COUNT);
		if (cursor == null) {
			LogHelper.e(TAG, "cursor is null");
			isPostingTrack = false;
			return;
		}

		ArrayList<DBInfo> trackInfos = parse(cursor);
		cursor.close();
		String uri = ZTracker.getTrackUrl();

		JSONArray trackInfoArray = new JSONArray();
		// Unavailable events are deleted at once and never sent; rows whose content throws while
		// parsing are skipped here and stay in the table.
		for (DBInfo trackInfo : trackInfos) {
			try {
				Event event = Event.parse(trackInfo.getContent());
				if (event != null) {
					if (event.available()) {
						trackInfoArray.put(event.asJsonObject());
					} else {
						TrackDbHelper.getInstance().delete(trackInfo.getId());
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// Payload shape is {"header": local params, "body": [event, ...]}; if the request fails
		// nothing is deleted and the same rows are retried on a later tick.
		if (trackInfoArray.length() > 0) {
			// header
			LocalParams params = LocalParams.getInstance();
			JSONObject paramsJsonObject = params.asJsonObject();
			LogHelper.d(TAG,
					"post track local params : " + paramsJsonObject.toString());

			JSONObject trackObject = new JSONObject();
			try {
				trackObject.put("header", paramsJsonObject);
				trackObject.put("body", trackInfoArray);
				LogHelper.d(TAG, "post self define track content : "
						+ trackObject.toString());
				if (request(uri, trackObject.toString())) {
					LogHelper.d(TAG, "post track content successed .");
					// Deletes every row read in this batch.
					TrackDbHelper.getInstance().delete(trackInfos);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		isPostingTrack = false;
	}

	private void postTrack(final String content) {
		LogHelper.d(TAG, "post track : " + content);
		if (TextUtils.isEmpty(content)) {
			LogHelper.e(TAG, "cursor is null");
			return;
		}

		// The stored row is addressed by the event's hashCode() as a string, both when discarding
		// an unavailable event and after a successful send.
		Event event = Event.parse(content);
		if (event != null) {
			if (!event.available()) {
				TrackDbHelper.getInstance().delete(
						String.valueOf(event.hashCode()));
				return;
			}
		} else {
			return;
		}

		String uri = ZTracker.getTrackUrl();

		JSONArray trackInfoArray = new JSONArray();
		trackInfoArray.put(event.asJsonObject());

		// append local params
		LocalParams params = LocalParams.getInstance();
		JSONObject paramsJsonObject = params.asJsonObject();
		LogHelper.d(TAG,
				"post track local params : " + paramsJsonObject.toString());
		JSONObject trackObject = new JSONObject();
		try {
			trackObject.put("header", paramsJsonObject);
			trackObject.put("body", trackInfoArray);
			LogHelper.d(TAG, "post track content : " + trackObject.toString());
			if (request(uri, trackObject.toString())) {
				LogHelper.d(TAG, "post track content successed .");
				TrackDbHelper.getInstance().delete(
						String.valueOf(event.hashCode()));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * moveToPosition(-1) rewinds the cursor so moveToNext() starts at the first row; record_time
	 * is read as text and converted to a long.
	 */
	private ArrayList<DBInfo> parse(Cursor cursor) {
		initIndex(cursor);

		cursor.moveToPosition(-1);

		DBInfo trackInfo;

		ArrayList<DBInfo> trackInfos = new ArrayList<DBInfo>();

		while (cursor.moveToNext()) {
			String id = cursor.getString(sIndexId);
			String type = cursor.getString(sIndexType);
			String content = cursor.getString(sIndexContent);
			String recordTime = cursor.getString(sIndexRecordTime);
			trackInfo = new DBInfo(id, type, content);
			trackInfo.setRecordTime(Long.valueOf(recordTime));
			trackInfos.add(trackInfo);
		}

		return trackInfos;
	}

	private static void initIndex(Cursor cursor) {
		if (!sIndexInited) {
			sIndexInited = true;

			sIndexId = cursor.getColumnIndex("_id");
			sIndexType = cursor.getColumnIndex("type");
			sIndexContent = cursor.getColumnIndex("content");
			sIndexRecordTime = cursor.getColumnIndex("record_time");

		}
	}

	/**
	 * Success needs both HTTP 200 and a status of 0 in the parsed result; any other code, a null
	 * result or an exception gives false, so the caller keeps its rows.
	 */
	private boolean request(String uri, String postContent) {
		HttpUtils.HttpRequestResult result;
		try {
			result = postToUri(uri, postContent);

			if (result != null) {
				int responseCode = result.getStatus().getStatusCode();
				LogHelper.d(TAG, "responseCode : " + responseCode);
				Result resultObj = result.getResult();
				LogHelper.d(TAG, "result status : " + resultObj.getStatus());
				LogHelper.d(TAG, "result data : " + resultObj.getData());
				if (responseCode == 200 && resultObj.getStatus() == 0) {
					return true;
				}
			}
		} catch (Exception e) {
			LogHelper.e(TAG, e.getMessage());
			e.printStackTrace();
		}

		return false;
	}
	
	 /**
	  * Sends the payload as UTF-8 bytes in a POST with keep-alive off; an IOException from
	  * encoding or transport is caught by request().
	  */
	 private HttpUtils.HttpRequestResult postToUri(String url ,String postData) throws IOException{
		 LogHelper.d(TAG, "post to url " + url);
	        HttpEntity postEntity = new ByteArrayEntity(postData.getBytes("UTF-8"));
	        HttpRequester.Builder builder = new HttpRequester.Builder(url);
	        final HttpRequester requester = builder.Entity(postEntity).Method("POST").KeepAlive(false).build();
	        return requester.request();
	    }

}
