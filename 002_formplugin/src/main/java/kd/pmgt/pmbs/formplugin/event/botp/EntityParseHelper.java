/*
 * Resolves dotted field paths on entity metadata into properties and readable captions, decides
 * which fields can be used for conversion mapping or automatic bill generation, and builds a tree
 * of selectable fields for a bill. findPropertys walks a path through entry, basedata and
 * multi-basedata fields, and buildPropFullCaption turns its ordered result into a dot-joined
 * caption prefixed by the owning entity. buildBillTreeNodes calls buildFldTreeNodes, which returns
 * a flat list of entity and field nodes linked only by parent ids, and then nests them under one
 * bill root. Every field node passes through isMatchType, which filters by the settings in
 * BillTreeBuildParameter. A basedata field recurses into its referenced type, and its own node is
 * kept when any referenced field matches.
 */
package kd.pmgt.pmbs.formplugin.event.botp;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.BasedataEntityType;
import kd.bos.entity.BillEntityType;
import kd.bos.entity.EntityType;
import kd.bos.entity.LinkEntryType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.DateProp;
import kd.bos.entity.property.DateTimeProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.entity.property.UserProp;
import kd.bos.entity.tree.TreeNode;

public class EntityParseHelper {


    /**
     * Field types refused by both isSupportConvField and isSupportAutoBatch; a property is refused
     * when its class is any member or a subclass of one.
     */
    private static HashSet<Class<?>> invalidFldTypes = new HashSet<>();

    /**
     * 不适用于自动生成单据的字段类型
     */
    private static HashSet<Class<?>> invalidAutoBatchFldTypes = new HashSet<>();

    static {
        // Date, date-time and user fields are refused only by isSupportAutoBatch, on top of
        // invalidFldTypes.
        invalidAutoBatchFldTypes.add(DateTimeProp.class);
        invalidAutoBatchFldTypes.add(DateProp.class);
        invalidAutoBatchFldTypes.add(UserProp.class);
    }


    /**
     * Resource id for the bill-head caption; the next constant is the resource project passed with
     * every loadKDString call here.
     */
    private static final String ENTITY_PARSE_HELPER_0 = "EntityParseHelper_0";
    private static final String PMPDT_FORMPLUGIN = "bos-botp-formplugin";

    /**
     * 获取实体的属性列表
     *
     * @param mainType
     * @param fullPropName
     * @return
     */
    public static Map<String, IDataEntityProperty> findPropertys(EntityType mainType, String fullPropName) {
        // Insertion order matters: buildPropFullCaption reads the first entry as the top-level
        // field and joins the captions in path order.
        Map<String, IDataEntityProperty> props = new LinkedHashMap<>();
        // A path naming the whole entity, or the literal "billhead" that buildFldTreeNodes uses as
        // the header node id, maps to the primary key under the name as passed.
        if (mainType.getName().equalsIgnoreCase(fullPropName) || "billhead".equalsIgnoreCase(fullPropName)) {
            props.put(fullPropName, mainType.getPrimaryKey());
            return props;
        }

        IDataEntityProperty prop = null;
        String[] keys = fullPropName.split("\\.");

        // Starts with every segment; each segment that resolves is removed from the front, and
        // whatever is left at the end becomes one extra entry mapped to null. For example, "a.b.c"
        // where only "a" resolves and is a plain field yields {a: prop, "b.c": null}.
        List<String> unknowKeys = new ArrayList<>(10);
        for (int i = 0; i < keys.length; i++) {
            unknowKeys.add(keys[i]);
        }

        String key1 = keys[0];
        int nextKeyIndex = 1;
        // A single segment always gets its own entry, null when it is unknown, so nothing is left
        // over for the trailing entry.
        if (keys.length == 1) {
            prop = mainType.findProperty(key1);
            if (prop != null) {
                props.put(key1, prop);
            } else {
                props.put(key1, null);
            }
            unknowKeys.clear();
        } else if (keys.length > 1) {
            prop = mainType.findProperty(key1);
            // An unknown first segment records the whole path as one null entry and stops
            // resolving.
            if (prop == null) {
                props.put(fullPropName, null);
                unknowKeys.clear();
            } else {
                props.put(key1, prop);
                unknowKeys.remove(0);

                String key2 = keys[nextKeyIndex];
                // For an entry field the next segment is looked up on the main type first and then
                // as "entry.field". The index advances even when that lookup fails; prop is then
                // null, later branches are skipped, and the rest of the path ends up in the
                // trailing null entry.
                if (prop instanceof EntryProp) {
                    prop = mainType.findProperty(key2);
                    if (prop == null) {
                        prop = mainType.findProperty(key1 + "." + key2);
                    }
                    nextKeyIndex++;
                    if (prop != null) {
                        props.put(key2, prop);
                        unknowKeys.remove(0);
                    }
                }

                // 基础资料字段
                if (prop instanceof BasedataProp && keys.length > nextKeyIndex) {
                    key2 = keys[nextKeyIndex];
                    nextKeyIndex++;

                    BasedataProp bdProp1 = (BasedataProp) prop;
                    MainEntityType baseEntityType1 = (MainEntityType) bdProp1.getComplexType();
                    // The primary key is matched by name before findProperty is tried.
                    if (baseEntityType1.getPrimaryKey().getName().equals(key2)) {
                        prop = baseEntityType1.getPrimaryKey();
                    } else {
                        prop = baseEntityType1.findProperty(key2);
                    }


                    // An unresolved segment stays in unknowKeys, and prop becomes null, which
                    // stops the nested step.
                    if (prop != null) {
                        props.put(key2, prop);
                        unknowKeys.remove(0);
                    }

                    if (prop instanceof BasedataProp && keys.length > nextKeyIndex) {
                        String key3 = keys[nextKeyIndex];
                        nextKeyIndex++;

                        BasedataProp bdProp2 = (BasedataProp) prop;
                        MainEntityType baseEntityType2 = (MainEntityType) bdProp2.getComplexType();
                        if (baseEntityType2.getPrimaryKey().getName().equals(key3)) {
                            prop = baseEntityType2.getPrimaryKey();
                        } else {
                            prop = baseEntityType2.findProperty(key3);
                        }

                        if (prop != null) {
                            props.put(key3, prop);
                            unknowKeys.remove(0);
                        }
                    }
                }

                // 多基础资料字段
                if (prop instanceof MulBasedataProp && keys.length > nextKeyIndex) {
                    key2 = keys[nextKeyIndex];
                    nextKeyIndex++;

                    MulBasedataProp mulBdProp = (MulBasedataProp) prop;
                    DynamicObjectType subEntityType = mulBdProp.getDynamicCollectionItemPropertyType();

                    BasedataProp basedataProp = ((BasedataProp) subEntityType.getProperties().get("fbasedataid"));
                    if (basedataProp.getName().equals(key2)) {
                        unknowKeys.remove(0);
                    }

                    if (basedataProp instanceof BasedataProp && keys.length > nextKeyIndex) {
                        String key3 = keys[nextKeyIndex];
                        nextKeyIndex++;

                        MainEntityType baseEntityType2 = (MainEntityType) basedataProp.getComplexType();
                        if (baseEntityType2.getPrimaryKey().getName().equals(key3)) {
                            prop = baseEntityType2.getPrimaryKey();
                        } else {
                            prop = baseEntityType2.findProperty(key3);
                        }

                        if (prop != null) {
                            props.put(key3, prop);
                            unknowKeys.remove(0);
                        }
                    }
                }
            }
        }

        // Leftover segments are joined back with dots, so the caption shows the unresolved tail as
        // typed.
        if (unknowKeys.size() > 0) {
            props.put(StringUtils.join(unknowKeys, "."), null);
        }

        return props;
    }

    /**
     * 通过字段全名构建带单据和父单据的字段名
     *
     * @param mainType
     * @param fullPropName
     * @return
     */
    public static String buildPropFullCaption(EntityType mainType, String fullPropName) {
        List<String> captions = new ArrayList<>();

        Map<String, IDataEntityProperty> props = findPropertys(mainType, fullPropName);

        // Relies on findPropertys putting at least one entry. Its first value decides the caption
        // prefix.
        IDataEntityProperty firstProp = props.entrySet().iterator().next().getValue();
        if (firstProp != null) {
            IDataEntityType parentType = null;
            // For an entry field the prefix comes from the entry's item type; for a plain field it
            // comes from the field's parent.
            if (firstProp instanceof EntryProp) {
                parentType = ((EntryProp) firstProp).getItemType();
            } else {
                parentType = firstProp.getParent();
            }

            // The main entity gets the localized bill-head caption, and any other entity gets its
            // display name, or an empty string when it has none.
            if (parentType instanceof MainEntityType) {
                captions.add(ResManager.loadKDString("单据头", ENTITY_PARSE_HELPER_0, PMPDT_FORMPLUGIN));
            } else if (parentType instanceof EntityType) {
                LocaleString displayCaption = ((EntityType) parentType).getDisplayName();
                captions.add(displayCaption == null ? "" : displayCaption.toString());
            }
        }

        // Null entries add their raw key. DynamicProperty values add their display name, falling
        // back to the key. Values that are neither DynamicProperty nor EntryProp add the key. For
        // example, a header field gives the bill-head caption, then a dot, then the field's
        // display name.
        for (Iterator<Map.Entry<String, IDataEntityProperty>> entryIterator = props.entrySet().iterator(); entryIterator.hasNext(); ) {
            Map.Entry<String, IDataEntityProperty> item = entryIterator.next();
            if (item.getValue() == null) {
                captions.add(item.getKey());
                continue;
            }

            IDataEntityProperty property = item.getValue();
            if (property instanceof DynamicProperty) {
                LocaleString displayCaption = ((DynamicProperty) property).getDisplayName();
                captions.add(displayCaption == null ? item.getKey() : displayCaption.toString());
            } else if (!(property instanceof DynamicProperty) && !(property instanceof EntryProp)) {
                captions.add(item.getKey());
            }
        }

        return StringUtils.join(captions.toArray(), ".");
    }

    /**
     * 通过字段构建带单据和父单据的字段名
     *
     * @param property
     * @return
     */
    public static String buildPropFullCaption(IDataEntityProperty property) {
        List<String> captions = new ArrayList<>();

        // Same prefix rule as the path-based overload, applied directly to the property's parent.
        IDataEntityType parentType = property.getParent();
        if (parentType instanceof MainEntityType) {
            captions.add(ResManager.loadKDString("单据头", ENTITY_PARSE_HELPER_0, PMPDT_FORMPLUGIN));
        } else if (parentType instanceof EntityType) {
            LocaleString displayCaption = ((EntityType) parentType).getDisplayName();
            captions.add(displayCaption == null ? "" : displayCaption.toString());
        }

        // Display name with a fallback to the property name, so the caption always has a second
        // part.
        if (property instanceof DynamicProperty) {
            LocaleString displayCaption = ((DynamicProperty) property).getDisplayName();
            captions.add(displayCaption == null ? property.getName() : displayCaption.toString());
        } else {
            captions.add(property.getName());
        }

        return StringUtils.join(captions.toArray(), ".");
    }


    /**
     * 构建单据字段树形菜单
     *
     * @return
     */
    public static TreeNode buildBillTreeNodes(BillTreeBuildParameter parameter, String sourceCtrlKey) {
        MainEntityType mainType = parameter.getMainType();
        // The root id is the main type's name, and every entity node built by buildFldTreeNodes
        // uses that name as its parent id.
        TreeNode billNode = new TreeNode("", mainType.getName(), mainType.getDisplayName().toString());
        billNode.setIsOpened(true);

        List<TreeNode> fldNodes = buildFldTreeNodes(parameter, sourceCtrlKey);

        // Indexes nodes by id so parents can be found in one pass. With duplicate ids the later
        // node wins.
        Map<String, TreeNode> nodeMap = new HashMap<>(16);
        for (Iterator<TreeNode> nodeIterator = fldNodes.iterator(); nodeIterator.hasNext(); ) {
            TreeNode node = nodeIterator.next();
            nodeMap.put(node.getId(), node);
        }

        for (Iterator<TreeNode> nodeIterator = fldNodes.iterator(); nodeIterator.hasNext(); ) {
            TreeNode node = nodeIterator.next();
            // Nodes whose parent id is not among the returned ids are attached to the root and
            // re-parented. Entity nodes take this path because the root itself is not in the map.
            // Order in the flat list does not matter, because all nodes are indexed before any
            // linking.
            TreeNode parentNode = nodeMap.get(node.getParentid());
            if (parentNode == null) {
                node.setParentid(billNode.getId());
                billNode.addChild(node);
            } else {
                parentNode.addChild(node);
            }
        }

        return billNode;
    }

    /**
     * 构建字段树形菜单
     *
     * @param parameter
     * @return
     */
    public static List<TreeNode> buildFldTreeNodes(BillTreeBuildParameter parameter, String sourceCtrlKey) {
        List<TreeNode> nodes = new ArrayList<>();

        MainEntityType mainType = parameter.getMainType();
        // Copies the selection so the parameter's collection is never changed.
        Set<String> selectedEntity = new HashSet<>();
        selectedEntity.addAll(parameter.getSelectedEntity());

        // An empty selection means every entity of the bill.
        if (selectedEntity.size() == 0) {
            selectedEntity = new HashSet<>();
            for (Iterator<String> keyIterator = mainType.getAllEntities().keySet().iterator(); keyIterator.hasNext(); ) {
                String entityKey = keyIterator.next();
                selectedEntity.add(entityKey);
            }
        }

        // Walks entities in metadata order and keeps only the selected ones.
        for (Iterator<Map.Entry<String, EntityType>> entryIterator = mainType.getAllEntities().entrySet().iterator(); entryIterator.hasNext(); ) {
            Map.Entry<String, EntityType> entry = entryIterator.next();
            if (!selectedEntity.contains(entry.getKey())) {
                continue;
            }

            // 跳过关联分录
            EntityType entityType = entry.getValue();
            // Link entries are skipped, matching isSupportConvField, which also refuses their
            // fields.
            if (entityType instanceof LinkEntryType) {
                continue;
            }

            String entityNodeId = entityType.getName();
            String entityNodeName = "";
            // The header node uses the fixed id "billhead", which findPropertys maps to the
            // primary key.
            if (entityType instanceof MainEntityType) {
                entityNodeName = ResManager.loadKDString("单据头", ENTITY_PARSE_HELPER_0, PMPDT_FORMPLUGIN);
                entityNodeId = "billhead";
            } else {
                // For the "formulatranslation" source control, every non-header entity that has a
                // display name is left out of the tree.
                if (entityType.getDisplayName() != null && StringUtils.equals(sourceCtrlKey, "formulatranslation")) {
                    // 分录单据体
                    continue;
                }
                entityNodeName = entityType.getDisplayName() == null ? "" : entityType.getDisplayName().toString();
            }
            // Entity nodes are parented to the main type name, which is the root id in
            // buildBillTreeNodes.
            TreeNode entityNode = new TreeNode(mainType.getName(), entityNodeId, entityNodeName);
            entityNode.setIsOpened(true);

            List<TreeNode> entityFldNodes = new ArrayList<>();
            // Primary key, and for non-header entities the sequence field, are added first with
            // composed captions. That is why "id" and "seq" are skipped in the field loop below.
            if (parameter.isIncludePKField()) {
                buildPKFldTreeNode(entityType, entityNode, entityFldNodes, parameter);
            }

            for (Iterator<IDataEntityProperty> fldIterator = entityType.getFields().values().iterator(); fldIterator.hasNext(); ) {
                IDataEntityProperty property = fldIterator.next();
                boolean matched = false;
                // In physical-only mode, fields without a database alias are skipped.
                if (parameter.isOnlyPhysicsField() && StringUtils.isBlank(property.getAlias())) {
                    // 只获取物理字段，且该字段没有映射数据库字段，跳过
                    continue;
                }

                if ("id".equalsIgnoreCase(property.getName()) || "seq".equalsIgnoreCase(property.getName()) ||
                        parameter.isFormDisVisitField(property)) {
                    continue;
                }

                // 通过配置过滤字段
                TreeNode fldNode = BuildFldTreeNode(
                        property,
                        parameter.getMatchedProperty(),
                        parameter.getMatchedClassType(),
                        parameter.getForbidClassTypes(),
                        entityNode,
                        "",
                        parameter.isDynamicText()
                );
                if (fldNode != null) {
                    entityFldNodes.add(fldNode);
                    matched = true;
                }

                // 基础资料获取内码字段、名称字段等
                addBaseDataAndMulBaseData(fldNode, property, entityNode, parameter, entityFldNodes, matched);
            }

            // An entity node is emitted only when it has at least one field node, which keeps
            // empty branches out of the tree.
            if (entityFldNodes.size() > 0) {
                nodes.add(entityNode);
                nodes.addAll(entityFldNodes);
            }
        }


        return nodes;
    }


    /**
     * 基础资料获取内码字段、名称字段等
     *
     * @param fldNode           -- 返回结果中，带配置过滤条件的字段
     * @param property          -- 字段
     * @param entityNode
     * @param parameter
     * @param entityFldNodes
     * @param matched
     */
    private static void addBaseDataAndMulBaseData(TreeNode fldNode, IDataEntityProperty property, TreeNode
            entityNode, BillTreeBuildParameter parameter, List<TreeNode> entityFldNodes, boolean matched) {
        // 通过配置过滤
        List<TreeNode> refNodes;

        // Only basedata and multi-basedata fields expand into referenced fields.
        if (property instanceof BasedataProp || property instanceof MulBasedataProp) {
            // If the field itself did not match, a parent node is built that is checked only
            // against the forbidden types, so it can hold matching children.
            if (fldNode == null) {
                fldNode = BuildFldTreeNode(
                        property,
                        null,
                        null,
                        parameter.getForbidClassTypes(),
                        entityNode,
                        "",
                        parameter.isDynamicText()
                );
            }

            if (fldNode != null) {
                refNodes = new ArrayList<>(10);
                if (property instanceof BasedataProp) {
                    refNodes = getBaseDataNodes(fldNode, property, parameter);
                } else {
                    refNodes = getMulBaseDataNodes(fldNode, property, parameter);
                }

                // The parent node is added only when some referenced field produced a node. The
                // matched flag keeps a field that matched on its own from being added twice.
                if (refNodes.size() > 0) {
                    entityFldNodes.addAll(refNodes);
                    if (!matched) {
                        entityFldNodes.add(fldNode);
                    }
                }
            }
        }
    }

    /**
     * 多基础资料
     *
     * @param fldNode
     * @param property
     * @param parameter
     * @return
     */
    private static List<TreeNode> getMulBaseDataNodes(TreeNode fldNode, IDataEntityProperty property, BillTreeBuildParameter parameter) {
        // Multi-basedata classes in the forbidden reference set contribute no children.
        if (parameter.getForbidRefPropFieldTypes().contains(property.getClass())) {
            return new ArrayList<>(0);
        }

        MulBasedataProp mulBdProp = (MulBasedataProp)property;
        BasedataEntityType mulBdType = (BasedataEntityType) mulBdProp.getComplexType();
        // Only the number property of the referenced type is offered, looked up through the type's
        // number property name.
        IDataEntityProperty number = mulBdType.getProperties().get(mulBdType.getNumberProperty());

        // 只取多基础资料的编码字段
        List<IDataEntityProperty> properties = new ArrayList<>(1);
        properties.add(number);
        // The prefix "<field>.fbasedataid" gives ids such as "tags.fbasedataid.number", the shape
        // findPropertys resolves.
        List<TreeNode> refNodes = buildNodes(parameter.getMatchedProperty(),
                parameter.getMatchedClassType(), parameter.getForbidClassTypes(), properties, fldNode, property.getName() + ".fbasedataid", parameter.isDynamicText());
        return refNodes;
    }

    /**
     * 基础资料
     *
     * @param fldNode
     * @param property
     * @param parameter
     * @return
     */
    private static List<TreeNode> getBaseDataNodes(TreeNode fldNode, IDataEntityProperty property, BillTreeBuildParameter parameter) {
        BasedataProp bdProp = (BasedataProp) property;
        MainEntityType bdType = (MainEntityType) bdProp.getComplexType();

        // 基础资料的引用字段
        List<TreeNode> refNodes = buildBDFldRefPropNodes(bdType, parameter.getMatchedProperty(),
                parameter.getMatchedClassType(), parameter.getForbidClassTypes(), fldNode, property.getName(), parameter.isDynamicText());
        return refNodes;
    }

    /**
     * 是否支持单据转换映射
     *
     * @param mainType
     * @param property
     * @return
     */
    public static boolean isSupportConvField(MainEntityType mainType, IDataEntityProperty property) {
        if (isAssignableFrom(invalidFldTypes, property.getClass())) {
            return false;
        }

        // Fields whose parent is a link entry can never be mapped.
        if (property.getParent() instanceof LinkEntryType) {
            return false;
        }

        return true;
    }

    /**
     * 是否支持自动生单映射
     *
     * @param mainType
     * @param property
     * @return
     */
    public static boolean isSupportAutoBatch(MainEntityType mainType, IDataEntityProperty property) {

        if (isAssignableFrom(invalidFldTypes, property.getClass())) {
            return false;
        }

        if (isAssignableFrom(invalidAutoBatchFldTypes, property.getClass())) {
            return false;
        }

        // For bill types the bill number field is refused, compared case-insensitively, in
        // addition to the type sets.
        if (mainType instanceof BillEntityType) {
            String billNo = ((BillEntityType) mainType).getBillNo();
            if (property.getName().equalsIgnoreCase(billNo)) {
                return false;
            }
        }

        return true;
    }

    /**
     * 判断cls是否为clsSet中的任意一个子类或者等于任意一个类
     *
     * @param clsSet
     * @param cls
     * @return
     */
    public static boolean isAssignableFrom(Collection<Class<?>> clsSet, Class<?> cls) {
        // A null or empty set matches nothing, so the caller's check passes.
        if (clsSet == null || clsSet.isEmpty()) {
            return false;
        }

        for (Iterator<Class<?>> classIterator = clsSet.iterator(); classIterator.hasNext(); ) {
            Class<?> classType = classIterator.next();
            // isAssignableFrom also holds for subclasses, so a set member refuses its whole
            // subtype family.
            if (classType.equals(cls) || classType.isAssignableFrom(cls)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 构建基础资料属性
     *
     * @param bdType
     * @param matchedProperty
     * @param matchedClassType
     * @param forbidClassTypes
     * @param bdFldNode
     * @param prefix
     * @return
     */
    private static List<TreeNode> buildBDFldRefPropNodes(MainEntityType bdType, IDataEntityProperty matchedProperty,
                                                         Class<?> matchedClassType, Set<Class<?>> forbidClassTypes, TreeNode bdFldNode, String prefix, boolean isDynamicText) {

        List<TreeNode> refNodes = new ArrayList<>();
        // A null referenced type yields no children instead of failing.
        if (bdType == null) {
            return refNodes;
        }
        TreeNode fldNode;

        for (Iterator<IDataEntityProperty> iterator = bdType.getFields().values().iterator(); iterator.hasNext(); ) {
            IDataEntityProperty property = iterator.next();

            // Entry properties of the referenced type are not offered.
            if (property instanceof EntryProp) {
                continue;
            }

            // 通过配置过滤字段
            fldNode = BuildFldTreeNode(property, matchedProperty, matchedClassType, forbidClassTypes, bdFldNode, prefix, isDynamicText);
            boolean matched = false;
            if (fldNode != null) {
                refNodes.add(fldNode);
                matched = true;
            }

            // A nested basedata field recurses with the longer prefix. For example, prefix
            // "customer" and field "group" give children such as "customer.group.number". Its node
            // is built unfiltered, except for the forbidden types, so it can act as a parent.
            if (property instanceof BasedataProp) {
                if (fldNode == null) {
                    // 添加基础资料节点, 但是不计入
                    fldNode = BuildFldTreeNode(property, null, null, forbidClassTypes, bdFldNode, prefix, isDynamicText);

                }
                if (fldNode == null) {
                    continue;
                }

                BasedataProp bdProp2 = (BasedataProp) property;
                MainEntityType bdType2 = (MainEntityType) bdProp2.getComplexType();

                String prefix2 = prefix + "." + property.getName();

                // 获取子的勾选节点
                List<TreeNode> refNodes2 = buildBDFldRefPropNodes(bdType2, matchedProperty, matchedClassType,
                        forbidClassTypes, fldNode, prefix2, isDynamicText);
                if (refNodes2.size() > 0) {
                    refNodes.addAll(refNodes2);
                    // Same rule as addBaseDataAndMulBaseData: a node that failed the filter is
                    // kept only as a parent of matched children, and a matched node is not added
                    // twice.
                    if (!matched) {
                        refNodes.add(fldNode);
                    }
                }
            }

        }
        return refNodes;
    }

    /**
     * 构建字段树节点
     *
     * @param matchedProperty
     * @param matchedClassType
     * @param forbidClassTypes
     * @param properties
     * @param bdFldNode
     * @param prefix
     * @return
     */
    private static List<TreeNode> buildNodes(IDataEntityProperty matchedProperty,
                                             Class<?> matchedClassType, Set<Class<?>> forbidClassTypes, List<IDataEntityProperty> properties, TreeNode bdFldNode, String prefix, boolean isDynamicText) {
        List<TreeNode> refNodes = new ArrayList<>();
        TreeNode fldNode;

        // Every listed property is filtered the same way, and non-matching ones are dropped.
        for (Iterator<IDataEntityProperty> iterator = properties.iterator(); iterator.hasNext(); ) {
            IDataEntityProperty property = iterator.next();

            // 通过配置过滤字段
            fldNode = BuildFldTreeNode(property, matchedProperty, matchedClassType, forbidClassTypes, bdFldNode, prefix, isDynamicText);

            if (fldNode != null) {
                refNodes.add(fldNode);
            }
        }
        return refNodes;
    }

    /**
     * 通过字段属性获取树形菜单
     *
     * @param fldProperty           -- 字段属性
     * @param matchedProperty       -- 类型所属层次的匹配属性
     * @param matchedClassType      -- 需匹配的类型
     * @param forbidClassTypes      -- 禁止的匹配类型集合
     * @param parentNode            -- 父菜单
     * @param isDynamicText
     * @return
     */
    private static TreeNode BuildFldTreeNode(IDataEntityProperty fldProperty, IDataEntityProperty matchedProperty, Class<?> matchedClassType,
                                             Set<Class<?>> forbidClassTypes, TreeNode parentNode, String prefix, boolean isDynamicText) {

        TreeNode fldNode = null;

        // The filter result decides the outcome; a non-matching field yields null, which callers
        // treat as "not offered".
        boolean isMatch = isMatchType(fldProperty, matchedProperty, matchedClassType, forbidClassTypes);

        DynamicProperty prop = (DynamicProperty) fldProperty;
        // 通过配置过滤字段
        if (isMatch && prop != null) {
            // Builds the dotted id from the prefix. For example, prefix "customer" and field
            // "name" give "customer.name".
            String fullPropName = StringUtils.isBlank(prefix) ? prop.getName() : prefix + "." + prop.getName();
            String fldNodeId = fullPropName;
            // In dynamic-text mode the id is wrapped in braces, such as "{customer.name}", for use
            // as a placeholder in text.
            if (isDynamicText) {
                fldNodeId = "{" + fullPropName + "}";
            }
            String fldNodeName = prop.getDisplayName() == null ? prop.getName() : prop.getDisplayName().toString();
            // Links to the parent by id only; the actual nesting happens later in
            // buildBillTreeNodes.
            fldNode = new TreeNode(parentNode.getId(), fldNodeId, fldNodeName);
            fldNode.setIsOpened(false);
        }

        return fldNode;
    }

    /**
     * 构建字段属性主键
     *
     * @param entityType
     * @param entityNode
     * @param entityFldNodes
     * @param parameter
     */
    private static void buildPKFldTreeNode(EntityType entityType, TreeNode entityNode, List<TreeNode> entityFldNodes, BillTreeBuildParameter parameter) {
        TreeNode idNode;
        // The header primary key uses an empty prefix, and its text becomes "<entity display
        // name>.内码" instead of the field caption.
        if (entityType instanceof MainEntityType) {
            idNode = BuildFldTreeNode(entityType.getPrimaryKey(), parameter.getMatchedProperty(), parameter.getMatchedClassType(),
                    parameter.getForbidClassTypes(), entityNode, "", parameter.isDynamicText());
            if (idNode != null) {
                idNode.setText(String.format(ResManager.loadKDString("%s.内码", "EntityParseHelper_1", PMPDT_FORMPLUGIN), entityType.getDisplayName().toString()));
                entityFldNodes.add(idNode);
            }
        } else {
            // Entry primary keys are prefixed with the entry name, such as "entryentity.id", so
            // they do not collide with the header key.
            idNode = BuildFldTreeNode(entityType.getPrimaryKey(), parameter.getMatchedProperty(), parameter.getMatchedClassType(),
                    parameter.getForbidClassTypes(), entityNode, entityType.getName(), parameter.isDynamicText());
            if (idNode != null) {
                idNode.setText(String.format(ResManager.loadKDString("%s.内码", "EntityParseHelper_1", PMPDT_FORMPLUGIN), entityType.getDisplayName().toString()));
                entityFldNodes.add(idNode);
            }

            // 获取序号字段
            IDataEntityProperty seqProp = entityType.getProperty("seq");
            if (seqProp != null) {
                TreeNode seqNode = BuildFldTreeNode(seqProp, parameter.getMatchedProperty(), parameter.getMatchedClassType(),
                        parameter.getForbidClassTypes(), entityNode, entityType.getName(), parameter.isDynamicText());
                if (seqNode != null) {
                    seqNode.setText(String.format(ResManager.loadKDString("%s.序号", "EntityParseHelper_2", PMPDT_FORMPLUGIN), entityType.getDisplayName().toString()));
                    entityFldNodes.add(seqNode);
                }
            }
        }
    }

    /**
     * 类型是否符合，通过配置过滤
     *
     * @param fldProperty
     * @param matchedProperty
     * @param matchedClassType
     * @param forbidClassTypes
     * @return
     */
    private static boolean isMatchType(IDataEntityProperty fldProperty, IDataEntityProperty matchedProperty, Class<?> matchedClassType, Set<Class<?>> forbidClassTypes) {
        // All three checks must pass: the required type, the forbidden types, and the reference
        // field. Any failure turns the result false. forbidClassTypes must not be null.
        boolean isMatch = true;

        // 判断类型是否匹配
        if (matchedClassType != null) {
            // isInstance also accepts subclasses of the required type.
            if (!matchedClassType.isInstance(fldProperty)) {
                isMatch = false;
            }
        }

        // 判断类型是否禁止
        if (!forbidClassTypes.isEmpty()) {
            for (Iterator<Class<?>> iterator = forbidClassTypes.iterator(); iterator.hasNext(); ) {
                Class<?> classType = iterator.next();
                // A field that is an instance of any forbidden type is rejected.
                if (classType.isInstance(fldProperty)) {
                    isMatch = false;
                }
            }
        }

        if (matchedProperty != null) {
            // When the reference field is basedata, the candidate must pass isFromSampleMaster on
            // it. Otherwise the candidate must be an instance of the reference field's class or of
            // a subclass.
            if (matchedProperty instanceof BasedataProp) {

                if (!((BasedataProp) matchedProperty).isFromSampleMaster(fldProperty)) {
                    isMatch = false;
                }
            } else if (!matchedProperty.getClass().isInstance(fldProperty)) {
                isMatch = false;
            }
        }
        return isMatch;
    }

}
