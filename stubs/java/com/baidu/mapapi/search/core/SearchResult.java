/* Stand-in for the Baidu map search SDK (not served by any registry): lets the app's code run.
 * Base of search results; error tells whether anything was found. */
package com.baidu.mapapi.search.core;

public class SearchResult {

    public enum ERRORNO {
        NO_ERROR,
        RESULT_NOT_FOUND
    }

    public ERRORNO error = ERRORNO.NO_ERROR;
}
