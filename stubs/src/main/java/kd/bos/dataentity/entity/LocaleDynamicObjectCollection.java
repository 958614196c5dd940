// Stand-in for the platform's class kd.bos.dataentity.entity.LocaleDynamicObjectCollection: the language rows of a text.
package kd.bos.dataentity.entity;

public class LocaleDynamicObjectCollection extends DynamicObjectCollection {
    private static final long serialVersionUID = 1L;
}
