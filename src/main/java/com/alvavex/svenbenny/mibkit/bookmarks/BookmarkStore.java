package com.alvavex.svenbenny.mibkit.bookmarks;

/**
 * Where the reader keeps bookmarks: a vertical of an issue (mibPath) is bookmarked or not.
 */
public interface BookmarkStore {
    boolean isBookmarked(String mibPath, String verticalId);

    void setBookmarked(String mibPath, String verticalId, boolean bookmarked);

    /**
     * Also records a title, position and type, which setBookmarked does not take.
     */
    void addBookmark(String mibPath, String verticalId, String title, int position, int type, boolean notify);

    void removeBookmark(String mibPath, String verticalId);
}
