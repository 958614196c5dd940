/*
 * Holds the string keys of the entity named by formBillId. These cover the header fields and
 * several entry collections, each named by an EntryEntityId_ or SubEntryEntityId_ constant, with
 * field keys prefixed by the entry name. AllProperty joins many of the header keys into one list
 * separated by ", ". Unlike the String constants, the DynamicObjectType fields are resolved when
 * the class is initialized. dt is read from EntityMetadataCache, and each entry type is then taken
 * from an empty DynamicObject built on dt or, for sublistentry, on the listmodelentry type.
 */
package kd.pmgt.pmbs.business.model.pmct;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.EntityMetadataCache;
import kd.pmgt.pmbs.business.model.BaseConstant;

/**
 * Marked deprecated, so the compiler warns at each use, but the constants still work as keys.
 */
@Deprecated
public class OutContractConstant extends BaseConstant {

    /**
     *  外部合同
     */

    public static final String formBillId = "pmct_outcontract";
    /**
     * Header keys of the formBillId entity. Callers read and write fields by the string value, so
     * changing a value redirects every caller to another field.
     */
    public static final String Billno = "billno";
    public static final String Billstatus = "billstatus";
    public static final String Creator = "creator";
    public static final String Auditor = "auditor";
    public static final String Modifier = "modifier";
    public static final String Auditdate = "auditdate";
    public static final String Createtime = "createtime";
    public static final String Modifytime = "modifytime";
    public static final String Contracttype = "contracttype";
    public static final String Org = "org";
    public static final String Fiaccountorg = "fiaccountorg";
    public static final String Bizaccountorg = "bizaccountorg";
    public static final String Ismulticontract = "ismulticontract";
    public static final String Otherpart = "otherpart";
    public static final String Ismulticurrency = "ismulticurrency";
    public static final String Stdcurrency = "stdcurrency";
    public static final String Currency = "currency";
    public static final String Exratetable = "exratetable";
    public static final String Exchangedate = "exchangedate";
    public static final String Exchangerate = "exchangerate";
    /**
     * Signamount, Stdtaxamount and Stdoriginalamount are independent fields; nothing in this class
     * derives one from another.
     */
    public static final String Signamount= "signamount";
    public static final String Stdtaxamount= "stdtaxamount";

    public static final String Stdoriginalamount= "stdoriginalamount";
    public static final String Ismultirate = "ismultirate";
    public static final String Originaloftaxamount  = "originaloftaxamount";
    public static final String Taxrate = "taxrate";
    public static final String Avgtaxrate = "avgtaxrate";
    public static final String Taxamount = "taxamount";
    public static final String Originalamount = "originalamount";
    public static final String Signdate = "signdate";
    public static final String Project = "project";
    public static final String Isonlist = "isonlist";
    public static final String Contstatus = "contstatus";
    public static final String Versionnumber = "versionnumber";
    public static final String Lastversionnumber = "lastversionnumber";
    public static final String Hasconttext = "hasconttext";
    public static final String Billname = "billname";
    public static final String Description = "description";
    /**
     * 清单模版分录 listmodelentry
     */

    public static final String  EntryEntityId_listmodelentry="listmodelentry";
    /**
     * Every *_Seq constant in this class has the plain value "seq", so it identifies a field only
     * together with the collection it is read from.
     */
    public static final String Listmodelentry_Seq = "seq";
    public static final String Listmodelentry_Cmptype = "cmptype";
    public static final String Listmodelentry_Rowtaxrate = "rowtaxrate";
    public static final String Listmodelentry_Rowamount = "rowamount";
    public static final String Listmodelentry_Rowtax = "rowtax";
    public static final String Listmodelentry_Rowoftax = "rowoftax";
    public static final String Listmodelentry_Listmodelid = "listmodelid";

    /**
     * 子清单类型分录 sublistentry
     */

    public static final String  SubEntryEntityId_sublistentry="sublistentry";
    /**
     * The sublistentry type field further down is read from an object of the listmodelentry type,
     * so these rows belong to each listmodelentry row and not to the header.
     */
    public static final String Sublistentry_Seq = "seq";
    public static final String Sublistentry_Sysnumber = "sysnumber";
    public static final String Sublistentry_Listnumber = "listnumber";
    public static final String Sublistentry_Measureunit = "measureunit";
    public static final String Sublistentry_Qty = "qty";
    public static final String Sublistentry_Taxprice = "taxprice";
    public static final String Sublistentry_Rateobj = "rateobj";
    public static final String Sublistentry_Rate = "rate";
    public static final String Sublistentry_Oftax = "oftax";
    public static final String Sublistentry_Tax = "tax";
    public static final String Sublistentry_Price = "price";
    public static final String Sublistentry_Desc = "desc";
    /**
     * Longnumber, Isleaf, Level, Parent and Listparentid are plain keys; any relation between
     * their values is kept by the code that fills them, not here.
     */
    public static final String Sublistentry_Longnumber = "longnumber";
    public static final String Sublistentry_Isleaf = "isleaf";
    public static final String Sublistentry_Level = "level";
    public static final String Sublistentry_Parent = "parent";
    public static final String Sublistentry_Listparentid = "listparentid";
    public static final String Sublistentry_Sublistmodelid = "sublistmodelid";
    public static final String Sublistentry_Listname = "listname";
    public static final String Sublistentry_Amount = "amount";
    public static final String Sublistentry_Material = "material";
    public static final String Sublistentry_Enable = "enable";
    public static final String Sublistentry_Status = "status";
    public static final String Sublistentry_Contlistnumber = "contlistnumber";
    public static final String Sublistentry_Listingbudgetitem = "listingbudgetitem";

    /**
     * Declared after the sublistentry keys, but its prefix groups it with the listmodelentry keys
     * above.
     */
    public static final String Listmodelentry_Modelname = "modelname";

    /**
     * 风险信息分录
     */

    public static final String  EntryEntityId_riskentry="riskentry";
    /**
     * Riskentry keys; the collection itself is named by EntryEntityId_riskentry.
     */
    public static final String Riskentry_Seq = "seq";
    public static final String Riskentry_Risktype = "risktype";
    public static final String Riskentry_Riskname  = "riskname";
    public static final String Riskentry_Riskdesc = "riskdesc";
    public static final String Riskentry_Measures = "measures";
    public static final String Riskentry_Islegalrisk = "islegalrisk";

    /**
     * 树形分录
     */

    public static final String  EntryEntityId_treelistentry="treelistentry";
    /**
     * Most treelistentry keys mirror sublistentry ones with a tree prefix (treeqty for qty,
     * treeprice for price). Pid and IsGroupNode have no sublistentry counterpart, and
     * "isGroupNode" is the one camelCase value, which must be matched with that exact case.
     */
    public static final String Treelistentry_Seq = "seq";
    public static final String Treelistentry_Pid = "pid";
    public static final String Treelistentry_IsGroupNode = "isGroupNode";
    public static final String Treelistentry_Treesysnumber = "treesysnumber";
    public static final String Treelistentry_Treelistnumber = "treelistnumber";
    public static final String Treelistentry_Treemeasureunit = "treemeasureunit";
    public static final String Treelistentry_Treeqty = "treeqty";
    public static final String Treelistentry_Treetaxprice = "treetaxprice";
    public static final String Treelistentry_Treerateobj = "treerateobj";
    public static final String Treelistentry_Treerate = "treerate";
    public static final String Treelistentry_Treeoftax = "treeoftax";
    public static final String Treelistentry_Treetax = "treetax";
    public static final String Treelistentry_Treeprice = "treeprice";
    public static final String Treelistentry_Treedesc = "treedesc";
    public static final String Treelistentry_Treeisleaf = "treeisleaf";
    public static final String Treelistentry_Treelistname = "treelistname";
    public static final String Treelistentry_Treeamount = "treeamount";
    public static final String Treelistentry_Treematerial = "treematerial";
    public static final String Treelistentry_Treecontlistnumber = "treecontlistnumber";
    public static final String Treelistentry_Treelistingbudgetitem = "treelistingbudgetitem";

    /**
     * 历史金额
     */

    public static final String Totalsettleamount="totalsettleamount";
    /**
     * The amount keys from Totalsettleamount through Totaloftaxamount mostly come in pairs of a
     * plain key and an oftax key, such as totalsettleamount with totalsettleoftaxamount. Each of
     * them is listed in AllProperty.
     */
    public static final String Totalsettleoftaxamount="totalsettleoftaxamount";
    public static final String Totalapplyamount="totalapplyamount";
    public static final String Totalapplyoftaxamount="totalapplyoftaxamount";
    public static final String Totalrevisionamount="totalrevisionamount";
    public static final String Totalrevisionoftaxamount="totalrevisionoftaxamount";
    public static final String Totalclaimamount="totalclaimamount";
    public static final String Totalclaimoftaxamount="totalclaimoftaxamount";
    public static final String Totalamount="totalamount";

    public static final String Totalinvoiceamount="totalinvoiceamount";
    public static final String Totalinvoiceoftaxamount="totalinvoiceoftaxamount";
    public static final String Totalrealamount="totalrealamount";
    public static final String Totalrealoftaxamount="totalrealoftaxamount";
    public static final String Performtaxamount="performtaxamount";
    public static final String Appamount="appamount";
    public static final String Apptaxamount="apptaxamount";
    public static final String Totaloftaxamount="totaloftaxamount";

   /**
    * These four keys and the keys down to Contractstatus are header keys, and each one is appended
    * to AllProperty.
    */
   public static final String Totalcalofamt="totalcalofamt";
   public static final String Totalcaloftaxamt="totalcaloftaxamt";
   public static final String Totalnotcalofamt="totalnotcalofamt";
   public static final String Totalnotcaloftaxamt="totalnotcaloftaxamt";
   public static final String Paydirection="paydirection";
   public static final String Imageno="imageno";
   public static final String Refcontract="refcontract";
   /**
    * "contractstatus" is a key separate from Contstatus ("contstatus") above, so the two are not
    * interchangeable.
    */
   public static final String Contractstatus="contractstatus";
    /**
     * 用印信息
     */

    public static final String Signaddressdetail="signaddressdetail";
    /**
     * The signing keys from Signaddressdetail through Thirdpartysign are all header keys listed in
     * AllProperty.
     */
    public static final String Signaddress="signaddress";
    public static final String Auditassign="auditassign";
    public static final String Partaperson="partaperson";
    public static final String Partaphone="partaphone";
    public static final String Partbperson="partbperson";
    public static final String Partbphone="partbphone";
    public static final String Partotherperson="partotherperson";
    public static final String Partotherphone="partotherphone";
    public static final String Electronicsign="electronicsign";
    public static final String Signtype="signtype";
    public static final String Usersign="usersign";
   public static final String Customersign="customersign";
    public static final String Thirdpartysign="thirdpartysign";
   /**
    * Totaladditionamount and Totaladditionoftaxamt form another plain and oftax pair, also listed
    * in AllProperty.
    */
   public static final String Totaladditionamount="totaladditionamount";
    public static final String Totaladditionoftaxamt="totaladditionoftaxamt";
    /**
     * 合同付款计划
     */

    public static final String  EntryEntityId_outcontpayplanentry="outcontpayplanentry";
    /**
     * Keys of the outcontpayplanentry collection; it has both a Paymethod and a Payway key.
     */
    public static final String Outcontpayplanentry_Seq ="seq";
    public static final String Outcontpayplanentry_Paytype="paytype";
    public static final String Outcontpayplanentry_Paymethod="paymethod";
    public static final String Outcontpayplanentry_Paypercent="paypercent";
    public static final String Outcontpayplanentry_Payamount="payamount";
    public static final String Outcontpayplanentry_Planpaytime="planpaytime";
    public static final String Outcontpayplanentry_Remarks="remarks";
    public static final String Outcontpayplanentry_Conplanitemid="conplanitemid";
    public static final String Outcontpayplanentry_Supplier="supplier";
    public static final String Outcontpayplanentry_Payway="payway";
    public static final String Outcontpayplanentry_Nodesetting="nodesetting";
    public static final String Outcontpayplanentry_Ctrlstrategy="ctrlstrategy";
    public static final String Outcontpayplanentry_Taskcompletestate="taskcompletestate";
    public static final String Outcontpayplanentry_Nodesettingsource="nodesettingsource";
    public static final String Outcontpayplanentry_Payitem="payitem";
    /**
     *   业务预算项目
     */
    public static final String  Budgetitem="budgetitem";
   /**
    *   是在建成本
    */
    public static final String  Isincost="isincost";
    /**
     *   甲方
     */
    public static final String  Parta="parta";
    /**
     *   乙方
     */
    public static final String  Partb="partb";
    /**
     *   付款比例
     */
    public static final String  Payrate="payrate";
    /**
     *   是迁移数据
     */
    public static final String  Initimport="initimport";
    /**
     * 开标合同
     */
    public static final String  Openedcontract="openedcontract";
    /**
     * 框架合同
     */
    public static final String  Strategicagreement="strategicagreement";
    /**
     * 工作包
     */
    public static final String  Wbsname="wbsname";
    /**
     * 中标结果
     */
    public static final String Bidresult="bidresult";


    //对象类型
    @Deprecated
    public static final DynamicObjectType dt = EntityMetadataCache.getDataEntityType(formBillId);
    //审核人签章
    public static final String AuditAsSign = "auditassign";
    /**
     * AuditAsSign and the PartA, PartB and PartOther constants hold the same values as
     * Auditassign, Partaperson and the others above. Either name reaches the same field, and
     * AllProperty lists each value once, through the lower-case names.
     */
    public static final String PartAPerson = "partaperson";
    public static final String PartAPhone = "partaphone";
    public static final String PartBPerson = "partbperson";
    public static final String PartBPhone = "partbphone";
    public static final String PartOtherPerson = "partotherperson";
    public static final String PartOtherPhone = "partotherphone";


    //分录类型
    @Deprecated
    public static final DynamicObjectType EntryEntityId_listmodelentry_dt = new DynamicObject(OutContractConstant.dt).getDynamicObjectCollection(EntryEntityId_listmodelentry).getDynamicObjectType();
    /**
     * Static fields are initialized in text order. dt is set first from EntityMetadataCache, then
     * the listmodelentry type comes from an empty DynamicObject on dt, and then this field comes
     * from an empty object of that listmodelentry type. Placing this field above the
     * listmodelentry type would break that chain. If any of these lookups throws, initialization
     * fails with ExceptionInInitializerError, and later uses of the class fail with
     * NoClassDefFoundError.
     */
    @Deprecated
    public static final DynamicObjectType SubEntryEntityId_sublistentry_dt = new DynamicObject(EntryEntityId_listmodelentry_dt).getDynamicObjectCollection(SubEntryEntityId_sublistentry).getDynamicObjectType();;

    /**
     * Each entry type is read by building a throwaway DynamicObject on dt and taking the element
     * type of its collection for the entry name.
     */
    @Deprecated
    public static final DynamicObjectType EntryEntityId_riskentry_dt= new DynamicObject(OutContractConstant.dt).getDynamicObjectCollection(EntryEntityId_riskentry).getDynamicObjectType();
    /**
     * Reading a String constant of this class does not start class initialization, because such
     * constants are inlined at compile time. Touching dt or any of these type fields does start
     * it, and that runs the metadata lookups.
     */
    @Deprecated
    public static final DynamicObjectType EntryEntityId_treelistentry_dt = new DynamicObject(OutContractConstant.dt).getDynamicObjectCollection(EntryEntityId_treelistentry).getDynamicObjectType();
    /**
     * The last type field. The String constants after it have constant initializers, so their
     * position relative to these types does not matter.
     */
    @Deprecated
    public static final DynamicObjectType EntryEntityId_outcontpayplanentry_dt = new DynamicObject(OutContractConstant.dt).getDynamicObjectCollection(EntryEntityId_outcontpayplanentry).getDynamicObjectType();
    
    /**
     * 是否多分结
     */
    public static final String Multipartsettlement="multipartsettlement";
    /**
     * 是否多种进度款付款模式
     */
    public static final String Multipaytype="multipaytype";
    /**
     * 结算项目范围
     */
    public static final String Radiofield="radiofield";
    /**
     * 结算组织范围
     */
    public static final String Radiofield1="radiofield1";
    /**
     *   合同分结项目范围
     */
    public static final String EntryEntityId_contproscope = "contproscope";
    /**
     * Contproscope and Contorgscope have no type field in this class; their seq keys are again the
     * shared "seq".
     */
    public static final String Contproscope_Seq = "seq";
    public static final String Contproscope_Multisettlepro = "multisettlepro";
    /**
     *   合同分结组织范围
     */
    public static final String EntryEntityId_contorgscope = "contorgscope";
    /**
     * Keys of the contorgscope collection: its seq and the multisettleorg field.
     */
    public static final String Contorgscope_Seq = "seq";
    public static final String Contorgscope_Multisettleorg = "multisettleorg";
    
    
    /**
     * Joins header keys with ", " in declaration order, starting "billno, billstatus, creator,
     * auditor" and ending "wbsname, bidresult". Every operand is a String constant, so the whole
     * expression is a compile-time constant inlined into callers. A new key becomes part of the
     * list only when appended here with its ", " separator; without the separator two keys would
     * fuse into one token.
     */
    public static final String AllProperty =
            Billno+", "
                    +Billstatus+", "
                    +Creator+", "
                    +Auditor+", "
                    +Modifier+", "
                    +Auditdate+", "
                    +Createtime+", "
                    +Modifytime+", "
                    +Contracttype+", "
                    +Org+", "
                    +Fiaccountorg+", "
                    +Bizaccountorg+", "
                    +Ismulticontract+", "
                    +Otherpart+", "
                    +Ismulticurrency+", "
                    +Stdcurrency+", "
                    +Currency+", "
                    +Exratetable+", "
                    +Exchangedate+", "
                    +Exchangerate+", "
                    +Signamount
                    +", "+Stdtaxamount
                    +", "+Stdoriginalamount
                    +", "+Ismultirate
                    +", "+Originaloftaxamount
                    +", "+Taxrate
                    +", "+Avgtaxrate
                    +", "+Taxamount
                    +", "+Originalamount
                    +", "+Signdate
                    +", "+Project
                    +", "+Isonlist
                    +", "+Contstatus
                    +", "+Versionnumber
                    +", "+Lastversionnumber
                    +", "+Hasconttext
                    +", "+Billname
                    +", "+Description
                    +", "+Totalsettleamount
                    +", "+Totalsettleoftaxamount
                    +", "+Totalapplyamount
                    +", "+Totalapplyoftaxamount
                    +", "+Totalrevisionamount
                    +", "+Totalrevisionoftaxamount
                    +", "+Totalclaimamount
                    +", "+Totalclaimoftaxamount
                    +", "+Totalamount
                    +", "+Totalinvoiceamount
                    +", "+Totalinvoiceoftaxamount
                    +", "+Totalrealamount
                    +", "+Totalrealoftaxamount
                    +", "+Performtaxamount
                    +", "+Appamount
                    +", "+Apptaxamount
                    +", "+Totaloftaxamount
                    +", "+Totalcalofamt
                    +", "+Totalcaloftaxamt
                    +", "+Totalnotcalofamt
                    +", "+Totalnotcaloftaxamt
                    +", "+Paydirection
                    +", "+Imageno
                    +", "+Refcontract
                    +", "+Contractstatus
                    +", "+Signaddressdetail
                    +", "+Signaddress
                    +", "+Auditassign
                    +", "+Partaperson
                    +", "+Partaphone
                    +", "+Partbperson
                    +", "+Partbphone
                    +", "+Partotherperson
                    +", "+Partotherphone
                    +", "+Electronicsign
                    +", "+Signtype
                    +", "+Usersign
                    +", "+Customersign
                    +", "+Thirdpartysign
                    +", "+Totaladditionamount
                    +", "+Totaladditionoftaxamt
                    +", "+Budgetitem
                    +", "+Isincost
                    + ", "+Parta
                    + ", "+Partb
                    + ", "+Payrate
                    + ", "+Initimport
                    + ", "+Openedcontract
                    + ", "+Strategicagreement
                    + ", "+Wbsname
                    + ", "+Bidresult;
}
