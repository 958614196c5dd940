/*
 * Holds the string keys of the pmfs_investregister form: header fields describing an invested
 * company and the investment totals, plus an investstepsentry collection of individual
 * contribution steps. It also holds DynamicObjectType handles loaded from metadata at class
 * initialization. dt is resolved first and the entry type is derived from it, so those two
 * declarations must keep this order. AllProperty repeats all 30 header keys in declaration order.
 */
package kd.pmgt.pmbs.business.model.pmfs;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.EntityMetadataCache;
import kd.pmgt.pmbs.business.model.BaseConstant;

/** 
 * 描述：@Description("投资登记")
 */
@Deprecated
public class InvestRegisterConstant extends BaseConstant {

    public static final String formBillId = "pmfs_investregister";//@Description("投资登记")
	/**
	 * Loaded once by formBillId; a failing lookup aborts class initialization, and with it the
	 * entry type below.
	 */
	@Deprecated
    public static final DynamicObjectType dt =EntityMetadataCache.getDataEntityType(formBillId);

    public static final String Billno = "billno"; //编号
    public static final String Billstatus = "billstatus"; //单据状态
    public static final String Creator = "creator"; //创建人
    public static final String Modifier = "modifier"; //修改人
    public static final String Auditor = "auditor"; //审核人
    public static final String Auditdate = "auditdate"; //审核日期
    public static final String Modifytime = "modifytime"; //修改时间
    public static final String Createtime = "createtime"; //创建时间
    public static final String Org = "org"; //组织
    public static final String Billname = "billname"; //标题名称
    public static final String Project = "project"; //项目
    public static final String Company = "company"; //被投资公司
    public static final String Regisaddress = "regisaddress"; //注册地址
    public static final String Legalrepresent = "legalrepresent"; //法定代表人
    public static final String Regiscapital = "regiscapital"; //注册资本
    public static final String Establishdate = "establishdate"; //成立日期
    public static final String Licenseno = "licenseno"; //营业执照号码
    public static final String Industry = "industry"; //所属行业
    public static final String Mainbusiness = "mainbusiness"; //主要业务
    /**
     * oursharesratio and investratio further down carry the same label but are distinct fields, so
     * pick the key by field rather than by label.
     */
    public static final String Oursharesratio = "oursharesratio"; //我方投资比例
    public static final String Othershares = "othershares"; //其它所有者
    public static final String Contacts = "contacts"; //联系人
    public static final String Contactnum = "contactnum"; //联系电话
    public static final String Proappdate = "proappdate"; //项目批准时间
    public static final String Totalplanninvest = "totalplanninvest"; //投资计划总概算
    public static final String Investamount = "investamount"; //本次合同总出资额
    public static final String Investratio = "investratio"; //我方投资比例
    public static final String Allinvest = "allinvest"; //累计投资总额
    public static final String Finishinvestratio = "finishinvestratio"; //已完成的投资比例
    public static final String Remarks = "remarks"; //备注
    public static final String EntryEntityId_investstepsentry ="investstepsentry";// 出资步骤
	/**
	 * Made from a new DynamicObject of dt by reading its investstepsentry collection type, so it
	 * needs dt set first and the literal to match the entry key above.
	 */
	@Deprecated
    public static final DynamicObjectType EntryEntityId_investstepsentry_dt =new DynamicObject(InvestRegisterConstant.dt).getDynamicObjectCollection("investstepsentry").getDynamicObjectType();
    public static final String Investstepsentry_Seq ="seq"; //序号
    public static final String Investstepsentry_Investtype ="investtype"; //投资方式
    public static final String Investstepsentry_Investmode ="investmode"; //出资公式
    public static final String Investstepsentry_Investdate ="investdate"; //当期出资日期
    public static final String Investstepsentry_Amount ="amount"; //出资额
    public static final String Investstepsentry_Remark ="remark"; //出资备注
    /**
     * Covers only header keys and leaves out the investstepsentry columns. It must be edited by
     * hand whenever a header constant changes.
     */
    public static final String AllProperty = "billno, billstatus, creator, modifier, auditor, auditdate, modifytime, createtime, org, billname, project, company, regisaddress, legalrepresent, regiscapital, establishdate, licenseno, industry, mainbusiness, oursharesratio, othershares, contacts, contactnum, proappdate, totalplanninvest, investamount, investratio, allinvest, finishinvestratio, remarks"; // F7所有字段
}
