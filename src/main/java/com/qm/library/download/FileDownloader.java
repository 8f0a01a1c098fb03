/*
 * Singleton facade over DownloadManager. setListener wraps the caller's FileDownloadListener in a
 * DownloadManager.DownloadListener that forwards each event to the matching method, and download
 * starts an asynchronous transfer. Passing null hands DownloadManager null instead of a wrapper,
 * so no wrapper is ever left calling a missing listener.
 */
package com.qm.library.download;

import okhttp3.Headers;

/**
 * 下载器：由 DownloadManager 完成下载，回调改用 FileDownloadListener 的名字
 */
public class FileDownloader {
    private static final FileDownloader INSTANCE = new FileDownloader();

    public interface FileDownloadListener {
        void onResponseHeaders(Headers headers);

        void start();

        void progress(long current, long total);

        void complete(String path);

        void error();
    }

    public static FileDownloader getInstance() {
        return INSTANCE;
    }

    public FileDownloader setListener(final FileDownloadListener listener) {
        DownloadManager.getInstance().setListener(listener == null ? null : new DownloadManager.DownloadListener() {
            @Override
            public void onStart() {
                listener.start();
            }

            @Override
            public void onProgress(long current, long total) {
                listener.progress(current, total);
            }

            @Override
            public void onSuccess(String absolutePath) {
                listener.complete(absolutePath);
            }

            @Override
            public void onError() {
                listener.error();
            }

            @Override
            public void onResponse(Headers headers) {
                listener.onResponseHeaders(headers);
            }
        });
        // Returns this so that setListener can be chained with download.
        return this;
    }

    /** 下载到下载目录下的 fileName */
    public void download(String url, String fileName) {
        DownloadManager.getInstance().downloadAsync(url, fileName);
    }
}
