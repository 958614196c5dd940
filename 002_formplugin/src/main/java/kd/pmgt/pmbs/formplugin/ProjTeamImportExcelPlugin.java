package kd.pmgt.pmbs.formplugin;

import com.alibaba.fastjson.JSONArray;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.control.AttachmentPanel;
import kd.bos.form.control.events.UploadEvent;
import kd.bos.form.control.events.UploadListener;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.pmgt.pmbs.common.utils.poi.POIHelper;

/**
 * Backs a small import dialog for project team members. The attachment panel's upload event stores
 * the first uploaded file's URL in the page cache. This carries the URL to the later confirm
 * operation. Confirm hands that URL back to the parent form and closes the dialog. The
 * download-template operation builds an empty Excel template from the header captions and column
 * keys and downloads it. The file and sheet names come from the dialog's custom parameters.
 */
public class ProjTeamImportExcelPlugin extends AbstractFormPlugin implements UploadListener {

    public static final String KEY_ATTACHMENTPANEL = "attachmentpanel";
    private static final String KEY_URLCACHE = "uploadfileurl";
    public static final String OPERATE_CONFIRM = "confirm";
    public static final String OPERATE_DOWNLOADTEMPLATE = "downloadtemplate";
    public static final String OPERATE_CLOSE = "close";


    /**
     * The header captions are localised when the plugin instance is created.
     */
    private String[] header = {ResManager.loadKDString("姓名", "ProjTeamImportExcelPlugin_0", "pmgt-pmbs-formplugin", new Object[0]),
            ResManager.loadKDString("角色", "ProjTeamImportExcelPlugin_1", "pmgt-pmbs-formplugin", new Object[0]),
            ResManager.loadKDString("联系电话", "ProjTeamImportExcelPlugin_2", "pmgt-pmbs-formplugin", new Object[0]),
            ResManager.loadKDString("工号", "ProjTeamImportExcelPlugin_3", "pmgt-pmbs-formplugin", new Object[0]),
            ResManager.loadKDString("人员类型", "ProjTeamImportExcelPlugin_4", "pmgt-pmbs-formplugin", new Object[0]),
            ResManager.loadKDString("备注", "ProjTeamImportExcelPlugin_5", "pmgt-pmbs-formplugin", new Object[0])};

    /**
     * The keys pair with the header captions by index, so the first caption goes with "member" and
     * the last with "note"; both arrays must keep the same order and length.
     */
    private String[] COLUMNKEY = new String[]{"member", "role", "telno", "empnum", "stafftype", "note"};

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        AttachmentPanel attachmentPanel = getView().getControl(KEY_ATTACHMENTPANEL);
        attachmentPanel.addUploadListener(this);
    }

    @Override
    public void upload(UploadEvent evt) {
        Object[] urls = evt.getUrls();
        // An upload event without files leaves any earlier cached URL unchanged.
        if (urls == null || urls.length < 1) {
            return;
        }
        // 先取第1个文件
        String url = (String) ((Map) urls[0]).get("url");
        getPageCache().put(KEY_URLCACHE, url);
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs evt) {
        super.afterDoOperation(evt);
        String operateKey = evt.getOperateKey();
        switch (operateKey) {
            case OPERATE_CONFIRM:
                String url = getPageCache().get(KEY_URLCACHE);
                // A missing or blank URL means no upload has happened in this dialog, so the user
                // gets a tip and the dialog stays open.
                if (url == null || "".equals(url.trim())) {
                    getView().showTipNotification(ResManager.loadKDString("未上传文件。", "ProjTeamImportExcelPlugin_7", "pmgt-pmbs-formplugin", new Object[0]));
                    return;
                }
                // The parent receives only the file URL, and the dialog closes after the URL is
                // returned.
                getView().returnDataToParent(url);
                getView().invokeOperation(OPERATE_CLOSE);
                break;
            case OPERATE_DOWNLOADTEMPLATE:
                Map<String, Object> customParams = getView().getFormShowParameter().getCustomParams();
                // The file and sheet names are read from the custom parameters that the opening
                // form supplied.
                String fileName = (String) customParams.get("fileName");
                String sheetName = (String) customParams.get("sheetName");
                List<String> mustFillColumn = new ArrayList<>();
                // Only the name column is marked as mandatory in the template.
                mustFillColumn.add(ResManager.loadKDString("姓名", "ProjTeamImportExcelPlugin_0", "pmgt-pmbs-formplugin", new Object[0]));
                // The data array is empty, so the template contains the header row and no data
                // rows.
                JSONArray data = new JSONArray();
                String downloadUrl = POIHelper.exportExcel(fileName, sheetName, header, COLUMNKEY, mustFillColumn, data);
                getView().download(downloadUrl);
                break;
        }
    }
}
