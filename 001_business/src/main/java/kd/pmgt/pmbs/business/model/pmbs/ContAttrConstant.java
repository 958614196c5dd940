package kd.pmgt.pmbs.business.model.pmbs;

import kd.pmgt.pmbs.business.model.BaseConstant;

/**
 * 合同参数设置
 */
@Deprecated
public class ContAttrConstant  extends BaseConstant{
        /**
         *单据标识
         */
        public final static String formBillId="pmct_contattr";
        /**
         * 最后修改人
         */
        public final static String Modifier="modifier";
        /**
         * 创建时间
         */
        public final static String Createtime="createtime";
        /**
         * 最后修改时间
         */
        public final static String Modifytime="modifytime";
        /**
         * 编码
         */
        public final static String Number="number";
        /**
         * 名称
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
         * 使用状态
         */
        public final static String Enable="enable";
        /**
         * 主数据
         */
        public final static String Masterid="masterid";
        /**
         * 描述
         */
        public final static String Description="description";
        /**
         * 列表配置信息
         */
        public final static String EntryEntityId_listconfigentry="listconfigentry";
        /**
         * 序号
         */
        public final static String Listconfigentry_Seq="seq";
        /**
         * 列表名称
         */
        public final static String Listconfigentry_Tabname="tabname";
        /**
         * 列表机构
         */
        public final static String Listconfigentry_Listmodel="listmodel";
        /**
         * 计算属性
         */
        public final static String Listconfigentry_Computerule="computerule";
        /**
         * 列表描述
         */
        public final static String Listconfigentry_Listdesc="listdesc";
    /**
     * 全属性
     */
    public final static String AllProperty="modifier, createtime, modifytime, number, name, status, creator, enable, masterid, description";


}
