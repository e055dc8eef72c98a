/*
 * Keeps one process-wide queue of download tasks and runs them one at a time on a background
 * AsyncTask. Each response body is written to a temporary file, which is renamed to the target
 * file once complete. Callers get the instance through getInstance and add work with
 * appendDownloadLink or appendDownloadTask; each add replaces any queued task for the same link
 * and reorders the queue by descending priority. Work starts through startDownloadService or
 * startDownload. The runner polls tasks, updates an ongoing progress notification as bytes arrive,
 * and hands each finished task to onProgressUpdate on the main thread, which installs APKs, posts
 * a completion notification and calls the task's listener.
 */
package com.dalvevan.beluga.util.downloadhelper;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.RemoteViews;

import com.dalvevan.beluga.util.ApkUtil;
import com.dalvevan.beluga.util.CacheFileHelper;
import com.dalvevan.beluga.util.DroidHelper;
import com.dalvevan.beluga.util.LogHelper;
import com.dalvevan.beluga.util.ResourceUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;

/**
 * <br>注意:别忘了在AndroidManifest.xml加入如下配置<br>
 * 
 * <pre>
 * &lt;service android:name="xxxxx.download.DownloadService" android:enabled="true" /&gt;
 * </pre>
 */
public class DownloadManager extends WebServiceClient
{
    private static final String TAG = DownloadManager.class.getSimpleName();

    /**
     * Pending tasks in priority order. Every change goes through enqueueTask or pollNextTask, both
     * synchronized on this manager, and the sort also locks the queue itself. A polled task leaves
     * the queue, so the one being downloaded is reachable only through currentTask.
     */
    private final Queue taskQueue = new LinkedList();

    // 执行任务异步线程
    private DownloadTaskRunner workerTask = null;

    /**
     * Task most recently polled by the runner. It is never cleared, so after a run ends it still
     * points to the last task, and getFileDownloadState keeps reporting that task's final state.
     */
    private DownloadTask currentTask = null;

    private static DownloadManager instance;

    /**
     * Stored only by the first getInstance call; later calls with another Context do not replace
     * it, so file paths, service starts, install calls and notifications all use that first
     * Context.
     */
    private static Context context;

    private static RemoteViews remoteViews;

    private static NotificationManager notificationManager;

    /**
     * <br>功能简述:获取下载管理实例
     * 
     * @param context
     * @return
     */
    public static DownloadManager getInstance(Context context)
    {
        // Only the first call builds the instance and stores its context. The NotificationManager
        // and RemoteViews below are rebuilt on every call: the manager from the argument, the
        // views from the stored context.
        if (instance == null)
        {
            DownloadManager.context = context;
            instance = new DownloadManager("");
        }
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The progress layout is found by resource name at run time, so that layout and its child
        // ids (title, progress_bar, progress_text) must keep the names used here and in
        // showProgressNotification.
        remoteViews =
            new RemoteViews(DownloadManager.context.getPackageName(), ResourceUtil.findLayoutIdByName(
                DownloadManager.context, "status_bar_ongoing_event_progress_bar"));
        return instance;
    }

    /**
     * Constructor.
     * 
     * @param webAddress
     *            - the base web address of the web service.
     */
    private DownloadManager(String webAddress)
    {
        // Private so that instances come only from getInstance.
        super(webAddress);
    }

    /**
     * Returns false only for a null task. contains and remove rely on DownloadTask.equals, which
     * matches tasks by identical link. Adding a link that is already waiting drops the old task
     * and its listener and keeps the new one. A task already taken by the runner is no longer in
     * the queue and is not affected.
     */
    private synchronized boolean enqueueTask(final DownloadTask task)
    {
        boolean result = false;
        if (task != null)
        {
            // 避免同一资源在文件队列中被多次下载,检查是否已经存在同一资源文件,如果存在先移除队列中的
            if (taskQueue.contains(task))
            {
                taskQueue.remove(task);
            }
            taskQueue.add(task);
            // Re-sorting after every add makes poll return the highest priority first.
            // Collections.sort is stable, so equal priorities keep insertion order; for example,
            // adding priorities 3, 7, 3 yields 7, then the first 3, then the second 3.
            sortDownloadTaskByPriority();
            result = true;
        }
        return result;
    }

    private synchronized DownloadTask pollNextTask()
    {
        // Returns null on an empty queue; the runner skips a null task and tests emptiness again.
        return (DownloadTask) taskQueue.poll();
    }

    /**
     * Defaults to a file name derived from the link in app storage, a shown notification and no
     * listener.
     */
    public void appendDownloadLink(String url, boolean isApk)
    {
        this.appendDownloadLink(url, isApk, null);
    }

    /**
     * 
     * <br>功能简述:增加一个下载任务
     * 
     * @param url
     * @param isApk
     * @param saveTo
     */
    public void appendDownloadLink(String url, boolean isApk, File saveTo)
    {
        this.appendDownloadLink(url, isApk, saveTo, true);
    }

    /**
     * 
     * <br>功能简述:增加一个下载任务
     * 
     * @param url
     * @param isApk
     * @param saveTo
     * @param showNotify
     */
    public void appendDownloadLink(String url, boolean isApk, File saveTo, boolean showNotify)
    {
        this.appendDownloadLink(url, isApk, saveTo, showNotify, null);
    }

    /**
     * 
     * <br>功能简述:增加一个下载任务
     * 
     * @param url
     * @param isApk
     * @param saveTo
     * @param showNotify
     * @param listener
     */
    public void appendDownloadLink(String url, boolean isApk, File saveTo, boolean showNotify,
        DownloadListener listener)
    {
        // An empty link is ignored without error: nothing is queued and no listener call follows.
        if (!TextUtils.isEmpty(url))
        {
            // The task keeps the link exactly as passed, query string included; only the local url
            // variable is trimmed below, and only to derive a file name.
            DownloadTask downloadTask = new DownloadTask(url);
            downloadTask.setApkFile(isApk);
            if (saveTo == null)
            {
                Context context = DownloadManager.context;
                String fileName = null;
                if (TextUtils.isEmpty(url))
                {
                    fileName = String.valueOf((System.currentTimeMillis()));
                    if (isApk)
                    {
                        fileName += ".apk";
                    }
                }
                else
                {
                    // 得到文件名
                    int indexOfPara = url.lastIndexOf('?');
                    // Strips the query so the name comes from the path; a '?' at index 0 is left
                    // in place.
                    if (indexOfPara > 0)
                    {
                        url = url.substring(0, indexOfPara);
                    }
                    int indexOfBackslash = url.lastIndexOf("/");
                    // Only a path ending in .apk keeps its last segment as the name, so
                    // '/dl/app.apk?v=2' becomes 'app.apk'. Any other link is named with the
                    // current time in milliseconds, plus .apk only when isApk is set.
                    if (indexOfBackslash != -1 && url.endsWith(".apk"))
                    {
                        fileName = url.substring(indexOfBackslash + 1);
                    }
                    else
                    {
                        fileName = String.valueOf((System.currentTimeMillis()));
                        if (isApk)
                        {
                            fileName += ".apk";
                        }
                    }
                }
                // getFileStreamPath places the file in the app's private files directory, which
                // later sends the runner down its openFileOutput branch.
                File toFile = context.getFileStreamPath(fileName);
                downloadTask.setDownloadFile(toFile);
            }
            else
            {
                // The parent directories of an explicit target are created now, before the runner
                // opens the temp file beside it; the result of mkdirs is not checked.
                File dirFile = saveTo.getParentFile();
                if (!dirFile.exists())
                {
                    dirFile.mkdirs();
                }
                // This also fixes the temp path as the target path plus .tmp.
                downloadTask.setDownloadFile(saveTo);
            }
            downloadTask.setShowNotify(showNotify);
            LogHelper.d(TAG, "listener is null :" + (listener == null));
            downloadTask.setListener(listener);
            LogHelper.d(TAG, "listener is null :" + (downloadTask.getListener() == null));
            enqueueTask(downloadTask);
        }
    }

    /**
     * 
     * <br>功能简述:增加下载任务
     * 
     * @param task
     */
    public void appendDownloadTask(DownloadTask task)
    {
        // Queues a caller-built task as it is. Its target file must already be set, because the
        // runner reads getDownloadFile and getTempFile without checking them.
        LogHelper.d(TAG, "[appendDownloadTask] ... start .");
        if (task != null)
        {
            enqueueTask(task);
        }
    }

    /**
     * 
     * <br>功能简述:启动下载服务
     */
    public void startDownloadService()
    {
        LogHelper.d(TAG, "[startDownloadService] ... start .");
        // Without a network the service is not started and the caller gets no signal; queued tasks
        // simply stay queued.
        if (DroidHelper.isNetworkAvailable(context))
        {
            Intent i = new Intent(context, DownloadService.class);
            context.startService(i);
        }
        else
        {
            LogHelper.d(TAG, "Network Error ,could not download");
        }
    }

    /**
     * <br>功能简述:下载管理，队列中如果有未下载的任务,启动线程 <br>
     * 
     */
    protected void startDownload()
    {
        // A new runner is made only when none exists or the last one has finished, because an
        // AsyncTask instance executes once. While a run is active this call does nothing, and
        // tasks queued before that run's loop finds the queue empty are still downloaded by it.
        if (workerTask == null || workerTask.getStatus() == AsyncTask.Status.FINISHED)
        {
            workerTask = new DownloadTaskRunner();
            workerTask.execute();
        }
    }

    /**
     * <br>功能简述:显示下载进度通知
     * 
     * @param task
     */
    private void showProgressNotification(DownloadTask task)
    {
        // Builds a fresh ongoing notification on each call but reuses the shared RemoteViews,
        // overwriting its title, bar and percent text. Posting under the task's notify id replaces
        // the previous progress notification instead of stacking a new one.
        if (task != null && task.isShowNotify())
        {
            Notification notification = new Notification();
            notification.icon = android.R.drawable.stat_sys_download;
            notification.flags |= Notification.FLAG_ONGOING_EVENT;
            Intent intent = new Intent();
            notification.contentIntent = PendingIntent.getService(context, 0, intent, 0);
            remoteViews.setTextViewText(ResourceUtil.findViewIdByName(context, "title"),
                task.getDownloadFile().getName());
            // 总大小未知时显示不确定进度
            remoteViews.setProgressBar(ResourceUtil.findViewIdByName(context, "progress_bar"), task.getMax(),
                task.getCurrentPercent(), task.mTotalBytes <= 0);
            remoteViews.setTextViewText(ResourceUtil.findViewIdByName(context, "progress_text"),
                task.getPercentText());
            notification.contentView = remoteViews;
            notificationManager.notify(task.getNotifyId(), notification);
        }
    }

    public boolean isDownloading()
    {
        // True while the runner is pending or running, including the short span after the queue
        // empties but before the AsyncTask reports FINISHED.
        return workerTask != null && workerTask.getStatus() != AsyncTask.Status.FINISHED;
    }

    /**
     * @return 队列中等待下载的任务数
     */
    public int getDownloadTaskCount()
    {
        // Counts waiting tasks only; the task being downloaded has already been polled and is not
        // included.
        return taskQueue == null ? 0 : taskQueue.size();
    }

    public void clearAllNotification()
    {
        // Cancels every notification this app has posted, not only download ones.
        notificationManager.cancelAll();
    }

    /**
     * @param notifyId
     */
    public void clearNotification(int notifyId)
    {
        // Takes the id a task was posted under, which is its link's hash code.
        notificationManager.cancel(notifyId);
    }

    /**
     * @param url
     * @return 下载状态,不在下载列表中时返回 STATE_NOT_IN_DOWNLOADLIST
     */
    public int getFileDownloadState(String url)
    {
        LogHelper.d(TAG, "[isFileDownloading] .... start .");
        LogHelper.d(TAG, "[isFileDownloading] url : " + url);

        // Checks the running task first and then the queue. An empty link, or a link found in
        // neither place, yields STATE_NOT_IN_DOWNLOADLIST.
        int result = DownloadTask.STATE_NOT_IN_DOWNLOADLIST;
        if (!TextUtils.isEmpty(url))
        {
            DownloadTask objTask = getDownloadTask(url);
            if (objTask != null)
            {
                result = objTask.getDownloadState();
                LogHelper.d(TAG, "[isFileDownloading] .... finish .");
            }
        }
        return result;
    }

    private DownloadTask getDownloadTask(String url)
    {
        LogHelper.d(TAG, "[getDownloadTask] .... start .");
        LogHelper.d(TAG, "[getDownloadTask] url : " + url);
        DownloadTask result = null;
        do
        {
            // The do/while(false) gives this method one exit point, reached through break.
            if (TextUtils.isEmpty(url))
            {
                break;
            }
            // 检查当前任务
            if (currentTask != null && url.equalsIgnoreCase(currentTask.getDownloadLink()))
            {
                LogHelper.d(TAG, "[getDownloadTaskFromQueue] url is downloading . ");
                result = currentTask;
                break;
            }
            // 检查队列
            result = getDownloadTaskFromQueue(url);
        }
        while (false);

        return result;
    }

    private synchronized DownloadTask getDownloadTaskFromQueue(String url)
    {
        LogHelper.d(TAG, "[getDownloadTaskFromQueue] .... start .");
        LogHelper.d(TAG, "[getDownloadTaskFromQueue] url : " + url);
        DownloadTask result = null;
        do
        {
            if (TextUtils.isEmpty(url))
            {
                break;
            }
            // Scans from head to tail and stops at the first match, which is the highest-priority
            // task for that link. Holding the manager lock keeps enqueueTask and pollNextTask from
            // changing the queue mid-scan.
            Iterator iter = taskQueue.iterator();
            while (iter.hasNext())
            {
                Object obj = iter.next();
                if (obj == null)
                {
                    continue;
                }
                DownloadTask objTask = (DownloadTask) obj;
                if (url.equalsIgnoreCase(objTask.getDownloadLink()))
                {
                    LogHelper.d(TAG, "[getDownloadTaskFromQueue] url is waiting for download . ");
                    result = objTask;
                    break;
                }
            }
            if (result == null)
            {
                LogHelper.d(TAG, "[getDownloadTaskFromQueue] cant find task in queue . ");
            }
        }
        while (false);
        return result;
    }

    /**
     * callback when a download task starts or completes
     */
    public interface DownloadListener
    {
        /**
         * called when a new task starts
         * 
         * @param task
         */
        void onDownloadTaskChange(DownloadTask task);

        /**
         * called when a task completes
         * 
         * @param task
         */
        void onDownloadComplete(DownloadTask task, boolean success);

        /**
         * The runner calls onDownloadTaskChange and onDownloadBegin on its background thread.
         * onDownloadComplete arrives on the main thread through onProgressUpdate.
         */
        void onDownloadBegin(DownloadTask downloadTask);
    }

    /**
     * AsyncTask that runs the queued download tasks in background
     */
    final class DownloadTaskRunner extends AsyncTask<Void, DownloadTask, Void>
    {
        private DownloadManager manager;

        DownloadTaskRunner()
        {
            manager = DownloadManager.this;
        }

        /**
         * Downloads tasks one by one on the background thread until the queue is empty. Each task
         * moves from WAITING to ON_GOING and then to SUCCESS or FAIL. Every finished task, whether
         * it succeeded or failed, goes through publishProgress, so completion handling runs on the
         * main thread.
         */
        private Void runQueue()
        {
            while (!manager.taskQueue.isEmpty())
            {
                // currentTask is set before any work so that getFileDownloadState can report this
                // task while it downloads.
                currentTask = pollNextTask();
                DownloadTask task = currentTask;
                LogHelper.d(TAG, "[download] ... start .");
                if (task == null)
                {
                    LogHelper.d(TAG, "[download] currentTask is null .");
                    continue;
                }

                if (task.getListener() != null)
                {
                    task.getListener().onDownloadTaskChange(task);
                    task.getListener().onDownloadBegin(task);
                }
                // 设置状态为ongoing(正处于下载状态)
                task.setDownloadState(DownloadTask.STATE_ON_GOING);
                manager.showProgressNotification(task);

                final File downloadFileHandle = task.getDownloadFile();
                final File fileHandle = task.getTempFile();
                LogHelper.d(TAG, "Link = " + task.getDownloadLink() + ";saveTo = " + task.getDownloadFile());
                // 若文件存在,则删除
                if (downloadFileHandle != null && downloadFileHandle.exists())
                {
                    LogHelper.d(TAG, "[download] getDownloadFile " + downloadFileHandle.getAbsolutePath()
                        + " is exists .");
                    boolean deleteSuccessed = CacheFileHelper.deleteFile(downloadFileHandle.getAbsolutePath());
                    LogHelper.d(TAG, "[download] delete file : " + downloadFileHandle.getAbsolutePath()
                        + " successed : " + deleteSuccessed);
                }
                // Leftover target and temp files are deleted before the request, so an earlier
                // copy does not remain if this download fails. Delete results are only logged.
                if (fileHandle != null && fileHandle.exists())
                {
                    LogHelper.d(TAG, "[download] getTempFile " + fileHandle.getAbsolutePath() + " is exists .");
                    boolean deleteSuccessed = CacheFileHelper.deleteFile(fileHandle.getAbsolutePath());
                    LogHelper.d(TAG, "[download] delete file : " + fileHandle.getAbsolutePath() + " successed : "
                        + deleteSuccessed);
                }

                // A null response, or one without an entity, goes to the final else branch, which
                // records no status code.
                final HttpResponse httpResponse = manager.getResponse(task.getDownloadLink());
                LogHelper.d(TAG, "[download] http httpResponse is null:" + (httpResponse == null));
                InputStream is = null;
                FileOutputStream os = null;
                if (httpResponse != null && httpResponse.getEntity() != null)
                {
                    try
                    {
                        HttpEntity entity = httpResponse.getEntity();
                        // ------------------获取文件大小-------------
                        task.mTotalBytes = entity.getContentLength();
                        // getContentLength is negative when the server sends no length. The
                        // completion check then counts the download as finished, and the progress
                        // bar is shown as indeterminate.
                        LogHelper.d(TAG, "[download] content length : " + task.mTotalBytes);
                        // ------------------获取文件大小------------- 

                        is = decodeEntityAsStream(entity);
                        // A target whose parent is exactly the app files directory, as with the
                        // default names from appendDownloadLink, is opened through openFileOutput
                        // by bare name. Any other directory is written by path.
                        if (!task.getDownloadFile().getParent().equals(context.getFilesDir().getAbsolutePath()))
                        {
                            // 如果不是存在应用目录下,则写sd卡
                            LogHelper.d(TAG, "[download] write file to sd card");
                            os = new FileOutputStream(task.getTempFile());
                        }
                        else
                        {
                            LogHelper.d(TAG, "[download] write file to phone storage");
                            os = context.openFileOutput(task.getTempFile().getName(), Context.MODE_WORLD_READABLE);
                        }
                        final int BUFFER_SIZE = 100 * 1024;
                        byte[] buf = new byte[BUFFER_SIZE];
                        int size = 0;
                        // 已下载量
                        long currentBytes = 0;

                        // mCurBytes keeps adding to its previous value, which is 0 for a newly
                        // built task.
                        while ((size = is.read(buf, 0, buf.length)) != -1)
                        {
                            os.write(buf, 0, size);
                            task.mCurBytes += size;
                            // Throttles notification updates. Each read returns at most 102400
                            // bytes, so with full reads the first update comes after the second
                            // read (204800 minus 0 exceeds 102400). When the total is known, the
                            // chunk that reaches it always triggers an update.
                            if (task.mCurBytes - currentBytes > BUFFER_SIZE
                                || task.mCurBytes == task.mTotalBytes)
                            {
                                manager.showProgressNotification(task);// 更新进度通知
                                currentBytes = task.mCurBytes;
                            }
                            LogHelper.d(TAG, "[download] current byte : " + currentBytes);
                        }
                        // The streams are closed here on the normal path and in the catch block if
                        // anything throws.
                        os.close();
                        is.close();
                        LogHelper.d(TAG, "[download] current bytes : " + task.mCurBytes);
                        LogHelper.d(TAG, "[download] total bytes : " + task.mTotalBytes);
                        // 等下载结束后，再根据情况显示相应的通知
                        if (task.mTotalBytes < 0 || task.mCurBytes == task.mTotalBytes)
                        {
                            // 如果文件下载完毕,则修改文件名
                            String tempFile = task.getTempFile().getName();
                            // Success needs an unknown length or an exact byte match: a total of
                            // 5000 with only 4800 read fails and deletes the temp file. The rename
                            // turns the .tmp file into the target name in the same directory.
                            String newName = task.getDownloadFile().getName();
                            boolean renameSuccesed =
                                CacheFileHelper.reNameFile(task.getTempFile().getParent(), tempFile, newName);
                            LogHelper.d(TAG, "[download] rename successed : " + renameSuccesed);
                            if (renameSuccesed)
                            {
                                task.setDownloadState(DownloadTask.STATE_SUCCESS);
                            }
                            else
                            {
                                task.setDownloadState(DownloadTask.STATE_FAIL);
                                // 下载失败，更新任务状态
                            }
                        }
                        else
                        {
                            task.setDownloadState(DownloadTask.STATE_FAIL);
                            task.getTempFile().delete();
                            // 下载失败，更新任务状态
                        }
                        // Passes the finished task to onProgressUpdate on the main thread.
                        publishProgress(task);
                    }
                    catch (Exception e)
                    {
                        // Any error while reading or writing closes both streams, ignores close
                        // errors, deletes the partial temp file, marks the task failed and stores
                        // the HTTP status code when a status line exists.
                        e.printStackTrace();
                        try
                        {
                            if (os != null) os.close();
                            if (is != null) is.close();
                        }
                        catch (IOException ioe)
                        {
                        }
                        task.getTempFile().delete();
                        task.setDownloadState(DownloadTask.STATE_FAIL);
                        if (httpResponse.getStatusLine() != null)
                            task.setReuqestResultCode(httpResponse.getStatusLine().getStatusCode());
                        publishProgress(task);
                    }
                }
                else
                {
                    // 下载失败，更新任务状态
                    task.setDownloadState(DownloadTask.STATE_FAIL);
                    // The temp file may not exist here; File.delete then just returns false.
                    task.getTempFile().delete();
                    publishProgress(task);
                }
            }
            return null;
        }

        @Override
        protected final void onPreExecute()
        {

        }

        @Override
        protected final Void doInBackground(Void... params)
        {
            // Runs on the background thread; the null result is unused because onPostExecute does
            // nothing.
            return runQueue();
        }

        @Override
        protected final void onProgressUpdate(DownloadTask... values)
        {
            // Each publishProgress call passes exactly one task, so values[0] holds it.
            DownloadTask task = values[0];
            if (task != null)
            {
                int downloadState = task.getDownloadState();
                LogHelper.d(TAG, "download state=" + task.getDownloadState() + " ;Update Complete Notification");
                // Only success and failure are handled here; any other state is ignored.
                if (downloadState == DownloadTask.STATE_SUCCESS)
                {
                    if (task.isApkFile())
                    {
                        // Installation is started before the notification and the listener call,
                        // and it runs even when notifications are turned off.
                        ApkUtil.installApk(context, task.getDownloadFile());
                    }
                    if (task != null && task.isShowNotify())
                    {
                        Notification notification = new Notification();
                        notification.icon = android.R.drawable.stat_sys_download_done;
                        // FLAG_AUTO_CANCEL lets a tap dismiss the notification. Posting under the
                        // same notify id replaces the ongoing progress notification.
                        notification.flags = Notification.FLAG_ONGOING_EVENT | Notification.FLAG_AUTO_CANCEL;
                        CharSequence contentTitle = task.getDownloadFile().getName();
                        String contentText = "";
                        if (task.getDownloadState() == DownloadTask.STATE_SUCCESS)
                        {
                            contentText = "Download success";
                        }
                        else if (task.getDownloadState() == DownloadTask.STATE_FAIL)
                        {
                            contentText = "Download fail";
                        }
                        notification.tickerText = task.getDownloadFile().getName() + " Download Complete!";
                        notification.when = System.currentTimeMillis();
                        // The tap action is the install intent for the downloaded file, built
                        // whether or not the file is an APK.
                        Intent intent = ApkUtil.getInstallIntent(task.getDownloadFile());
                        notification.contentIntent = PendingIntent.getActivity(context, 0, intent, 0);
                        notification.setLatestEventInfo(context, contentTitle, contentText, notification.contentIntent);
                        notificationManager.notify(task.getNotifyId(), notification);
                    }
                    if (task.getListener() != null)
                    {
                        LogHelper.d(TAG, "listener is not null.");
                        task.getListener().onDownloadComplete(task, true);
                    }
                    else
                    {
                        LogHelper.d(TAG, "listener is  null.");
                    }
                }
                else if (downloadState == DownloadTask.STATE_FAIL)
                {
                    // On failure the listener is told first and the notification follows. The
                    // notification uses the same install intent and notify id as the success
                    // branch, with the text Download fail.
                    if (task.getListener() != null)
                    {
                        LogHelper.d(TAG, "listener is not null.");
                        task.getListener().onDownloadComplete(task, false);
                    }
                    else
                    {
                        LogHelper.d(TAG, "listener is  null.");
                    }
                    if (task != null && task.isShowNotify())
                    {
                        Notification notification = new Notification();
                        notification.icon = android.R.drawable.stat_sys_download_done;
                        notification.flags = Notification.FLAG_ONGOING_EVENT | Notification.FLAG_AUTO_CANCEL;
                        CharSequence contentTitle = task.getDownloadFile().getName();
                        String contentText = "";
                        if (task.getDownloadState() == DownloadTask.STATE_SUCCESS)
                        {
                            contentText = "Download success";
                        }
                        else if (task.getDownloadState() == DownloadTask.STATE_FAIL)
                        {
                            contentText = "Download fail";
                        }
                        notification.tickerText = task.getDownloadFile().getName() + " Download Complete!";
                        notification.when = System.currentTimeMillis();
                        Intent intent = ApkUtil.getInstallIntent(task.getDownloadFile());
                        notification.contentIntent = PendingIntent.getActivity(context, 0, intent, 0);
                        notification.setLatestEventInfo(context, contentTitle, contentText, notification.contentIntent);
                        notificationManager.notify(task.getNotifyId(), notification);
                    }
                }
            }
        }

        @Override
        protected final void onPostExecute(Void result)
        {
            // do nothing
        }

    }

    /**
     * Orders download tasks by descending priority.
     */
    final class PriorityComparator implements Comparator
    {
        /**
         * Sorts in descending order: with taskA at 3 and taskB at 7, 7 minus 3 is 4, so A sorts
         * after B. A null on either side compares as equal. Plain subtraction is enough for the
         * Priority values, which run from 0 to 7.
         */
        public final int compare(Object objA, Object objB)
        {
            DownloadTask taskA = (DownloadTask) objA;
            DownloadTask taskB = (DownloadTask) objB;
            if (taskA != null && taskB != null)
            {
                return taskB.getPriority() - taskA.getPriority();
            }
            else
            {
                return 0;
            }
        }
    }

    /**
     * <br>功能描述: 根据下载任务优先级从大到小排序
     */
    private void sortDownloadTaskByPriority()
    {
        // Copies the queue to a list, sorts the list and refills the queue, because a Queue has no
        // in-place sort. It is called from enqueueTask, which already holds the manager lock.
        // Exceptions are printed and not rethrown.
        LogHelper.i(TAG, "[sortDownloadTaskByPriority] ... start .");
        LogHelper.i(TAG, "[sortDownloadTaskByPriority] task size : " + taskQueue.size());
        if (!taskQueue.isEmpty())
        {
            synchronized (taskQueue)
            {
                try
                {
                    List taskList = new ArrayList();
                    taskList.addAll(taskQueue);
                    Collections.sort(taskList, new PriorityComparator());
                    taskQueue.clear();
                    taskQueue.addAll(taskList);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * <br>功能描述: 下载任务优先级
     */
    final public static class Priority
    {
        /**
         * 最低优先级
         */
        public final static int LOWEST = 0;

        /**
         * 低
         */
        public final static int LOW = 2;

        /**
         * 中
         */
        public final static int NORMAL = 3;

        /**
         * 中高
         */
        public final static int HEIGHT = 4;

        /**
         * 高
         */
        public final static int HEIGHTEST = 6;

        /**
         * 最高优先级
         */
        public final static int SUPER = 7;
    }
}
