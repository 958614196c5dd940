package kd.pmgt.pmbs.business.model.pmbs;

import kd.pmgt.pmbs.business.model.BaseConstant;

/**
 *内控单据注册维度
 */
@Deprecated
public class BgControlBizRegConstant  extends BaseConstant{
        /**
         *单据标识
         */
        public final static String formBillId="pmbs_bgcontrolbizreg";
        /**
         *标识
         */
        public final static String Number="number";
        /**
         *名称
         */
        public final static String Name="name";
        /**
         *字段标识
         */
        public final static String Fieldalias="fieldalias";
        /**
         *应用系统标识
         */
        public final static String Bizsystemid="bizsystemid";
        /**
         *应用系统
         */
        public final static String Bizsystemalias="bizsystemalias";
        /**
         *业务单据标识
         */
        public final static String Bizunitid="bizunitid";
        /**
         *业务单据
         */
        public final static String Bizunitalias="bizunitalias";
        /**
         *类别
         */
        public final static String Type="type";
        /**
         *是否系统默认
         */
        public final static String Isdefault="isdefault";
        /**
         *是否预置数据
         */
        public final static String Isprefab="isprefab";
        /**
         *创建人
         */
        public final static String Creator="creator";
        /**
         *创建时间
         */
        public final static String Createtime="createtime";
        /**
         *最后修改人
         */
        public final static String Modifier="modifier";
        /**
         *最后修改时间
         */
        public final static String Modifytime="modifytime";
        /**
         *单据体标识
         */
        public final static String Fieldtable="fieldtable";
        /**
         *类型
         */
        public final static String Typename="typename";
        /**
         *单据体
         */
        public final static String Isentryfield="isentryfield";
        /**
         *是否多选基础资料
         */
        public final static String Isflex="isflex";
        /**
         *值来源
         */
        public final static String Valuesource="valuesource";
        /**
         *资料表
         */
        public final static String Flexdatatable="flexdatatable";
        /**
         *引用状态
         */
        public final static String Referedstatus="referedstatus";
        /**
         *维度映射
         */
        public final static String Budgetmapping="budgetmapping";
    /**
     * 版本
     */
    public final static String Version="version";
    /**
     * 全属性
     */
    public final static String AllProperty="number, name, fieldalias, bizsystemid, bizsystemalias, bizunitid, bizunitalias, type, isdefault, isprefab, creator, createtime, modifier, modifytime, fieldtable, typename, isentryfield, isflex, valuesource, flexdatatable, referedstatus, budgetmapping";


}
