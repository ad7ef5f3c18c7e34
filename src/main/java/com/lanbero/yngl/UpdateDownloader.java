/*
 * Downloads an APK from a URL into the app's external files directory while a non-cancelable
 * progress dialog is shown, then opens the package installer on the file. startDownload must be
 * the entry point: it stores the context and creates the dialog that the download listener
 * updates, then calls downloadApk. The listener turns FileDownloader callbacks into dialog updates
 * and log lines; on completion it dismisses the dialog and calls installApk, and on error it
 * restarts the same task after five seconds. installApk builds a VIEW intent for the file, using a
 * FileProvider content URI on Android N and later and a plain file URI before that.
 */
package com.lanbero.yngl;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.core.content.FileProvider;

import com.selbeza.yngl.R;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloader;

import java.io.File;
import java.util.List;
import java.util.Objects;

public class UpdateDownloader {
    /**
     * Created in startDownload and updated from the listener; null checks guard callbacks that
     * arrive without it.
     */
    private ProgressDialog mPDialog;
    private Context mContext;

    private void downloadApk(final String url) {
        Log.d("downloader ", "url: " + url);

        // getExternalFilesDir returns null when external storage is unavailable, and
        // requireNonNull then throws before any download starts.
        File saveFolder = new File(Objects.requireNonNull(mContext.getExternalFilesDir(null)).getAbsolutePath());
        saveFolder.mkdirs();

        // The fixed file name means each download replaces the previous one; the old file is
        // deleted and re-download is forced so nothing left from an earlier run is reused.
        File destinationFile = new File(saveFolder, "my_apk.apk");

        if (destinationFile.exists()) {
            destinationFile.delete();
        }

        // Initialises the library with the context; it must run before getImpl.
        FileDownloader.setup(mContext);

        FileDownloader.getImpl()
                .create(url)
                .setPath(destinationFile.getPath())
                .setForceReDownload(true)
                .setListener(new FileDownloadListener() {
                    @Override
                    protected void pending(BaseDownloadTask baseDownloadTask, int soFarBytes, int totalBytes) {
                        if (mPDialog != null) {
                            // Leaves indeterminate mode once the task is pending so the bar can
                            // show real progress.
                            mPDialog.setIndeterminate(false);
                        }
                    }

                    @Override
                    protected void progress(BaseDownloadTask baseDownloadTask, int soFarBytes, int totalBytes) {
                        if (mPDialog != null) {
                            // Max and progress are in KiB, truncated by integer division:
                            // 5,242,880 total bytes gives a max of 5120 and 1,048,576 received
                            // gives 1024, showing a fifth of the bar.
                            mPDialog.setMax(totalBytes/1024);
                            mPDialog.setProgress(soFarBytes/1024);
                        }
                        Log.d("downloader ", String.format("step: %d", soFarBytes));
                    }

                    @Override
                    protected void completed(BaseDownloadTask baseDownloadTask) {
                        if (mPDialog != null) {
                            mPDialog.dismiss();
                        }

                        Log.d("downloader ", "path: " + baseDownloadTask.getPath());
                        Log.d("downloader ", "file: " + baseDownloadTask.getFilename());
                        // Installs from the path the task reports, which is the destinationFile
                        // path set above.
                        installApk(new File(baseDownloadTask.getPath()));
                    }

                    @Override
                    protected void paused(BaseDownloadTask baseDownloadTask, int soFarBytes, int totalBytes) {
                        Log.d("downloader ", "paused: " + baseDownloadTask.getPath());
                    }

                    @Override
                    protected void error(final BaseDownloadTask baseDownloadTask, Throwable e) {
                        Log.d("downloader ", "error: " + e.getMessage());
                        // Called on the main thread: the retry is posted after the wait, not slept for.
                        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // reuse resets the finished task so start can run it again
                                    // with the same URL, path and listener.
                                    baseDownloadTask.reuse();
                                    baseDownloadTask.start();
                                } catch (Exception ex) {
                                    Log.d("downloader ", "Exception: " + ex.getMessage());
                                }
                            }
                        }, 5000);
                    }

                    @Override
                    protected void warn(BaseDownloadTask baseDownloadTask) {
                        Log.d("downloader ", "warn: " + baseDownloadTask.getPath());
                    }

                })
                .start();
    }

    /**
     * Any failure while building or starting the intent is caught and printed, so the method never
     * throws to the listener.
     */
    private void installApk(File file) {
        try {
            String filepath = Objects.requireNonNull(mContext.getExternalFilesDir(null)).getAbsolutePath();
            Intent intent = new Intent(Intent.ACTION_VIEW);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // The authority is the package name plus ".provider" and must match a FileProvider
                // declared by the app, or getUriForFile throws.
                Uri apkUri = FileProvider.getUriForFile(mContext, mContext.getApplicationContext().getPackageName() +".provider", file);
                intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
                //Granting Temporary Permissions to a URI
                List<ResolveInfo> resInfoList = mContext.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
                // Grants read and write access to the content URI once for each activity that can
                // handle the intent.
                for (ResolveInfo resolveInfo : resInfoList) {
                    mContext.grantUriPermission(mContext.getApplicationContext().getPackageName() + ".provider", apkUri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                }
                // setFlags replaces any earlier flags; NEW_TASK is included because the context
                // need not be an activity.
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            } else {
                intent.setAction(Intent.ACTION_VIEW);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                // Asks the installer to treat the package as coming from a known source.
                intent.putExtra("android.intent.extra.NOT_UNKNOWN_SOURCE", true);
                intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            mContext.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The dialog cannot be cancelled, so it stays on screen until completed dismisses it; after an
     * error it remains while the retry runs.
     */
    public void startDownload(Context context, String downloadUrl) {
        mContext = context;

        mPDialog = new ProgressDialog(mContext);
        mPDialog.setMessage(context.getResources().getString(R.string.downloading));
        mPDialog.setIndeterminate(true);
        mPDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        mPDialog.setCancelable(false);
        mPDialog.show();

        downloadApk(downloadUrl);
    }
}
