/*
 * Shared state runs the downloads: current is the item the handler works on, task is its running
 * Task, and paused says whether work should stop. Callers set them under the handler's lock, and
 * the worker thread reads them through volatile fields. Stopping never interrupts the thread:
 * cancel and pause only raise a Task flag, which the task checks between files and between
 * buffers. Events are posted with the listener list of the moment, and a stop is reported only
 * after the task has finished its last write.
 */
package com.elberex.downloadable;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Downloads one item at a time over OkHttp into the app's files folder "downloads", named by
 * SimpleNamingRule. A file grows as NAME.part and takes its name when complete; a paused download
 * resumes from the bytes it has. An item with inner content downloads as its parts. Listeners are
 * called on the main thread.
 */
public class AndroidFileHandler implements FileStorageHandler {
    private static final String PART = ".part";
    private static final String FOLDER = "downloads";
    private static final NamingRule NAMING_RULE = new SimpleNamingRule();

    private final OkHttpClient client;
    private final File folder;
    /**
     * One thread, so tasks run one after another; a new task queued behind a cancelled one starts
     * once the old one sees its flag and returns.
     */
    private final ExecutorService worker = Executors.newSingleThreadExecutor();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Replaced as a whole by setListeners and read once for each event by post, so an event goes
     * to the list that was set when it was posted.
     */
    private volatile List<ProgressListener> listeners = Collections.emptyList();
    private volatile Downloadable current;
    private volatile Task task;
    /**
     * Set by addDownload, pause and a failed fetch, and cleared only by download.
     */
    private volatile boolean paused;

    public AndroidFileHandler(OkHttpClient client, Context context) {
        this.client = client;
        this.folder = new File(context.getFilesDir(), FOLDER);
    }

    /** Where this file is kept once downloaded. */
    public static File fileOf(Context context, Downloadable downloadable) {
        // Builds the same path as getFile without a handler instance, from the context's files
        // folder.
        return new File(new File(context.getFilesDir(), FOLDER), NAMING_RULE.getFilenameFromDownloadable(downloadable));
    }

    private File getFile(Downloadable downloadable) {
        return new File(folder, NAMING_RULE.getFilenameFromDownloadable(downloadable));
    }

    @Override
    public void setListeners(List<ProgressListener> listeners) {
        // Copied, so later changes to the caller's list do not reach events.
        this.listeners = new ArrayList<>(listeners);
    }

    @Override
    public synchronized void addDownload(Downloadable downloadable) {
        // If this item already runs, nothing changes; otherwise any task is cancelled, and the
        // item becomes current but paused, with no task until download is called.
        if (isRunning(downloadable)) return;
        cancel();
        current = downloadable;
        paused = true;
    }

    @Override
    public synchronized void download(Downloadable downloadable) {
        // addDownload then runs inside this method, which works because both methods hold the same
        // lock on the handler; paused is cleared only after addDownload has set it.
        if (isRunning(downloadable)) return;
        addDownload(downloadable);
        paused = false;
        task = new Task(downloadable);
        worker.execute(task);
    }

    private boolean isRunning(Downloadable downloadable) {
        // A finished task also has cancelled set, so a completed item no longer counts as running
        // and can be started again.
        return task != null && !task.cancelled && same(current, downloadable);
    }

    @Override
    public void pause() {
        // Unlike cancel, this keeps task assigned; the task reports onStop itself once run ends.
        paused = true;
        Task running = task;
        if (running != null && !running.cancelled) {
            running.stopWith(listener -> listener.onStop(running.downloadable));
        }
    }

    @Override
    public boolean isPaused() {
        return paused;
    }

    @Override
    public void remove(Downloadable downloadable) {
        // Only the current item is stopped; its .part file stays, so a later download resumes from
        // it.
        if (same(current, downloadable)) {
            cancel();
            current = null;
        }
    }

    @Override
    public void delete(Downloadable downloadable) {
        remove(downloadable);
        // Removes both the finished file and the .part of every file of the item; onRemove is
        // posted even when none existed.
        for (Downloadable file : files(downloadable)) {
            getFile(file).delete();
            partOf(file).delete();
        }
        post(listener -> listener.onRemove(downloadable));
    }

    @Override
    public boolean isDownloaded(Downloadable downloadable) {
        List<Downloadable> files = files(downloadable);
        // An item with no parts and no url has no files, so it never counts as downloaded; a .part
        // file does not count either.
        if (files.isEmpty()) return false;
        for (Downloadable file : files) {
            if (!getFile(file).exists()) return false;
        }
        return true;
    }

    @Override
    public boolean isCurrentlyDownloading(Downloadable downloadable) {
        // Compares with current only, so a paused current item still answers true.
        return same(current, downloadable);
    }

    @Override
    public long getActualSize(Downloadable downloadable) {
        long size = 0;
        for (Downloadable file : files(downloadable)) {
            // Counts the finished file if there is one, else the bytes of its .part, which is 0
            // when neither exists; a finished 100 MB part and a 40 MB partial one give 140 MB.
            size += getFile(file).exists() ? getFile(file).length() : partOf(file).length();
        }
        return size;
    }

    private synchronized void cancel() {
        // Only raises the flag; the task stops at its next check and leaves its file as .part.
        if (task != null) task.cancelled = true;
        task = null;
    }

    private File partOf(Downloadable file) {
        return new File(folder, NAMING_RULE.getFilenameFromDownloadable(file) + PART);
    }

    /** The downloadables that have a file: the parts, or the item itself. */
    private static List<Downloadable> files(Downloadable downloadable) {
        List<Downloadable> files = new ArrayList<>();
        List<Downloadable> parts = downloadable.getInnerContent();
        if (parts != null && !parts.isEmpty()) {
            // Recursive and depth first, in list order: a part that has parts of its own gives
            // their files instead of its own url.
            for (Downloadable part : parts) files.addAll(files(part));
        } else if (downloadable.getUrl() != null) {
            files.add(downloadable);
        }
        return files;
    }

    private static boolean same(Downloadable a, Downloadable b) {
        // Order is ignored and null never matches, so with no current item remove and
        // isCurrentlyDownloading match nothing.
        return a != null && b != null && Key.of(a).equalsIgnoreOrder(Key.of(b));
    }

    private interface Event {
        void send(ProgressListener listener);
    }

    private void post(Event event) {
        // The list is read before posting, so a later setListeners does not change who gets this
        // event.
        List<ProgressListener> targets = listeners;
        mainHandler.post(() -> {
            for (ProgressListener listener : targets) event.send(listener);
        });
    }

    private class Task implements Runnable {
        final Downloadable downloadable;
        volatile boolean cancelled;
        private Event onStopped;
        /**
         * -1 lies outside 0 to 100, so the first percent a task computes, even 0, is always
         * reported.
         */
        private int progress = -1;

        Task(Downloadable downloadable) {
            this.downloadable = downloadable;
        }

        /**
         * Shares the task's lock with the last step of run, so the stop event is either in place
         * for run to post or set after run has finished.
         */
        synchronized void stopWith(Event event) {
            cancelled = true;
            onStopped = event;
        }

        @Override
        public void run() {
            try {
                folder.mkdirs();
                for (Downloadable file : files(downloadable)) {
                    if (cancelled) break;
                    // Files already finished are skipped, so a resumed item fetches only what is
                    // missing.
                    if (!getFile(file).exists()) fetch(file);
                }
                if (!cancelled) {
                    // Marks the task finished, so isRunning no longer matches it and the same item
                    // can be downloaded again.
                    cancelled = true;
                    synchronized (AndroidFileHandler.this) {
                        // Clears current only if no newer task has replaced this one, checked
                        // under the handler's lock.
                        if (task == this) current = null;
                    }
                    post(listener -> listener.onComplete(downloadable));
                }
            } catch (IOException e) {
                cancelled = true;
                // A failed fetch leaves the handler paused and the .part in place, so the next
                // download resumes it.
                paused = true;
                post(listener -> listener.onError(downloadable, e));
            }
            synchronized (this) {
                // Posts the stop event after completion, error or a stopped loop alike, whenever
                // pause handed one over.
                if (onStopped != null) post(onStopped);
            }
        }

        private void fetch(Downloadable file) throws IOException {
            File part = partOf(file);
            long have = part.length();
            Request.Builder request = new Request.Builder().url(file.getUrl());
            // Asks only for the bytes after those the part holds: with 4096 bytes kept the header
            // reads "bytes=4096-".
            if (have > 0) request.header("Range", "bytes=" + have + "-");
            try (Response response = client.newCall(request.build()).execute()) {
                if (!response.isSuccessful()) throw new IOException("HTTP " + response.code() + " for " + file.getUrl());
                // Only 206 means the range was honoured and the bytes are appended; any other
                // success code carries the whole file, which overwrites the part from its start.
                boolean append = response.code() == 206;
                try (InputStream in = response.body().byteStream();
                     OutputStream out = new FileOutputStream(part, append)) {
                    byte[] buffer = new byte[8192];
                    // cancelled is checked before each read, so a pause or cancel stops after at
                    // most one more 8192-byte buffer.
                    for (int read; !cancelled && (read = in.read(buffer)) != -1; ) {
                        out.write(buffer, 0, read);
                        reportProgress();
                    }
                }
            }
            // Only a fetch that finished without being cancelled renames .part to the final name;
            // a cancelled one stays as .part for resume.
            if (!cancelled && !part.renameTo(getFile(file))) throw new IOException("Cannot keep " + getFile(file));
        }

        private void reportProgress() {
            long size = downloadable.getSize();
            // An item of size 0 or less sends no progress events, which also keeps the division
            // below from dividing by zero.
            if (size <= 0) return;
            // Percent of the whole item, from the sizes on disk after each buffer: 30 MB of a 120
            // MB item gives 25, and the result is capped at 100.
            int percent = (int) Math.min(100, getActualSize(downloadable) * 100 / size);
            // Only a changed percent is posted, so a buffer that does not move the percent sends
            // nothing.
            if (percent != progress) {
                progress = percent;
                post(listener -> listener.onProgress(downloadable, percent));
            }
        }
    }
}
