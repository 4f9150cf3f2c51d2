/*
 * Keeps an ordered list of downloads whose head is the item being fetched, mirrors that order in a
 * DownloadQueueStorage, and drives a FileStorageHandler that does the transfer. Every method that
 * adds or removes items changes the list and the storage together. The handler's listener list
 * always starts with a DownloadQueueProgressListener for this queue, followed by registered
 * listeners. itemCompleted removes the item and starts the new head, so downloads advance one at a
 * time.
 */
package com.elberex.downloadable;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

public class DownloadQueue {
    /**
     * The first element is the current item, which getCurrentItem peeks at.
     */
    private final LinkedList<QueueDownloadable> downloadQueue;
    private final FileStorageHandler fileStorageHandler;
    private final List<ProgressListener> progressListeners;
    private final DownloadQueueStorage itemsStorage;

    public DownloadQueue(DownloadQueueStorage storage, FileStorageHandler fileStorageHandler) {
        this.downloadQueue = new LinkedList<>();
        this.itemsStorage = storage;
        this.fileStorageHandler = fileStorageHandler;
        this.progressListeners = new ArrayList<>();
        this.fileStorageHandler.setListeners(this.getListenersWithQueueListener());
        // The reload calls the overridable createQueueDownloadable during construction, so an
        // override must not rely on its own subclass's fields, which are not yet set.
        reloadDataFromStorage();
    }

    public void downloadImmediately(Downloadable downloadable) {
        pause();

        Iterator<QueueDownloadable> it = downloadQueue.iterator();
        if(it.hasNext()) {
            QueueDownloadable queueDownloadable = it.next();
            // The current head is dropped from the file handler before reordering; if it is the
            // requested item, it is started again below.
            fileStorageHandler.remove(queueDownloadable.getOriginalDownloadable());
        }

        QueueDownloadable downloadableToAdd = null;
        int order = 1;

        // Example with [A, B, C] and C requested: A gets order 1 and B order 2, C is set aside,
        // then it returns at index 0 with order 0, giving [C, A, B], and start fetches C.
        it = downloadQueue.iterator();
        while (it.hasNext()) {
            QueueDownloadable queueDownloadable = it.next();
            // Matching here uses equals on the original downloadable, not the Key comparison the
            // other lookups use.
            if(queueDownloadable.getOriginalDownloadable().equals(downloadable)) {
                downloadableToAdd = queueDownloadable;
                continue;
            }

            itemsStorage.updateOrder(Key.of(queueDownloadable), order++);
        }

        // When nothing matched this removes null, which leaves the list unchanged unless it holds
        // a null element.
        downloadQueue.remove(downloadableToAdd);
        if(downloadableToAdd == null) {
            downloadableToAdd = createQueueDownloadable(downloadable, 0);
            itemsStorage.add(Key.of(downloadable), downloadableToAdd, 0);
        } else {
            itemsStorage.updateOrder(Key.of(downloadable), 0);
        }

        downloadQueue.add(0, downloadableToAdd);

        start();
    }

    public void addDownload(Downloadable downloadable) {
        QueueDownloadable queueDownloadable = createQueueDownloadable(downloadable, downloadQueue.size());
        // A key already in storage (order other than -1) makes this do nothing, so a repeated add
        // keeps one entry; nothing is started here.
        if (itemsStorage.orderOf(Key.of(downloadable)) == -1) {
            downloadQueue.add(queueDownloadable);
            itemsStorage.add(Key.of(downloadable), queueDownloadable, downloadQueue.size());
        }
    }

    public void start() {
        if(getCurrentItem() == null) return;
        Downloadable original = getCurrentItem().getOriginalDownloadable();
        // Listeners hear onStart before the handler is asked to download.
        for(ProgressListener listener : progressListeners) {
            listener.onStart(original);
        }
        fileStorageHandler.download(original);
    }

    public void pause() {
        fileStorageHandler.pause();
    }

    public void itemCompleted(Downloadable original) {
        removeItemAndMoveQueue(original);
    }

    public void removeFromQueueAndDeleteDownload(Downloadable downloadable) {
        if(downloadable == null) return;
        // Only the first matching entry leaves the list and storage; the files are deleted through
        // the handler even when no entry matched.
        for(Iterator<QueueDownloadable> it = downloadQueue.iterator(); it.hasNext();) {
            QueueDownloadable item = it.next();
            if(item == null) continue;
            Key k = Key.of(item);
            if(k.equalsIgnoreOrder(Key.of(downloadable))) {
                it.remove();
                itemsStorage.remove(k);
                break;
            }
        }
        fileStorageHandler.delete(downloadable);
        if(getCurrentItem() != null) {
            // The remaining head goes to the handler through addDownload, not start, so no
            // listener gets onStart here.
            fileStorageHandler.addDownload(getCurrentItem().getOriginalDownloadable());
        }
    }

    public boolean isDownloaded(Downloadable downloadable) {
        return fileStorageHandler.isDownloaded(downloadable);
    }

    public void addProgressListener(ProgressListener listener) {
        // Duplicates are found with equals; each new listener rebuilds the handler's list so the
        // queue listener stays first.
        if(!progressListeners.contains(listener)) {
            progressListeners.add(listener);
            fileStorageHandler.setListeners(this.getListenersWithQueueListener());
        }
    }

    public QueueDownloadable getCurrentItem() {
        return downloadQueue.peek();
    }

    public int getQueueSize() {
        return downloadQueue.size();
    }

    public boolean isPaused() {
        return fileStorageHandler.isPaused();
    }

    public DownloadStatus getDownloadStatus(Downloadable downloadable) {
        // Checks run in order: downloaded, then being downloaded (PAUSED or DOWNLOADING by the
        // handler's pause state), then present in the queue, else NONE.
        if(fileStorageHandler.isDownloaded(downloadable)) {
            return DownloadStatus.DOWNLOADED;
        } else if(fileStorageHandler.isCurrentlyDownloading(downloadable)) {
            return isPaused() ?
                DownloadStatus.PAUSED :
                DownloadStatus.DOWNLOADING;
        } else {
            for(QueueDownloadable item : downloadQueue) {
                if(Key.of(item).equalsIgnoreOrder(Key.of(downloadable))) return DownloadStatus.IN_QUEUE;
            }
        }
        return DownloadStatus.NONE;
    }

    public <T extends Downloadable> T getDownloadableFromQueue(int id, Class<T> clazz) {
        // The fully qualified class name is the type string the overload below matches.
        return getDownloadableFromQueue(id, clazz.getName());
    }

    @SuppressWarnings("unchecked")
    public <T extends Downloadable> T getDownloadableFromQueue(int id, String type) {
        for(QueueDownloadable item : downloadQueue) {
            if(Key.of(item).equalsIgnoreOrder(Key.of(type, id))) {
                return (T) item.getOriginalDownloadable();
            }
        }
        return null;
    }

    private void removeItemAndMoveQueue(Downloadable originalDownloadable) {
        final Iterator<QueueDownloadable> currentItems = downloadQueue.iterator();
        while(currentItems.hasNext()) {
            QueueDownloadable item = currentItems.next();
            // This loop does not stop at the first match, so every entry with that key is removed
            // before the new head starts.
            if(Key.of(item).equalsIgnoreOrder(Key.of(originalDownloadable))) {
                currentItems.remove();
                itemsStorage.remove(Key.of(originalDownloadable));
            }
        }
        start();
    }

    private void reloadDataFromStorage() {
        // Items are added in the order getAll returns them, each wrapped again with its stored
        // order number.
        for(QueueDownloadable item : itemsStorage.getAll()) {
            downloadQueue.add(createQueueDownloadable(item, item.getOrder()));
        }
        if(getCurrentItem() != null) {
            fileStorageHandler.addDownload(getCurrentItem().getOriginalDownloadable());
        }
    }

    private List<ProgressListener> getListenersWithQueueListener() {
        List<ProgressListener> listeners = new ArrayList<>();
        listeners.add(new DownloadQueueProgressListener(this));
        listeners.addAll(progressListeners);
        return listeners;
    }

    public Queue<Downloadable> getQueue() {
        // A new list of the original downloadables; changing it leaves the queue unchanged.
        Queue<Downloadable> result = new LinkedList<>();
        for (QueueDownloadable lowLevel : downloadQueue) {
            result.add(lowLevel.getOriginalDownloadable());
        }
        return result;
    }

    protected QueueDownloadable createQueueDownloadable(Downloadable downloadable, int order) {
        return new SimpleQueueDownloadable(downloadable, order);
    }

    public int getActualProgress(Downloadable downloadable) {
        // Truncated percent of the expected size: 512 of 2048 bytes gives 0.25 * 100 = 25. A size
        // of 0 makes the float division infinite or NaN, which the cast turns into
        // Integer.MAX_VALUE or 0.
        return (int)(((float)fileStorageHandler.getActualSize(downloadable) / (float)downloadable.getSize()) * 100);
    }
}
