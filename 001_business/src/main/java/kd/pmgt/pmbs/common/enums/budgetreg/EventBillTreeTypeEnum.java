/*
 * Lists the node type codes of the registration tree; BillListUtil uses ALL to pick or build the
 * root and BILL to find bill nodes.
 */
package kd.pmgt.pmbs.common.enums.budgetreg;

/**
 * 控制单据注册树节点类型（pmbs_structofbill.billtype）
 */
public enum EventBillTreeTypeEnum {
    /**
     * 全部（根节点数据）
     */
    ALL("all"),
    /**
     * 根节点
     */
    ROOT("root"),
    /**
     * 云
     */
    CLOUD("cloud"),
    /**
     * 应用
     */
    APPLICATION("app"),
    /**
     * 业务单据
     */
    BILL("bill");

    private final String number;

    EventBillTreeTypeEnum(String number) {
        this.number = number;
    }

    public String getNumber() {
        return number;
    }
}
