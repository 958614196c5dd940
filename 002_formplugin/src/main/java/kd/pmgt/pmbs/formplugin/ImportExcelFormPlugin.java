/*
 * Runs an Excel import dialog. An upload listener on the attachment panel stores the uploaded
 * file's url in the page cache. On "confirm" that url is returned to the parent view and the
 * dialog closes. On "downloadtemplate" a title array and an optional sheet name are read from the
 * show parameters, and a template is exported whose layout depends on the parent form's id. The
 * upload must come before confirm: with no cached url, confirm shows a tip and the dialog stays
 * open.
 */
package kd.pmgt.pmbs.formplugin;

import com.alibaba.fastjson.JSONArray;

import java.util.EventObject;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.control.AttachmentPanel;
import kd.bos.form.control.events.UploadEvent;
import kd.bos.form.control.events.UploadListener;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.pmgt.pmbs.common.utils.BudgetEntryOperateHelper;

public class ImportExcelFormPlugin extends AbstractFormPlugin implements UploadListener {

	public static final String KEY_ATTACHMENTPANEL = "attachmentpanel";
	private static final String KEY_URLCACHE = "uploadfileurl";
	public static final String OPERATE_CONFIRM = "confirm";
	public static final String OPERATE_DOWNLOADTEMPLATE = "downloadtemplate";
	public static final String OPERATE_CLOSE = "close";

	private static final String PARAM_TITLE = "title";
	private static final String PARAM_SHEETNAME = "sheetname";
	
	@Override
	public void registerListener(EventObject e) {
		super.registerListener(e);
		AttachmentPanel attachmentPanel = (AttachmentPanel) this.getView().getControl(KEY_ATTACHMENTPANEL);
		attachmentPanel.addUploadListener(this);
	}

	public void upload(UploadEvent evt) {
		Object[] urls = evt.getUrls();
		if (urls == null) {
			return;
		}
		// Only a single file is accepted. With zero or several files the cache is left alone, so
		// the url of an earlier upload remains.
		if (urls.length != 1) {
			return;
		}
		Map<?, ?> fileMap = (Map<?, ?>) urls[0];
		String url = (String) fileMap.get("url");
		// A new single-file upload overwrites any url cached before.
		getPageCache().put(KEY_URLCACHE, url);
	}

	@Override
	public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
		super.afterDoOperation(afterDoOperationEventArgs);
		String operateKey = afterDoOperationEventArgs.getOperateKey();
		switch (operateKey) {
			case OPERATE_CONFIRM:
				String url = getPageCache().get(KEY_URLCACHE);
				// A url made only of whitespace counts as missing too.
				if(url == null || "".equals(url.trim())) {
					//未上传文件。
					getView().showTipNotification(ResManager.loadKDString("未上传文件。", "ImportExcelFormPlugin_0",
							"pmgt-pmbs-formplugin", new Object[0]));
					return;
				}
				getView().returnDataToParent(url);
				// The url is handed back first, then the dialog closes through its close
				// operation.
				getView().invokeOperation(OPERATE_CLOSE);
				break;
			case OPERATE_DOWNLOADTEMPLATE:
				Map<String, Object> customParams = this.getView().getFormShowParameter().getCustomParams();
				// A missing sheet name stays null, so downloadTemplate later replaces it with a
				// localized default.
				String name = customParams.get(PARAM_SHEETNAME) == null ? null : (String) customParams.get(PARAM_SHEETNAME);
				// With no title parameter nothing is exported and no message is shown.
				if(customParams.get(PARAM_TITLE) != null) {
					JSONArray titleArray = (JSONArray) customParams.get(PARAM_TITLE);
					// The title parameter is cast to a fastjson JSONArray, and its elements are
					// copied into a String array of the same size.
					String[] title = titleArray.toArray(new String[titleArray.size()]);
					downloadTemplate(name,title);
				}
				break;	
			default:
				break;
		}
	}

	/**
	 * Exports an import template matching the parent form.
	 */
	private void downloadTemplate(String name, String[] title) {
		String formId = this.getView().getParentView().getFormShowParameter().getFormId();
		// The parent form id chooses the column keys. The budget forms pass the tree entry, amount
		// and item keys. The approval form passes null for all of them. The template forms pass
		// null for the amount and call the longer overload, which takes one extra flag. Any other
		// form id exports nothing.
		switch (formId) {
			case "pmas_inbudget":
			case "pmas_outbudget":
			case "pmas_totalbudget":
				// A null or blank name falls back to the localized budget template title.
				if(name == null || "".equals(name.trim())) {
					name = ResManager.loadKDString("预算导入模板", "ImportExcelFormPlugin_1",
							"pmgt-pmbs-formplugin", new Object[0]);
				}
				BudgetEntryOperateHelper.exportExcel(this.getView(),"treeentryentity", name, "budgetitemname",
						"budgetamount", "budgetitem", "budgetitemnum","descriptionentry",title,true,true);
				break;
			case "pmas_pro_approval":
				if(name == null || "".equals(name.trim())) {
					name = ResManager.loadKDString("预算导入模板", "ImportExcelFormPlugin_1",
							"pmgt-pmbs-formplugin", new Object[0]);
				}
				BudgetEntryOperateHelper.exportExcel(this.getView(),null, name, null,
						null, null, null,null,title,true,true);
				break;
			case "pmbs_inbudgettpl":
			case "pmbs_outbudgettpl":
				if(name == null || "".equals(name.trim())) {
					name = ResManager.loadKDString("导入模板", "ImportExcelFormPlugin_2",
							"pmgt-pmbs-formplugin", new Object[0]);
				}
				BudgetEntryOperateHelper.exportExcel(this.getView(),"treeentryentity", name, "budgetitemname",
						null, "budgetitem", "budgetitemnum","descriptionentry",title,true,false,true);
				break;
			default:
				break;
		}
	}

}
