/*
 * Decides whether the project-kind control-strategy tree must be shown. It reads the default
 * strategy configured for bd_projectkind and, when that default equals STRATEGY_GLOBAL, counts
 * non-global strategies with two SQL queries on the basedata route. needCtrlStrategyTree is the
 * public entry. The two private counters run only when the default check has not already settled
 * the answer, because || short-circuits.
 */
package kd.pmgt.pmbs.business.projectkind;

import java.sql.ResultSet;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * 项目类型控制策略
 **/
public class ProjectKindCtrlService {

    private static final String FORM_ID = "bd_projectkind";
    private static final String ENTITY_BDDEFCTRLSTRTGY = "bd_bddefctrlstrtgy";
    private static final String ENTITY_BDBASEDATAVIEW = "bd_basedataview";
    private static final String STRATEGY_GLOBAL = "5";
    private static final Log logger = LogFactory.getLog(ProjectKindCtrlService.class);

    /**
     * 是否需要显示控制策略树形结构
     */
    public boolean needCtrlStrategyTree() {
        boolean need = false;
        QFilter baseDataIdFilter = new QFilter("basedataid", "=", FORM_ID);
        DynamicObject defaultStrategy = BusinessDataServiceHelper.loadSingle(ENTITY_BDDEFCTRLSTRTGY, "defaultctrlstrategy", new QFilter[]{baseDataIdFilter});
        // With no default-strategy row the result stays false, and neither count query runs.
        if (defaultStrategy != null) {
            // True as soon as the default differs from STRATEGY_GLOBAL. Otherwise it is true when
            // the view's strategy details hold a non-global row, or when any project kind row has
            // a non-global fctrlstrategy.
            need = !StringUtils.equals(defaultStrategy.getString("defaultctrlstrategy"), STRATEGY_GLOBAL)
                    || getNonGlobalStrategyCountByViewId() > 0 || getNonGlobalStrategyCountInTenant() > 0;
        }
        logger.info("ProjectKindCtrlService#needCtrlStrategyTree#result: {}", need);
        return need;
    }

    /**
     * 获取非全局的数量（只考虑全局视图个数）
     */
    private long getNonGlobalStrategyCountByViewId(){
        QFilter baseDataFilter = new QFilter("basedata", "=", FORM_ID);
        DynamicObject baseView = BusinessDataServiceHelper.loadSingle(ENTITY_BDBASEDATAVIEW, "basedata,ctrlview", new QFilter[]{baseDataFilter});
        // Without a base data view for bd_projectkind there is nothing to join, so the count is
        // zero.
        if (baseView == null){
            return 0;
        }
        // Counts detail rows of the strategies bound to this view whose creating org equals the
        // strategy's fcuid and whose strategy is not STRATEGY_GLOBAL; both parameters are bound as
        // strings.
        String sql = "select count(1) count from  t_bd_ctrlstrategydetail l ,t_bd_ctrlstrategy a where a.fid=l.fid and a.fcuid=l.FCREATEORGID and  a.FBASEDATAVIEWID=? and l.FCtrlStrategy !=?";
        String[] filters = new String[]{baseView.getString("id"), STRATEGY_GLOBAL};
        return DB.query(DBRoute.basedata, sql, filters, (ResultSet rs) -> {
            // An ungrouped count(1) returns one row, so the 0L fallback covers only an empty
            // result set.
            if (rs.next()){
                return rs.getLong("count");
            }
            return 0L;
        });
    }

    /**
     * 获取租户内控制策略非全局的项目类型数量
     */
    private long getNonGlobalStrategyCountInTenant(){
        // Tenant-wide count over every project kind row, regardless of any view or org.
        String sql = "select count(1) count from t_bd_projectkind a where a.fctrlstrategy !=?";
        String[] filters = new String[]{STRATEGY_GLOBAL};
        return DB.query(DBRoute.basedata, sql, filters, (ResultSet rs) -> {
            if (rs.next()){
                return rs.getLong("count");
            }
            return 0L;
        });
    }

}
