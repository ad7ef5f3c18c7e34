/*
 * Robolectric tests of UpdateDownloader.startDownload against files served by GameServer. The
 * first test serves an apk and checks the progress dialog. It then drives the main looper until
 * the app starts an activity, and checks that this is a view intent for the saved apk that
 * overwrote an older file. The second test starts a download before the file exists, so the first
 * try fails. A background thread then serves the file, and the test checks that the retry
 * completes and that the wait between tries never blocks the main thread for long.
 */
package com.lanbero.yngl;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;

import com.lanbero.gamesdk.SdkTestBase;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.model.FileDownloadStatus;
import com.selbeza.yngl.R;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.locks.LockSupport;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import standin.GameServer;

public class UpdateDownloaderTest extends SdkTestBase {
    @Test
    public void downloadsTheServedApkAndAsksToInstallIt() throws Exception {
        byte[] apk = new byte[300 * 1024];
        for (int i = 0; i < apk.length; i++) {
            apk[i] = (byte) i;
        }
        GameServer.putFile("yngl-2.apk", apk);
        while (shadowOf(activity).getNextStartedActivity() != null) {
            // what the app started on its way up (a permission request) is not the installer
        }

        bindDownloaderService();

        File saved = new File(activity.getExternalFilesDir(null), "my_apk.apk");
        Files.write(saved.toPath(), "the last update".getBytes());
        new UpdateDownloader().startDownload(activity, GameServer.fileUrl("yngl-2.apk"));
        ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The dialog is already showing when startDownload returns, before the looper has run
        // anything.
        assertEquals(activity.getString(R.string.downloading), shadowOf(dialog).getMessage().toString());

        waitFor(() -> {
            // the downloader hands its callbacks to the main thread a few milliseconds apart
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            return shadowOf(activity).peekNextStartedActivity() != null;
        });
        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("content://com.selbeza.yngl.provider/external_files/my_apk.apk", install.getData().toString());
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        assertArrayEquals("the new apk replaces the last one", apk, Files.readAllBytes(saved.toPath()));
        assertFalse(dialog.isShowing());
        // A second queued intent here would mean the installer was started twice.
        assertNull("the installer is asked once", shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void aRefusedDownloadIsStartedAgainAfterItsWait() throws Exception {
        bindDownloaderService();
        String url = GameServer.fileUrl("yngl-3.apk");
        String path = new File(activity.getExternalFilesDir(null), "my_apk.apk").getPath();
        new UpdateDownloader().startDownload(activity, url);
        // The thread polls every 10 ms up to 1000 times, about 10 s. It serves the file once the
        // status reads error, or when polling runs out.
        new Thread(() -> {
            // the file is served once the first try has been refused (404)
            for (int i = 0; i < 1000 && FileDownloader.getImpl().getStatus(url, path) != FileDownloadStatus.error; i++) {
                LockSupport.parkNanos(10_000_000);
            }
            GameServer.putFile("yngl-3.apk", new byte[1024]);
        }).start();
        ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
        // Slot 0 holds the time of the previous check and slot 1 the largest gap seen. The values
        // sit in an array so the lambda can update them.
        long[] last = {System.nanoTime(), 0};
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(40)); // the 5 s wait goes by sooner
            // the longest the main thread went without coming back to the test
            last[1] = Math.max(last[1], System.nanoTime() - last[0]);
            last[0] = System.nanoTime();
            return !dialog.isShowing();
        });
        // The 1024-byte length shows that the retry fetched the file served after the refusal.
        assertEquals(1024, new File(path).length());
        // Each check idles the looper for 40 ms of simulated time, so a real gap near 2 s means
        // the retry wait ran on the main thread.
        assertTrue("the wait does not hold the main thread", last[1] < 2_000_000_000L);
    }
}
