/*
 * Shows a URL inside the form's "htmlap" HTML control by writing an iframe whose src attribute is
 * that URL.
 */
package kd.pmgt.pmbs.business.helper;

import kd.bos.form.IFormView;
import kd.bos.form.control.Html;

public class PageViewHelper {

    public static void showURL(IFormView view, String url){

        Html htmlAp = (Html) view.getControl("htmlap");
        // 转义单引号，避免url跳出src属性
        String safeUrl = url == null ? null : url.replace("'", "&#39;");
        String htmlContent = "<iframe id='signiframe' style='width:100%;border:0px;' src='" + safeUrl + "' ></iframe>";
        htmlAp.setConent(htmlContent);
    }
}
