// Stand-in for the platform's class kd.bos.form.operate.FormOperate: an operation of a form (its key, name, option and
// the list rows it runs on); the source of the before/after operation events.
package kd.bos.form.operate;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.entity.datamodel.ListSelectedRowCollection;

public class FormOperate {
    private final String operateKey;
    private final LocaleString operateName;
    private final OperateOption option;
    private final ListSelectedRowCollection listSelectedData;
    private String permissionItemId;

    public FormOperate(String operateKey, String operateName, OperateOption option, ListSelectedRowCollection listSelectedData) {
        this.operateKey = operateKey;
        this.operateName = new LocaleString(operateName);
        this.option = option != null ? option : OperateOption.create();
        this.listSelectedData = listSelectedData != null ? listSelectedData : new ListSelectedRowCollection();
        this.permissionItemId = operateKey;
    }

    public String getOperateKey() {
        return operateKey;
    }

    public LocaleString getOperateName() {
        return operateName;
    }

    public OperateOption getOption() {
        return option;
    }

    public String getPermissionItemId() {
        return permissionItemId;
    }

    public void setPermissionItemId(String permissionItemId) {
        this.permissionItemId = permissionItemId;
    }

    public ListSelectedRowCollection getListSelectedData() {
        return listSelectedData;
    }
}
