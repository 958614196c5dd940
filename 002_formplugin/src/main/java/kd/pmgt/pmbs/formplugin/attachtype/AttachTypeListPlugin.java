/*
 * Handles a hyperlink click on the attachment-name column of a bill list. It loads the clicked
 * row's record, reads the url of each entry in its attachmentfield collection, and opens each one
 * in the view as a full attachment URL. It then cancels the default click handling.
 */
package kd.pmgt.pmbs.formplugin.attachtype;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.list.BillList;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.url.UrlService;
import kd.pmgt.pmbs.formplugin.AbstractPmbsListPlugin;

public class AttachTypeListPlugin extends AbstractPmbsListPlugin {
    @Override
    public void billListHyperLinkClick(HyperLinkClickArgs args) {
        BillList billList = (BillList)args.getHyperLinkClickEvent().getSource();
        String fieldName = args.getFieldName();
        // The record's key is taken from the list's current selected row, not from the click
        // event.
        Object attachTypeId = billList.getCurrentSelectedRowInfo().getPrimaryKeyValue();
        String billFormId = billList.getBillFormId();
        if ("attachmentfield_name".equals(fieldName)) {
            DynamicObject attachType = BusinessDataServiceHelper.loadSingle(attachTypeId,billFormId);
            DynamicObjectCollection attachments = attachType.getDynamicObjectCollection("attachmentfield");
            // The array is sized to the collection, so a record with zero attachments opens
            // nothing.
            String[] urls = new String[attachments.size()];
            if (attachments.size() > 0) {
                // 收集附件URL
                for (int i = 0; i < attachments.size(); i++) {
                    DynamicObject attachment = attachments.get(i);
                    DynamicObject attachmentOb = attachment.getDynamicObject("fbasedataid");
                    urls[i] = attachmentOb.getString("url");
                }
                // 逐个打开附件
                for (String url : urls) {
                    String fullUrl = UrlService.getAttachmentFullUrl(url);
                    this.getView().openUrl(fullUrl);
                }
            }
            // The cancel is set even when nothing was opened, but only for this column; clicks on
            // other fields keep their default behavior.
            args.setCancel(true);
        }
    }
}
