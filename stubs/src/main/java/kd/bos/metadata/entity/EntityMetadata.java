// Stand-in for the platform's class kd.bos.metadata.entity.EntityMetadata: the design-time metadata of an entity (its root
// entity and its development type: "2" for an extension).
package kd.bos.metadata.entity;

public class EntityMetadata {
    private final MainEntity rootEntity;
    private final String devType;

    public EntityMetadata(MainEntity rootEntity, String devType) {
        this.rootEntity = rootEntity;
        this.devType = devType;
    }

    public MainEntity getRootEntity() {
        return rootEntity;
    }

    public String getDevType() {
        return devType;
    }
}
