/*
 * Gives the file name a downloadable is saved under.
 */
package com.elberex.downloadable;

public interface NamingRule {
    String getFilenameFromDownloadable(Downloadable downloadable);
}
