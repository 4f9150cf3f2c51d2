/*
 * Binder returned to clients of DownloadService; each method forwards to the service without
 * changing arguments or results, except isDownloaded, which adds a null check. init must be called
 * first, since it builds the queue every other call uses.
 */
package com.elberex.downloadable;

import android.content.Context;
import android.os.Binder;

import java.util.Queue;

import javax.net.ssl.SSLContext;
import javax.net.ssl.X509TrustManager;

public class DownloadServiceBinder extends Binder {

    private final DownloadService mService;

    public DownloadServiceBinder(DownloadService service) {
        mService = service;
    }

    public void init(Context context,
                     SSLContext sslContext,
                     X509TrustManager x509TrustManager) {
        // Calling init again builds a new queue and notification listener, leaving earlier
        // listeners and handlers on the old ones.
        mService.createQueue(context, sslContext, x509TrustManager);
    }

    public void addProgressListener(ProgressListener listener) {
        mService.addProgressListener(listener);
    }

    public void addDownloadable(Downloadable downloadable) {
        mService.addDownload(downloadable);
    }

    public void downloadImmediately(Downloadable downloadable) {
        mService.downloadImmediately(downloadable);
    }

    public void addNotificationHandler(NotificationHandler handler) {
        mService.addNotificationHandler(handler);
    }

    public void start() {
        mService.start();
    }

    public void pause() {
        mService.pause();
    }

    public boolean isPaused() {
        return mService.isPaused();
    }

    public DownloadStatus getStatus(Downloadable downloadable) {
        return mService.getStatus(downloadable);
    }

    public Queue<Downloadable> getQueue() {
        return mService.getQueue();
    }

    public boolean isDownloaded(Downloadable downloadable) {
        // A null downloadable yields false here instead of reaching the service.
        return downloadable != null && mService.isDownloaded(downloadable);
    }

    public void remove(Downloadable downloadable) {
        mService.remove(downloadable);
    }

    public int getActualProgress(Downloadable downloadable) {
        return mService.getActualProgress(downloadable);
    }

    public <T extends Downloadable> T getDownloadableFromQueue(int id, Class<T> clazz) {
        // The class is matched through its fully qualified name, the same string the String
        // overload expects.
        return mService.getDownloadableFromQueue(id, clazz.getName());
    }

    public <T extends Downloadable> T getDownloadableFromQueue(int id, String type) {
        return mService.getDownloadableFromQueue(id, type);
    }
}
