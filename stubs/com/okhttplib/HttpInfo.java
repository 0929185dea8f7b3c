// Replacement for okhttplib's HttpInfo (no registry serves okhttplib): the files that one call
// downloads, and the answer that OkHttpUtil hands back for each of them.
package com.okhttplib;

import com.okhttplib.bean.DownloadFileInfo;

import java.util.ArrayList;
import java.util.List;

public class HttpInfo {
    final List<DownloadFileInfo> downloadFiles = new ArrayList<>();
    boolean successful;
    /** The saved file's path on success, else why the download failed. */
    String retDetail;

    public static Builder Builder() {
        return new Builder();
    }

    public boolean isSuccessful() {
        return successful;
    }

    public String getRetDetail() {
        return retDetail;
    }

    public static class Builder {
        private final HttpInfo info = new HttpInfo();

        public Builder addDownloadFile(DownloadFileInfo fileInfo) {
            info.downloadFiles.add(fileInfo);
            return this;
        }

        public HttpInfo build() {
            return info;
        }
    }
}
