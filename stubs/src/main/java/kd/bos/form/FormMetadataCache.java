// Stand-in for the platform's class kd.bos.form.FormMetadataCache: form configurations, read from the form files
// (forms/<id>.json, see kd.bos.standin.FormFile); a form without a file is its own entity.
package kd.bos.form;

import kd.bos.standin.FormFile;

public class FormMetadataCache {
    public static FormConfig getFormConfig(String formId) {
        FormFile file = FormFile.find(formId);
        return new FormConfig(formId, file != null ? file.getEntity() : formId);
    }
}
