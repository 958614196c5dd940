/*
 * Backs a dialog that lets the user pick one field or operation of a registered bill and hand it
 * back to the calling form. When new data is created it fills the application and bill from the
 * custom parameters and builds the left tree from the bill's runtime entity metadata: operations
 * when the formtype parameter is "operation", otherwise fields with entry and flex fields nested
 * under their parents. The tree and a long-number-to-name map are stored as JSON in the page
 * cache. Later events read that cached tree back to change labels, expand, collapse or search. The
 * confirm button returns the focused node's data to the parent view.
 */
package kd.pmgt.pmbs.formplugin.event;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EventObject;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Queue;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.flex.FlexEntityMetaUtils;
import kd.bos.entity.flex.FlexProperty;
import kd.bos.entity.flex.FlexType;
import kd.bos.entity.tree.TreeNode;
import kd.bos.exception.KDBizException;
import kd.bos.form.FormShowParameter;
import kd.bos.form.control.Control;
import kd.bos.form.control.Search;
import kd.bos.form.control.TreeView;
import kd.bos.form.control.events.ClickListener;
import kd.bos.form.control.events.TreeNodeClickListener;
import kd.bos.form.control.events.TreeNodeEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.list.ListFilterParameter;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.dao.MetaCategory;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.entity.EntityItem;
import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.metadata.entity.EntryEntity;
import kd.bos.metadata.entity.MainEntity;
import kd.bos.metadata.entity.businessfield.FlexField;
import kd.bos.metadata.entity.operation.Operation;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.DBServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.pmgt.pmbs.common.enums.budgetreg.BillFieldTypeEnum;
import kd.pmgt.pmbs.common.enums.budgetreg.EventBillTreeTypeEnum;
import kd.pmgt.pmbs.common.tree.TreeSearchUtil;
import kd.pmgt.pmbs.formplugin.AbstractPmbsBillPlugin;

import org.apache.commons.lang3.StringUtils;

/**
 * @description: 事项引入流程单据字段插件
 */
public class EventBillFieldAddPlugin extends AbstractPmbsBillPlugin implements ClickListener, TreeNodeClickListener,
        BeforeF7SelectListener {

    /**
     * Used for info messages while the field tree is built: the bill key being read, and flex
     * properties skipped for lacking a number or name.
     */
    private static final Log log = LogFactory.getLog(EventBillFieldAddPlugin.class);

    /**
     * 左侧树节点编码与名称映射的缓存键
     */
    private static final String CACHE_NUMBER_AND_NAME = "cacheLeftTreeNumberAndName";
    /**
     * Page cache key under which cacheRightNumbers stores a JSON list of right-tree node numbers
     * and getCacheRightNumbers reads it back.
     */
    public static final String rightTreeNodeNumbers = "rightTreeNodeNumbers";
    /**
     * Page cache key that receives the id of the last clicked node of the right tree, written by
     * the listener added in registerListener.
     */
    public static final String rightCurrentNode = "rightCurrentNode";

    /**
     * Control keys of the two trees; the same strings "treeleft" and "treeright" are also the page
     * cache keys of the serialized roots in cacheLeftRoot and cacheRightRoot.
     */
    protected static final String treeLeft = "treeleft";
    protected static final String treeRight = "treeright";
    protected static final String LList = "llist";
    protected static final String LFocus = "lfocus";
    protected static final String RList = "rlist";
    protected static final String RFocus = "rfocus";

    /**
     * Page cache key read by getBeginRightRoot, whose tree checkCurrentDataIsNew compares against
     * the registered rows.
     */
    private static final String beginTreeRight = "beginTreeRight";
    /**
     * Custom parameter key; the value "operation" makes initTreeLeft list operations instead of
     * fields and makes getOuterFilter restrict the application list.
     */
    private static final String formtype = "formtype";

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // The right tree gets its own anonymous listener, so its clicks are stored under
        // rightCurrentNode rather than under the "currentNodeId" key used by treeNodeClick.
        TreeView treeRight = this.getView().getControl(EventBillFieldAddPlugin.treeRight);
        BasedataEdit application = this.getView().getControl("application");
        BasedataEdit bill = this.getView().getControl("bill");
        // Both F7 fields share this plugin as listener; beforeF7Select tells them apart by the
        // control key.
        application.addBeforeF7SelectListener(this);
        bill.addBeforeF7SelectListener(this);
        treeRight.addTreeNodeClickListener(new TreeNodeClickListener() {
            @Override
            public void treeNodeClick(TreeNodeEvent evt) {
                String nodeId = evt.getNodeId().toString();
                // 缓存当前选中的节点Id
                cacheCurrentNodeId(rightCurrentNode, nodeId);
            }
        });

        // addClickListeners comes from the base plugin; the clicks reach click(), which switches
        // on the control key and ignores keys without a case.
        addClickListeners("baradd", "barconfirm", "baritemaddlevel");

        addClickListeners("btngo", "btnallgo", "btnback", "btnallback");
        addClickListeners("allchoose", "allclear", "allexpand", "allshrink");
        addClickListeners("searchbefore", "searchnext", "searchbefore1", "searchnext1");

        //注册树搜索
        Search searchLeft = this.getControl("searchapleft");
        // The text is lower-cased and trimmed before the search, so matching does not depend on
        // the case of the text typed.
        searchLeft.addEnterListener(event -> {
            TreeSearchUtil.searchMember(event.getText().toLowerCase().trim(), this.getView(), this.getPageCache(),
                    new TreeSearchUtil.TreeSearchParam("treeleft", "treeleft", "left"));
        });
        // Same search as the left one, pointed at the right tree's control and cache key.
        Search searchRight = this.getControl("searchapright");
        searchRight.addEnterListener(event -> {
            TreeSearchUtil.searchMember(event.getText().toLowerCase().trim(), this.getView(), this.getPageCache(),
                    new TreeSearchUtil.TreeSearchParam("treeright", "treeright", "right"));
        });

    }

    @Override
    public void afterCreateNewData(EventObject e) {
        // Prefills from the caller's custom parameters; a field the caller did not supply is
        // hidden instead of left empty for the user.
        super.afterCreateNewData(e);
        Map<String, Object> customParams = this.getView().getFormShowParameter().getCustomParams();
        if (customParams.get("application") != null) {
            this.getModel().setValue("application", customParams.get("application"));
        } else {
            this.getView().setVisible(false, "application");
        }

        if (customParams.get("bill") != null) {
            this.getModel().setValue("bill", customParams.get("bill"));
            // Both branches rebuild the tree: with a bill it comes from the bill's metadata, and
            // without one initTreeLeft falls back to the sourceformiddataid parameter or builds
            // nothing.
            billPropertyChange();
        } else {
            this.getView().setVisible(false, "bill");
            billPropertyChange();
        }
    }

    /**
     * Rebuilds the left tree for the current bill and resets the "deletenodes" cache entry to the
     * JSON of a null list.
     */
    private void billPropertyChange() {
        this.initTreeLeft();
        cacheDeleteNodeNumbers(null);
    }

    @Deprecated
    public void checkRegedDataIsChanged() {

    }


    /**
     * Returns the long-number-to-name map cached by initFieldLeftTree or getOperationField; an
     * empty map when nothing is cached yet, so callers get null names rather than an exception.
     */
    public Map<String, String> getLeftNodeNumAndNameMap() {
        Map<String, String> nodeNumberAndNameMap = new HashMap<>(16);
        String cachedNumberAndName = this.getPageCache().get(CACHE_NUMBER_AND_NAME);
        if (cachedNumberAndName != null) {
            // The cached string is read a second time here instead of reusing cachedNumberAndName;
            // both reads come from the same key.
            nodeNumberAndNameMap = SerializationUtils.fromJsonString(this.getPageCache().get(CACHE_NUMBER_AND_NAME), Map.class);
        }
        return nodeNumberAndNameMap;
    }

    @Deprecated
    public void cacheLeftNodeNumAndNameMap(Map<String, String> nodeNumberAndNameMap) {

    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent beforeF7SelectEvent) {
        // Application list: the control's own filters plus billtype equal to the APPLICATION tree
        // type and the filter from getOuterFilter.
        if (((BasedataEdit) beforeF7SelectEvent.getSource()).getKey().equals("application")) {
            // 应用字段过滤
            ListShowParameter showParameter = (ListShowParameter) beforeF7SelectEvent.getFormShowParameter();
            List<QFilter> billQfilters = ((BasedataEdit) this.getControl("application")).getQFilters();
            if (billQfilters == null) {
                billQfilters = new ArrayList<>(16);
            }
            billQfilters.addAll(this.getModelIdQfilter(EventBillTreeTypeEnum.APPLICATION.getNumber()));
            QFilter outerFilter = this.getOuterFilter();
            billQfilters.add(outerFilter);
            showParameter.setListFilterParameter(new ListFilterParameter(billQfilters, null));
        }
        // Bill list: only bills whose parent is the selected application and whose billtype is the
        // BILL tree type; without an application the lookup is cancelled after a tip.
        if (((BasedataEdit) beforeF7SelectEvent.getSource()).getKey().equals("bill")) {
            // 单据字段过滤
            ListShowParameter showParameter = (ListShowParameter) beforeF7SelectEvent.getFormShowParameter();
            List<QFilter> billQfilters = ((BasedataEdit) this.getControl("bill")).getQFilters();
            DynamicObject application = (DynamicObject) getModel().getValue("application");
            if (application == null) {
                this.getView().showTipNotification(ResManager.loadKDString("请先选择应用。", "EventBillFieldAddPlugin_9", "pmgt-pmbs-formplugin", new Object[0]));
                beforeF7SelectEvent.setCancel(true);
                return;
            }
            // The application's id becomes the parent filter, so switching the application changes
            // the bills offered.
            Long parent = application.getLong("id");
            if (billQfilters == null) {
                billQfilters = new ArrayList<>(16);
            }
            billQfilters.add(new QFilter("parent", "=", parent));
            billQfilters.addAll(this.getModelIdQfilter(EventBillTreeTypeEnum.BILL.getNumber()));
            showParameter.setListFilterParameter(new ListFilterParameter(billQfilters, null));
        }
    }

    /**
     * Returns a filter keeping only rows whose isfromouter is false when formtype is "operation";
     * for any other formtype, including none, it returns null.
     */
    private QFilter getOuterFilter() {
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        String actionType = (String) formShowParameter.getCustomParam(formtype);
        QFilter qf = null;
        if ("operation".equals(actionType)) {
            qf = new QFilter("isfromouter", "=", false);
        }
        return qf;
    }

    /**
     * Wraps the tree-type number in a single billtype equality filter, returned as a list so
     * callers can addAll it.
     */
    private Collection<? extends QFilter> getModelIdQfilter(String billTreeType) {
        List<QFilter> qFilters = new ArrayList<>(16);
        qFilters.add(new QFilter("billtype", "=", billTreeType));
        return qFilters;
    }

    /**
     * 初始化左侧树
     * 单据未选择时按来源目录数据初始化
     */
    private void initTreeLeft() {
        // The root's id, text and long number come from the selected bill, or from a
        // pmdc_originaldoclibdir record when no bill is set; the children come from the operation
        // or field builders.
        TreeView treeLeft = this.getView().getControl(EventBillFieldAddPlugin.treeLeft);
        DynamicObject bill = (DynamicObject) getModel().getValue("bill");

        Map<String, Object> customParams = this.getView().getFormShowParameter().getCustomParams();
        String id, name, number;
        String operation;
        if (bill == null) {
            Object sourceFormIdDataId = customParams.get("sourceformiddataid");
            // With neither a bill nor a source directory id there is nothing to show, so the tree
            // is left untouched.
            if (sourceFormIdDataId == null) {
                return;
            }
            bill = BusinessDataServiceHelper.loadSingle(sourceFormIdDataId, "pmdc_originaldoclibdir");
            id = bill.getPkValue().toString();
            name = bill.getLocaleString("name").getLocaleValue();
            number = bill.getString("number");
            operation = (String) this.getView().getFormShowParameter().getCustomParam(formtype);
        } else {
            id = bill.getString("id");
            name = bill.getLocaleString("name").getLocaleValue();
            number = bill.getString("number");
            operation = (String) this.getView().getFormShowParameter().getCustomParam(formtype);
        }
        TreeNode root;
        if ("operation".equals(operation)) {
            //操作
            root = initOperationLeftTree();
        } else {
            //字段
            root = initFieldLeftTree();
        }
        // initFieldLeftTree returns null for bills marked as coming from outside, and the current
        // tree is then kept as it is.
        if (root == null) {
            return;
        }
        root.setId(id);
        root.setText(name);
        root.setLongNumber(number);
        // The root's data is an empty map, so dealNode finds no name or number and keeps the
        // root's text the same for every show type.
        root.setData(new HashMap<>(16));
        treeLeft.deleteAllNodes();
        // The builders created the children while the root still had no id, so their parent ids
        // are unset; cacheLeftRoot rewrites them to the id assigned above before the tree is
        // cached and shown.
        cacheLeftRoot(root);
        treeLeft.addNode(root);
        treeLeft.updateNode(root);
        treeLeft.expand(root.getId());
    }

    /**
     * Relabels the cached left tree for a show type, stores it back, pushes it to the view and
     * checks again the nodes that were checked before.
     */
    private void inittreeLeft(String showType) {
        TreeView treeLeft = this.getView().getControl(EventBillFieldAddPlugin.treeLeft);
        // getCacheLeftRoot returns a fresh deserialized copy, so the new labels persist only
        // because the copy is cached again below.
        TreeNode rootLeft = this.getCacheLeftRoot();
        //当数据不为空时初始化树片段
        if (rootLeft != null) {
            dealNode(rootLeft, showType);
            //再次缓存左侧树
            cacheLeftRoot(rootLeft);
            // The checked ids are taken from the tree state before the update and applied again to
            // the matching nodes of the relabelled root.
            List<String> checkedNodeIds = treeLeft.getTreeState().getCheckedNodeIds();
            treeLeft.updateNode(rootLeft);
            for (String id : checkedNodeIds) {
                TreeNode treeNode = rootLeft.getTreeNode(id, 20);
                treeLeft.checkNode(treeNode);
            }
            treeLeft.expand(rootLeft.getId());
        }
    }

    /**
     * Sets each node's text from its data: show type "1" gives the number, "2" gives number,
     * space, name, and any other value gives the name. For example, number "entry.qty" and name
     * "Entry.Qty" with "2" become "entry.qty Entry.Qty". Nodes lacking either entry keep their
     * text, and the walk goes through every level of children.
     */
    private void dealNode(TreeNode node, String showType) {
        if (node.getData() != null && (((Map) node.getData()).get("name") != null && ((Map) node.getData()).get("number") != null)) {
            String text;
            switch (showType) {
                case "1":
                    text = (String) (((Map) node.getData()).get("number"));
                    break;
                case "2":
                    text = ((Map) node.getData()).get("number") + " " + ((Map) node.getData()).get("name");
                    break;
                default:
                    text = (String) (((Map) node.getData()).get("name"));
                    break;
            }
            node.setText(text);
        }
        if (node.getChildren() != null) {
            for (TreeNode treeNode : node.getChildren()) {
                dealNode(treeNode, showType);
            }
        }
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        String name = e.getProperty().getName();
        // Only the first entry of the change set is read.
        Object newVal = e.getChangeSet()[0].getNewValue();
        if ("bill".equals(name)) {
            // A bill cannot be cleared by the user: the old value is written back directly to the
            // data entity instead of through setValue.
            if (newVal == null) {
                this.getModel().getDataEntity().set("bill", e.getChangeSet()[0].getOldValue());
            } else {
                billPropertyChange();
            }
        } else if ("showtype".equals(name)) {
            // The new value here is the chosen show type, passed on as the label mode.
            String newBillId = (String) newVal;
            changeShowType(newBillId);
        } else if ("application".equals(name)) {
            String newBillId = null;
            if (newVal != null) {
                // Picks one pmbs_structofbill row whose parent is the new application; setting it
                // as the bill goes through the bill branch above and rebuilds the left tree.
                Long parentId = ((DynamicObject) newVal).getLong("id");
                QFilter parentFilter = new QFilter("parent", "=", parentId);
                DynamicObject bill = QueryServiceHelper
                        .queryOne("pmbs_structofbill", "id", new QFilter[]{parentFilter});
                if (bill != null) {
                    newBillId = bill.getString("id");
                    this.getModel().setValue("bill", newBillId);
                } else {
                    // The bill handler puts a cleared bill back, so it is cleared on the data entity.
                    this.getModel().getDataEntity().set("bill", null);
                    this.getView().updateView("bill");
                }
            } else {
                // Clearing the application is undone by writing the old value back to the data
                // entity.
                this.getModel().getDataEntity().set("application", e.getChangeSet()[0].getOldValue());
            }
        }
    }

    /**
     * Stores the show type in the page cache under its own value, e.g. "1" under key "1", and then
     * relabels the left tree.
     */
    private void changeShowType(String showType) {
        this.getPageCache().put(showType, showType);
        this.inittreeLeft(showType);
    }

    @Override
    public void treeNodeClick(TreeNodeEvent evt) {
        // Remembers the clicked node's id under "currentNodeId" in the page cache.
        Object nodeId = evt.getNodeId();
        this.getPageCache().put("currentNodeId", nodeId.toString());
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        String key = ((Control) evt.getSource()).getKey();
        switch (key) {
            // 确定
            case "barconfirm":
                // Confirm works on the focused node of the left tree, not on checked nodes, and
                // looks it up in the cached root, whose data holds the long number and entry flag.
                TreeView treeLeft = this.getView().getControl(EventBillFieldAddPlugin.treeLeft);
                TreeNode leftRoot = getCacheLeftRoot();
                Map<String, Object> checkedNode = treeLeft.getTreeState().getFocusNode();
                if (checkedNode == null) {
                    // 未选择节点时直接关闭
                    this.getView().close();
                    break;
                }
                String id = (String) checkedNode.get("id");
                TreeNode node = leftRoot.getTreeNode(id, 10);
                Map<String, Object> map = new HashMap<>(16);
                // Names are looked up from the cached map by long number, so the returned name is
                // the full dotted name, such as "Details.Quantity" for long number
                // "entryentity.qty".
                Map<String, String> leftNodeNumAndNameMap = this.getLeftNodeNumAndNameMap();
                DynamicObject application = (DynamicObject) this.getModel().getValue("application");
                DynamicObject bill = (DynamicObject) this.getModel().getValue("bill");
                // 单据与应用不能为空校验
                this.checkApplicationAndBill(application, bill);
                String type = (String) this.getView().getFormShowParameter().getCustomParam(formtype);
                Map<String, Object> customParams = this.getView().getFormShowParameter().getCustomParams();
                Object sourceFormIdDataId = customParams.get("sourceformiddataid");
                // When opened from a source directory the parent gets only the name and long
                // number, and the dialog closes without needing an application or bill.
                if (sourceFormIdDataId != null && StringUtils.isNotEmpty(sourceFormIdDataId.toString())) {
                    map.put("name", leftNodeNumAndNameMap.get(node.getLongNumber()));
                    map.put("longnumber", node.getLongNumber());
                } else {
                    // Without both an application and a bill the dialog stays open and returns
                    // nothing; the tip shown above tells the user what is missing.
                    if (application == null || bill == null) {
                        break;
                    }
                    map.put("longnumber", node.getLongNumber());
                    map.put("name", leftNodeNumAndNameMap.get(node.getLongNumber()));
                    map.put("application", application.getPkValue());
                    map.put("bill", bill.getPkValue());
                    // The entry flag is read from the node's data, with getNodeProperty falling
                    // back to the upper-case key.
                    map.put("isentryfield", getNodeProperty("isentryfield", node));
                    map.put("formtype", type);
                }
                this.getView().returnDataToParent(map);
                this.getView().close();
                break;
            case "allexpand":
                this.spreadAll();
                break;
            case "allshrink":
                this.collapseAll();
                break;
            // The search buttons step through earlier matches: the plain keys step through the
            // right tree and the keys ending in 1 through the left tree, with LEFT for the
            // previous match and RIGHT for the next.
            case "searchbefore":
                TreeSearchUtil.getLeftOrRight(this.getPageCache(), this.getView(),
                        new TreeSearchUtil.TreeSearchParam("treeright", "treeright", "right",
                                TreeSearchUtil.SearchBtnStatus.LEFT));
                break;
            case "searchnext":
                TreeSearchUtil.getLeftOrRight(this.getPageCache(), this.getView(),
                        new TreeSearchUtil.TreeSearchParam("treeright", "treeright", "right",
                                TreeSearchUtil.SearchBtnStatus.RIGHT));
                break;
            case "searchbefore1":
                TreeSearchUtil.getLeftOrRight(this.getPageCache(), this.getView(),
                        new TreeSearchUtil.TreeSearchParam("treeleft", "treeleft", "left",
                                TreeSearchUtil.SearchBtnStatus.LEFT));
                break;
            case "searchnext1":
                TreeSearchUtil.getLeftOrRight(this.getPageCache(), this.getView(),
                        new TreeSearchUtil.TreeSearchParam("treeleft", "treeleft", "left",
                                TreeSearchUtil.SearchBtnStatus.RIGHT));
                break;
            default:
                break;
        }
    }

    /**
     * Shows one tip and returns; a missing application takes precedence over a missing bill, and
     * nothing is thrown or cancelled.
     */
    public void checkApplicationAndBill(DynamicObject application, DynamicObject bill) {
        if (application == null) {
            this.getView().showTipNotification(ResManager
                    .loadKDString("请选择应用与单据。", "EventBillFieldAddPlugin_11",
                            "pmgt-pmbs-formplugin", new Object[0]));
        } else if (bill == null) {
            this.getView().showTipNotification(ResManager
                    .loadKDString("请选择单据。", "EventBillFieldAddPlugin_12",
                            "pmgt-pmbs-formplugin", new Object[0]));
        }
    }

    public DynamicObjectCollection getLatestData(String type) {
        // The bill must be set; the query takes pmbs_bgcontrolbizreg rows of that bill whose type
        // is in the field numbers BillFieldTypeEnum lists for the given type.
        QFilter qFilter = new QFilter("bizunitid", "=", ((DynamicObject) this.getModel().getValue("bill")).getLong("id"));
        List<String> nodeNumbers = BillFieldTypeEnum.getFieldNumByType(type);
        qFilter.and("type", "in", nodeNumbers);
        return QueryServiceHelper.query("pmbs_bgcontrolbizreg",
                "id,name,number,type,typename", new QFilter[]{qFilter});
    }

    private void cacheDeleteNodeNumbers(List<String> deleteNumbers) {
        // The list is stored as JSON; billPropertyChange passes null, which resets the entry
        // whenever the tree is rebuilt.
        this.getPageCache().put("deletenodes", SerializationUtils.toJsonString(deleteNumbers));
    }

    // 操作 start
    private TreeNode initOperationLeftTree() {
        // Reads the runtime entity metadata of the form whose number is the bill's fieldtable and
        // lists each operation of its root entity as one flat child.
        DynamicObject bill = (DynamicObject) getModel().getValue("bill");
        String fieldTable = bill.getString("fieldtable");
        TreeNode root = new TreeNode();
        List<TreeNode> nodes = new ArrayList<>(16);
        root.setChildren(nodes);
        EntityMetadata entityMeta = (EntityMetadata) MetadataDao
                .readRuntimeMeta(MetadataDao.getIdByNumber(fieldTable, MetaCategory.Form), MetaCategory.Entity);
        MainEntity rootEntity = entityMeta.getRootEntity();
        List<Operation> operations = rootEntity.getOperations();
        getOperationField(operations, nodes);
        return root;
    }

    /**
     * The metadata key is the source directory record's number when sourceformiddataid is given,
     * otherwise the bill's fieldtable; only the bill path reads isfromouter.
     */
    private TreeNode initFieldLeftTree() {
        String isFromOuter;
        String fieldTable;
        Map<String, Object> customParams = this.getView().getFormShowParameter().getCustomParams();
        Object sourceFormIdDataId = customParams.get("sourceformiddataid");
        if (sourceFormIdDataId != null && StringUtils.isNotEmpty(sourceFormIdDataId.toString())) {
            DynamicObject bill = BusinessDataServiceHelper.loadSingle(sourceFormIdDataId, "pmdc_originaldoclibdir");
            isFromOuter = null;
            fieldTable = bill.getString("number");
        } else {
            DynamicObject bill = (DynamicObject) getModel().getValue("bill");
            isFromOuter = bill.getString("isfromouter");
            fieldTable = bill.getString("fieldtable");
        }
        TreeNode root = new TreeNode();
        List<TreeNode> nodes = new ArrayList<>(16);
        root.setChildren(nodes);
        // 来源于外部的单据不初始化单据字段
        if (isFromOuter != null && isFromOuter.equals("true")) {
            return null;
        } else {
            EntityMetadata entityMeta;
            try {
                entityMeta = (EntityMetadata) MetadataDao
                        .readRuntimeMeta(MetadataDao.getIdByNumber(fieldTable, MetaCategory.Form), MetaCategory.Entity);
            } catch (Exception ex) {
                // Metadata read failures surface as a business exception carrying the original
                // message.
                throw new KDBizException(ex.getMessage());
            }
            log.info("当前注册单据标识为: {}", fieldTable);
            // A missing entity means the key does not name a form with metadata; the user is asked
            // to register the original bill.
            if (entityMeta == null) {
                throw new KDBizException(ResManager
                        .loadKDString("请选择原单进行注册。", "EventBillFieldAddPlugin_13", "pmgt-pmbs-formplugin", new Object[0]));
            }
            MainEntity rootEntity = entityMeta.getRootEntity();
            List<EntityItem<?>> items = rootEntity.getItems();
            Map<String, String> nodeNumberAndNameMap = new HashMap<>(16);
            getField(items, nodes, root, false, nodeNumberAndNameMap);
            // The map filled while building the tree replaces the cached one; confirm later reads
            // names from it by long number.
            this.getPageCache().put(CACHE_NUMBER_AND_NAME, SerializationUtils.toJsonString(nodeNumberAndNameMap));
        }
        return root;
    }

    /**
     * Builds one node per operation and caches a fresh map of operation key to localized name,
     * replacing any earlier field map.
     */
    private void getOperationField(List<Operation> operations, List<TreeNode> nodes) {
        Map<String, String> numberAndNameMap = new HashMap<>(16);
        for (Operation operation : operations) {
            String cnName = operation.getName().getLocaleValue();
            String key = operation.getKey();
            TreeNode childNode = createOperationNode(key, cnName, numberAndNameMap);
            nodes.add(childNode);
        }
        this.getPageCache().put(CACHE_NUMBER_AND_NAME, SerializationUtils.toJsonString(numberAndNameMap));
    }

    /**
     * Operation nodes use the operation key as long number and are never marked as entry fields;
     * they get no parent id here, which cacheLeftRoot sets later.
     */
    private TreeNode createOperationNode(String number, String cnName, Map<String, String> numberAndNameMap) {
        TreeNode node = new TreeNode();
        // Node ids are new global long ids, so they differ every time the tree is built and cannot
        // be matched with ids from an earlier build.
        node.setId(String.valueOf(DBServiceHelper.genGlobalLongId()));
        node.setText(cnName);
        node.setLongNumber(number);
        Map<String, Object> data = new HashMap<>(16);
        data.put("fieldAlias", number);
        data.put("number", number);
        data.put("isentryfield", false);
        data.put("name", cnName);
        node.setData(data);
        numberAndNameMap.put(number, cnName);
        return node;
    }

    // 操作 end

    // 字段 start

    private void getField(List<EntityItem<?>> properties, List<TreeNode> nodes, TreeNode parentNode,
                          boolean isEntryField, Map<String, String> nodeNumberAndNameMap) {
        for (EntityItem<?> property : properties) {
            String number = ((EntityItem<?>) property).getKey();
            LocaleString displayName = ((EntityItem<?>) property).getName();
            // Items without a key or a name are skipped together with anything nested under them.
            if (number == null || displayName == null) {
                continue;
            }
            TreeNode childNode = createChildNode(number, displayName.getLocaleValue(), null, null, parentNode,
                    isEntryField, nodeNumberAndNameMap);
            nodes.add(childNode);
            if ((Object) property instanceof EntryEntity) {
                EntryEntity propertyEntry = (EntryEntity) (Object) property;
                List<EntityItem<?>> items = propertyEntry.getItems();
                List<TreeNode> treeNodes = new ArrayList<>(16);
                childNode.setChildren(treeNodes);
                // Children of an entry are built as entry fields, so their names and numbers are
                // prefixed with the entry's; nested entries chain the prefixes, giving numbers
                // like "a.b.c".
                getField(items, treeNodes, childNode, true, nodeNumberAndNameMap);
            } else if ((Object) property instanceof FlexField) {
                // The flex type id gives both the flex property list and the flex data table
                // stored on each child node.
                int flexTypeId = ((FlexField) (Object) property).getFlexType();
                FlexType ft = FlexEntityMetaUtils.getFlexType(flexTypeId);
                List<FlexProperty> flexProperties = FlexEntityMetaUtils.getFlexProperties(flexTypeId);
                List<TreeNode> treeNodes = new ArrayList<>(16);
                childNode.setChildren(treeNodes);
                String flexDataTable = ft.getFlexDataTable();
                getFlexField(flexProperties, flexDataTable, treeNodes, childNode, nodeNumberAndNameMap);
            }
        }
    }

    /**
     * Adds one node per flex property under the flex field's node, and under each property a node
     * per field of the entity named by its value source.
     */
    private void getFlexField(List<FlexProperty> properties, String flexDataTable, List<TreeNode> nodes,
                              TreeNode parentNode,
                              Map<String, String> nodeNumberAndNameMap) {
        // The flex field node's long number is stored on each child as sourceNumber.
        String sourceNumber = parentNode.getLongNumber();
        Iterator propertyIterator = properties.iterator();

        while (propertyIterator.hasNext()) {
            FlexProperty property = (FlexProperty) propertyIterator.next();
            String number = property.getNumber();
            String valueSource = property.getValueSource();
            String flexField = property.getFlexField();
            // The label prefers the property's Chinese name and falls back to getGLName when that
            // name or its Chinese value is missing.
            String glName = property.getName() != null && property.getName().getLocaleValue_zh_CN() != null
                    ? property.getName().getLocaleValue_zh_CN() : property.getGLName();
            if (number != null && glName != null) {
                // Passing true as the entry flag prefixes the property with the flex field, e.g.
                // "flexfield.prop"; grandchildren below get a second prefix,
                // "flexfield.prop.fieldname".
                TreeNode childNode = createChildNode(number, glName, null, null, parentNode, true, nodeNumberAndNameMap);
                // createChildNode always stores a HashMap as node data, so this cast holds and the
                // extra keys join the same map.
                Map<String, Object> data = (HashMap) childNode.getData();
                data.put("flexDataTable", flexDataTable);
                data.put("sourceNumber", sourceNumber);
                data.put("flexField", flexField);
                data.put("valueSource", valueSource);
                data.put("fieldType", "flex");
                nodes.add(childNode);
                if (StringUtils.isNotBlank(valueSource)) {
                    List<IDataEntityProperty> propertyValue = this.getPropertyValue(valueSource);
                    List<TreeNode> children = new ArrayList<>(16);
                    Iterator propertyValueIterator = propertyValue.iterator();

                    while (propertyValueIterator.hasNext()) {
                        IDataEntityProperty childProperty = (IDataEntityProperty) propertyValueIterator.next();
                        String number2 = childProperty.getName();
                        LocaleString displayName = childProperty.getDisplayName();
                        if (number2 != null && displayName != null) {
                            String name = displayName.getLocaleValue();
                            TreeNode childNode2 = createChildNode(number2, name, null, null, childNode, true,
                                    nodeNumberAndNameMap);
                            children.add(childNode2);
                        }
                    }

                    // A property whose value source yields no named fields keeps no child list and
                    // stays a leaf.
                    if (!children.isEmpty()) {
                        childNode.setChildren(children);
                    }
                }
            } else {
                log.info("billfieldadd_flex number or name is null,number:{},name:{}", number, glName);
            }
        }
    }

    /**
     * Lists all fields of the data entity type with the given name, wrapping any lookup failure in
     * a business exception, and returns them as a new list.
     */
    private List<IDataEntityProperty> getPropertyValue(String fieldTable) {
        Collection<IDataEntityProperty> values;
        try {
            MainEntityType mainType = EntityMetadataCache.getDataEntityType(fieldTable);
            values = mainType.getAllFields().values();
        } catch (Exception e) {
            throw new KDBizException(e.getMessage());
        }
        return new ArrayList<>(values);
    }

    private TreeNode createChildNode(String number, String displayName, String fieldType, String fieldTable,
                                     TreeNode parentNode, boolean isEntryField, Map<String, String> nodeNumberAndNameMap) {
        // fieldType and fieldTable are stored as given; every shown caller passes null for both.
        TreeNode node = new TreeNode();
        node.setId(String.valueOf(DBServiceHelper.genGlobalLongId()));
        node.setParentid(parentNode.getId());
        Map<String, Object> data = new HashMap<>(16);
        String realName;
        String realNumber;
        // Entry fields join the parent's name and long number with ".", so the parent's data must
        // hold a name, which nodes built here always do.
        if (isEntryField) {
            Map<String, Object> data1 = (HashMap) parentNode.getData();
            String parentName = (String) data1.get("name");
            realName = parentName + "." + displayName;
            realNumber = parentNode.getLongNumber() + "." + number;
        } else {
            realName = displayName;
            realNumber = number;
        }
        // A repeated long number overwrites the earlier name in the map, so the last node built
        // wins.
        nodeNumberAndNameMap.put(realNumber, realName);
        data.put("name", realName);
        data.put("number", realNumber);
        data.put("fieldType", fieldType);
        data.put("fieldTable", fieldTable);
        data.put("fieldAlias", realNumber);
        data.put("isentryfield", isEntryField);
        node.setData(data);
        node.setLongNumber(realNumber);
        node.setText(realName);
        return node;
    }

    // 字段 end

    public boolean checkCurrentDataIsNew(String type) {
        // True only when the leaf ids of the cached begin tree match the registered row ids as a
        // multiset. Example: leaves [1, 2] against rows [2, 1] leave nothing and return true; rows
        // [1, 1] leave [2] and return false.
        TreeNode beginRoot = this.getBeginRightRoot();
        List<String> nodeIds = new ArrayList<>(16);
        getLeftTreeFieldNodeIds(beginRoot, nodeIds);
        DynamicObjectCollection newData = getLatestData(type);
        // A size mismatch already means the registered data differs from the tree.
        if (newData.size() != nodeIds.size()) {
            return false;
        } else {
            Iterator dataIterator = newData.iterator();

            while (dataIterator.hasNext()) {
                DynamicObject data = (DynamicObject) dataIterator.next();
                String id = data.getString("id");
                // remove takes out only the first matching id, so duplicates must match one for
                // one.
                nodeIds.remove(id);
            }

            return nodeIds.isEmpty();
        }
    }

    /**
     * 收集树中带节点类型的叶子节点Id
     */
    public void getLeftTreeFieldNodeIds(TreeNode root, List<String> nodeIds) {
        // Walks the tree depth first and collects only leaves whose data has a nodeType; nodes
        // with children are never collected themselves.
        List<TreeNode> children = root.getChildren();
        Map<String, String> nodeData = (Map) root.getData();
        if (children != null && !children.isEmpty()) {
            Iterator childIterator = children.iterator();

            while (childIterator.hasNext()) {
                TreeNode child = (TreeNode) childIterator.next();
                this.getLeftTreeFieldNodeIds(child, nodeIds);
            }
        } else if (nodeData.get("nodeType") != null) {
            String id = root.getId();
            nodeIds.add(id);
        }
    }


    @Deprecated
    public List<String> checkRefBeforeSave(List<TreeNode> newNodes, Long billId, Long appId) {
        return null;
    }

    @Deprecated
    public void getNodeIdsByNodeNums(TreeNode node, List<String> nums, List<Long> ids) {

    }


    /**
     * 记录当前树选中的节点
     */
    private void cacheCurrentNodeId(String cacheKey, String nodeId) {
        // Stores the node id under the given key, replacing the previous one.
        this.getPageCache().put(cacheKey, nodeId);
    }

    /**
     * 收缩所有
     */
    protected void collapseAll() {
        // Marks every descendant that has children as closed and redraws the tree from that copy;
        // the root's own flag is left as it was.
        TreeNode leftRoot = this.getCacheLeftRoot();
        if (leftRoot != null) {
            TreeView treeleft = (TreeView) this.getView().getControl("treeleft");
            if (leftRoot.getChildren() != null) {
                collapseChild(leftRoot, treeleft);
            }
            // The changed copy is shown but not cached again, so the cached tree keeps its earlier
            // open flags.
            treeleft.deleteAllNodes();
            treeleft.addNode(leftRoot);
        }
    }

    /**
     * 展开所有
     */
    protected void spreadAll() {
        // Opens the root and every descendant with children, then redraws the tree from the copy.
        TreeNode leftRoot = this.getCacheLeftRoot();
        if (leftRoot != null) {
            TreeView treeleft = (TreeView) this.getView().getControl("treeleft");
            if (leftRoot.getChildren() != null) {
                leftRoot.setIsOpened(true);
                spreadChild(leftRoot, treeleft);
            }
            treeleft.deleteAllNodes();
            treeleft.addNode(leftRoot);
        }
    }

    /**
     * Recurses only into nodes that have a child list; leaves keep their flags.
     */
    protected void collapseChild(TreeNode leftRoot, TreeView treeleft) {
        leftRoot.getChildren().forEach(t -> {
            if (t.getChildren() != null) {
                t.setIsOpened(false);
                collapseChild(t, treeleft);
            }
        });
    }

    protected void spreadChild(TreeNode leftRoot, TreeView treeleft) {
        leftRoot.getChildren().forEach(t -> {
            if (t.getChildren() != null) {
                t.setIsOpened(true);
                spreadChild(t, treeleft);
            }
        });
    }

    protected void setTreeFocus(TreeView tree, TreeNode node) {
        tree.focusNode(node);
    }

    /**
     * Stores the left root as JSON, or null to clear it. Before that it sets each child's parent
     * id to the id of the node it hangs under, for every node in the queue from
     * TreeSearchUtil.getQueue; the loop itself adds nothing to the queue.
     */
    protected void cacheLeftRoot(TreeNode rootleft) {
        if (rootleft == null) {
            this.getPageCache().put("treeleft", null);
            return;
        }
        Queue<TreeNode> queue = TreeSearchUtil.getQueue(rootleft);
        while (true) {
            if (queue.isEmpty()) {
                this.getPageCache().put("treeleft", SerializationUtils.toJsonString(rootleft));
                return;
            }

            TreeNode node = queue.poll();
            List<TreeNode> children = node.getChildren();
            if (children != null) {
                for (Object o : children) {
                    TreeNode child = (TreeNode) o;
                    child.setParentid(node.getId());
                }
            }
        }
    }

    /**
     * Each call deserializes a new copy, so edits to the result are lost unless cacheLeftRoot
     * stores it again; an absent or empty entry yields null.
     */
    protected TreeNode getCacheLeftRoot() {
        if (StringUtils.isNotEmpty(this.getPageCache().get("treeleft"))) {
            return SerializationUtils.fromJsonString(this.getPageCache().get("treeleft"), TreeNode.class);
        } else {
            return null;
        }
    }

    /**
     * Same as cacheLeftRoot, for the right tree under the "treeright" key.
     */
    protected void cacheRightRoot(TreeNode rootRight) {
        if (rootRight == null) {
            this.getPageCache().put("treeright", null);
            return;
        }
        Queue<TreeNode> queue = TreeSearchUtil.getQueue(rootRight);
        while (true) {
            if (queue.isEmpty()) {
                this.getPageCache().put("treeright", SerializationUtils.toJsonString(rootRight));
                return;
            }

            TreeNode node = queue.poll();
            List<TreeNode> children = node.getChildren();
            if (children != null) {
                for (TreeNode child : children) {
                    child.setParentid(node.getId());
                }
            }
        }
    }

    protected TreeNode getBeginRightRoot() {
        return SerializationUtils
                .fromJsonString(this.getPageCache().get(EventBillFieldAddPlugin.beginTreeRight), TreeNode.class);
    }

    @Deprecated
    protected TreeNode getRigthRoot() {
        return null;
    }

    /**
     * Deserializes the right root stored by cacheRightRoot, as a new copy on each call.
     */
    protected TreeNode getCacheRightRoot() {
        return SerializationUtils
                .fromJsonString(this.getPageCache().get(treeRight), TreeNode.class);
    }

    protected void cacheRightNumbers(List<String> rightNodeMumbers) {
        this.getPageCache().put(rightTreeNodeNumbers,
                SerializationUtils.toJsonString(rightNodeMumbers));
    }

    /**
     * Returns the list written by cacheRightNumbers.
     */
    protected List<String> getCacheRightNumbers() {
        return (List<String>) SerializationUtils
                .fromJsonString(this.getPageCache().get(rightTreeNodeNumbers),
                        List.class);
    }

    /**
     * Reads a value from the node's data, trying the key as given and then in upper case, e.g.
     * "isentryfield" and then "ISENTRYFIELD".
     */
    protected Object getNodeProperty(String key, TreeNode rightNode) {
        Object data = rightNode.getData();
        Map<String, Object> nodeData = (Map) data;
        return nodeData.get(key) != null ? nodeData.get(key) : nodeData.get(key.toUpperCase());
    }

    @Deprecated
    protected TreeNode isMatch(TreeNode rightFocusNode, final TreeNode copy) {
        return null;
    }

    @Deprecated
    public void allClear(TreeNode leftRoot, TreeView treeLeft) {

    }

    @Deprecated
    protected void allChoose(TreeView treeLeft, TreeNode leftRoot) {

    }

}
