/*
 * Fills a tree view control from a flat set of records. The records come from the array given to
 * the constructor, or otherwise from a query that uses the form id, select fields, filters and
 * sort field. Records are grouped by their parent's primary key. A record becomes a top-level node
 * when it has no parent, or when its parent is not in the set, and its children are attached to it
 * recursively. All top-level nodes sit under one synthetic root node. The control's nodes are then
 * replaced and expanded, and the primary keys of every record are returned as one comma-joined
 * string.
 */
package kd.pmgt.pmbs.business.helper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.tree.TreeNode;
import kd.bos.form.IFormView;
import kd.bos.form.control.TreeView;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

import org.jetbrains.annotations.NotNull;

/**
 * 描述：
 * 根据子节点构造树状结构面板
 */
public class ConstructorTreeDataHelper {
	private static final Log logger = LogFactory.getLog(ConstructorTreeDataHelper.class);
	private static final String FIELD_PARENT = "parent";
	private static final String FIELD_NAME = "name";
	private static final String FIELD_NUMBER = "number";
	private static final String FIELD_IS_LEAF = "isleaf";
	/**
	 * Default id for the synthetic root node, used when the constructor gets a blank root id.
	 */
	public static final String ROOT_NODE_ID = "001";

	private String dataResourceFormId;
	private IFormView view;
	private String treeKey;
	// 数据对象中存父节点的字段Key
	private String parentField = FIELD_PARENT;
	// 数据对象中存节点名称的字段Key
	private String nodeNameField = FIELD_NAME;
	// 排序字段
	private String sortType = FIELD_NAME;
	/**
	 * An empty filter array, so a load with no filters set queries every record of the form.
	 */
	private QFilter[] qFilters = new QFilter[]{};

	// 根节点的ID
	private String rootNodeId = ROOT_NODE_ID;
	// 根节点的名称
	private String rootNodeName = ResManager.loadKDString("全部", "ConstructorTreeDataHelper_0", "pmgt-pmbs-business", new Object[0]);
	/**
	 * Fields requested when loading from the form; fixed in init from the parent field in effect
	 * at that moment, so a later setParentField does not change it unless setSelectProperties is
	 * also called.
	 */
	private String selectProperties;

	/**
	 * When non-null and non-empty, used as is and no query is run.
	 */
	private DynamicObject[] treeData;//树形结构的数据

	/**
	 * Page cache key under which getChildNodes stores the serialized top-level nodes, overwritten
	 * on each build.
	 */
	public static final String PROJECT_KIND_LIST_CACHE_KEY = "PROJECT_KIND_LIST_CACHE_KEY";

	public ConstructorTreeDataHelper(IFormView view) {
		this.view = view;
	}

	/**
	 * Loads the tree records by querying dataResourceFormId and keeps the default root id.
	 */
	public ConstructorTreeDataHelper(IFormView view, String treeKey, String dataResourceFormId, String rootNodeName) {
		init(view, treeKey, dataResourceFormId, null, rootNodeName,null);
	}

	/**
	 * Builds from records supplied by the caller instead of querying a form.
	 */
	public ConstructorTreeDataHelper(IFormView view, String treeKey, String rootNodeId, String rootNodeName,
									 DynamicObject[] treeData) {
		init(view, treeKey, null, rootNodeId, rootNodeName,treeData);
	}

	/**
	 * A blank root id or root name keeps the default value, so only non-blank arguments override
	 * it.
	 */
	private void init(IFormView view, String treeKey, String dataResourceFormId, String rootNodeId, String rootNodeName,
					  DynamicObject[] treeData) {
		this.view = view;
		this.treeKey = treeKey;
		this.dataResourceFormId = dataResourceFormId;
		this.treeData = treeData;
		if (StringUtils.isNotBlank(rootNodeId)) {
			this.rootNodeId = rootNodeId;
		}
		if (StringUtils.isNotBlank(rootNodeName)) {
			this.rootNodeName = rootNodeName;
		}
		// With the default parent field this yields "number,name,parent,isleaf".
		selectProperties = String.join(",", FIELD_NUMBER, FIELD_NAME, parentField, FIELD_IS_LEAF);
	}

	public String getParentField() {
		return parentField;
	}

	public void setParentField(String parentField) {
		this.parentField = parentField;
	}

	public String getNodeNameField() {
		return nodeNameField;
	}

	public void setNodeNameField(String nodeNameField) {
		this.nodeNameField = nodeNameField;
	}

	public QFilter[] getQFilters() {
		return qFilters;
	}

	public void setQFilters(QFilter[] qFilters) {
		this.qFilters = qFilters;
	}

	public String getSortType() {
		return sortType;
	}

	public void setSortType(String sortType) {
		this.sortType = sortType;
	}

	public String getSelectProperties() {
		return selectProperties;
	}

	public void setSelectProperties(String selectProperties) {
		this.selectProperties = selectProperties;
	}

	/**
	 * Loads the records, rebuilds the control named by treeKey, and returns their keys; no search
	 * expansion is done.
	 */
	public String constructorTreeData(boolean showNumber) {
		// 获取树数据
		DynamicObject[] treeDataCol = getTreeData();
		// 初始化树
		initTreeData(treeDataCol, (TreeView) this.view.getControl(treeKey), showNumber, null);
		// 返回构建树参与的所有节点id
		return getTreeNodeIds(treeDataCol);
	}

	/**
	 * Same as the one-argument form, but also expands nodes that have a direct child matching
	 * searchText.
	 */
	public String constructorTreeData(boolean showNumber, String searchText) {
		// 获取树数据
		DynamicObject[] treeDataCol = getTreeData();
		// 初始化树
		initTreeData(treeDataCol, (TreeView) this.view.getControl(treeKey), showNumber, searchText);
		// 返回构建树参与的所有节点id
		return getTreeNodeIds(treeDataCol);
	}

	/**
	 * For records with keys 1, 2 and 3 this returns "1,2,3"; for an empty array it returns "".
	 */
	private String getTreeNodeIds(DynamicObject[] treeDataCol) {
		StringBuilder sb = new StringBuilder();
		String ids = "";
		for (DynamicObject dynamicObject : treeDataCol) {
			sb.append(dynamicObject.getPkValue().toString()).append(",");
		}
		// Drops the trailing comma; the guard keeps an empty array from calling substring with -1.
		if (treeDataCol.length > 0) {
			ids = sb.substring(0, sb.length() - 1);
		}
		return ids;
	}

	/**
	 * Prefers the records held in memory; the query runs only when none were supplied.
	 */
	protected DynamicObject[] getTreeData() {
		if (treeData != null && treeData.length > 0) {
			return this.treeData;
		} else {
			return BusinessDataServiceHelper.load(this.dataResourceFormId, this.selectProperties, this.qFilters,
					this.sortType);
		}

	}

	/**
	 * Clears the control before adding, so each call replaces the whole tree rather than appending
	 * to it.
	 */
	protected void initTreeData(DynamicObject[] treeDataCol, TreeView treeView, boolean showNumber, String searchText) {
		TreeNode rootTreeNode = new TreeNode(null, rootNodeId, rootNodeName, true);
		// 根节点树
		List<TreeNode> treeNodeList = getChildNodes(treeDataCol, showNumber);
		rootTreeNode.addChildren(treeNodeList);
		// 清空整颗树
		treeView.deleteAllNodes();
		// 创建树及展开树
		treeView.addNode(rootTreeNode);
		// Expands the root so the top-level nodes are visible straight away.
		treeView.expand(rootNodeId);
		treeView.focusNode(rootTreeNode);

		// For each non-leaf record, expands its node as soon as one direct child's name, or its
		// number when numbers are shown, contains the text; String.contains is case-sensitive.
		if (searchText != null && !searchText.isEmpty()) {
			for (DynamicObject data : treeDataCol) {
				if (!data.getBoolean(FIELD_IS_LEAF)) {
					List<DynamicObject> children = TreeNodeSearchHelper.findChildTreeNode(treeDataCol, data);
					for (DynamicObject child : children) {
						String name = child.getLocaleString(FIELD_NAME).toString();
						String number = child.getString(FIELD_NUMBER);
						if (name.contains(searchText) || (showNumber && number.contains(searchText))) {
							treeView.expand(data.getPkValue().toString());
							// One match is enough to expand this parent, so the remaining children
							// are skipped.
							break;
						}
					}
				}
			}
		}

	}

	/**
	 * Returns the top-level nodes with their subtrees; never null, but empty for empty input.
	 */
	@NotNull
	public List<TreeNode> getChildNodes(DynamicObject[] treeDataCol, boolean showNumber) {
		// 获取所有父子节点关系<父节点ID，子节点DynamicObjectCollection>
		Map<Long, DynamicObjectCollection> childMap = getChildMap(treeDataCol, this.parentField);
		List<TreeNode> treeNodeList = new ArrayList<>(10);
		// The keys present in the data, used to decide whether a record's parent lies inside this
		// set.
		Set<Object> treeIdSet = Arrays.stream(treeDataCol).map(o -> o.getPkValue()).collect(Collectors.toSet());
		// 父节点不在数据中的节点作为顶层节点
		for (DynamicObject data : treeDataCol) {
			DynamicObject parent = (DynamicObject) data.get(this.parentField);
			boolean hasParent = parent != null;
			// A record whose parent (key 9, say) is not among the loaded records is treated as top
			// level instead of being dropped.
			if (hasParent) {
				hasParent = treeIdSet.contains(parent.getPkValue());
			}

			if (!hasParent) {
				TreeNode treeNode = constructTreeNode(data, childMap, null, showNumber);
				// Top-level nodes are marked expanded so their first level of children shows.
				treeNode.setExpend(true);
				treeNodeList.add(treeNode);
			}
		}
		// Stores the top-level list as JSON in the view's page cache under the fixed key.
		this.view.getPageCache().put(PROJECT_KIND_LIST_CACHE_KEY, SerializationUtils.toJsonString(treeNodeList));
		return treeNodeList;
	}

	/**
	 * Kept for callers that group by the default "parent" field.
	 */
	@Deprecated
	public static Map<Long, DynamicObjectCollection> getChildMap(DynamicObject[] allNodes) {
		return getChildMap(allNodes, FIELD_PARENT);
	}

	/**
	 * Maps each parent key to its children in input order; records with no parent are left out.
	 * Parent keys are cast to Long, so primary keys must be Long values.
	 */
	private static Map<Long, DynamicObjectCollection> getChildMap(DynamicObject[] allNodes, String parentField) {
		Map<Long, DynamicObjectCollection> childMap = new HashMap<>();
		for (DynamicObject treeData : allNodes) {
			DynamicObject parent = (DynamicObject) treeData.get(parentField);
			if (null != parent) {
				Long parentId = (Long) parent.getPkValue();
				DynamicObjectCollection col;
				if (null != childMap.get(parentId)) {
					col = childMap.get(parentId);
				} else {
					col = new DynamicObjectCollection();
				}
				col.add(treeData);
				// Re-putting the same collection is harmless; it stores a new collection on the
				// first child of each parent.
				childMap.put((Long) parent.getPkValue(), col);
			}
		}
		return childMap;
	}

	/**
	 * Builds one node and, by recursion through childMap, its whole subtree; top-level nodes get a
	 * null parent id.
	 */
	private TreeNode constructTreeNode(DynamicObject treeData, Map<Long, DynamicObjectCollection> childMap,
									   String parentId, boolean showNumber) {
		String treeNodeName;
		if (showNumber) {
			// For name "Steel" and number "A01" the label is "Steel（A01）", using full-width
			// parentheses.
			treeNodeName = String.format("%s（%s）", treeData.get(this.nodeNameField).toString(),
					treeData.get(FIELD_NUMBER).toString());
		} else {
			treeNodeName = treeData.get(this.nodeNameField).toString();
		}
		TreeNode treeNode = new TreeNode(parentId, treeData.getPkValue().toString(), treeNodeName, true);
		Long dataId = (Long) treeData.getPkValue();
		// 从已获取的childMap中，获取并遍历treeData的下级树节点
		DynamicObjectCollection childDataCol = childMap.get(dataId);
		if (null == childDataCol) {
			// Records with no children get a null child list rather than an empty one.
			treeNode.setChildren(null);
			return treeNode;
		}
		for (DynamicObject childData : childDataCol) {
			TreeNode childNode = constructTreeNode(childData, childMap, treeNode.getId(), showNumber);
			treeNode.addChild(childNode);
		}

		return treeNode;
	}
}
