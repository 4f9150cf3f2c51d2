package com.elberex.downloadable.download;

import io.reactivex.Single;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class DownloadableUtils {
    /**
     * The size in bytes that the server gives for the file at url (its Content-Length), asked with
     * a HEAD request when subscribed; -1 when it gives none.
     */
    public static Single<Long> getFileSizeFromUrl(OkHttpClient client, String url) {
        return Single.fromCallable(() -> {
            try (Response response = client.newCall(new Request.Builder().url(url).head().build()).execute()) {
                if (!response.isSuccessful()) throw new java.io.IOException("HTTP " + response.code() + " for " + url);
                String length = response.header("Content-Length");
                return length == null ? -1L : Long.parseLong(length);
            }
        });
    }
}
