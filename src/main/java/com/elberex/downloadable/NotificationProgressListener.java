/*
 * Turns download events into one notification per downloadable. Start and progress post a
 * notification with a progress bar out of 100, and complete, stop, remove and error cancel it. The
 * notification id comes from the downloadable's queue key, so each update replaces the same
 * notification and hide finds it again. The title comes from the handlers, asked in the order they
 * were added. The channel is created in the constructor, so it exists before the first show.
 */
package com.elberex.downloadable;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the download in progress as a notification, titled by the first handler that knows the
 * downloadable (else the app's name), and takes it away when the download ends.
 */
public class NotificationProgressListener implements ProgressListener {
    /**
     * The channel's id, also used as its name. The constructor creates it on Android O and later,
     * before any notification is posted to it.
     */
    private static final String CHANNEL = "downloads";

    private final Context context;
    private final NotificationManager manager;
    private final List<NotificationHandler> handlers = new ArrayList<>();

    public NotificationProgressListener(Context context) {
        this.context = context;
        this.manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification channels exist only from Android O, so older versions skip this and show
        // builds without a channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(
                new NotificationChannel(CHANNEL, CHANNEL, NotificationManager.IMPORTANCE_LOW));
        }
    }

    public void addHandler(NotificationHandler handler) {
        handlers.add(handler);
    }

    @Override
    public void onStart(Downloadable downloadable) {
        show(downloadable, 0);
    }

    @Override
    public void onProgress(Downloadable downloadable, int progress) {
        show(downloadable, progress);
    }

    @Override
    public void onComplete(Downloadable downloadable) {
        hide(downloadable);
    }

    @Override
    public void onStop(Downloadable downloadable) {
        hide(downloadable);
    }

    @Override
    public void onRemove(Downloadable downloadable) {
        hide(downloadable);
    }

    @Override
    public void onError(Downloadable downloadable, Throwable throwable) {
        hide(downloadable);
    }

    private void show(Downloadable downloadable, int progress) {
        Notification.Builder builder = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
            ? new Notification.Builder(context, CHANNEL)
            : new Notification.Builder(context);
        // Start and progress post under the same id, so each update replaces the last notification
        // instead of adding another. setOngoing keeps the user from swiping it away, so only hide
        // removes it.
        manager.notify(idOf(downloadable), builder
            .setSmallIcon(android.R.drawable.stat_sys_download)
            .setContentTitle(titleOf(downloadable))
            .setProgress(100, progress, false)
            .setOngoing(true)
            .build());
    }

    private void hide(Downloadable downloadable) {
        manager.cancel(idOf(downloadable));
    }

    /**
     * The first non-null title wins. When no handler is added, or every handler returns null, the
     * app's label is used.
     */
    private String titleOf(Downloadable downloadable) {
        for (NotificationHandler handler : handlers) {
            String title = handler.getTitle(downloadable);
            if (title != null) return title;
        }
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }

    private static int idOf(Downloadable downloadable) {
        // Takes the hash of the key that keyOf gives, so every event for the same downloadable
        // maps to the same notification id.
        return DatabaseQueueDownloadable.keyOf(Key.of(downloadable)).hashCode();
    }
}
