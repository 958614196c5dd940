// Stand-in for the platform's class kd.bos.org.model.OrgTreeParam: which org tree to build (root org id, view number).
package kd.bos.org.model;

public class OrgTreeParam {
    private long id;
    private String orgViewNumber;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getOrgViewNumber() {
        return orgViewNumber;
    }

    public void setOrgViewNumber(String orgViewNumber) {
        this.orgViewNumber = orgViewNumber;
    }
}
