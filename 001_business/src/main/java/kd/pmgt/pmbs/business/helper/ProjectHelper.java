/*
 * Chooses how to open a project's details: through its pmas_pro_approval bill when one exists,
 * otherwise as a modal bd_project view.
 */
package kd.pmgt.pmbs.business.helper;

import kd.bos.bill.BillShowParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.pmgt.pmbs.common.utils.DetailBillUtils;

public class ProjectHelper {

    public static BillShowParameter getProjectDetailShowParameter(Object projectPkId){
        // Only the id is loaded, because the call is used just to check whether any approval row
        // references this project.
        DynamicObject proApp = BusinessDataServiceHelper.loadSingle("pmas_pro_approval","id",new QFilter[]{new QFilter("pro","=",projectPkId)});
        if(proApp != null){
            // When an approval exists, it is opened by looking up the "pro" field with the project
            // id, not by the approval's own id.
            return DetailBillUtils.viewDetail("pmas_pro_approval","pro",projectPkId);
        }
        return DetailBillUtils.viewModalDetail("bd_project",projectPkId);
    }
}
