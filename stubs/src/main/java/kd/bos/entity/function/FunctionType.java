// Stand-in for the platform's class kd.bos.entity.function.FunctionType: a function a formula may call (id, name, group).
package kd.bos.entity.function;

public class FunctionType {
    private final String id;
    private final String name;
    private final String group;

    public FunctionType(String id, String name, String group) {
        this.id = id;
        this.name = name;
        this.group = group;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getGroup() {
        return group;
    }
}
