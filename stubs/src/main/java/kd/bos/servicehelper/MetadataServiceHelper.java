// Stand-in for the platform's class kd.bos.servicehelper.MetadataServiceHelper: entity types by id.
package kd.bos.servicehelper;

import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;

public class MetadataServiceHelper {
    public static MainEntityType getDataEntityType(String entityId) {
        return EntityMetadataCache.getDataEntityType(entityId);
    }
}
