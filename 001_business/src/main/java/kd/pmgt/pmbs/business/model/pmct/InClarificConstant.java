package kd.pmgt.pmbs.business.model.pmct;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.EntityMetadataCache;
import kd.pmgt.pmbs.business.model.BaseConstant;

/**
 * 收款澄清
 */
@Deprecated
public class InClarificConstant extends BaseConstant{

    /**
     * 基础property
     */
    public final static String formBillId = "pmct_inclarificbill";
    

    /**
     * The dt field is not a compile-time constant, so its value comes from EntityMetadataCache at
     * class initialisation. It must stay declared before the entry type, which is built from it.
     */
    @Deprecated
    public static final DynamicObjectType dt = EntityMetadataCache.getDataEntityType(formBillId);

    
    public final static String Billno = "billno";   //编号
    
    public final static String Billstatus = "billstatus";   //单据状态
    
    public final static String Creator = "creator";//创建人  1
    
    public final static String Auditor = "auditor";//审核人  1
    
    public final static String Modifier = "modifier";//修改人  1
    
    public final static String Auditdate = "auditdate";//审核日期  1
    
    public final static String Createtime = "createtime";//创建日期  1
    
    public final static String Modifytime = "modifytime";//修改日期  1
    
    public final static String Billname = "billname";   //名称
    
    public final static String Clarifictype = "clarifictype";   //澄清类型
    
    public final static String Clarificpeople = "clarificpeople";   //澄清人
    
    public final static String Clarificdate = "clarificdate";   //澄清日期
    
    public final static String Paydirection = "paydirection";   //收支方向
    

    //分录-参与人员
    public final static String EntryEntityId_entryentity = "entryentity";
    /**
     * Builds a new DynamicObject of dt only to read the collection named entryentity and take that
     * collection's element type. This needs dt to be already set and the bill type to contain that
     * collection.
     */
    @Deprecated
    public final static DynamicObjectType EntryEntityId_entryentity_dt = new DynamicObject(dt).getDynamicObjectCollection(EntryEntityId_entryentity).getDynamicObjectType();

    public final static String Entryentity_Unittype = "unittype";
    public final static String Entryentity_Unit = "unit";
    public final static String Entryentity_Peoplef7 = "peoplef7";
    public final static String Entryentity_People = "people";
    public final static String Entryentity_Department = "department";
    public final static String Entryentity_Position = "position";
    public final static String Entryentity_Phone = "phone";
    public final static String Entryentity_Remarks = "remarks";

    public final static String Content = "content";   //内容
    
    public final static String Contract = "contract";   //合同
    
    public final static String Project = "project";   //项目
    
    public final static String Org = "org";   //业务组织
    

    //属性集合
    public final static String AllProperty = Billno+", "
                                        +Billstatus+", "
                                        +Creator+", "
                                        +Auditor+", "
                                        +Modifier+", "
                                        +Auditdate+", "
                                        +Createtime+", "
                                        +Modifytime+", "
                                        +Billname+", "
                                        +Clarifictype+", "
                                        +Clarificpeople+", "
                                        +Clarificdate+", "
                                        +Paydirection+", "
                                        +Content+", "
                                        +Contract+", "
                                        +Project+", "
                                        +Org
                                        ;
}
