/*
 * Holds one download's link, target and temp files, byte counters, state, priority, notification
 * settings and listener. It is shared by the caller that builds it, the manager's background
 * runner and the main thread. Identity is the link: equals and hashCode compare it exactly, and
 * the manager's queue uses that to replace duplicate links. The runner writes mTotalBytes and
 * mCurBytes directly, and the percent helpers turn them into notification progress.
 */
package com.dalvevan.beluga.util.downloadhelper;

import android.text.TextUtils;

import java.io.File;

public class DownloadTask
{
    /**
     * Returned by the manager's state lookup for a link it does not hold; a new task starts in
     * STATE_WAITING.
     */
    public static final int STATE_NOT_IN_DOWNLOADLIST = -1;

    public static final int STATE_SUCCESS = 1;

    public static final int STATE_FAIL = 2;

    public static final int STATE_WAITING = 3;

    public static final int STATE_ON_GOING = 4;

    public static final int UNKNWON_REQUEST_RESULT_CODE = -1;

    private String downloadLink;

    private DownloadManager.DownloadListener listener;

    private File downloadFile;

    private File tempFile;

    private int downloadState = STATE_WAITING;

    /**
     * Content length from the response. A negative value means unknown; the manager then treats
     * the download as complete when the stream ends and shows indeterminate progress.
     */
    public long mTotalBytes;

    public long mCurBytes;

    private int notifyId;

    private boolean apkFile;

    private boolean showNotify = true;

    private int priority = DownloadManager.Priority.NORMAL;

    private int requestResultCode = UNKNWON_REQUEST_RESULT_CODE;

    public DownloadTask(String url)
    {
        this(url, true);
    }

    public DownloadTask(String url, boolean showNotify)
    {
        this(url, showNotify, null);
    }

    public DownloadTask(String url, boolean showNotify, DownloadManager.DownloadListener listener)
    {
        this.downloadLink = url;
        this.listener = listener;
        this.showNotify = showNotify;
        if (!TextUtils.isEmpty(url))
        {
            // The notify id is the link's hash code, so two tasks for the same link share one
            // notification. An empty link leaves the id at 0.
            this.notifyId = url.hashCode();
        }
    }

    /**
     * @return the listener
     */
    public synchronized DownloadManager.DownloadListener getListener()
    {
        return this.listener;
    }

    /**
     * @param listener the listener to set
     */
    public synchronized void setListener(DownloadManager.DownloadListener listener)
    {
        this.listener = listener;
    }

    /**
     * @return the downloadLink
     */
    public String getDownloadLink()
    {
        return this.downloadLink;
    }

    /**
     * @param downloadLink the downloadLink to set
     */
    public void setDownloadLink(String downloadLink)
    {
        this.downloadLink = downloadLink;

    }

    /**
     * @return the downloadState
     */
    public int getDownloadState()
    {
        return this.downloadState;
    }

    /**
     * @param downloadState the downloadState to set
     */
    public void setDownloadState(int downloadState)
    {
        this.downloadState = downloadState;
    }

    /**
     * @return the downloadFile
     */
    public File getDownloadFile()
    {
        return this.downloadFile;
    }

    /**
     * @param saveToFile the downloadFile to set; the temp file is the same path with ".tmp" appended
     */
    public void setDownloadFile(File saveToFile)
    {
        this.downloadFile = saveToFile;
        // The temp path is the target path plus .tmp, so app.apk gives app.apk.tmp. getTempFile
        // returns null until this is called, and passing a null file throws here.
        this.tempFile = new File(this.downloadFile.getAbsolutePath() + ".tmp");
    }

    public synchronized File getTempFile()
    {
        return tempFile;
    }

    public int getNotifyId()
    {
        return this.notifyId;
    }

    public boolean isApkFile()
    {
        return this.apkFile;
    }

    public void setApkFile(boolean isApkFile)
    {
        this.apkFile = isApkFile;
    }

    /**
     * @return the showNotify
     */
    public synchronized boolean isShowNotify()
    {
        return this.showNotify;
    }

    /**
     * @param showNotify the showNotify to set
     */
    public synchronized void setShowNotify(boolean showNotify)
    {
        this.showNotify = showNotify;
    }

    /**
     * <br>功能详细描述: 获取当前优先级 <br>
     * 
     * @return
     */
    public synchronized int getPriority()
    {
        return priority;
    }
    
    /**
     * <br>功能详细描述: 设置优先级 <br>
     * 
     * @param priority 添加此任务优先级
     */
    public synchronized void setPriority(int priority)
    {
        this.priority = priority;
    }

    public synchronized int getReuqestResultCode()
    {
        return requestResultCode;
    }

    public synchronized void setReuqestResultCode(int requestResultCode)
    {
        this.requestResultCode = requestResultCode;
    }

    public String getPercentText()
    {
        return new StringBuilder().append(getCurrentPercent()).append("%").toString();
    }

    public int getCurrentPercent()
    {
        if (mCurBytes >= 0 && mTotalBytes > 0)
        {
            // Multiplies before dividing so that integer division keeps the percentage: 2500 of
            // 10000 bytes gives 250000 / 10000 = 25. A zero or unknown total yields 0.
            return (int) (mCurBytes * 100 / mTotalBytes);
        }
        else
        {
            return 0;
        }
    }

    public int getMax()
    {
        return 100;
    }

    @Override
    public final boolean equals(Object obj)
    {
        boolean result = Boolean.FALSE;
        do
        {
            if (obj == null || !(obj instanceof DownloadTask))
            {
                break;
            }
            DownloadTask otherObj = (DownloadTask) obj;
            // Two tasks match only when both links are non-empty and equal character for
            // character. A task with an empty link equals nothing, not even itself.
            if (!TextUtils.isEmpty(otherObj.getDownloadLink()) && !TextUtils.isEmpty(downloadLink))
            {
                result = otherObj.getDownloadLink().equals(downloadLink);
            }
        }
        while (false);
        return result;
    }

    @Override
    public final int hashCode()
    {
        // Consistent with equals: equal links give equal hashes, and an empty link hashes to 0.
        return TextUtils.isEmpty(downloadLink) ? 0 : downloadLink.hashCode();
    }

}
