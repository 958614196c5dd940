/*
 * Holds the string keys of the pmct_outfinalsettle bill: its top-level fields, the keys of its
 * entryentity rows, and a joined list of the top-level keys. Two metadata types are also resolved
 * from EntityMetadataCache. Every String here, AllProperty included, is a compile-time constant,
 * so other classes get the text inlined and reading a key never loads this class. Only touching dt
 * or EntryEntityId_entryentity_dt runs the static initializer, which works in textual order: dt
 * first, then the entry row type read from it. An exception in either step fails class
 * initialization, and later uses then raise NoClassDefFoundError.
 */
package kd.pmgt.pmbs.business.model.pmct;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.EntityMetadataCache;
import kd.pmgt.pmbs.business.model.BaseConstant;

@Deprecated
public class OutFinalSettleConstant extends BaseConstant {
    /**
     * Entity key handed to EntityMetadataCache.getDataEntityType; the cache must resolve it when
     * dt is first initialized.
     */
    public static final String formBillId = "pmct_outfinalsettle";
    
    /**
     * Resolved once at class initialization and shared by every caller. It must stay declared
     * above EntryEntityId_entryentity_dt, which reads it during that same initialization.
     */
    @Deprecated
    public static final DynamicObjectType dt = EntityMetadataCache.getDataEntityType(formBillId);

    /**
     * Top-level keys from here down to Contract; AllProperty repeats each of them in this same
     * order.
     */
    public static final String Billno = "billno";
    public static final String Billstatus = "billstatus";
    public static final String Creator = "creator";
    public static final String Auditor = "auditor";
    public static final String Modifier = "modifier";
    public static final String Auditdate = "auditdate";
    public static final String Createtime = "createtime";
    public static final String Modifytime = "modifytime";
    public static final String Name = "name";
    public static final String Contattr = "contattr";
    public static final String Taxrate = "taxrate";
    public static final String Bizdate = "bizdate";
    public static final String Ismultirate = "ismultirate";
    public static final String Isonlist = "isonlist";
    public static final String Ismulticurrency = "ismulticurrency";
    public static final String Paydirection = "paydirection";
    public static final String Initamount = "initamount";
    public static final String Inittax = "inittax";
    public static final String Inittaxamount = "inittaxamount";
    public static final String Changeamount = "changeamount";
    public static final String Changetaxamount = "changetaxamount";
    public static final String Amount = "amount";
    public static final String Tax = "tax";
    public static final String Taxamount = "taxamount";
    public static final String Settleamount = "settleamount";
    public static final String Settletax = "settletax";
    public static final String Settletaxamount = "settletaxamount";
    public static final String Invoicetaxamount = "invoicetaxamount";
    public static final String Invoicetax = "invoicetax";
    public static final String Paytaxamount = "paytaxamount";
    public static final String Remaintaxamount = "remaintaxamount";
    public static final String Performtaxamount = "performtaxamount";
    public static final String Appamount = "appamount";
    public static final String Apptax = "apptax";
    public static final String Apptaxamount = "apptaxamount";
    public static final String Description = "description";
    public static final String Currency = "currency";
    public static final String Stdcurrency = "stdcurrency";
    public static final String Exratetable = "exratetable";
    public static final String Exchangedate = "exchangedate";
    public static final String Exchangerate = "exchangerate";
    public static final String Stdapptaxamount = "stdapptaxamount";
    public static final String Stdapptax = "stdapptax";
    public static final String Stdappamount = "stdappamount";
    public static final String Project = "project";
    public static final String Org = "org";
    public static final String Avgtaxrate = "avgtaxrate";
    public static final String Tempcontstatus = "tempcontstatus";
    public static final String Contract = "contract";

    /**
     * Collection name that the _dt field below uses to reach the row type.
     */
    public static final String EntryEntityId_entryentity = "entryentity";
    /**
     * The DynamicObject built from dt is only a way to reach the entryentity collection and ask
     * for its element type; the object itself is discarded. This relies on entryentity being a
     * collection property of dt.
     */
    @Deprecated
    public static final DynamicObjectType EntryEntityId_entryentity_dt = new DynamicObject(dt)
            .getDynamicObjectCollection(EntryEntityId_entryentity).getDynamicObjectType();
    /**
     * Keys read on entryentity rows rather than on the bill itself; none of them appears in
     * AllProperty.
     */
    public static final String Entryentity_Seq = "seq";
    public static final String Entryentity_Budgetitem = "budgetitem";
    public static final String Entryentity_Itemamount = "itemamount";
    public static final String Entryentity_Itemappamount = "itemappamount";
    public static final String Entryentity_Itemsubamount = "itemsubamount";
    public static final String Entryentity_Itemsettaomunt = "itemsettaomunt";
    public static final String Entryentity_Itempayaomunt = "itempayaomunt";
    public static final String Entryentity_Realpaidamt = "realpaidamt";


    /**
     * Joins the top-level keys with a comma and a space, e.g. "billno, billstatus, creator, ...".
     * Because every operand is a constant, the result is a constant expression fixed at compile
     * time. A new top-level key therefore has to be added here by hand.
     */
    public static final String AllProperty = Billno + ", " + Billstatus
        + ", " + Creator
        + ", " + Auditor
        + ", " + Modifier
        + ", " + Auditdate
        + ", " + Createtime
        + ", " + Modifytime
        + ", " + Name
        + ", " + Contattr
        + ", " + Taxrate
        + ", " + Bizdate
        + ", " + Ismultirate
        + ", " + Isonlist
        + ", " + Ismulticurrency
        + ", " + Paydirection
        + ", " + Initamount
        + ", " + Inittax
        + ", " + Inittaxamount
        + ", " + Changeamount
        + ", " + Changetaxamount
        + ", " + Amount
        + ", " + Tax
        + ", " + Taxamount
        + ", " + Settleamount
        + ", " + Settletax
        + ", " + Settletaxamount
        + ", " + Invoicetaxamount
        + ", " + Invoicetax
        + ", " + Paytaxamount
        + ", " + Remaintaxamount
        + ", " + Performtaxamount
        + ", " + Appamount
        + ", " + Apptax
        + ", " + Apptaxamount
        + ", " + Description
        + ", " + Currency
        + ", " + Stdcurrency
        + ", " + Exratetable
        + ", " + Exchangedate
        + ", " + Exchangerate
        + ", " + Stdapptaxamount
        + ", " + Stdapptax
        + ", " + Stdappamount
        + ", " + Project
        + ", " + Org
        + ", " + Avgtaxrate
        + ", " + Tempcontstatus
        + ", " + Contract;

}
