/*
 * Generates a constants Java source file when the publish operation runs. The scheme fields
 * packagepath, filepath, isseparate and number are read from the selected scheme object. The
 * classname and metaid values are read from the form itself. AutoPublishConstHelper builds the
 * source text, which is written into the scheme's directory. Both success and any exception inside
 * the try block end in a user notification, and nothing here cancels the operation.
 */
package kd.pmgt.pmbs.formplugin.publish;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.pmgt.pmbs.business.helper.publish.AutoPublishConstHelper;

public class PublishPlugin extends AbstractFormPlugin {

	/**
	 * Only the operation with this key generates a file; every other operation passes through
	 * unchanged.
	 */
	private static final String PUBLISHBTNKEY = "publish";
	/**
	 * Key of the scheme reference on this form; the package path, file path, separate flag and app
	 * number keys below are read from that referenced object, while metaid and classname are read
	 * from the form model.
	 */
	private static final String PUBLISHSOULUTION = "publishsolution";
	private static final String PUBLISHSOULUTION_PACKAGEPATH = "packagepath";
	private static final String PUBLISHSOULUTION_FILEPATH = "filepath";
	private static final String PUBLISHMETAID = "metaid";
	private static final String PUBLISHCLASSNAME = "classname";
	private static final String ISSEPARATE = "isseparate";
	/** 所属应用标识 **/
	private static final String APPID = "number";

	@Override
	public void beforeDoOperation(BeforeDoOperationEventArgs args) {
		super.beforeDoOperation(args);
		FormOperate formOperate = (FormOperate) args.getSource();
		if (PUBLISHBTNKEY.equals(formOperate.getOperateKey())) {
			// A scheme, a class name and a metadata id must already be filled in; with any of them
			// empty, the calls here dereference null before the try block, so the failure is not
			// turned into a notification.
			DynamicObject publicScheme = (DynamicObject) this.getModel().getValue(PUBLISHSOULUTION);
			String classSrc = publicScheme.getString(PUBLISHSOULUTION_PACKAGEPATH);
			String fileSrc = publicScheme.getString(PUBLISHSOULUTION_FILEPATH).trim();
			
			boolean isSeparate = publicScheme.getBoolean(ISSEPARATE);
			
			String appId = publicScheme.getString(APPID);
			
			String className = this.getModel().getValue(PUBLISHCLASSNAME).toString().trim();
			
			String entityId = this.getModel().getValue(PUBLISHMETAID).toString();
			
			FileWriter fw = null;
			try {
				
				// Creates the target directory together with any missing parents; the mkdirs
				// result is not checked, so a failure only shows up when the FileWriter cannot
				// open the file.
				File file = new File(fileSrc);
				if(!file.exists()) {
					file.mkdirs();
				}
				AutoPublishConstHelper util;
				// The separate flag chooses the constructor that takes it; when the flag is false,
				// the constructor without the flag is used.
				if(isSeparate) {
					util = new AutoPublishConstHelper(classSrc, className, entityId, isSeparate, appId);
				}else {
					util = new AutoPublishConstHelper(classSrc, className, entityId, appId);
				}
				
				// The helper builds its output here, before the file name and the content are read
				// from it below.
				util.initEntityConstantJavaFile();
				// The path joins fileSrc, the platform separator, the helper's info name passed
				// through getFirstLetterUpperCase and the Constant.java suffix; FileWriter
				// replaces an existing file of that name.
				fw = new FileWriter(fileSrc + File.separator
						+ util.getFirstLetterUpperCase(util.getInfoname())
						+ "Constant.java");
				fw.flush();
				fw.write(util.getOutputEntityConstantJavaFile().toString());
				this.getView().showSuccessNotification(ResManager.loadKDString("发布成功。", "PublishPlugin_3",
						"pmgt-pmbs-formplugin", new Object[0]));
				
			} catch (Exception e) {
				// Any exception, I/O or otherwise, is formatted into the localized error message
				// by its string form and is not rethrown.
				this.getView().showErrorNotification(String
						.format(ResManager.loadKDStringExt("失败，异常信息：%s。", "PublishPlugin_4",
								"pmgt-pmbs-formplugin", new Object[0]), e));
			} finally {
				// The writer is closed in finally whether or not the write succeeded; a failure
				// while closing gets the same error notification.
				if (fw != null) {
					try {
						fw.close();
					} catch (IOException e) {
						this.getView().showErrorNotification(String
								.format(ResManager.loadKDStringExt("失败，异常信息：%s。", "PublishPlugin_4",
										"pmgt-pmbs-formplugin", new Object[0]), e));
					}
				}
			}
		}

	}

}
