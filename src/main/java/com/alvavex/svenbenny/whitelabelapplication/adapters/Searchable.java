package com.alvavex.svenbenny.whitelabelapplication.adapters;

/**
 * A page of the issues pager; its query is the page title.
 */
public interface Searchable {

    /**
     * The page title, which is used as the search text.
     */
    String getQuery();
}
