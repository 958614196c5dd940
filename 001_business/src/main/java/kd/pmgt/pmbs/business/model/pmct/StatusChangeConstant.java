/*
 * Holds the keys of the form identified by formBillId: a header with contract, old and new status,
 * reason and applied amounts, plus one row collection whose keys start with Entryentity_. It also
 * resolves the form's metadata type when the class initializes and derives the row type from it.
 * For that reason dt must stay above EntryEntityId_entryentity_dt.
 */
package kd.pmgt.pmbs.business.model.pmct;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.EntityMetadataCache;
import kd.pmgt.pmbs.business.model.BaseConstant;

@Deprecated
public class StatusChangeConstant extends BaseConstant {
    //单据标识
    public static final String formBillId="pmct_statuschange";

    /**
     * Loaded from EntityMetadataCache during class initialization. The first read of dt or of the
     * row type triggers it; reading a String key alone does not, since those keys are inlined
     * constants.
     */
    @Deprecated
    public static final DynamicObjectType dt = EntityMetadataCache.getDataEntityType("pmct_statuschange");
    //单据头
    public static final String Billno = "billno";
    public static final String Billstatus = "billstatus";
    public static final String Creator = "creator";
    public static final String Auditor = "auditor";
    public static final String Modifier = "modifier";
    public static final String Auditdate = "auditdate";
    public static final String Createtime = "createtime";
    public static final String Modifytime = "modifytime";
    public static final String Contract = "contract";
    public static final String Oldstatus = "oldstatus";
    public static final String Newstatus = "newstatus";
    public static final String Reason = "reason";
    public static final String Appamount = "appamount";
    public static final String Apptax = "apptax";
    public static final String Apptaxamount = "apptaxamount";
    public static final String Description = "description";

    //单据体
    public static final String EntryEntityId_entryentity="entryentity";
    /**
     * An empty DynamicObject of dt is created only to read the type of its "entryentity"
     * collection. The qualified StatusChangeConstant.dt reads the same field that plain dt would.
     */
    @Deprecated
    public static final DynamicObjectType EntryEntityId_entryentity_dt =
            new DynamicObject(StatusChangeConstant.dt).getDynamicObjectCollection("entryentity").getDynamicObjectType();

    public static final String Entryentity_Seq = "seq";
    public static final String Entryentity_Budgetitem = "budgetitem";
    public static final String Entryentity_Itemamount = "itemamount";
    public static final String Entryentity_Itemsettaomunt = "itemsettaomunt";
    public static final String Entryentity_Itempayaomunt = "itempayaomunt";
    public static final String Entryentity_Itemreceiptsamt = "itemreceiptsamt";
    public static final String Entryentity_Itemappamount = "itemappamount";
    public static final String Entryentity_Itemsubamount = "itemsubamount";
    /**
     * Currency follows the row keys but has no Entryentity_ prefix, and AllProperty lists it with
     * the header keys.
     */
    public static final String Currency = "currency";


    /**
     * 全部属性
     */
    public static final String AllProperty = "billno, billstatus, creator, auditor, modifier, auditdate, createtime, modifytime, contract, oldstatus, newstatus, reason, appamount, apptax, apptaxamount, description, currency";



}
