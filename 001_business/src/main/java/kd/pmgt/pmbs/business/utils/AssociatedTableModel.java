/*
 * Holds the database route and table name of one association table; AutoPushUtil.deleteAssociation
 * removes that table's rows by source bill id.
 */
package kd.pmgt.pmbs.business.utils;

import kd.bos.dataentity.utils.StringUtils;
import kd.bos.exception.KDBizException;

public class AssociatedTableModel {
    /**
     * 数据库策略
     */
    private String dbRoute;
    /**
     * 关系表名称
     */
    private String tableName;

    public AssociatedTableModel(String dbRoute, String tableName) {
        // Both values must be non-empty at construction, or a KDBizException is thrown. The
        // setters do not repeat this check.
        if (!StringUtils.isEmpty(dbRoute) && !StringUtils.isEmpty(tableName)) {
            this.dbRoute = dbRoute;
            this.tableName = tableName;
        } else {
            throw new KDBizException("dbRoute and tableName is null.");
        }
    }

    public String getDbRoute() {
        return dbRoute;
    }

    public void setDbRoute(String dbRoute) {
        this.dbRoute = dbRoute;
    }

    public String getTableName() {
        return tableName;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }
}
