// Stand-in for the platform's fast filter of a report query (kd.bos.entity.report.FastFilter): ready-made QFilters.
package kd.bos.entity.report;

import java.util.ArrayList;
import java.util.List;

import kd.bos.orm.query.QFilter;

public class FastFilter {
    private final List<QFilter> qFilters = new ArrayList<>();

    public List<QFilter> getQFilters() {
        return qFilters;
    }
}
