/*
 * Maps the pmct_instatuschange bill's field names to string constants: header keys for the old and
 * new status, the reason and the applied amounts, and row keys for its entryentity collection of
 * budget-item amounts. Class initialization loads the bill type from the metadata cache and
 * derives the row type from it. AllProperty lists every header key in one comma-separated string.
 */
package kd.pmgt.pmbs.business.model.pmct;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.EntityMetadataCache;
import kd.pmgt.pmbs.business.model.BaseConstant;

/**
 *  类的功能描述：支应单状态变更 常量类
 */
@Deprecated
public class InStatusChangeConstant extends BaseConstant {

	public static final String formBillId = "pmct_instatuschange";    //标识
	@Deprecated
    public static final DynamicObjectType dt = EntityMetadataCache.getDataEntityType(formBillId); //数据类型
    public static final String Billno = "billno";    //编号-单据编号
    public static final String Billstatus = "billstatus";    //编号-单据状态
    public static final String Creator = "creator";    //编号-创建人
    public static final String Auditor = "auditor";    //编号-审核人
    public static final String Modifier = "modifier";    //编号-修改人
    public static final String Auditdate = "auditdate";    //编号-审核日期
    public static final String Createtime = "createtime";    //编号-创建时间
    public static final String Modifytime = "modifytime";    //编号-修改时间
    public static final String Contract = "contract";    //支应单状态变更-合同
    public static final String Oldstatus = "oldstatus";    //支应单状态变更-原始状态
    public static final String Newstatus = "newstatus";    //支应单状态变更-目标状态
    public static final String Reason = "reason";    //支应单状态变更-变更原因
    public static final String Appamount = "appamount";    //支应单状态变更-申请金额
    public static final String Apptax = "apptax";    //支应单状态变更-申请税率
    public static final String Apptaxamount = "apptaxamount";    //支应单状态变更-申请税额
    public static final String Description = "description";    //支应单状态变更-备注
    public static final String EntryEntityId_entryentity = "entryentity"; //支应单状态变更-支应款分录
    @Deprecated
    public static final DynamicObjectType EntryEntityId_entryentity_dt = new DynamicObject(dt).getDynamicObjectCollection(EntryEntityId_entryentity).getDynamicObjectType();
    public static final String Entryentity_Seq = "seq";    //支应单状态变更（支应款分录）-序列号
    public static final String Entryentity_Budgetitem = "budgetitem";    //支应单状态变更（支应款分录）-预算科目
    public static final String Entryentity_Itemamount = "itemamount";    //支应单状态变更（支应款分录）-合同金额
    /**
     * These values are matched against the bill metadata exactly as written, so editing one here
     * alone means it no longer names the same field.
     */
    public static final String Entryentity_Itemsettaomunt = "itemsettaomunt";    //支应单状态变更（支应款分录）-已结算金额
    public static final String Entryentity_Itempayaomunt = "itempayaomunt";    //支应单状态变更（支应款分录）-已支应金额
    public static final String Entryentity_Itemappamount = "itemappamount";    //支应单状态变更（支应款分录）-申请金额
    public static final String Entryentity_Itemsubamount = "itemsubamount";    //支应单状态变更（支应款分录）-减少金额
    public static final String Currency = "currency";    //支应单状态变更-币别
    /**
     * Joined at compile time; the first literal ends with ", " so "modifytime, " + "contract"
     * reads "modifytime, contract".
     */
    public static final String AllProperty = "billno, billstatus, creator, auditor, modifier, auditdate, createtime, modifytime, "
            + "contract, oldstatus, newstatus, reason, appamount, apptax, apptaxamount, description, currency";

}
