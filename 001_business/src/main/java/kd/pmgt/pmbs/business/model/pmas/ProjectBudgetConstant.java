/*
 * Holds the field keys of the project budget form pmas_projectbudget and its runtime type dt,
 * which EntityMetadataCache supplies when the class initializes. The performentry entry has key
 * strings here but no row type field. Because all the strings are compile-time constants inlined
 * into callers, using any key leaves the class uninitialized and triggers no metadata lookup; only
 * reading dt does.
 */
package kd.pmgt.pmbs.business.model.pmas;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.EntityMetadataCache;
import kd.pmgt.pmbs.business.model.BaseConstant;

/**
 * @描述:项目预算表
 */
@Deprecated
public class ProjectBudgetConstant extends BaseConstant {

    /**
     * 表单唯一标识
     */
    public static final String formBillId = "pmas_projectbudget";
    /**
     * @描述 动态类型
     */
    @Deprecated
    public static final DynamicObjectType dt = EntityMetadataCache.getDataEntityType(formBillId);

    /**
     * 名称
     */
    public static final String Name = "name";

    /**
     * 描述
     */
    public static final String Description = "description";

    /**
     * 来源资金
     */
    public static final String Siamount = "siamount";

    /**
     * 出资方式
     */
    public static final String Viamount = "viamount";

    /**
     * 预算金额
     */
    public static final String Budgetamount = "budgetamount";

    /**
     * 工程变更金额
     */
    public static final String Vichangeamount = "vichangeamount";

    /**
     * 投资总额
     */
    public static final String Procostamt = "procostamt";

    /**
     * 预算科目
     */
    public static final String Budgetitem = "budgetitem";

    /**
     * 资金性质
     */
    public static final String Sourcetype = "sourcetype";

    /**
     * 来源项目
     */
    public static final String Project = "project";

    /**
     * 父级
     */
    public static final String Parent = "parent";

    /**
     * 币别
     */
    public static final String Currency = "currency";

    /**
     * 顺序号
     */
    public static final String Sequence = "sequence";

    /* 对应关联类型 */
    public static final String EntryEntityId_performentry = "performentry";

    /**
     * 序号
     */
    public static final String Performentry_Seq = "seq";

    /**
     * 履行阶段
     */
    public static final String Performentry_Performtype = "performtype";

    /**
     * 单据类型
     */
    public static final String Performentry_Billtype = "billtype";

    /**
     * 单据编号
     */
    public static final String Performentry_Billno = "billno";

    /**
     * 单据名称
     */
    public static final String Performentry_Billname = "billname";

    /**
     * 单据金额
     */
    public static final String Performentry_Billamt = "billamt";

    /**
     * 单据状态
     */
    public static final String Performentry_Billstatus = "billstatus";

    /**
     * 单据创建人
     */
    public static final String Performentry_Billcreator = "billcreator";

    /**
     * 创建时间
     */
    public static final String Performentry_Billcreatedate = "billcreatedate";

    /**
     * 单据审核人
     */
    public static final String Performentry_Billauditor = "billauditor";

    /**
     * 单据审核时间
     */
    public static final String Performentry_Billauditdate = "billauditdate";

    /**
     * 业务单据ID
     */
    public static final String Performentry_Billid = "billid";

    /**
     * 应付合同
     */
    public static final String Performentry_Contract = "contract";

    /**
     * 单据金额(合同币)
     */
    public static final String Performentry_Billamtoncont = "billamtoncont";

    /**
     * 金额类型
     */
    public static final String Performentry_Performamttype = "performamttype";

    /**
     * 合同币与本位币汇率
     */
    public static final String Performentry_Contractcurrency = "contractcurrency";
    /**
     * Header keys separated by a comma and a space, with no id and no performentry keys. The ""
     * pieces only split the literal over lines. Unlike ProjectConstant's list, it has spaces after
     * the commas and does not start with id.
     */
    public static final String AllProperty = "name, description, siamount, viamount, budgetamount, vichangeamount, budgetitem, " +
            "" +
            "sourcetype, project, parent, currency, sequence";
}
