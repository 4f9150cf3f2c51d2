/*
 * Android service that owns the download queue and exposes it to bound clients through
 * DownloadServiceBinder. createQueue must run before any other method, because it builds the
 * OkHttp client, the database-backed queue and the notification listener they use. Until then,
 * mDownloadQueue and mListener are null. Every other public method forwards to the queue, except
 * addNotificationHandler, which forwards to the listener.
 */
package com.elberex.downloadable;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import java.sql.SQLException;
import java.util.Queue;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.X509TrustManager;

import okhttp3.OkHttpClient;

public class DownloadService extends Service {

    private DownloadQueue mDownloadQueue;
    private NotificationProgressListener mListener;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        // START_STICKY asks the system to recreate the service after it is killed; a recreated
        // instance has no queue until createQueue runs again.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Each bind returns a new binder that wraps this same service instance.
        return new DownloadServiceBinder(this);
    }

    public void addProgressListener(ProgressListener listener) {
        mDownloadQueue.addProgressListener(listener);
    }

    /**
     * If the DAO setup throws SQLException, the queue is not created and this throws.
     */
    public void createQueue(Context context,
                            SSLContext sslContext,
                            X509TrustManager x509TrustManager) {
        // Each call replaces the listener and queue, so listeners and handlers added earlier stay
        // with the old ones; this listener uses the application context, while storage and file
        // handling use the context passed in.
        mListener = new NotificationProgressListener(getApplicationContext());

        final boolean isSamsung =
            Build.MANUFACTURER.toLowerCase().contains("samsung");

        final boolean isKitKatOrNewer =
            android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT;

        // Samsung devices below KitKat get no read/write timeouts
        final boolean isOldSamsung = isSamsung && !isKitKatOrNewer;

        // Zero disables the OkHttp timeout; every other device gets 10 s for writes and 30 s for
        // reads.
        final int writeTimeout = isOldSamsung ? 0 : 10000;
        final int readTimeout = isOldSamsung ? 0 : 30000;

        OkHttpClient client =
            new OkHttpClient.Builder()
                .readTimeout(readTimeout, TimeUnit.MILLISECONDS)
                .writeTimeout(writeTimeout, TimeUnit.MILLISECONDS)
                .sslSocketFactory(sslContext.getSocketFactory(), x509TrustManager)
                .build();

        try {
            // The anonymous subclass makes the queue wrap entries as DatabaseQueueDownloadable,
            // and the DownloadQueue constructor already uses this override while reloading stored
            // items.
            mDownloadQueue = new DownloadQueue(
                new AndroidDownloadQueueStorage(
                    new DownloadsDao(
                        new AndroidDownloadsDaoProvider(context))), new AndroidFileHandler(client, context)) {
                @Override
                protected QueueDownloadable createQueueDownloadable(Downloadable downloadable, int order) {
                    return new DatabaseQueueDownloadable(downloadable, order);
                }
            };
            // Because it is added after construction, the handler's listener list is rebuilt with
            // the queue's own listener first and this one after it.
            mDownloadQueue.addProgressListener(mListener);
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }

    public void addDownload(Downloadable downloadable) {
        mDownloadQueue.addDownload(downloadable);
    }

    public void downloadImmediately(Downloadable downloadable) {
        mDownloadQueue.downloadImmediately(downloadable);
    }

    public void start() {
        mDownloadQueue.start();
    }

    public boolean isPaused() {
        return mDownloadQueue.isPaused();
    }

    public Queue<Downloadable> getQueue() {
        return mDownloadQueue.getQueue();
    }

    public boolean isDownloaded(Downloadable downloadable) {
        return mDownloadQueue.isDownloaded(downloadable);
    }

    public void remove(Downloadable downloadable) {
        mDownloadQueue.removeFromQueueAndDeleteDownload(downloadable);
    }

    public void pause() {
        mDownloadQueue.pause();
    }

    public DownloadStatus getStatus(Downloadable downloadable) {
        return mDownloadQueue.getDownloadStatus(downloadable);
    }

    public void addNotificationHandler(NotificationHandler handler) {
        mListener.addHandler(handler);
    }

    public int getActualProgress(Downloadable downloadable) {
        return mDownloadQueue.getActualProgress(downloadable);
    }

    public <T extends Downloadable> T getDownloadableFromQueue(int id, String type) {
        return mDownloadQueue.getDownloadableFromQueue(id, type);
    }
}
