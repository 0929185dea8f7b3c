// Replacement for okhttplib's DownloadFileInfo: one file to download. The saved file is
// saveFileDir + saveFileName + the extension of the URL's last path segment.
package com.okhttplib.bean;

import com.okhttplib.callback.ProgressCallback;

public class DownloadFileInfo {
    public final String url;
    public final String saveFileDir;
    public final String saveFileName;
    public final ProgressCallback progressCallback;

    public DownloadFileInfo(String url, String saveFileDir, String saveFileName, ProgressCallback progressCallback) {
        this.url = url;
        this.saveFileDir = saveFileDir;
        this.saveFileName = saveFileName;
        this.progressCallback = progressCallback;
    }
}
