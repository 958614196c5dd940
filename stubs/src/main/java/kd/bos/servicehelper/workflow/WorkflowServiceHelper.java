// Stand-in for the platform's class kd.bos.servicehelper.workflow.WorkflowServiceHelper: which bills are in a workflow,
// from store objects of the entity wf_processinstance (businesskey: the bill id; entitynumber; state "running" or
// "completed").
package kd.bos.servicehelper.workflow;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.standin.PlatformData;

public class WorkflowServiceHelper {
    private static final String PROCESS_ENTITY = "wf_processinstance";

    public static boolean inProcess(String businessKey) {
        for (DynamicObject p : PlatformData.rows(PROCESS_ENTITY)) {
            if (PlatformData.matches(p, "businesskey", businessKey, false)
                    && "running".equalsIgnoreCase(PlatformData.text(p, "state"))) {
                return true;
            }
        }
        return false;
    }
}
