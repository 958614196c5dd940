/*
 * Loads a source bill's attachment records from bos_attachment, copies each file into the temp
 * file cache and uploads the resulting list into the view's "attachmentpanel" control. The two
 * public methods differ only in the bill type filter: one uses the current view's entity name, the
 * other the bill form id of the parent list view. Each attachment becomes one map with name, size,
 * status, type, uid and url, and a file whose temp URL comes back empty is left out.
 */
package kd.pmgt.pmbs.business.utils;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.cache.CacheFactory;
import kd.bos.cache.TempFileCache;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.IFormView;
import kd.bos.form.control.AttachmentPanel;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.url.UrlService;

public class SyncFileAttachmentUtils {
	private static final Log LOG = LogFactory.getLog(SyncFileAttachmentUtils.class);

	/**
	 * 同步附件
	 * 
	 * @param srcPkValue 源单ID
	 * @param view 视图
	 */
	public static void syncFileAttachment(Long srcPkValue, IFormView view) {
		// 查询附件信息
		QFilter[] filters = { new QFilter("FInterID", "=", String.valueOf(srcPkValue)),
				new QFilter("FBillType", "=", view.getModel().getDataEntityType().getName()),
				new QFilter("fattachmentpanel", "=", "attachmentpanel") };
		// The record id is matched as a string, and only attachments bound to the
		// "attachmentpanel" panel key are loaded.
		DynamicObject[] files = BusinessDataServiceHelper.load("bos_attachment",
				"fattachmentname,fattachmentsize,fbilltype,fnumber,ffileid,fmodifytime", filters);

		List<Map<String, Object>> attchmentList = new ArrayList<>(32);
		for (DynamicObject file : files) {
			String fileName = file.getString("fattachmentname");

			Map<String, Object> attachmentMap = new LinkedHashMap<>(16);
			attachmentMap.put("name", fileName);
			attachmentMap.put("size", file.getString("fattachmentsize"));
			attachmentMap.put("status", "success");
			attachmentMap.put("type", file.getString("fbilltype"));
			attachmentMap.put("uid", file.getString("fnumber"));
			String fullUrl = UrlService.getAttachmentFullUrl(file.getString("ffileid"));
			String tempUrl = generateTempUrl(fullUrl, fileName);
			// An empty string is the failure signal from generateTempUrl, so the panel only
			// receives files that were actually copied.
			if (tempUrl.isEmpty()) {
				continue;
			}
			attachmentMap.put("url", tempUrl);
			attchmentList.add(attachmentMap);
		}
		// 附件控件名称
		AttachmentPanel attachmentPanel = view.getControl("attachmentpanel");
		// With no matching or reachable files, an empty list is uploaded.
		attachmentPanel.upload(attchmentList);
	}
	
	/**
	 * 同步附件
	 * 
	 * @param srcPkValue 源单ID
	 * @param view 视图
	 */
	public static void syncFileDiffAttachment(Long srcPkValue, IFormView view) {
		// 查询附件信息
		QFilter[] filters = { new QFilter("FInterID", "=", String.valueOf(srcPkValue)),
				new QFilter("FBillType", "=", ((ListShowParameter)view.getParentView().getFormShowParameter()).getBillFormId()),
				new QFilter("fattachmentpanel", "=", "attachmentpanel") };
		// The parent view's show parameter must be a ListShowParameter, so this method expects a
		// view opened from a list; any other parent fails the cast.
		DynamicObject[] files = BusinessDataServiceHelper.load("bos_attachment",
				"fattachmentname,fattachmentsize,fbilltype,fnumber,ffileid,fmodifytime", filters);

		List<Map<String, Object>> attchmentList = new ArrayList<>(32);
		for (DynamicObject file : files) {
			String fileName = file.getString("fattachmentname");

			Map<String, Object> attachmentMap = new LinkedHashMap<>(16);
			attachmentMap.put("name", fileName);
			attachmentMap.put("size", file.getString("fattachmentsize"));
			attachmentMap.put("status", "success");
			attachmentMap.put("type", file.getString("fbilltype"));
			attachmentMap.put("uid", file.getString("fnumber"));
			String fullUrl = UrlService.getAttachmentFullUrl(file.getString("ffileid"));
			// Same per-file copy and skip rule as in syncFileAttachment.
			String tempUrl = generateTempUrl(fullUrl, fileName);
			if (tempUrl.isEmpty()) {
				continue;
			}
			attachmentMap.put("url", tempUrl);
			attchmentList.add(attachmentMap);
		}
		// 附件控件名称
		AttachmentPanel attachmentPanel = view.getControl("attachmentpanel");
		attachmentPanel.upload(attchmentList);
	}

	/**
	 * Copies the remote file into the temp file cache and returns a client-reachable URL. On
	 * IOException it logs and returns an empty string, so the caller skips the entry.
	 */
	private static String generateTempUrl(String fileUrl, String fileName) {
		TempFileCache cache = CacheFactory.getCommonCacheFactory().getTempFileCache();
		InputStream inputStream = null;
		String tempUrl;
		try {
			URL url = new URL(fileUrl);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			// Status 400 and above means the file could not be fetched.
			if (conn.getResponseCode() >= 400) {
				// Throwing here routes the error response into the catch below, giving the same
				// empty result as a connection failure.
				throw new IOException("unexpected response code " + conn.getResponseCode());
			} else {
				inputStream = conn.getInputStream();
			}
			// saveAsUrl returns a path relative to the client context, which is prefixed below.
			tempUrl = cache.saveAsUrl(fileName, inputStream, 5000);
			String address = RequestContext.get().getClientFullContextPath();
			if (!address.endsWith("/")) {
				address = address + "/";
			}
			tempUrl = address + tempUrl;
			return tempUrl;
		} catch (IOException e) {
			LOG.error("fail to generate temp url" + e.getMessage());
		} finally {
			// The stream is closed whether or not the copy succeeded; a close failure is only
			// logged.
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e) {
					LOG.error(e);
				}
			}
		}
		// Reached only after an IOException was caught; other exceptions propagate to the caller.
		return "";
	}
}
