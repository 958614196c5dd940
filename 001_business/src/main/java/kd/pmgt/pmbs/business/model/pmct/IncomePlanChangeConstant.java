/*
 * Declares the field keys of the pmct_incomeplanchange bill as string constants, mostly for its
 * changeentity rows. Most row keys come in Old/New pairs that hold a collection setting before and
 * after the change. Alongside them sit report amounts such as the collected, claimed and appliable
 * totals. The class holds no metadata types, so loading it does no lookup.
 */
package kd.pmgt.pmbs.business.model.pmct;

import kd.pmgt.pmbs.business.model.BaseConstant;

/**
 * 类的功能描述：工程合同收款计划变更 常量类
 */
@Deprecated
public class IncomePlanChangeConstant extends BaseConstant {

    /**
     * Only three header keys follow it; no bill number, status or audit key is declared in this
     * class.
     */
    public static final String formBillId = "pmct_incomeplanchange"; // 标识
    public static final String Currency = "currency"; // 币别信息-币别
    public static final String Sourcebillid = "sourcebillid"; // 基础信息-来源单号
    public static final String Sourcebilltype = "sourcebilltype"; // 基础信息-来源单号类型
    /**
     * Key of the change-detail collection; every Changeentity_ constant below names a field on its
     * rows.
     */
    public static final String EntryEntityId_changeentity = "changeentity"; // 变更明细
    /**
     * Row sequence key "seq". It is resolved against the changeentity row type, so it can share
     * its value with seq keys of other collections.
     */
    public static final String Changeentity_Seq = "seq"; // 变更明细-序号
    public static final String Changeentity_Customer = "customer"; // 变更明细-客户
    public static final String Changeentity_Oldsourcebillid = "oldsourcebillid"; // 变更明细-原收款通知
    public static final String Changeentity_Newsourcebillid = "newsourcebillid"; // 变更明细-新收款通知
    public static final String Changeentity_Oldcollecttype = "oldcollecttype"; // 变更明细-原收款类型
    public static final String Changeentity_Newcollecttype = "newcollecttype"; // 变更明细-新收款类型
    public static final String Changeentity_Oldcollectfeq = "oldcollectfeq"; // 变更明细-原收款频率
    public static final String Changeentity_Newcollectfeq = "newcollectfeq"; // 变更明细-新收款频率
    public static final String Changeentity_Oldcollectway = "oldcollectway"; // 变更明细-原金额节点
    public static final String Changeentity_Newcollectway = "newcollectway"; // 变更明细-目标金额节点
    public static final String Changeentity_Oldcollectpercent = "oldcollectpercent"; // 变更明细-原收款比例（%）
    public static final String Changeentity_Newcollectpercent = "newcollectpercent"; // 变更明细-新收款比例（%）
    public static final String Changeentity_Oldcollectamount = "oldcollectamount"; // 变更明细-原预计收款金额
    public static final String Changeentity_Newcollectamount = "newcollectamount"; // 变更明细-新预计收款金额
    public static final String Changeentity_Changecollectamount = "changecollectamount"; // 变更明细-变更预计收款金额
    public static final String Changeentity_Oldplancollecttime = "oldplancollecttime"; // 变更明细-原预计收款时间
    public static final String Changeentity_Newplancollecttime = "newplancollecttime"; // 变更明细-新预计收款时间
    public static final String Changeentity_Collectedamt = "collectedamt"; // 变更明细-已实收-报表金额
    public static final String Changeentity_Collectedcomamt = "collectedcomamt"; // 变更明细-已认领-报表金额
    public static final String Changeentity_Uncollectedamt = "uncollectedamt"; // 变更明细-未实收-报表金额
    public static final String Changeentity_Oldnodesetting = "oldnodesetting"; // 变更明细-原计划任务
    public static final String Changeentity_Newnodesetting = "newnodesetting"; // 变更明细-建新收款计划任务
    public static final String Changeentity_Oldctrlstrategy = "oldctrlstrategy"; // 变更明细-原控制策略
    public static final String Changeentity_Newctrlstrategy = "newctrlstrategy"; // 变更明细-新控制策略
    public static final String Changeentity_Oldnodesettingsource = "oldnodesettingsource"; // 变更明细-原计划任务来源
    public static final String Changeentity_Newnodesettingsource = "newnodesettingsource"; // 变更明细-新建新收款计划任务来源
    public static final String Changeentity_Appliedamt = "appliedamt"; // 变更明细-已申请-报表金额
    public static final String Changeentity_Appliedcomamt = "appliedcomamt"; // 变更明细-已提交-报表金额
    public static final String Changeentity_Appliableamt = "appliableamt"; // 变更明细-可申请-报表金额

    /**
     * The two literals join at compile time into "currency, sourcebillid, sourcebilltype". This
     * names each header key declared here and no Changeentity_ key.
     */
    public static final String AllProperty =
        "currency, sourcebillid, " + "sourcebilltype";

}
