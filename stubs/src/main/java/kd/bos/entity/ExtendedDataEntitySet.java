// Stand-in for the platform's class kd.bos.entity.ExtendedDataEntitySet: data entities handed to a plug-in, by entity key
// (the entity's name, or an entry's name for entry rows).
package kd.bos.entity;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ExtendedDataEntitySet {
    private final Map<String, List<ExtendedDataEntity>> byKey = new LinkedHashMap<>();

    public void add(String entityKey, ExtendedDataEntity entity) {
        byKey.computeIfAbsent(entityKey.toLowerCase(), k -> new ArrayList<>()).add(entity);
    }

    public ExtendedDataEntity[] FindByEntityKey(String entityKey) {
        List<ExtendedDataEntity> list = entityKey == null ? null : byKey.get(entityKey.toLowerCase());
        return list == null ? new ExtendedDataEntity[0] : list.toArray(new ExtendedDataEntity[0]);
    }
}
