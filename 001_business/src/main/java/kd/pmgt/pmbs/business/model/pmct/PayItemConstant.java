/*
 * Holds the keys of the pmct_payitem data, which uses number, status, enable and masterid keys
 * rather than bill keys. It also holds an entryentity of operation, item and percent rows, two
 * fixed codes each paired with an id, and a joined list of keys. Only dt and the entry row type
 * run code at class initialization; everything else is a compile-time constant.
 */
package kd.pmgt.pmbs.business.model.pmct;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.EntityMetadataCache;
import kd.pmgt.pmbs.business.model.BaseConstant;

/**
 * 造价付款项目模型
 */
@Deprecated
public class PayItemConstant extends BaseConstant {

    public static final String formBillId = "pmct_payitem";
    /**
     * Resolved once at class initialization; the entry row type below reads it.
     */
    @Deprecated
    public static final DynamicObjectType dt = EntityMetadataCache.getDataEntityType(formBillId);


    public static final String Modifier = "modifier";
    public static final String Createtime = "createtime";
    public static final String Modifytime = "modifytime";
    public static final String Number = "number";
    public static final String Name = "name";
    public static final String Status = "status";
    public static final String Creator = "creator";
    public static final String Enable = "enable";
    public static final String Masterid = "masterid";
    public static final String Group = "group";
    /** 收付标识 */
    public static final String Direction = "direction";
    /** 付款类型 */
    public static final String Paymentitemtype = "paymentitemtype";
    /** 付款计算来源 */
    public static final String Computesource = "computesource";
    public static final String Iscompute = "iscompute";
    /** 是否更新当前累计值 */
    public static final String Isupdateamount = "isupdateamount";
    public static final String Ispreitem = "ispreitem";
    /** 备注 */
    public static final String Description = "description";

    /** 行表体 */
    public static final String EntryEntityId_entryentity = "entryentity";
    /**
     * Reads the entryentity row type through a throwaway DynamicObject of dt.
     */
    @Deprecated
    public static final DynamicObjectType EntryEntityId_entryentity_dt = new DynamicObject(dt).getDynamicObjectCollection(EntryEntityId_entryentity).getDynamicObjectType();
    /** 运算方式 */
    public static final String Entryentity_Operation = "operation";
    /** 项目 */
    public static final String Entryentity_Item = "item";
    /** 比例 */
    public static final String Entryentity_Percent = "percent";


    /** 预置付款项目的编码及ID */
    public static final String CONTRACTPAYITEM = "YSSJdqjs";

    /**
     * Held as a String, so it matches a numeric id only after one side is converted. For example,
     * Long.parseLong(CONTRACTPAYITEMID) succeeds because its eighteen digits fit in a long.
     */
    public static final String CONTRACTPAYITEMID = "850444247600913408";
    /**
     * Code paired with CLAIMPAYITEMID, in the same way that CONTRACTPAYITEM pairs with
     * CONTRACTPAYITEMID.
     */
    public static final String CLAIMPAYITEM = "YSSJdqsp";

    public static final String CLAIMPAYITEMID = "849909148731577344";


    /**
     * Every top-level key in declaration order, joined with ", "; the entry keys are left out.
     */
    public static final String AllProperty = Modifier + ", " + Createtime + ", " + Modifytime + ", " + Number
            + ", " + Name
            + ", " + Status
            + ", " + Creator
            + ", " + Enable
            + ", " + Masterid
            + ", " + Group
            + ", " + Direction
            + ", " + Paymentitemtype
            + ", " + Computesource
            + ", " + Iscompute
            + ", " + Isupdateamount
            + ", " + Ispreitem
            + ", " + Description;

}
