/*
 * Names the form id "pmbs_fieldselectform" and the keys of its tree node fields: a parent pointer,
 * a number and name, their full-path forms, and a type.
 */
package kd.pmgt.pmbs.business.model.pmbs;

import kd.pmgt.pmbs.business.model.BaseConstant;

/**
 * @Description: 拆分条目--单位工程档案
 */
@Deprecated
public class FieldSelectConstant extends BaseConstant {
    /**
     * 表单billId
     */
    public static final String formBillId = "pmbs_fieldselectform";
    public static final String pid="pid";//上级节点
    public static final String number="number";//拆分类型编码
    public static final String name="name";//拆分类型titile
    public static final String fullName="fullname";//绝对路径
    public static final String fullNumber="fullnumber";//绝对路径编码
    public static final String type="type";//类型：项目类型、产业类型、项目办理事走等等

}
