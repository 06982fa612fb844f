// Stand-in for com.baidu.mapapi.search.poi.PoiDetailSearchResult of the Baidu map SDK (map search; outside code the
// tree lacks). The stand-in's searches never produce this kind of result.
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.SearchResult;

public class PoiDetailSearchResult extends SearchResult {
}
