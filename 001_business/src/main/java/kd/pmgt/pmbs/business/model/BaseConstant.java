package kd.pmgt.pmbs.business.model;

/**
 * 实体常量基类：单据的公共字段标识
 */
public class BaseConstant {

    /**
     * 字段分隔符，用于拼接字段列表（如 AllProperty）
     */
    public static final String COMMA = ",";

    /**
     * 单据编号
     */
    public static final String BILLNO = "billno";

    /**
     * 单据状态
     */
    public static final String BILLSTATUS = "billstatus";

    /**
     * 创建人
     */
    public static final String CREATOR = "creator";

    /**
     * 修改人
     */
    public static final String MODIFIER = "modifier";

    /**
     * 审核人
     */
    public static final String AUDITOR = "auditor";

    /**
     * 审核日期
     */
    public static final String AUDITDATE = "auditdate";

    /**
     * 创建时间
     */
    public static final String CREATETIME = "createtime";

    /**
     * 修改时间
     */
    public static final String MODIFYTIME = "modifytime";
}
