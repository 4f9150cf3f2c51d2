/*
 * Names a download's file after the text following the last slash of its URL; a null downloadable
 * or URL throws NullPointerException.
 */
package com.elberex.downloadable;

public class SimpleNamingRule implements NamingRule {
    @Override
    public String getFilenameFromDownloadable(Downloadable downloadable) {
        if(downloadable == null || downloadable.getUrl() == null) throw null;
        // Example: "a/b/c.zip" gives "c.zip"; a URL without a slash is returned whole, since
        // lastIndexOf gives -1 and the substring starts at 0.
        return downloadable.getUrl().substring(downloadable.getUrl().lastIndexOf("/") + 1);
    }
}
