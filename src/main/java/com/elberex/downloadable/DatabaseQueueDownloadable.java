/*
 * Turns a queue item into a row of the download_queue table and back. The constructor writes the
 * "type#id" key, the order and the downloadable as JSON. A row read from the database starts with
 * only those columns, and getOriginalDownloadable rebuilds the downloadable from the JSON the
 * first time it is asked.
 */
package com.elberex.downloadable;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializer;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A queue item that is also its row in the downloads database: the downloadable is kept as JSON
 * with its class name, and so are its inner parts.
 */
@DatabaseTable(tableName = "download_queue")
public class DatabaseQueueDownloadable extends SimpleQueueDownloadable {
    public static final String COLUMN_KEY = "key";
    public static final String COLUMN_ORDER = "queue_order";

    private static final Gson GSON = new GsonBuilder()
        .registerTypeAdapter(Downloadable.class, (JsonSerializer<Downloadable>) (src, type, context) -> {
            JsonObject json = new JsonObject();
            json.addProperty("class", src.getClass().getName());
            json.add("data", context.serialize(src, src.getClass()));
            return json;
        })
        .registerTypeAdapter(Downloadable.class, (JsonDeserializer<Downloadable>) (json, type, context) -> {
            JsonObject object = json.getAsJsonObject();
            try {
                // The stored class name picks the type to build; if no class of that name exists,
                // reading the row throws JsonParseException.
                return context.deserialize(object.get("data"), Class.forName(object.get("class").getAsString()));
            } catch (ClassNotFoundException e) {
                throw new JsonParseException(e);
            }
        })
        .create();

    @DatabaseField(columnName = COLUMN_KEY, id = true)
    private String key;

    @DatabaseField(columnName = COLUMN_ORDER)
    private int order;

    @DatabaseField(columnName = "data")
    private String data;

    /**
     * The no-argument constructor lets ORMLite build rows as it reads them; such a row holds no
     * downloadable until getOriginalDownloadable parses data.
     */
    DatabaseQueueDownloadable() {
    }

    public DatabaseQueueDownloadable(Downloadable downloadable, int order) {
        super(downloadable, order);
        // Type "training" and id 7 give the key "training#7".
        this.key = keyOf(Key.of(downloadable));
        this.order = order;
        this.data = GSON.toJson(getOriginalDownloadable(), Downloadable.class);
    }

    public static String keyOf(Key key) {
        // The order is left out, so each type and id has one row; a null type gives "null#7".
        return key.getType() + "#" + key.getId();
    }

    @Override
    public Downloadable getOriginalDownloadable() {
        // Parses the JSON once per object; later calls return the object already built.
        if (super.getOriginalDownloadable() == null) {
            setOriginalDownloadable(GSON.fromJson(data, Downloadable.class));
        }
        return super.getOriginalDownloadable();
    }

    @Override
    public int getOrder() {
        // Reads the stored column, which is the value a row loaded from the database carries.
        return order;
    }
}
