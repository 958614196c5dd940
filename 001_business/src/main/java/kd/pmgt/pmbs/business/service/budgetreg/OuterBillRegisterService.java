/*
 * Registers chosen external forms as leaf nodes of pmbs_structofbill, placed under their
 * application node, which sits under its cloud node, which sits under the given node. It first
 * queues rows in a DynamicInfoCollection. Until nodes exist, each row's parentNum holds a key: an
 * application id for bills, "number-type" for applications, and the given node id for clouds.
 * Existing application and cloud nodes are looked up and their queued rows dropped, as are cloud
 * rows that no queued application points to. Nodes are then created level by level, cloud,
 * application, bill. Each created or existing node rewrites the parentNum of the rows that name
 * its key to its real id, and all created nodes are saved at once.
 */
package kd.pmgt.pmbs.business.service.budgetreg;

import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.DBServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.pmgt.pmbs.common.enums.EnableEnum;
import kd.pmgt.pmbs.common.enums.StatusEnum;
import kd.pmgt.pmbs.common.enums.budgetreg.EventBillTreeTypeEnum;
import kd.pmgt.pmbs.common.tree.DynamicInfoCollection;

/**
 * Description: 处理外部单据注册
 */
public class OuterBillRegisterService {
    private String billType_application = EventBillTreeTypeEnum.APPLICATION.getNumber();
    private String billType_bill = EventBillTreeTypeEnum.BILL.getNumber();
    private String billType_cloud = EventBillTreeTypeEnum.CLOUD.getNumber();

    /**
     * @param outerBillNums 选择的外部单据编码集合
     * @param insideNodeId  当前节点id
     */
    public void dealOuterBill(List<String> outerBillNums, String insideNodeId) {
        // An empty outerBillNums list gives an empty "in" filter. Then nothing is queued, and the
        // final save gets an empty array.
        QFilter qBillNumFilter = new QFilter("number", "in", outerBillNums.toArray());
        // 查询选择的外部单据信息
        DynamicObjectCollection outerBills = QueryServiceHelper.query("bos_formmeta", "id,number,name,bizappid", new QFilter[]{qBillNumFilter});

        // 根据外部注册单据查询所属应用信息
        // 组成即将创建的单据结构树数据列表信息
        Set<String> appOrCloudInfos = new HashSet<>(16);
        DynamicInfoCollection newBillInfo = new DynamicInfoCollection(ResManager.loadKDString("暂存要创建行的数据信息", "OuterBillRegisterService_3", "pmgt-pmbs-business", new Object[0]), new String[]{"name", "number", "parentNum", "billTreeNodeType", "billTreeNode"});
        for (DynamicObject outerBill : outerBills) {
            String name = outerBill.getString("name");
            String billNumber = outerBill.getString("number");
            String bizAppId = outerBill.getString("bizappid");

            // parentNum starts as the form's bizappid and is replaced by the application key in
            // the application loop below.
            newBillInfo.addInfo(new Object[]{name, billNumber, bizAppId, billType_bill, null});
            // The set first collects distinct application ids for the next query. It is cleared
            // and reused afterwards to record clouds that already have a queued row.
            appOrCloudInfos.add(bizAppId);
        }


        QFilter idFilter = new QFilter("id", "in", appOrCloudInfos.toArray());
        DynamicObjectCollection appInfos = QueryServiceHelper.query("bos_devportal_bizapp", "id,number,name,bizcloud.number,bizcloud.name", new QFilter[]{idFilter});

        appOrCloudInfos.clear();
        for (DynamicObject app : appInfos) {
            String id = app.getString("id");
            String name = app.getString("name");
            String appNumber = app.getString("number");
            String cloudNum = app.getString("bizcloud.number");
            String cloudName = app.getString("bizcloud.name");

            // 应用、云 节点的number都需要唯一，区分这两种节点，加上类型字符串
            if (appOrCloudInfos.add(cloudNum)) {
                // Clouds hang directly under insideNodeId. A cloud shared by several applications
                // is queued only once, because add returns false for a repeat.
                newBillInfo.addInfo(new Object[]{cloudName, cloudNum, insideNodeId, billType_cloud, null});
            }

            // 将关联该应用的注册单据，修改 parentNum为应用唯一标识
            newBillInfo.getAllInfoByOneProp("parentNum", id).forEach(info -> info.setValueByPropName("parentNum", appNumber + "-" + billType_application));
            // The application row's parent key is cloudNum + "-" + cloud type, which is the key
            // its cloud resolves in batchCreateNode. For example, application "A1" in cloud "C1"
            // gets parent key "C1-" followed by the cloud type number.
            newBillInfo.addInfo(new Object[]{name, appNumber, cloudNum + "-" + billType_cloud, billType_application, null});
        }

        // 已注册的行的值
        DynamicInfoCollection regedRowInfos = new DynamicInfoCollection(ResManager.loadKDString("已注册行的信息", "OuterBillRegisterService_1", "pmgt-pmbs-business", new Object[0]), new String[]{"id", "number", "billtype"});
        // 判断之前是否已注册过数据，是的过滤掉下放到下级节点，否则新建该节点
        QFilter qApp = new QFilter("billtype", "=", billType_application);
        // Existing nodes are matched by number within each type. The cloud condition is ORed onto
        // qApp, so one query returns both kinds.
        qApp.and("number", "in", newBillInfo.getAllValOfOnePropByAnotherProp("number", "billTreeNodeType", billType_application).toArray());
        QFilter qCloud = new QFilter("billtype", "=", billType_cloud);
        qCloud.and("number", "in", newBillInfo.getAllValOfOnePropByAnotherProp("number", "billTreeNodeType", billType_cloud).toArray());
        qApp.or(qCloud);
        // The try-with-resources block closes the DataSet once the existing rows are copied into
        // regedRowInfos.
        try (DataSet data = QueryServiceHelper.queryDataSet("FieldRegisterList", "pmbs_structofbill", "id,number,billtype", new QFilter[]{qApp}, null)) {
            while (data.hasNext()) {
                Row rowData = data.next();
                String id = rowData.getString("id");
                String number = rowData.getString("number");
                String billType = rowData.getString("billtype");

                regedRowInfos.addInfo(new Object[]{id, number, billType});
            }
        }

        // 已注册的信息不处理
        if (!regedRowInfos.isEmpty()) {
            // 已注册的
            List<Object> regAppNums = regedRowInfos.getAllValOfOnePropByAnotherProp("number", "billtype", billType_application);
            List<Object> regCloudNums = regedRowInfos.getAllValOfOnePropByAnotherProp("number", "billtype", billType_cloud);

            // Application or cloud rows that already exist are removed, so no duplicate node is
            // created for them. Bill rows are always kept.
            Iterator<DynamicInfoCollection.InfoObject> iterator = newBillInfo.getValues().iterator();
            DynamicInfoCollection.InfoObject infoObject = null;
            String type = null, num = null;

            while (iterator.hasNext()) {
                infoObject = iterator.next();
                type = (String) infoObject.getValueByPropName("billTreeNodeType");
                num = (String) infoObject.getValueByPropName("number");

                if (type.equals(billType_application)) {
                    if (regAppNums.contains(num)) {
                        iterator.remove();
                    }
                } else if (type.equals(billType_cloud)) {
                    if (regCloudNums.contains(num)) {
                        iterator.remove();
                    }
                }
            }
        }

        // 过滤掉没有应用引用的新建云
        List<Object> neededCloud = newBillInfo.getAllValOfOnePropByAnotherProp("parentNum", "billTreeNodeType", billType_application);
        // After this filter, a queued cloud survives only if some remaining application row lists
        // it as parent. Clouds left only by removed application rows are dropped.
        if (neededCloud != null) {
            Iterator<DynamicInfoCollection.InfoObject> iterator = newBillInfo.getValues().iterator();
            while (iterator.hasNext()) {
                DynamicInfoCollection.InfoObject infoObject = iterator.next();
                String type = (String) infoObject.getValueByPropName("billTreeNodeType");
                String num = infoObject.getValueByPropName("number") + "-cloud";

                if (type.equals(billType_cloud) && !neededCloud.contains(num)) {
                    iterator.remove();
                }
            }
        }


        // 优先级 先创建云，再创建应用，最后创建注册单据
        batchCreateNode(newBillInfo, regedRowInfos, billType_cloud);
        // Order matters. Each pass rewrites the children's parent keys to ids of nodes made in
        // earlier passes or found existing. Bills come last with no regedRowInfos, since nothing
        // hangs under them.
        batchCreateNode(newBillInfo, regedRowInfos, billType_application);
        batchCreateNode(newBillInfo, null, billType_bill);

        // Only rows still queued carry a node, so existing application and cloud nodes are not
        // saved again.
        List<Object> billEntities = newBillInfo.getAllValOfOneProp("billTreeNode");
        SaveServiceHelper.save(billEntities.toArray(new DynamicObject[0]));
    }

    private void batchCreateNode(DynamicInfoCollection newBillInfo, DynamicInfoCollection regedRowInfos, String billType) {
        // 创建节点
        List<DynamicInfoCollection.InfoObject> newNodes = newBillInfo.getAllInfoByOneProp("billTreeNodeType", billType);
        // Each new node is added to regedRowInfos with its fresh id, so the remapping below treats
        // new and existing nodes alike.
        if (!newNodes.isEmpty()) {
            newNodes.forEach(newNode -> {
                String num = (String) newNode.getValueByPropName("number");
                String name = (String) newNode.getValueByPropName("name");
                String parentId = (String) newNode.getValueByPropName("parentNum");

                DynamicObject node = createNode(name, num, parentId, null, null, billType, false);

                if (regedRowInfos != null) {
                    regedRowInfos.addInfo(new Object[]{node.getString("id"), num, billType});
                }

                newNode.setValueByPropName("billTreeNode", node);
            });
        }

        // 可能之前已经注册了数据，将下级节点挂载到这些节点下面
        if (regedRowInfos != null) {
            // For each node of this level, child rows whose parentNum equals number + "-" +
            // billType are pointed at the node's id.
            List<DynamicInfoCollection.InfoObject> regNodeInfo = regedRowInfos.getAllInfoByOneProp("billtype", billType);
            regNodeInfo.forEach(node -> {
                String aid = (String) node.getValueByPropIndex(0);
                String num = (String) node.getValueByPropIndex(1);

                List<DynamicInfoCollection.InfoObject> newBills = newBillInfo.getAllInfoByOneProp("parentNum", num + "-" + billType);
                newBills.forEach(bill -> bill.setValueByPropName("parentNum", aid));
            });
        }
    }

    private DynamicObject createNode(String name, String number, String parentId, String longNumber, String longName, String billType, boolean isFromOter) {
        Long userId = RequestContext.get().getCurrUserId();
        DynamicObject structOfBill = BusinessDataServiceHelper.newDynamicObject("pmbs_structofbill");

        // The id is set before saving so that batchCreateNode can read it at once to re-parent
        // child rows.
        structOfBill.set("id", DBServiceHelper.genGlobalLongId());
        structOfBill.set("name", new LocaleString(name));
        structOfBill.set("number", number);
        structOfBill.set("creator", userId);

        Date createTime = new Date();
        structOfBill.set("createtime", createTime);

        structOfBill.set("enable", EnableEnum.ENABLE.getValue());
        structOfBill.set("status", StatusEnum.CHECKED.getValue());
        structOfBill.set("modifytime", createTime);
        structOfBill.set("isleaf", 0);
        structOfBill.set("longnumber", longNumber);
        structOfBill.set("billtype", billType);
        structOfBill.set("parent", parentId);
        structOfBill.set("isfromouter", isFromOter);
        structOfBill.set("fullname", longName);

        // Only bill nodes are leaves, and their fieldtable is the form number. Cloud and
        // application nodes keep isleaf 0. longNumber and longName arrive as null from
        // batchCreateNode.
        if (billType != null && billType.equals(billType_bill)) {
            structOfBill.set("fieldtable", number);
            structOfBill.set("isleaf", 1);
        }
        return structOfBill;
    }
}
