package com.dalvevan.beluga.util.downloadhelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.HashSet;
import java.util.Set;
import java.util.zip.GZIPOutputStream;

import com.file.explorer.AppDriver;

import org.apache.http.entity.BasicHttpEntity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The ad SDK's downloads (no network: every download fails at once). */
@RunWith(RobolectricTestRunner.class)
public class DownloadsTest {
    /**
     * .invalid is a reserved top-level domain. The host never resolves, so every download fails.
     */
    private static final String LINK = "http://ads.invalid/image.png";

    @Test
    public void tasksForOneLinkAreOneEntryInAHashSet() {
        Set<DownloadTask> tasks = new HashSet<DownloadTask>();
        // Tasks for the same link are equal and hash alike, so the set keeps one.
        tasks.add(new DownloadTask(LINK));
        tasks.add(new DownloadTask(LINK));

        assertEquals(1, tasks.size());
        // The two-argument form with false matches the one-argument tasks.
        assertTrue(tasks.contains(new DownloadTask(LINK, false)));
    }

    @Test
    public void aGzipBodyIsReadAsText() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        GZIPOutputStream gzip = new GZIPOutputStream(bytes);
        gzip.write("{\"status\":0}".getBytes("UTF-8"));
        gzip.close();
        BasicHttpEntity entity = new BasicHttpEntity();
        entity.setContent(new ByteArrayInputStream(bytes.toByteArray()));
        // The gzip encoding must make the decoder inflate the bytes before reading them as UTF-8
        // text.
        entity.setContentEncoding("gzip");
        entity.setContentType("application/json; charset=UTF-8");

        assertEquals("{\"status\":0}", WebServiceClient.decodeEntityAsString(entity));
    }

    @Test
    public void theManagerIsNoLongerDownloadingOnceItsRunEnds() {
        final DownloadManager manager = DownloadManager.getInstance(RuntimeEnvironment.getApplication());
        File saveTo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "image.png");
        manager.appendDownloadLink(LINK, false, saveTo, false);
        manager.startDownload();

        // The link reaches STATE_FAIL before the manager's run ends, so isDownloading is polled
        // for up to 3 more seconds.
        AppDriver.idleUntil(() -> manager.getFileDownloadState(LINK) == DownloadTask.STATE_FAIL);
        long end = System.currentTimeMillis() + 3000;
        while (manager.isDownloading() && System.currentTimeMillis() < end) {
            AppDriver.idle();
        }
        assertFalse(manager.isDownloading());
    }
}
