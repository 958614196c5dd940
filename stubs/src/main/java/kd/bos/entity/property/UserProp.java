// Stand-in for the platform's class kd.bos.entity.property.UserProp: a reference to a user.
package kd.bos.entity.property;

public class UserProp extends BasedataProp {
    public UserProp(String name) {
        super(name, "bos_user");
    }
}
