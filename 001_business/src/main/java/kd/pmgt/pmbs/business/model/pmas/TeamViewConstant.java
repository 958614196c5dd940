/*
 * Holds the string keys for the pmas_teamview form: its header fields and four entry collections.
 * The entries are the current team, its change records, members moved out, and the change records
 * of moved-out members. Each entry has its own group of field keys, and all four use "seq" as
 * their sequence key. Most members are string literals, so the compiler copies them into callers
 * and using them does not load this class. The DynamicObjectType fields differ. Reading any of
 * them runs the static initializer, which fetches entity metadata for dt first and then derives
 * the type of each entry collection from it. If any of those lookups throws, the class fails to
 * initialize and later accesses fail with NoClassDefFoundError.
 */
package kd.pmgt.pmbs.business.model.pmas;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.EntityMetadataCache;
import kd.pmgt.pmbs.business.model.BaseConstant;

/**
 * 团队总览
 */
@Deprecated
public class TeamViewConstant  extends BaseConstant{
        /**
         *单据标识
         */
        public final static String formBillId="pmas_teamview";
        /**
         *单据类型
         */
        @Deprecated
        public final static DynamicObjectType dt=EntityMetadataCache.getDataEntityType("pmas_teamview");
        /**
         *项目
         */
        public final static String Project="project";
        /**
         *现任团队信息
         */
        public final static String EntryEntityId_nowteamentry="nowteamentry";
        /**
         * Builds a new, empty DynamicObject from dt only to read the element type of its
         * nowteamentry collection. It depends on dt being assigned above, because static fields
         * initialize in textual order.
         */
        @Deprecated
        public final static DynamicObjectType EntryEntityId_nowteamentry_dt= new DynamicObject(dt).getDynamicObjectCollection("nowteamentry").getDynamicObjectType();
        /**
         *序号
         */
        public final static String Nowteamentry_Seq="seq";
        /**
         *团队成员
         */
        public final static String Nowteamentry_Member="member";
        /**
         *团队角色
         */
        public final static String Nowteamentry_Role="role";
        /**
         *手机号
         */
        public final static String Nowteamentry_Telno="telno";
        /**
         *备注
         */
        public final static String Nowteamentry_Note="note";
        /**
         *是否负责
         */
        public final static String Nowteamentry_ischarge="ischarge";
        /**
         *变更记录
         */
        public final static String EntryEntityId_chteamentry="chteamentry";
        /**
         * Uses the same throwaway-object step as the current-team type above, here for the
         * chteamentry collection. Moving this above dt would have it run while dt is still null.
         */
        @Deprecated
        public final static DynamicObjectType EntryEntityId_chteamentry_dt= new DynamicObject(dt).getDynamicObjectCollection("chteamentry").getDynamicObjectType();
        /**
         *序号
         */
        public final static String Chteamentry_Seq="seq";
        /**
         *变更团队成员
         */
        public final static String Chteamentry_Chmember="chmember";
        /**
         *变更团队角色
         */
        public final static String Chteamentry_Chrole="chrole";
        /**
         *变更手机号
         */
        public final static String Chteamentry_Chtelno="chtelno";
        /**
         *变更备注
         */
        public final static String Chteamentry_Chnote="chnote";
        /**
         *变更日期
         */
        public final static String Chteamentry_Date="date";
        /**
         *变更类型
         */
        public final static String Chteamentry_Chchangetype="chchangetype";
        /**
         *变更前团队角色
         */
        public final static String Chteamentry_Prerole="prerole";
        /**
         *变更是否负责
         */
        public final static String Chteamentry_ischargech="ischargech";
        /**
         *项目负责人
         */
        public final static String Projleader="projleader";
        /**
         *项目负责人联系方式
         */
        public final static String Proleadertelno="proleadertelno";
        /**
         *被划出团队信息
         */
        public final static String EntryEntityId_outnowteamentry="outnowteamentry";
        /**
         * Derives the row type of the outnowteamentry collection from dt. This adds another object
         * construction to the class's one-time initialization.
         */
        @Deprecated
        public final static DynamicObjectType EntryEntityId_outnowteamentry_dt= new DynamicObject(dt).getDynamicObjectCollection("outnowteamentry").getDynamicObjectType();
        /**
         *序号
         */
        public final static String Outnowteamentry_Seq="seq";
        /**
         *划出成员
         */
        public final static String Outnowteamentry_Outmember="outmember";
        /**
         *划出前角色
         */
        public final static String Outnowteamentry_Outrole="outrole";
        /**
         *划出前手机号
         */
        public final static String Outnowteamentry_Outtelno="outtelno";
        /**
         *划出记录备注
         */
        public final static String Outnowteamentry_Outnote="outnote";
        /**
         *被划出变更记录
         */
        public final static String EntryEntityId_outchteamentry="outchteamentry";
        /**
         * Last of the four derived entry types, built for outchteamentry. AllProperty below lists
         * only the three header fields, so none of these entry fields is in it.
         */
        @Deprecated
        public final static DynamicObjectType EntryEntityId_outchteamentry_dt= new DynamicObject(dt).getDynamicObjectCollection("outchteamentry").getDynamicObjectType();
        /**
         *序号
         */
        public final static String Outchteamentry_Seq="seq";
        /**
         *被划出变更团队成员
         */
        public final static String Outchteamentry_Outchmember="outchmember";
        /**
         *被划出变更团队角色
         */
        public final static String Outchteamentry_Outchrole="outchrole";
        /**
         *被划出变更手机号
         */
        public final static String Outchteamentry_Outchtelno="outchtelno";
        /**
         *被划出变更备注
         */
        public final static String Outchteamentry_Outchnote="outchnote";
        /**
         *被划出变更日期
         */
        public final static String Outchteamentry_Outdate="outdate";
        /**
         *被划出变更类型
         */
        public final static String Outchteamentry_Outchchangetype="outchchangetype";
        /**
         *被划出变更前团队角色
         */
        public final static String Outchteamentry_Outprerole="outprerole";
    /**
     * 全属性
     */
    public final static String AllProperty="project, projleader, proleadertelno";


}
