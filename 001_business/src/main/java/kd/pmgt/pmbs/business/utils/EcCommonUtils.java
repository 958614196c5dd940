/*
 * Gathers standalone static helpers with no shared state. They cover string joining, primary-key
 * and decimal conversion, field copying, and set-style filtering through self-keyed maps. There
 * are also metadata lookups for table columns, a system parameter and an entry's type. filter
 * builds on key2Map, and the varargs join delegates to the array join.
 */
package kd.pmgt.pmbs.business.utils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.algo.RowMeta;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.servicehelper.parameter.SystemParamServiceHelper;

public class EcCommonUtils {

	public EcCommonUtils() {
	}

	public static String join(String[] arr, String separator) {
		StringBuilder sb = new StringBuilder();

		for (int i = 0; i < arr.length; ++i) {
			sb.append(arr[i]).append(separator);
		}

		// Each element is followed by the separator, and the text from its last occurrence onward
		// is cut off. Example: ["a","b"] with "," builds "a,b," and returns "a,b". An empty array
		// gives null, and a null element is written as "null".
		return sb.length() > 0 ? sb.substring(0, sb.lastIndexOf(separator)) : null;
	}

	public static String join(Collection arr, String separator) {
		StringBuilder sb = new StringBuilder();
		Iterator iterator = arr.iterator();

		while (iterator.hasNext()) {
			Object obj = iterator.next();
			sb.append(obj).append(separator);
		}

		return sb.length() > 0 ? sb.substring(0, sb.lastIndexOf(separator)) : null;
	}

	public static String join(String separator, String... arr) {
		return join(arr, separator);
	}

	/**
	 * A DynamicObject's key must be a Long or the cast fails. Integers are widened, and any other
	 * type, including a numeric String, gives null.
	 */
	public static Long getPk(Object entity) {
		return entity instanceof DynamicObject ? (Long) ((DynamicObject) entity).getPkValue()
				: (entity instanceof Long ? (Long) entity
						: (entity instanceof Integer ? Long.valueOf(entity.toString()) : null));
	}

	public static BigDecimal getBigDecimal(Object obj) {
		// Null, blank or single-space values give ZERO. Any other text must parse as a decimal, or
		// BigDecimal throws NumberFormatException.
		return obj != null && StringUtils.isNotBlank(obj) && !" ".equals(obj) ? new BigDecimal(obj.toString())
				: BigDecimal.ZERO;
	}

	public static DynamicObject copyField(DynamicObject destObj, DynamicObject srcObj, String[] fields) {
		if (destObj != null && srcObj != null && fields != null) {
			String[] fieldsCopy = fields.clone();
			int length = fields.length;

			for (int i = 0; i < length; ++i) {
				String field = fieldsCopy[i];
				// Null source values are skipped, so the destination keeps whatever it already
				// held for those fields.
				if (srcObj.get(field) != null) {
					destObj.set(field, srcObj.get(field));
				}
			}
		}

		return destObj;
	}

	public static Row queryDataSetOne(DataSet dataSet) {
		Iterator iterator = dataSet.iterator();
		// Only the first row is read, and the DataSet is left open for the caller to close.
		return !iterator.hasNext() ? null : (Row) iterator.next();
	}

	// 从资产台账第一行分录中获取某字段数据
	public static Object getAssetBookInfo(DynamicObject assetBook, String property) {
		DynamicObjectCollection coll = assetBook.getDynamicObjectCollection("assetbook_entry");
		return coll.size() > 0 ? coll.get(0).get(property) : null;
	}

	public static List getTableColumns(String tableName) {
		// 表名直接拼入SQL，只允许标识符字符
		if (tableName == null || !tableName.matches("[A-Za-z0-9_.]+")) {
			throw new IllegalArgumentException("Invalid table name: " + tableName);
		}
		DataSet ds = null;

		try {
			ArrayList columns = new ArrayList<>();
			// `1=2` matches no rows, so the query returns only column metadata; names are
			// lowercased.
			String sql = "SELECT * FROM " + tableName + " WHERE 1=2";
			ds = DB.queryDataSet("orm", (DBRoute) null, sql, (Object[]) null);
			RowMeta rowType = ds.getRowMeta();
			int fieldCount = rowType.getFieldCount();

			for (int i = 0; i < fieldCount; ++i) {
				columns.add(rowType.getField(i).getName().toLowerCase());
			}

			return columns;
		} finally {
			// The DataSet is closed on every path, including when the query or metadata read
			// throws.
			if (ds != null) {
				ds.close();
			}

		}
	}

	public static boolean isEmpty(Map map) {
		return map == null || map.isEmpty();
	}

	public static boolean isEmpty(Collection collection) {
		return collection == null || collection.size() == 0;
	}

	public static boolean isEmpty(Object[] arr) {
		return arr == null || arr.length == 0;
	}

	public static Map key2Map(Collection collection) {
		HashMap map = new HashMap();
		Iterator iterator = collection.iterator();

		while (iterator.hasNext()) {
			Object value = iterator.next();
			// Each value maps to itself, so the map acts as a set for containsKey lookups, and
			// duplicate values collapse into one entry.
			map.put(value, value);
		}

		return map;
	}

	public static Map key2Map(Object[] arr) {
		HashMap map = new HashMap();
		Object[] arrCopy = arr.clone();
		int length = arr.length;

		for (int i = 0; i < length; ++i) {
			Object value = arrCopy[i];
			map.put(value, value);
		}

		return map;
	}

	/**
	 * Returns the elements of list that are absent from filterList, in their original order;
	 * duplicates in list are kept.
	 */
	public static List filter(List filterList, List list) {
		ArrayList retList = new ArrayList();
		Map filterMap = key2Map(filterList);
		Iterator iterator = list.iterator();

		while (iterator.hasNext()) {
			Object obj = iterator.next();
			// Membership uses equals/hashCode, so elements of different types that merely look
			// alike, such as Long 1 and Integer 1, do not match.
			if (!filterMap.containsKey(obj)) {
				retList.add(obj);
			}
		}

		return retList;
	}

	public static Object[] filter(Object[] filterArr, Object[] arr) {
		ArrayList retList = new ArrayList();
		Map filterMap = key2Map(filterArr);
		Object[] arrCopy = arr.clone();
		int length = arr.length;

		for (int i = 0; i < length; ++i) {
			Object obj = arrCopy[i];
			if (!filterMap.containsKey(obj)) {
				retList.add(obj);
			}
		}

		return retList.toArray();
	}

	// 添加 "_id" 后缀
	public static String addString_id(String str) {
		// str must be non-null; the suffix is appended as is.
		return str.concat("_id");
	}

	// 获取公司的 er010 系统参数
	public static Object getLoanCheckType(long companyId) {
		// Returns the raw parameter value for the given company, with no conversion.
		return SystemParamServiceHelper.getParameter(companyId, 0L, "application/FI/ER", "er010");
	}

	// 获取分录的动态实体类型
	public static DynamicObjectType getEntryDynamicObjectType(String parentBillId, String entryId) {
		DynamicObjectType parentDT = EntityMetadataCache.getDataEntityType(parentBillId);
		// An empty instance of the parent bill is created only to reach the entry collection's
		// type by key, so entryId must name an entry of that bill.
		DynamicObject parent = new DynamicObject(parentDT);
		return parent.getDynamicObjectCollection(entryId).getDynamicObjectType();
	}
}
