/*
 * Names a queue item by type and id and also carries an order, which is -1 unless the key is built
 * from a QueueDownloadable. equals and hashCode include the order, so keys for one item at
 * different places in the queue differ as map keys, while AndroidFileHandler compares items with
 * equalsIgnoreOrder.
 */
package com.elberex.downloadable;

import java.util.Objects;

/**
 * Names a queue item by its type and id; the order is kept too, and ignored by equalsIgnoreOrder.
 */
public class Key {
    private final String type;
    private final int id;
    private final int order;

    private Key(String type, int id, int order) {
        this.type = type;
        this.id = id;
        this.order = order;
    }

    public static Key of(QueueDownloadable item) {
        return new Key(item.getType(), item.getId(), item.getOrder());
    }

    public static Key of(Downloadable downloadable) {
        return new Key(downloadable.getType(), downloadable.getId(), -1);
    }

    public static Key of(String type, int id) {
        return new Key(type, id, -1);
    }

    public String getType() {
        return type;
    }

    public int getId() {
        return id;
    }

    public boolean equalsIgnoreOrder(Key other) {
        // Objects.equals lets two null types match.
        return other != null && id == other.id && Objects.equals(type, other.type);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Key && equalsIgnoreOrder((Key) o) && order == ((Key) o).order;
    }

    @Override
    public int hashCode() {
        return Objects.hash(type, id, order);
    }
}
