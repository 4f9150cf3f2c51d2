package com.elberex.downloadable;

import java.util.List;

/**
 * Where the queue keeps its items between runs. orderOf answers -1 for an unknown key.
 */
public interface DownloadQueueStorage {
    void add(Key key, QueueDownloadable item, int order);

    void updateOrder(Key key, int order);

    int orderOf(Key key);

    void remove(Key key);

    /** Every stored item, lowest order first. */
    List<QueueDownloadable> getAll();
}
