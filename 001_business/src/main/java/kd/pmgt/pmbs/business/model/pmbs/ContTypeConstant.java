/*
 * Names the form id "pmct_conttype" and the key of each field on the contract type form as string
 * constants, so code can refer to fields through a constant instead of a literal. It also builds
 * one combined string of all keys. The class is marked deprecated and keeps no state beyond these
 * compile-time values.
 */
package kd.pmgt.pmbs.business.model.pmbs;

import kd.pmgt.pmbs.business.model.BaseConstant;

/**
 * @Description: 合同类型
 */
@Deprecated
public class ContTypeConstant extends BaseConstant {
    /**
     * 表单billId
     */
    public static final String formBillId = "pmct_conttype";
    public static final String Modifier="modifier";//修改人
    public static final String Createtime="createtime";//创建日期
    public static final String Modifytime="modifytime";//修改日期
    public static final String Number="number";//编码
    public static final String Name="name";//名称
    public static final String Status="status";//数据状态
    public static final String Creator="creator";//创建人
    public static final String Enable="enable";//使用状态
    public static final String Masterid="masterid";//MasterId
    public static final String Group="group";//合同分组
    public static final String Contattr="contattr";//合同属性
    public static final String Isonlist="isonlist";//上牌标准文件
    public static final String Description="description";//描述
    public static final String Ammountcontrolsettle="ammountcontrolsettle";//金额控件结算
    public static final String Settlecontrolapply="settlecontrolapply";//结算控件申请
    public static final String Ammountcontrolapply="ammountcontrolapply";//金额申请控件
    public static final String Openedcontract="openedcontract";//使用包干合同
    public static final String Chargebyplan="chargebyplan";//按计划付款
    /**
     * Joins the same eighteen keys declared above, in the same order, separated by a comma and a
     * space. A key added or renamed above has to be changed here by hand, or this list no longer
     * matches the constants.
     */
    public static final String AllProperty = "modifier, createtime, modifytime, number, name, status, creator, enable, masterid, group, contattr, isonlist, description, ammountcontrolsettle, settlecontrolapply, ammountcontrolapply, openedcontract, chargebyplan";
}
