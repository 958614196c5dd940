// Stand-in for the platform's class kd.bos.form.FormShowParameter: what a form is opened with (form id, custom
// parameters, status, open style, the close call-back of the opener).
package kd.bos.form;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;

public class FormShowParameter {
    private String formId;
    private String appId;
    private String caption;
    private String pageId;
    private String parentFormId;
    private String parentPageId;
    private OperationStatus status = OperationStatus.ADDNEW;
    private final Map<String, Object> customParams = new LinkedHashMap<>();
    private final OpenStyle openStyle = new OpenStyle();
    private CloseCallBack closeCallBack;

    /**
     * A show parameter from a map: "formId", "pkId" (then a BillShowParameter that opens the object to edit),
     * "appId", "caption", "customParams" (a map); any other key becomes a custom parameter.
     */
    @SuppressWarnings("unchecked")
    public static FormShowParameter createFormShowParameter(Map<String, Object> map) {
        FormShowParameter p;
        Object pk = map.get("pkId");
        if (pk != null) {
            BillShowParameter b = new BillShowParameter();
            b.setPkId(pk);
            b.setStatus(OperationStatus.EDIT);
            p = b;
        } else {
            p = new FormShowParameter();
        }
        for (Map.Entry<String, Object> e : map.entrySet()) {
            String k = e.getKey();
            Object v = e.getValue();
            if ("formId".equals(k)) {
                p.setFormId(v == null ? null : v.toString());
            } else if ("appId".equals(k)) {
                p.setAppId(v == null ? null : v.toString());
            } else if ("caption".equals(k)) {
                p.setCaption(v == null ? null : v.toString());
            } else if ("customParams".equals(k) && v instanceof Map) {
                p.setCustomParams((Map<String, Object>) v);
            } else if (!"pkId".equals(k)) {
                p.setCustomParam(k, v);
            }
        }
        return p;
    }

    public String getFormId() {
        return formId;
    }

    public void setFormId(String formId) {
        this.formId = formId;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getCaption() {
        return caption;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public String getFormName() {
        return caption != null ? caption : formId;
    }

    public String getPageId() {
        return pageId;
    }

    public void setPageId(String pageId) {
        this.pageId = pageId;
    }

    public String getParentFormId() {
        return parentFormId;
    }

    public void setParentFormId(String parentFormId) {
        this.parentFormId = parentFormId;
    }

    public String getParentPageId() {
        return parentPageId;
    }

    public void setParentPageId(String parentPageId) {
        this.parentPageId = parentPageId;
    }

    public OperationStatus getStatus() {
        return status;
    }

    public void setStatus(OperationStatus status) {
        this.status = status;
    }

    @SuppressWarnings("unchecked")
    public <T> T getCustomParam(String key) {
        return (T) customParams.get(key);
    }

    public void setCustomParam(String key, Object value) {
        customParams.put(key, value);
    }

    public Map<String, Object> getCustomParams() {
        return customParams;
    }

    public void setCustomParams(Map<String, Object> params) {
        if (params != null) {
            customParams.putAll(params);
        }
    }

    public OpenStyle getOpenStyle() {
        return openStyle;
    }

    public CloseCallBack getCloseCallBack() {
        return closeCallBack;
    }

    public void setCloseCallBack(CloseCallBack closeCallBack) {
        this.closeCallBack = closeCallBack;
    }
}
