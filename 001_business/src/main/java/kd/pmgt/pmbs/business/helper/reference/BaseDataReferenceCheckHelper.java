/*
 * Finds the forms that reference a given base data record and turns each reference into a readable
 * "cloud>app>form" path plus the name of the referencing field. The three-argument checkReference
 * walks the references reported by BaseDataCheckRefrence. For each one it resolves the form's
 * metadata and owning cloud, and it logs a warning summarizing them. The other overloads only
 * prepare the checker before delegating to it. The four-argument overload limits the checked forms
 * to those in the given cloud numbers through a chain of queries. checkReferenceOnPmCloud applies
 * that overload to the PMGT cloud and formats the result into one message.
 */
package kd.pmgt.pmbs.business.helper.reference;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.basedataref.BaseDataCheckRefrence;
import kd.bos.basedataref.BaseDataRefenceKey;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.AppInfo;
import kd.bos.entity.AppMetadataCache;
import kd.bos.entity.BasedataEntityType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.form.operate.FormOperate;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * 基础资料引用检查
 */
public class BaseDataReferenceCheckHelper {

	private static final Log logger = LogFactory.getLog(BaseDataReferenceCheckHelper.class);

	/**
	 * Keys of each result map: the first holds the cloud>app>form path, the second the referencing
	 * field's display name.
	 */
	private static final String REF_ENTITY_INFO = "refentityinffo";
	private static final String REF_ENTITY_COLUMN_INFO = "refentitycolumninffo";

	public static Set<Map<String,String>> checkReference(DynamicObject baseData, FormOperate operate){
		//基础资料引用检查对象
		BaseDataCheckRefrence checkRef = new BaseDataCheckRefrence();
		// The checker has no check or ignore lists set here, so every reference reported for the
		// record is processed.
		return checkReference(checkRef, baseData ,operate);
	}

	/**
	 * 校验基础资料引用
	 *
	 * @param baseData 基础资料
	 * @param operate  操作，如暂停更新
	 * @return java.util.Set<java.util.Map<java.lang.String,java.lang.String>>
	 **/
	public static Set<Map<String,String>> checkReference(BaseDataCheckRefrence checkRef, DynamicObject baseData, FormOperate operate) {
		Set<Map<String,String>> refInfoLSet = new HashSet<>(10);
		List<BaseDataRefenceKey> refList = checkRef.getAllRefs((BasedataEntityType) baseData.getDataEntityType(),baseData.getPkValue());
		String baseDataName = baseData.getDynamicObjectType().getDisplayName().getLocaleValue();
		String operateName = operate.getOperateName().getLocaleValue();
		for(BaseDataRefenceKey baseDataReferenceKey:refList){
			String refEntityKey = baseDataReferenceKey.getRefEntityKey();
			MainEntityType dt = EntityMetadataCache.getDataEntityType(refEntityKey);
			//引用到表单的应用信息
			AppInfo appInfo = AppMetadataCache.getAppInfo(dt.getBizAppNumber());
			//获取云中心编码
			QFilter cloudPkQFilter = new QFilter("id", "=",appInfo.getCloudId());
			// Looks up the cloud name by the app's cloud id, making one query per reference even
			// when several references share an app.
			DynamicObject cloudInfo = QueryServiceHelper.queryOne("bos_devportal_bizcloud", "", new QFilter[]{cloudPkQFilter});
			String cloudName = cloudInfo.getString("name");
			//获取该实体的名称
			String billInfoName = dt.getDisplayName().getLocaleValue();
			//获取该实体的应用信息
			String appInfoName = appInfo.getName().getLocaleValue();
			//用于存储基础资料的字段名称
			String filedName = "";
			//遍历该实体所有字段信息
			DataEntityPropertyCollection depCollection = dt.getProperties();
			// Only top-level fields and the fields of top-level entries are scanned; a reference
			// held in a sub-entry field leaves filedName empty. When several fields match the base
			// entity key (compared ignoring case), the last one scanned is kept.
			for (IDataEntityProperty dep : depCollection) {
				//如果属性不是分录类型，则类型标识不能为null
				if (dep.getPropertyType() != null){
					//判断属性类型是否为基础资料
					if (dep.getPropertyType().equals(DynamicObject.class) && dep instanceof BasedataProp){
						//另存为BasedataProp对象
						BasedataProp filedInfo = (BasedataProp) dep;
						//获取基础资料属性标识
						String baseDataEntityId = filedInfo.getBaseEntityId();
						//与被引用的基础资料标识相同则获取该字段名称
						if (baseDataEntityId.equalsIgnoreCase(baseDataReferenceKey.getBaseEntityKey())){
							filedName = filedInfo.getDisplayName().getLocaleValue();
						}
					}
				}else
					//判断属性类型是否为分录
					if (dep instanceof EntryProp) {
						//另存为EntryProp实体
						EntryProp entryProp = (EntryProp) dep;
						//获取分录中的所有字段
						DataEntityPropertyCollection entryDepCollection = entryProp.getDynamicCollectionItemPropertyType().getProperties();
						for (IDataEntityProperty entryDep : entryDepCollection) {
							if (entryDep.getPropertyType() != null){
								//判断属性类型是否为基础资料
								if (entryDep.getPropertyType().equals(DynamicObject.class) && entryDep instanceof BasedataProp){
									//另存为BasedataProp对象
									BasedataProp filedInfo = (BasedataProp) entryDep;
									//获取基础资料属性标识
									String baseDataEntityId = filedInfo.getBaseEntityId();
									//与被引用的基础资料标识相同则获取该字段名称
									if (baseDataEntityId.equalsIgnoreCase(baseDataReferenceKey.getBaseEntityKey())){
										filedName = filedInfo.getDisplayName().getLocaleValue();
									}
								}
							}
						}
					}
				}
			// The result is a set of maps, so references that yield the same path and field name
			// collapse into one element.
			Map<String, String> refInfoMap = new HashMap<>(10);
			refInfoMap.put(REF_ENTITY_INFO, String.format("%s>%s>%s",cloudName,appInfoName,billInfoName));
			refInfoMap.put(REF_ENTITY_COLUMN_INFO,filedName);
			refInfoLSet.add(refInfoMap);
			}
		// Written on every call, even when refList is empty, and it lists raw referencing entity
		// keys rather than the readable paths.
		logger.warn("{}失败，编码为[{}]，名称为[{}]的“{}”基础资料,总共存在[{}]处引用，引用列表如下：{}",
							operateName,
							baseData.get("number"),
							baseData.get("name"),
							baseDataName,
							refList.size(),
							refList.stream().map(BaseDataRefenceKey::getRefEntityKey).collect(Collectors.toList()));

		return refInfoLSet;
	}

	/**
	 * 校验基础资料在项目云中的引用
	 *
	 * @param baseData 基础资料
	 * @param operate  操作，如暂停更新
	 * @param ignoreRefEntityIdList 忽略检查的表单
	 * @return 引用提示信息，无引用时返回null
	 **/
	public static String checkReferenceOnPmCloud(DynamicObject baseData, FormOperate operate,List<String> ignoreRefEntityIdList) {
		// The cloud is given by its number, which the four-argument overload resolves to ids.
		List<String> cloudIdList = new ArrayList<>(1);
		cloudIdList.add("PMGT");
		Set<Map<String, String>> refDetailSet = checkReference(baseData, operate, cloudIdList, ignoreRefEntityIdList);
		if(refDetailSet.size()>0){
			StringBuilder sb = new StringBuilder();
			// One line per path and field; the order follows HashSet iteration, so it is not fixed
			// between runs.
			for(Map<String, String> refDetail:refDetailSet){
				sb.append(String.format(ResManager.loadKDString("“%1$s”的字段“%2$s”\n", "BaseDataReferenceCheckHelper_2", "pmgt-pmbs-business"),
							refDetail.get(REF_ENTITY_INFO),refDetail.get(REF_ENTITY_COLUMN_INFO)));
			}
			sb.append(ResManager.loadKDString("引用了此数据。", "BaseDataReferenceCheckHelper_3", "pmgt-pmbs-business"));
			return sb.toString();
		}
		// null rather than an empty string signals that no reference was found.
		return null;
	}

	/**
	 * 校验基础资料引用
	 *
	 * @param baseData 基础资料
	 * @param operate  操作，如暂停更新
	 * @return java.util.Set<java.util.Map<java.lang.String,java.lang.String>>
	 **/
	public static Set<Map<String, String>> checkReference(DynamicObject baseData, FormOperate operate,List<String> cloudIdList,List<String> ignoreRefEntityIdList) {
		// ignoreRefEntityIdList must not be null, since Collection.addAll rejects a null argument.
		BaseDataCheckRefrence checkRef = new BaseDataCheckRefrence();
		//设置忽略检查的表单
		checkRef.getIgnoreRefEntityIds().addAll(ignoreRefEntityIdList);
		//查询系统云中心对象
		QFilter cloudIdListQFilter = new QFilter("number","in",cloudIdList);
		DynamicObjectCollection cloudList = QueryServiceHelper.query("bos_devportal_bizcloud", "",
				new QFilter[]{cloudIdListQFilter});
		List<Object> cloudPkList = cloudList.stream().map(o -> o.get("id")).collect(Collectors.toList());
		//查询系统应用对象
		QFilter cloudPkListQFilter = new QFilter("bizcloud","in",cloudPkList);
		DynamicObjectCollection appList = QueryServiceHelper.query("bos_devportal_bizapp", "",
				new QFilter[]{cloudPkListQFilter});
		List<Object> appPkList = appList.stream().map(o -> o.get("id")).collect(Collectors.toList());
		//查询系统所有表单Pk
		QFilter appPkListQFilter = new QFilter("bizapp","in",appPkList);
		DynamicObjectCollection entityIdList = QueryServiceHelper.query("bos_devportal_unitrelform", "form",
				new QFilter[]{appPkListQFilter});
		List<String> formIdLst = entityIdList.stream().map(t -> t.getString("form")).collect(Collectors.toList());
		//查询系统所有表单在元数据中对应的Number
		QFilter filter = new QFilter("id","in",formIdLst);
		DynamicObjectCollection formNumberList = QueryServiceHelper.query("bos_formmeta", "number",
						new QFilter[]{filter});
		Set<String> checkRefEntityIdList = formNumberList.stream().map(t -> t.getString("number")).collect(Collectors.toSet());
		//设置检查的表单
		checkRef.getCheckRefEntityIds().addAll(checkRefEntityIdList);
		return checkReference(checkRef, baseData,operate);
	}

}
