// Stand-in for the platform's class kd.bos.mvc.report.ReportView: the view of a report: a query runs the report's query
// plug-in (named in the form file) between the form plug-ins' beforeQuery and afterQuery; the rows it returns are
// kept in the report list model and then shown (processRowData, packageData on each cell).
package kd.bos.mvc.report;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.algo.RowMeta;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.MulBasedataDynamicObjectCollection;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.EntityType;
import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.bos.entity.report.AbstractReportListDataPlugin;
import kd.bos.entity.report.FilterInfo;
import kd.bos.entity.report.ReportColumn;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.form.FormShowParameter;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.mvc.form.FormView;
import kd.bos.report.ReportList;
import kd.bos.report.plugin.AbstractReportFormPlugin;
import kd.bos.standin.FormFile;

public class ReportView extends FormView {
    public static final String REPORT_LIST_KEY = "reportlistap";
    private final ReportListModel reportListModel = new ReportListModel(this);
    private AbstractReportListDataPlugin queryPlugin;
    private final List<String> mergeColumns = new ArrayList<>();
    private boolean mergeAsked;
    private final Map<String, Object> shownValues = new LinkedHashMap<>();
    private ReportQueryParam lastQueryParam;

    public ReportView(FormShowParameter showParameter) {
        super(showParameter);
    }

    public void setQueryPlugin(AbstractReportListDataPlugin queryPlugin) {
        this.queryPlugin = queryPlugin;
    }

    public ReportListModel getReportListModel() {
        return reportListModel;
    }

    /**
     * Runs the report. The filter items are the header values of the form's model (a reference as "field.id" with its
     * id, a multi-select reference as "field.id" with the list of ids) and then the given values, by property name.
     */
    public DynamicObjectCollection query(Map<String, Object> filterValues) {
        if (queryPlugin == null) {
            throw new IllegalStateException("the report " + getFormId() + " names no query plug-in in its form file");
        }
        if (!mergeAsked) {
            mergeAsked = true;
            fire(AbstractReportFormPlugin.class, p -> p.setMergeColums(mergeColumns));
        }
        ReportQueryParam param = new ReportQueryParam();
        param.setFilter(filterInfo(filterValues));
        fire(AbstractReportFormPlugin.class, p -> p.beforeQuery(param));
        DataSet ds;
        try {
            ds = queryPlugin.query(param, null);
        } catch (RuntimeException e) {
            throw e;
        } catch (Throwable t) {
            throw new IllegalStateException("the query of report " + getFormId() + " failed", t);
        }
        reportListModel.setData(toRows(ds), param);
        lastQueryParam = param;
        ReportList list = (ReportList) getOrAddControl(REPORT_LIST_KEY, ReportList.class);
        list.setReportModel(reportListModel);
        fire(AbstractReportFormPlugin.class, p -> p.afterQuery(param));
        // All rows are read here as one page starting at the first row, so processRowData and
        // packageData see the whole result at once, whereas the platform's report grid reads its
        // rows page by page.
        DynamicObjectCollection shown = reportListModel.getRowData(0, reportListModel.getRowCount());
        packageRows(shown);
        return shown;
    }

    private FilterInfo filterInfo(Map<String, Object> filterValues) {
        FilterInfo info = new FilterInfo();
        Map<String, Object> items = new LinkedHashMap<>();
        DynamicObject head = getModel().getDataEntity();
        for (Map.Entry<String, Object> e : head.getValues().entrySet()) {
            Object v = head.get(e.getKey());
            if (v == null || "id".equals(e.getKey())) {
                continue;
            }
            if (v instanceof MulBasedataDynamicObjectCollection) {
                List<Object> ids = new ArrayList<>();
                for (DynamicObject r : (DynamicObjectCollection) v) {
                    DynamicObject ref = r.getDynamicObject("fbasedataid");
                    if (ref != null) {
                        ids.add(ref.getPkValue());
                    }
                }
                items.put(e.getKey() + ".id", ids);
            } else if (v instanceof DynamicObject) {
                items.put(e.getKey() + ".id", ((DynamicObject) v).getPkValue());
            } else if (!(v instanceof Collection)) {
                items.put(e.getKey(), v);
            }
        }
        if (filterValues != null) {
            items.putAll(filterValues);
        }
        for (Map.Entry<String, Object> e : items.entrySet()) {
            info.addFilterItem(e.getKey(), e.getValue());
        }
        return info;
    }

    private DynamicObjectCollection toRows(DataSet ds) {
        FormFile file = FormFile.find(getFormId());
        String rowEntity = file == null ? null : file.getRowEntity();
        EntityType rowType = rowEntity == null ? new EntityType("report") : EntityMetadataCache.getDataEntityType(rowEntity);
        DynamicObjectCollection rows = new DynamicObjectCollection(rowType, null);
        if (ds == null) {
            return rows;
        }
        RowMeta meta = ds.getRowMeta();
        for (Row r : ds) {
            DynamicObject o = new DynamicObject(rowType);
            for (int i = 0; i < meta.getFieldCount(); i++) {
                o.set(meta.getField(i).getName(), r.get(i));
            }
            rows.add(o);
        }
        return rows;
    }

    private void packageRows(DynamicObjectCollection shown) {
        shownValues.clear();
        for (int r = 0; r < shown.size(); r++) {
            DynamicObject row = shown.get(r);
            for (String f : new ArrayList<>(row.getValues().keySet())) {
                PackageDataEvent e = new PackageDataEvent(new ReportColumn(f), row, r, row.get(f), new HashSet<>(), new HashSet<>());
                fire(AbstractFormPlugin.class, p -> p.packageData(e));
                shownValues.put(r + ":" + f, e.getFormatValue());
            }
        }
    }

    /** The columns the plug-ins asked to merge. */
    public List<String> getMergeColumns() {
        return mergeColumns;
    }

    /** The value shown in each cell after packageData, by "row:field". */
    public Map<String, Object> getShownValues() {
        return shownValues;
    }

    public ReportQueryParam getLastQueryParam() {
        return lastQueryParam;
    }
}
