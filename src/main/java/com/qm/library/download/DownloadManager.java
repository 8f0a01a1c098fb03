/*
 * Downloads URLs to files in a configured directory through a Retrofit ApiService, either from a
 * Retrofit callback (downloadAsync) or by blocking the caller (download). Both paths hand the
 * response body to saveBody. saveBody streams the body into a .temp file, renames it when
 * complete, and posts start, throttled progress, success or error messages to a main-looper
 * handler, which forwards them to the current listener. In-flight calls are tracked per URL in a
 * synchronized map that cancel and isDownloading read, and entries leave it when a call fails or
 * its save ends. setConfig supplies the target directory that saveBody writes to.
 */
package com.qm.library.download;

import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Headers;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import com.qm.library.net.NetworkClient;
import com.qm.library.network.ApiService;
import com.qm.library.utils.log.Logger;

public class DownloadManager {

    /**
     * volatile lets the double-checked locking in getInstance publish a fully built instance to
     * other threads.
     */
    private volatile static DownloadManager instance;

    private DownloadConfig config;
    private DownloadListener listener;

    private static final int MSG_PROGRESS = 1;
    private static final int MSG_FINISHED = 2;
    private static final int MSG_ERROR = 3;
    private static final int MSG_START = 4;

    /**
     * The handler binds to the main looper, so getInstance() may first be called from any thread.
     * Every listener callback except onResponse runs on the main thread.
     */
    private DownloadHandler handler = new DownloadHandler(this);
    private String downloadDir;
    private ApiService service;
    /**
     * Keyed by URL, so two concurrent downloads of the same URL share one entry and whichever ends
     * first removes it.
     */
    private Map<String, Call<ResponseBody>> calls;

    DownloadManager() {
        calls = Collections.synchronizedMap(new HashMap<String, Call<ResponseBody>>());
        service = NetworkClient.getInstance().create(ApiService.class);
    }

    public static DownloadManager getInstance() {
        if (instance == null) {
            synchronized (DownloadManager.class) {
                if (instance == null) {
                    instance = new DownloadManager();
                }
            }
        }
        return instance;
    }

    public void setConfig(DownloadConfig config) {
        if (config == null) {
            config = new DownloadConfig();
        }
        this.config = config;
        this.downloadDir = this.config.directory;
        this.listener = this.config.listener;
        // Only forgets tracked calls; none are cancelled, so earlier downloads keep running and
        // report to the new listener.
        calls.clear();
    }

    public DownloadManager setListener(DownloadListener listener) {
        this.listener = listener;
        return this;
    }

    public void downloadAsync(final String url,
                              final String fileName) {
        handler.sendEmptyMessage(MSG_START);
        Call<ResponseBody> call = service.getContent(url);
        calls.put(url, call);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, final Response<ResponseBody> response) {

                // Called directly on the callback thread rather than through the handler; the file
                // copy then moves to a new thread so this callback returns without waiting for it.
                if (listener != null){
                    listener.onResponse(response.headers());
                }

                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        saveBody(url,response.body(),fileName);
                    }
                }).start();
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable throwable) {
                // Network failures and cancellations before a response arrive here.
                handler.sendEmptyMessage(MSG_ERROR);
                calls.remove(url);
            }
        });
    }

    /**
     * Executes the request on the calling thread and blocks through the whole copy, so it belongs
     * off the main thread; an exception from the call itself posts ERROR and drops the URL entry.
     */
    public void download(final String url, String fileName) {
        try{
            handler.sendEmptyMessage(MSG_START);
            Call<ResponseBody> call = service.getContent(url);
            calls.put(url, call);
            Response<ResponseBody> response = call.execute();
            ResponseBody body = response.body();
            if (listener != null){
                listener.onResponse(response.headers());
            }
            saveBody(url,body,fileName);
        } catch (Exception e){
            e.printStackTrace();
            handler.sendEmptyMessage(MSG_ERROR);
            calls.remove(url);
        }
    }

    private void saveBody(String url,ResponseBody body , String fileName){
        {
            OutputStream os = null;
            InputStream is = null;

            try {
                is = body.byteStream();
                // contentLength is -1 when the size is unknown; sum >= total then holds for any
                // stream, and the file is accepted as complete.
                long total = body.contentLength();

                // Bytes go to a .temp file first, so a partial download never sits under the final
                // name.
                File file = new File(downloadDir, fileName + ".temp");

                if (file.exists()) {
                    file.delete();
                    file.createNewFile();
                }

                os = new FileOutputStream(file);
                long sum = 0;

                byte[] b = new byte[2 * 1024];
                int len;
                long lastNotifyTime;

                lastNotifyTime = System.currentTimeMillis();
                // Copies in 2 KB chunks; a 5000-byte body reads 2048, 2048 and 904 bytes, leaving
                // sum at 5000.
                while ((len = is.read(b)) != -1) {
                    os.write(b, 0, len);
                    sum += len;
                    // limit ui refresh interval.
                    if (System.currentTimeMillis() - lastNotifyTime >= 300) {
                        lastNotifyTime = System.currentTimeMillis();
                        Message msg = Message.obtain();
                        msg.what = MSG_PROGRESS;
                        // Message args are ints, so byte counts above Integer.MAX_VALUE wrap to
                        // negative values in onProgress.
                        msg.arg1 = (int) sum;
                        msg.arg2 = (int) total;
                        handler.sendMessage(msg);
                    }
                }
                os.flush();
                is.close();
                os.close();

                // Completion requires at least the announced length: with 5000 announced and 5000
                // read, a final progress message is posted, the file is renamed, and FINISHED
                // carries the final path. A shorter stream posts neither FINISHED nor ERROR.
                if (sum >= total) {
                    Message msg2 = Message.obtain();
                    msg2.what = MSG_PROGRESS;
                    msg2.arg1 = (int) sum;
                    msg2.arg2 = (int) total;
                    handler.sendMessage(msg2);

                    String saveFilePath = downloadDir + File.separator + fileName;
                    file.renameTo(new File(saveFilePath));

                    Message msg = Message.obtain();
                    msg.what = MSG_FINISHED;
                    msg.obj = saveFilePath;
                    handler.sendMessage(msg);
                }

            } catch (Exception e) {
                e.printStackTrace();
                handler.sendEmptyMessage(MSG_ERROR);
            } finally {
                // Closing again after the success path does no harm, and this block is what ends
                // isDownloading for the URL on both success and error.
                try {
                    if (os != null) {
                        os.close();
                    }
                    if (is != null) {
                        is.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                calls.remove(url);
            }
        }
    }

    /**
     * The entry stays in the map until the call's failure path or save path removes it.
     */
    public void cancel(String url) {
        Call<ResponseBody> call = calls.get(url);
        if (call != null) {
            call.cancel();
        }
    }

    public boolean isDownloading(String url) {
        if (calls.containsKey(url)) {
            return true;
        }
        return false;
    }

    private static class DownloadHandler extends Handler {

        /**
         * Weak, so queued messages do not keep the manager alive; once the manager is collected,
         * messages are dropped.
         */
        private WeakReference<DownloadManager> manager;

        DownloadHandler(DownloadManager downloadManager) {
            super(Looper.getMainLooper());
            this.manager = new WeakReference<>(downloadManager);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            DownloadListener listener = null;
            DownloadManager downloadManager = manager.get();
            if (downloadManager != null) {
                // The listener is read at delivery time, so a listener set after a message was
                // queued still receives it; with no listener, the message is dropped.
                listener = downloadManager.listener;
            }
            if (listener == null) {
                return;
            }
            switch (msg.what) {
                case MSG_START:
                    listener.onStart();
                    break;
                case MSG_PROGRESS:
                    listener.onProgress(msg.arg1, msg.arg2);
                    break;
                case MSG_FINISHED:
                    listener.onSuccess((String) msg.obj);
                    break;
                case MSG_ERROR:
                    Logger.errorDefaultTag("download Error");
                    listener.onError();
                    break;
            }
        }
    }

    public interface DownloadListener {
        void onStart();
        /**
         * Receives the int values packed into the message, widened to long.
         */
        void onProgress(long current, long total);
        void onSuccess(String absolutePath);
        void onError();
        void onResponse(Headers headers);
    }

    public static class DownloadConfig {
        String directory;
        private DownloadListener listener;

        public DownloadConfig() {
            // The default target is the external storage root; setDirectory replaces it.
            this.directory = Environment.getExternalStorageDirectory().getPath();
        }

        public DownloadConfig setDirectory(String directory) {
            this.directory = directory; return this;
        }

        public DownloadConfig setListener(DownloadListener listener) {
            this.listener = listener; return this;
        }
    }
}
