/*
 * Holds the string keys of the pmct_outinvoice bill: its top-level fields, an entryentity
 * collection of line items, a pictureentry collection of image rows, and a joined list of
 * top-level keys. The String keys and AllProperty are compile-time constants that callers receive
 * inlined. Only reading dt or one of the two _dt fields initializes the class. Initialization
 * follows textual order: dt comes from EntityMetadataCache, and each _dt field then builds a
 * throwaway DynamicObject of dt to read the row type of its named collection. An exception in any
 * of these steps fails the whole class initialization.
 */
package kd.pmgt.pmbs.business.model.pmct;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.EntityMetadataCache;
import kd.pmgt.pmbs.business.model.BaseConstant;

@Deprecated
public class OutInvoiceConstant extends BaseConstant {
    public static final String formBillId = "pmct_outinvoice";
    /**
     * Resolved once for pmct_outinvoice and shared. Both _dt fields read it, so it must stay
     * declared above them.
     */
    @Deprecated
    public static final DynamicObjectType dt = EntityMetadataCache.getDataEntityType(formBillId);

    /**
     * Top-level keys. Buyer and Seller each carry their own taxno, bank, account, address and
     * phone keys.
     */
    public static final String Billno = "billno";
    public static final String Billstatus = "billstatus";
    public static final String Creator = "creator";
    public static final String Auditor = "auditor";
    public static final String Org = "org";
    public static final String Auditdate = "auditdate";
    public static final String Createtime = "createtime";
    public static final String Modifytime = "modifytime";
    public static final String Modifier = "modifier";
    public static final String Invoicetype = "invoicetype";
    public static final String Connecttype = "connecttype";
    public static final String Invoicecode = "invoicecode";
    public static final String Invoiceno = "invoiceno";
    public static final String Invoicedate = "invoicedate";
    public static final String Contract = "contract";
    public static final String Project = "project";
    public static final String Source = "source";
    public static final String Invoicestatus = "invoicestatus";
    public static final String Totalamount = "totalamount";
    public static final String Totaltax = "totaltax";
    public static final String Totaloftaxamount = "totaloftaxamount";
    public static final String Currency = "currency";
    public static final String Isclaimed = "isclaimed";
    public static final String Isused = "isused";
    public static final String Isprepay = "isprepay";
    public static final String Isstate = "isstate";
    public static final String Buyer = "buyer";
    public static final String Buyertaxno = "buyertaxno";
    public static final String Buyerbank = "buyerbank";
    public static final String Buyeraccount = "buyeraccount";
    public static final String Buyeraddress = "buyeraddress";
    public static final String Buyerphone = "buyerphone";
    public static final String Seller = "seller";
    public static final String Sellertaxno = "sellertaxno";
    public static final String Sellerbank = "sellerbank";
    public static final String Selleraddress = "selleraddress";
    public static final String Selleraccount = "selleraccount";
    public static final String Sellerphone = "sellerphone";

    /** 分录 */
    public static final String EntryEntityId_entryentity = "entryentity";
    /**
     * Row type of entryentity, reached through a throwaway DynamicObject of dt. This requires
     * entryentity to be a collection on that type.
     */
    @Deprecated
    public static final DynamicObjectType EntryEntityId_entryentity_dt = new DynamicObject(dt)
        .getDynamicObjectCollection(EntryEntityId_entryentity).getDynamicObjectType();
    /**
     * Line-item keys. Several of them (name, taxrate, tax, amount, description) are plain words,
     * so they address row properties only when read on an entryentity row.
     */
    public static final String EntryEntityId_Name = "name";
    public static final String EntryEntityId_Model = "model";
    public static final String EntryEntityId_Unit = "unit";
    public static final String EntryEntityId_Qty = "qty";
    public static final String EntryEntityId_Oftaxprice = "oftaxprice";
    public static final String EntryEntityId_Taxrate = "taxrate";
    public static final String EntryEntityId_Oftaxamount = "oftaxamount";
    public static final String EntryEntityId_Tax = "tax";
    public static final String EntryEntityId_Price = "price";
    public static final String EntryEntityId_Amount = "amount";
    public static final String EntryEntityId_Description = "description";
    /**
     * A key of its own on the same row, separate from EntryEntityId_Taxrate.
     */
    public static final String EntryEntityId_Taxvalue = "taxvalue"; //税率文本

    /**
     * Declared between the two collections, yet joined into AllProperty together with the
     * top-level keys.
     */
    public static final String Reverseinvoice = "reverseinvoice";

    /** 图片分录ID */
    public static final String EntryEntityId_pictureentry = "pictureentry";
    /**
     * Uses the same technique as the entryentity type above, applied to pictureentry. It depends
     * only on dt, not on the other _dt field.
     */
    @Deprecated
    public static final DynamicObjectType EntryEntityId_pictureentry_dt = new DynamicObject(dt)
        .getDynamicObjectCollection(EntryEntityId_pictureentry).getDynamicObjectType();
    /** 文件名称 */
    public static final String EntryEntityId_Filename = "filename";
    /** 上传日期 */
    public static final String EntryEntityId_Uploaddate = "uploaddate";
    /** 影像地址 */
    public static final String EntryEntityId_Imageurl = "imageurl";

    /**
     * Comma-and-space joined list, built as a compile-time constant. It holds the keys named in it
     * and no entry or picture keys. Its order differs from the declarations in places, e.g.
     * selleraccount comes before selleraddress.
     */
    public static final String AllProperty = Billno + ", " + Billstatus
        + ", " + Creator
        + ", " + Auditor
        + ", " + Org
        + ", " + Auditdate
        + ", " + Createtime
        + ", " + Modifytime
        + ", " + Modifier
        + ", " + Invoicetype
        + ", " + Connecttype
        + ", " + Invoicecode
        + ", " + Invoiceno
        + ", " + Invoicedate
        + ", " + Contract
        + ", " + Project
        + ", " + Source
        + ", " + Invoicestatus
        + ", " + Totalamount
        + ", " + Totaltax
        + ", " + Totaloftaxamount
        + ", " + Currency
        + ", " + Isclaimed
        + ", " + Isprepay
        + ", " + Isstate
        + ", " + Buyer
        + ", " + Buyertaxno
        + ", " + Buyerbank
        + ", " + Buyeraccount
        + ", " + Buyeraddress
        + ", " + Buyerphone
        + ", " + Seller
        + ", " + Sellertaxno
        + ", " + Sellerbank
        + ", " + Selleraccount
        + ", " + Selleraddress
        + ", " + Sellerphone
        + ", " + Reverseinvoice;

}
