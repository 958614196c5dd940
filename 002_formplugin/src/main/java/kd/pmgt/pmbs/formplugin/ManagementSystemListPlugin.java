/*
 * Controls how attachment file names behave in the management-system bill list. packageData
 * removes the hyperlink from a file-name cell unless the row's bill is checked and published. A
 * temporary-saved bill never keeps the link. billListHyperLinkClick handles a click on a linked
 * file name. It reloads the clicked bill and entry row and finds the attachment record through the
 * stored file id. It then starts a download of that attachment's full URL.
 */
package kd.pmgt.pmbs.formplugin;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.bos.entity.list.column.ColumnDesc;
import kd.bos.form.events.BillListHyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.url.UrlService;
import kd.pmgt.pmbs.common.enums.StatusEnum;

public class ManagementSystemListPlugin extends AbstractPmbsListPlugin {

    /**
     * Runs per cell; the source column's key is added to the no-link set only when the cell shows
     * the row's entry file name.
     */
    public void packageData(PackageDataEvent evt) {
        String billStatus = evt.getRowData().getString("billstatus");
        // A temporary-saved bill loses the link whatever its publish flag, so the method returns
        // before reading that flag.
        if(StatusEnum.TEMPSAVE.getValue().equals(billStatus)){
            if(evt.getFormatValue()!=null && evt.getFormatValue().equals(evt.getRowData().get("entryentity.filename"))){
                evt.getNoLinkKey().add(((ColumnDesc) evt.getSource()).getKey());
            }
            return;
        }
        boolean published = evt.getRowData().getBoolean("publishstatus");
        // For example, a checked but unpublished row, or a published row in any other status,
        // loses the link; only checked plus published keeps it.
        if(!(StatusEnum.CHECKED.getValue().equals(billStatus) && published)){
            if(evt.getFormatValue()!=null && evt.getFormatValue().equals(evt.getRowData().get("entryentity.filename"))){
                evt.getNoLinkKey().add(((ColumnDesc) evt.getSource()).getKey());
            }
        }
    }

    @Override
    public void billListHyperLinkClick(HyperLinkClickArgs args) {
        if(args.getFieldName().equals("filename")){
            BillListHyperLinkClickEvent billListHyperLinkClickEvent = (BillListHyperLinkClickEvent) args.getHyperLinkClickEvent();
            ListSelectedRow currentRow = billListHyperLinkClickEvent.getCurrentRow();
            // The filter narrows the load to the clicked bill and the clicked entry row, using
            // both primary keys from the selected row.
            QFilter filter = new QFilter("id","=",currentRow.getPrimaryKeyValue()).and("entryentity.id","=",currentRow.getEntryPrimaryKeyValue());
            DynamicObject dys = BusinessDataServiceHelper.loadSingle("pmbs_managementsystem","id,entryentity,entryentity.fileid,entryentity.fileurl",new QFilter[]{filter});
            DynamicObjectCollection cols = dys.getDynamicObjectCollection("entryentity");
            String fileId = null;
            // The entry id is compared as a string, so the loaded entries are matched by text
            // rather than by numeric type.
            for(DynamicObject entryEntity:cols){
                if(currentRow.getEntryPrimaryKeyValue().toString().equals(entryEntity.getString("id"))){
                    fileId = entryEntity.getString("fileid");
                    break;
                }
            }
            if(fileId != null){
                // The stored file id is matched against the attachment table's "fnumber"; that
                // record's "ffileid" is the path that is turned into a full download URL.
                QFilter filter2 = new QFilter("fnumber","=",fileId);
                DynamicObject attachment = BusinessDataServiceHelper.loadSingle("bos_attachment","ffileid",new QFilter[]{filter2});
                String url = attachment == null ? null : attachment.getString("ffileid");
                if(url != null){
                    String fullUrl = UrlService.getAttachmentFullUrl(url);
                    getView().download(fullUrl);
                }

            }
            // The default hyperlink action is cancelled for every file-name click, even when no
            // file or attachment was found.
            args.setCancel(true);
        }
    }
}
