// Stand-in for the platform's class kd.bos.dataentity.entity.DataEntityBase: base of data entities.
package kd.bos.dataentity.entity;

public abstract class DataEntityBase {
    public abstract Object getPkValue();
}
