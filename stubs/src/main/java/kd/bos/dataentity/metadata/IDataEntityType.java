// Stand-in for the platform's interface kd.bos.dataentity.metadata.IDataEntityType: an entity type.
package kd.bos.dataentity.metadata;

public interface IDataEntityType {
    String getName();
}
