/*
 * Downloads a video from a URL into app-specific external storage while a progress dialog shows,
 * then registers the file with the media store and reports the result through a DownLoadCallBack.
 * donwloadVideo stores the context, callback and a new dialog in static fields, then startDownload
 * builds or reuses a DownloadFileInfo. Its ProgressCallback updates the dialog, and on response it
 * dismisses the dialog and either saves to the gallery and reports success, or shows the error and
 * reports failure. All state is static, so a later call replaces the callback and dialog used by a
 * pending download.
 */
package net.zalvimex.component.videoshare.okhttp;

import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.Toast;

import com.okhttplib.HttpInfo;
import com.okhttplib.OkHttpUtil;
import com.okhttplib.bean.DownloadFileInfo;
import com.okhttplib.callback.ProgressCallback;

import java.io.File;

import net.zalvimex.component.videoshare.progress.ProgressDialogs;

/**
 * 视频保存到sd卡工具类
 */

public class DonwloadSaveVideo {
    private static ProgressDialog mSaveDialog = null;
    /**
     * Shared by every instance; each donwloadVideo call overwrites it, and the response handler
     * reads it when a download ends.
     */
    private static DownLoadCallBack callBack;
    /**
     * Non-null while a download is pending; both response branches set it back to null.
     */
    private static DownloadFileInfo fileInfo;
    private static Context context;
    private static String filePath;
    private static ProgressDialogs progressDialogs;

    /**
     * The static fields must be set before startDownload, because it shows progressDialogs
     * straight away and its callback reads callBack.
     */
    public void donwloadVideo(Context contexts, String filePaths, DownLoadCallBack callBack){
        context = contexts;
        filePath = filePaths;
        DonwloadSaveVideo.callBack = callBack;
        progressDialogs = new ProgressDialogs(contexts);
        startDownload(contexts, filePaths);
    }

    private static void startDownload(final Context context, String mUpdateUrl) {
        progressDialogs.show();
        // A pending fileInfo for the same URL is reused as it stands until a response clears it;
        // another URL gets its own.
        if(fileInfo==null || !fileInfo.url.equals(mUpdateUrl)) {
            // Example: a URL ending "/v/clip.mp4" gives <download dir>/clip.mp4, so dir is that
            // folder with a trailing separator and fileName is "clip.mp4".
            File dirFile = new File(getDownloadDir(context), mUpdateUrl.substring(mUpdateUrl.lastIndexOf("/") + 1));
            String dir = dirFile.getAbsolutePath().substring(0, dirFile.getAbsolutePath().lastIndexOf(File.separator) + 1);
            String fileName = dirFile.getAbsolutePath().substring(dirFile.getAbsolutePath().lastIndexOf(File.separator) + 1);
            // The base name stops at the first dot, so "a.b.mp4" becomes "a"; a name with no dot
            // is kept whole.
            String filesName = fileName.indexOf(".") < 0 ? fileName : fileName.substring(0, fileName.indexOf("."));
            fileInfo = new DownloadFileInfo(mUpdateUrl, dir, filesName, new ProgressCallback() {
                @Override
                public void onProgressMain(int percent, long bytesWritten, long contentLength, boolean done) {
                    // Until the dialog's onCreate has run, its progress bar is null and this
                    // update is dropped.
                    progressDialogs.setProgress(percent);
                }
                @Override
                public void onResponseMain(String filePath, HttpInfo info) {
                    progressDialogs.dismiss();
                    if (info.isSuccessful()) {
                        // On success getRetDetail is used as the saved file's path; if
                        // saveVideoToGallery throws, onDownLoadFailed fires and onDownLoadSuccess
                        // below still runs.
                        saveVideoToGallery(context, new File(info.getRetDetail()));
                        Log.e("path", "" + filePath);
                        callBack.onDownLoadSuccess(new File(info.getRetDetail()));
                        fileInfo = null;
                    } else {
                        // On failure getRetDetail is shown as the message text.
                        Toast.makeText(context, "" + info.getRetDetail(), Toast.LENGTH_SHORT).show();
                        callBack.onDownLoadFailed();
                        fileInfo = null;
                    }
                }
            });
        }
        HttpInfo info = HttpInfo.Builder().addDownloadFile(fileInfo).build();
        // A new client is built on each call with a read timeout of 5000; the download runs
        // asynchronously and its results arrive through the ProgressCallback above.
        OkHttpUtil.Builder().setReadTimeout(5000).build(context).doDownloadFileAsync(info);
    }

    /**
     * Resolves to the videoshare/download folder under app-specific external storage, creating it
     * when it is missing; startDownload writes files here.
     */
    public static File getDownloadDir(Context context) {
        File downloadDir = new File(context.getExternalFilesDir("videoshare"), "download");
        if (!downloadDir.exists()) {
            downloadDir.mkdirs();
        }
        return downloadDir;
    }

    private static void saveVideoToGallery(final Context context, final File file) {
        if (file != null) {
            try {
                ContentResolver localContentResolver = context.getContentResolver();
                ContentValues localContentValues = getVideoContentValues(file, System.currentTimeMillis());
                Uri localUri = localContentResolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, localContentValues);
                // The scan broadcast carries the content URI returned by insert, not a file URI.
                Intent localIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, localUri);
                context.sendBroadcast(localIntent);
            } catch (Exception e) {
                callBack.onDownLoadFailed();
            }
        }

    }
    // paramFile 已下载的视频文件
    // paramLong 写入相册的时间戳
    private static ContentValues getVideoContentValues(File paramFile, long paramLong) {
        ContentValues localContentValues = new ContentValues();
        localContentValues.put(MediaStore.Video.Media.TITLE, paramFile.getName());
        localContentValues.put(MediaStore.Video.Media.DISPLAY_NAME, paramFile.getName());
        // The MIME type is always video/mp4, whatever the file's extension.
        localContentValues.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
        localContentValues.put(MediaStore.Video.Media.DATE_TAKEN, paramLong);
        // DATE_TAKEN is in milliseconds, DATE_MODIFIED and DATE_ADDED in seconds.
        localContentValues.put(MediaStore.Video.Media.DATE_MODIFIED, paramLong / 1000);
        localContentValues.put(MediaStore.Video.Media.DATE_ADDED, paramLong / 1000);
        // DATA points the media store row at the downloaded file's absolute path; SIZE is read
        // from disk when the values are built.
        localContentValues.put(MediaStore.Video.Media.DATA, paramFile.getAbsolutePath());
        localContentValues.put(MediaStore.Video.Media.SIZE, paramFile.length());
        return localContentValues;
    }
}
