package kd.pmgt.pmbs.business.model.pmbs;

import kd.pmgt.pmbs.business.model.BaseConstant;

/**
 * 业务系统注册
 */
@Deprecated
public class ConBizRegDataConstant  extends BaseConstant{
        /**
         *单据标识
         */
        public final static String formBillId="pmbs_conbizregdata";
        /**
         *指标维度
         */
        public final static String Fielddimension="fielddimension";
        /**
         *业务单据
         */
        public final static String Bill="bill";
        /**
         *字段来源
         */
        public final static String Fieldtable="fieldtable";
        /**
         *排序
         */
        public final static String Sequence="sequence";
        /**
         *业务系统注册数据
         */
        public final static String EntryEntityId_bizfieldentity="bizfieldentity";
        /**
         *序号
         */
        public final static String Bizfieldentity_Seq="seq";
        /**
         *编码
         */
        public final static String Bizfieldentity_Number="number";
        /**
         *字段名称
         */
        public final static String Bizfieldentity_Name="name";
        /**
         *是否预置数据
         */
        public final static String Bizfieldentity_Isprefab="isprefab";
    /**
     * 全属性
     */
    public final static String AllProperty="fielddimension, bill, fieldtable, sequence";


}
