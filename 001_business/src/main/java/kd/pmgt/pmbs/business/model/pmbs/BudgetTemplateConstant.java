package kd.pmgt.pmbs.business.model.pmbs;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.EntityMetadataCache;
import kd.pmgt.pmbs.business.model.BaseConstant;

/**
 * 预算模板
 */
@Deprecated
public class BudgetTemplateConstant  extends BaseConstant{
        /**
         *单据标识
         */
        public final static String formBillId="pmbs_budgettpl";
        /**
         *单据类型
         */
        @Deprecated
        public final static DynamicObjectType dt=EntityMetadataCache.getDataEntityType("pmbs_budgettpl");
        /**
         * 预算模板编号
         */
        public final static String Number="number";
        /**
         * 模板名称
         */
        public final static String Name="name";
        /**
         * 数据状态
         */
        public final static String Status="status";
        /**
         * 创建人
         */
        public final static String Creator="creator";
        /**
         * 最后修改人
         */
        public final static String Modifier="modifier";
        /**
         * 使用状态
         */
        public final static String Enable="enable";
        /**
         * 创建日期
         */
        public final static String Createtime="createtime";
        /**
         * 修改日期
         */
        public final static String Modifytime="modifytime";
        /**
         * 主数据
         */
        public final static String Masterid="masterid";
        /**
         * 预算模板科目明细
         */
        public final static String EntryEntityId_treeentryentity="treeentryentity";
        /**
         * 上级预算科目
         */
        public final static String Treeentryentity_Pid="pid";
        /**
         * 分组节点
         */
        public final static String Treeentryentity_IsGroupNode="isGroupNode";
        /**
         * 预算科目
         */
        public final static String Treeentryentity_Descriptionentry="descriptionentry";
        /**
         * 预算科目信息
         */
        public final static String Treeentryentity_Budgetitem="budgetitem";
        /**
         * 上级科目
         */
        public final static String Treeentryentity_Parent="parent";
        /**
         * 预算科目
         */
        public final static String Treeentryentity_Budgetitemname="budgetitemname";
        /**
         * 描述
         */
        public final static String Description="description";
        /**
         * 模板标识
         */
        public final static String Sourcetype="sourcetype";
    /**
     * 全属性
     */
    public final static String AllProperty="id,number,name,status,creator,modifier,enable,createtime,modifytime,masterid,treeentryentity.id,treeentryentity.pid,treeentryentity.isGroupNode,treeentryentity.descriptionentry,treeentryentity.budgetitem,treeentryentity.parent,treeentryentity.budgetitemname,description,sourcetype";


}
