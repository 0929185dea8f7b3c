/*
 * Downloads a URL through the system DownloadManager into the app's external files directory while
 * a progress dialog is shown, then reports to a DownLoadCallBack. The constructor shows the dialog
 * and starts the download at once. downloadFile enqueues the request, stores downloadId and
 * registers the completion receiver, which calls checkStatus for that id. checkStatus reads the
 * download's row, passes the file's Uri on success or calls onDownLoadFailed otherwise, and
 * dismisses the dialog. downloadId is a single field, so another downloadFile call on the same
 * instance replaces the id the receiver waits for.
 */
package net.zalvimex.component.videoshare.download;

import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.Toast;

import java.io.File;

public class DownloadUtils {
    private DownLoadCallBack callBack;
    /**
     * dir and fileName are split from the destination path in downloadFile and are only used to
     * rebuild it.
     */
    private String dir;
    /**
     * Set by enqueue in downloadFile; the receiver and checkStatus both key on it.
     */
    private long downloadId;
    private DownloadManager downloadManager;
    private String fileName;
    private Context mContext;
    /**
     * Dismissed by checkStatus once a row is read; if the query finds no row, it stays open.
     */
    private ProgressDialog mSaveDialog;
    /**
     * Answers only the download-complete broadcast of this instance's downloadId, once, and is
     * then unregistered.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // -1 is the fallback when the broadcast carries no download id.
            if (intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1L) == DownloadUtils.this.downloadId) {
                // Unregistering here pairs with the registration in downloadFile, so each
                // download's receiver is released when that download completes.
                DownloadUtils.this.mContext.unregisterReceiver(this);
                DownloadUtils.this.checkStatus();
            }
        }
    };

    public DownloadUtils(Context context, String url, DownLoadCallBack callback) {
        this.mContext = context;
        this.callBack = callback;
        // The true argument makes the dialog indeterminate, since no progress value is tracked.
        this.mSaveDialog = ProgressDialog.show(context, "视频下载", "视频正在下载中，请稍等...", true);
        downloadFile(url);
    }

    public void downloadFile(String path) {
        this.mSaveDialog.show();
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(path));
        request.setAllowedOverRoaming(false);
        // VISIBILITY_VISIBLE shows the system notification while the download runs.
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
        request.setTitle("新版本Apk");
        request.setDescription("Apk Downloading");
        request.setVisibleInDownloadsUi(true);
        File file = new File(getDownloadDir(this.mContext), path.substring(path.lastIndexOf("/") + 1));
        // dir keeps the trailing separator through lastIndexOf + 1: /x/download/clip.mp4 gives dir
        // /x/download/ and fileName clip.mp4.
        this.dir = file.getAbsolutePath().substring(0, file.getAbsolutePath().lastIndexOf(File.separator) + 1);
        this.fileName = file.getAbsolutePath().substring(file.getAbsolutePath().lastIndexOf(File.separator) + 1);
        // The destination is that file, dir and fileName joined.
        request.setDestinationUri(Uri.fromFile(new File(this.dir, this.fileName)));
        this.downloadManager = (DownloadManager) this.mContext.getSystemService(Context.DOWNLOAD_SERVICE);
        // enqueue returns the id at once; the transfer itself runs in the system service.
        this.downloadId = this.downloadManager.enqueue(request);
        // The receiver is registered per download and unregisters itself when it completes.
        this.mContext.registerReceiver(this.receiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
    }

    private void checkStatus() {
        DownloadManager.Query query = new DownloadManager.Query();
        query.setFilterById(this.downloadId);
        Cursor c = this.downloadManager.query(query);
        // With no row for the id, no callback fires.
        if (c.moveToFirst()) {
            // Every status but STATUS_SUCCESSFUL reports failure.
            switch (c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS))) {
                case DownloadManager.STATUS_PENDING:
                    Toast.makeText(this.mContext, "下载延迟", Toast.LENGTH_SHORT).show();
                    this.callBack.onDownLoadFailed();
                    this.mSaveDialog.dismiss();
                    break;
                case DownloadManager.STATUS_RUNNING:
                    Toast.makeText(this.mContext, "下载失败", Toast.LENGTH_SHORT).show();
                    this.callBack.onDownLoadFailed();
                    this.mSaveDialog.dismiss();
                    break;
                case DownloadManager.STATUS_PAUSED:
                    Toast.makeText(this.mContext, "下载暂停", Toast.LENGTH_SHORT).show();
                    this.callBack.onDownLoadFailed();
                    this.mSaveDialog.dismiss();
                    break;
                case DownloadManager.STATUS_SUCCESSFUL:
                    Toast.makeText(this.mContext, "下载成功", Toast.LENGTH_SHORT).show();
                    if (this.downloadManager != null) {
                        // The callback receives the Uri that DownloadManager reports for the
                        // completed file, as returned.
                        this.callBack.onDownLoadSuccess(this.downloadManager.getUriForDownloadedFile(this.downloadId));
                    } else {
                        this.callBack.onDownLoadFailed();
                    }
                    this.mSaveDialog.dismiss();
                    break;
                case DownloadManager.STATUS_FAILED:
                    Toast.makeText(this.mContext, "下载失败", Toast.LENGTH_SHORT).show();
                    this.callBack.onDownLoadFailed();
                    this.mSaveDialog.dismiss();
                    break;
            }
        }
        c.close();
    }

    /**
     * Returns the download folder inside the app's external videoshare files dir, creating it if
     * needed. A failed mkdirs is not reported, and if getExternalFilesDir returns null, the File
     * becomes the relative path download.
     */
    public static File getDownloadDir(Context context) {
        File downloadDir = new File(context.getExternalFilesDir("videoshare"), "download");
        if (!downloadDir.exists()) {
            downloadDir.mkdirs();
        }
        return downloadDir;
    }

    private void saveVideoToGallery(Context paramContext, File paramFile) {
        if (paramFile != null) {
            try {
                ContentResolver localContentResolver = paramContext.getContentResolver();
                Uri localUri = localContentResolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, getVideoContentValues(paramContext, paramFile, System.currentTimeMillis()));
                Intent localIntent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", localUri);
                paramContext.sendBroadcast(localIntent);
            } catch (Exception e) {
                this.callBack.onDownLoadFailed();
            }
        }
    }

    /**
     * The same timestamp fills taken (milliseconds), modified and added (seconds), and the MIME
     * type is always video/mp4 whatever the file is.
     */
    private static ContentValues getVideoContentValues(Context paramContext, File paramFile, long paramLong) {
        ContentValues localContentValues = new ContentValues();
        localContentValues.put("title", paramFile.getName());
        localContentValues.put("_display_name", paramFile.getName());
        localContentValues.put("mime_type", "video/mp4");
        localContentValues.put("datetaken", Long.valueOf(paramLong));
        localContentValues.put("date_modified", Long.valueOf(paramLong / 1000));
        localContentValues.put("date_added", Long.valueOf(paramLong / 1000));
        localContentValues.put("_data", paramFile.getAbsolutePath());
        localContentValues.put("_size", Long.valueOf(paramFile.length()));
        return localContentValues;
    }
}
