/*
 * Holds the string keys for the pmbs_structofbill form, whose header includes tree fields such as
 * longnumber, level, fullname, isleaf and parent. Every member is a string literal with no
 * metadata lookup, so the compiler copies the values into calling code. A changed value therefore
 * reaches callers only after they are recompiled.
 */
package kd.pmgt.pmbs.business.model.pmbs;

import kd.pmgt.pmbs.business.model.BaseConstant;

/**
 *单据参数结构
 */
@Deprecated
public class BgStructOfBillConstant  extends BaseConstant{
        /**
         *单据标识
         */
        public final static String formBillId="pmbs_structofbill";
        /**
         *标识
         */
        public final static String Number="number";
        /**
         *名称
         */
        public final static String Name="name";
        /**
         * 数据状态
         */
        public final static String Status="status";
        /**
         *创建人
         */
        public final static String Creator="creator";
        /**
         *最后修改人
         */
        public final static String Modifier="modifier";
        /**
         *使用状态
         */
        public final static String Enable="enable";
        /**
         *创建时间
         */
        public final static String Createtime="createtime";
        /**
         *最后修改时间
         */
        public final static String Modifytime="modifytime";
        /**
         *模型id
         */
        public final static String Masterid="masterid";
        /**
         * 长编码
         */
        public final static String Longnumber="longnumber";
        /**
         * 级次
         */
        public final static String Level="level";
        /**
         *全名
         */
        public final static String Fullname="fullname";
        /**
         *是否末级
         */
        public final static String Isleaf="isleaf";
        /**
         *上级单据
         */
        public final static String Parent="parent";
        /**
         *单据体标识
         */
        public final static String Fieldtable="fieldtable";
        /**
         *是否外围系统接入
         */
        public final static String Isfromouter="isfromouter";
        /**
         *业务单据类型
         */
        public final static String Billtype="billtype";
    /**
     * Names all 17 field keys declared above, in the same order and joined by ", ". It leaves out
     * formBillId. The list is written by hand, so a field added or renamed above must also be
     * changed here.
     */
    public final static String AllProperty="number, name, status, creator, modifier, enable, createtime, modifytime, masterid, longnumber, level, fullname, isleaf, parent, fieldtable, isfromouter, billtype";


}
