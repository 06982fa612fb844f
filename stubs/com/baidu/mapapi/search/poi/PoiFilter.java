// Stand-in for com.baidu.mapapi.search.poi.PoiFilter of the Baidu map SDK (map search; outside code the
// tree lacks): sorting/filtering of place searches.
package com.baidu.mapapi.search.poi;

public final class PoiFilter {
    public interface SortName {
        enum LifeSortName implements SortName {
            DEFAULT, PRICE, LIFE_COMMENT_RATING, DISTANCE
        }
    }

    final SortName mSortName;
    final int mSortRule;

    PoiFilter(SortName sortName, int sortRule) {
        mSortName = sortName;
        mSortRule = sortRule;
    }

    public static final class Builder {
        private SortName mSortName;
        private int mSortRule;

        public Builder sortName(SortName sortName) {
            mSortName = sortName;
            return this;
        }

        public Builder sortRule(int rule) {
            mSortRule = rule;
            return this;
        }

        public PoiFilter build() {
            return new PoiFilter(mSortName, mSortRule);
        }
    }
}
