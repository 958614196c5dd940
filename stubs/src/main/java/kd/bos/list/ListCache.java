// Stand-in for the platform's class kd.bos.list.ListCache: list state kept in a list's page cache; the filter mode is
// 0 once the list has loaded its rows and 1 after a search in its filter container with values.
package kd.bos.list;

import java.util.Optional;

import kd.bos.form.IPageCache;

public class ListCache {
    public static final String FILTER_MODE = "standin.list.filtermode";
    private final IPageCache pageCache;

    public ListCache(IPageCache pageCache) {
        this.pageCache = pageCache;
    }

    public Optional<Integer> getFilterMode() {
        String v = pageCache.get(FILTER_MODE);
        return v == null || v.isEmpty() ? Optional.empty() : Optional.of(Integer.valueOf(v));
    }

    public void setFilterMode(int mode) {
        pageCache.put(FILTER_MODE, String.valueOf(mode));
    }
}
