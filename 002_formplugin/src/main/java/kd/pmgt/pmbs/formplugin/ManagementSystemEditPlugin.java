/*
 * Keeps the form's file entry table in step with its attachment panel. registerListener subscribes
 * this plugin to the panel's upload and operation-click events. Each file the panel reports as
 * uploaded becomes a new entry row. Each file it reports as removed deletes the rows whose stored
 * id matches. The two handlers share the "fileid" column, which ties a row to its panel file.
 */
package kd.pmgt.pmbs.formplugin;

import java.util.EventObject;
import java.util.Iterator;
import java.util.LinkedHashMap;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.form.control.AttachmentPanel;
import kd.bos.form.control.events.AttachmentOperaClickListener;
import kd.bos.form.control.events.UploadEvent;
import kd.bos.form.control.events.UploadListener;

public class ManagementSystemEditPlugin extends AbstractPmbsFormPlugin implements UploadListener
 ,AttachmentOperaClickListener {
    private static final String ATTACHMENT_PANEL = "attachmentpanel";

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // The panel key must match the control on the form, because both listeners are attached to
        // this one control.
        AttachmentPanel attachmentPanel = getView().getControl(ATTACHMENT_PANEL);
        attachmentPanel.addUploadListener(this);
        attachmentPanel.addOperaClickListener(this);
    }

    @Override
    public void afterUpload(UploadEvent evt) {
        UploadListener.super.afterUpload(evt);
        Object[] urls = evt.getUrls();
        // Getting the data entity with true includes the entry rows, so the new rows land in the
        // model that the form saves.
        DynamicObjectCollection entryEntityCols = getModel().getDataEntity(true).getDynamicObjectCollection("entryentity");
        for (Object url : urls) {
            // Each upload item is a map; its "uid", "name" and "url" values fill the row's id,
            // name and URL columns.
            LinkedHashMap<String,Object> urlMap = (LinkedHashMap<String, Object>) url;
            DynamicObject entryCol = entryEntityCols.addNew();
            entryCol.set("fileid",urlMap.get("uid"));
            entryCol.set("filename",urlMap.get("name"));
            entryCol.set("fileurl",urlMap.get("url"));
        }
        // The grid only shows the added rows after this refresh.
        getView().updateView("entryentity");
    }

    @Override
    public void remove(UploadEvent evt) {
        UploadListener.super.remove(evt);
        DynamicObjectCollection entryEntityCols = getModel().getDataEntity(true).getDynamicObjectCollection("entryentity");
        Object[] urls = evt.getUrls();
        // An explicit iterator is used so that rows can be removed while the collection is being
        // walked.
        Iterator<DynamicObject> iterator = entryEntityCols.iterator();
        while (iterator.hasNext()) {
            DynamicObject entityCol = iterator.next();
            String fileId = entityCol.getString("fileid");
            for (Object url : urls) {
                LinkedHashMap<String, Object> urlMap = (LinkedHashMap<String, Object>) url;
                // A row is dropped when its stored "fileid" equals the string form of any removed
                // file's "uid", which afterUpload stored in that column.
                if(fileId.equals(urlMap.get("uid").toString())){
                    iterator.remove();
                }
            }
        }
        getView().updateView("entryentity");
    }


}
