/*
 * Names the form id "pmct_contractstatus" and the keys of the contract status base data fields,
 * plus one string listing them all. The class is marked deprecated.
 */
package kd.pmgt.pmbs.business.model.pmbs;

import kd.pmgt.pmbs.business.model.BaseConstant;

/**
 * @Description: 合同状态
 */
@Deprecated
public class ContractStatusConstant extends BaseConstant {
    /**
     * 表单billId
     */
    public static final String formBillId = "pmct_contractstatus";
    public static final String Number="number";//编码
    public static final String Name="name";//名称
    public static final String Status="status";//数据状态
    public static final String Creator="creator";//创建人
    public static final String Modifier="modifier";//修改人
    public static final String Enable="enable";//启用状态
    public static final String Createtime="createtime";//创建时间
    public static final String Modifytime="modifytime";//修改时间
    public static final String Masterid="masterid";//MasterId
    public static final String Ispreset="ispreset";//是否预置
    public static final String Description="description";//描述
    public static final String Remarks="remarks";//备注
    /**
     * Holds the twelve keys declared above in the same order, separated by a comma and a space. A
     * key added above has to be added here by hand.
     */
    public static final String AllProperty = "number, name, status, creator, modifier, enable, createtime, modifytime, masterid, ispreset, description, remarks";
}
