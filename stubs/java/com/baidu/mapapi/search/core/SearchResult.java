// Stand-in for the SearchResult of Baidu's search SDK (the SDK is not served by any registry).
package com.baidu.mapapi.search.core;

/**
 * A search answer; error tells whether it found anything.
 */
public class SearchResult {
	public final ERRORNO error;

	protected SearchResult(ERRORNO error) {
		this.error = error;
	}

	public enum ERRORNO {
		NO_ERROR, RESULT_NOT_FOUND
	}
}
