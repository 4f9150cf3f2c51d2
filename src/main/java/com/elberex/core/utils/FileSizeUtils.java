/*
 * Turns a byte count into short text with a 1024-based unit, keeping at most one decimal.
 */
package com.elberex.core.utils;

import java.text.DecimalFormat;

public class FileSizeUtils {
    private static DecimalFormat formater;

    public static String readableFileSize(long size) {
        if(size <= 0) return "0 B";
        String[] units = new String[] { "B", "KB", "MB", "GB", "TB" };
        // The truncated base-1024 logarithm picks the unit: log10(1536)/log10(1024) is about 1.06,
        // giving index 1, so 1536/1024 shows as "1.5 KB".
        int digitGroups = (int) (Math.log10(size)/Math.log10(1024));
        // The formatter is created on first use and shared by later calls.
        if(formater == null) {
            formater = new DecimalFormat("#,##0.#");
        }
        return formater.format(size/Math.pow(1024, digitGroups)) + " " + units[digitGroups];
    }
}
