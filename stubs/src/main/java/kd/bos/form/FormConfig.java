// Stand-in for the platform's class kd.bos.form.FormConfig: what the runtime knows of a form (its entity).
package kd.bos.form;

public class FormConfig {
    private final String formId;
    private final String entityTypeId;

    public FormConfig(String formId, String entityTypeId) {
        this.formId = formId;
        this.entityTypeId = entityTypeId;
    }

    public String getFormId() {
        return formId;
    }

    public String getEntityTypeId() {
        return entityTypeId;
    }
}
