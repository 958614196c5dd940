// Stand-in for the platform's class kd.bos.entity.BasedataEntityType: the type of base data, with its number and name fields.
package kd.bos.entity;

public class BasedataEntityType extends MainEntityType {
    private String nameProperty = "name";
    private String numberProperty = "number";

    public BasedataEntityType(String name) {
        super(name);
    }

    public String getNameProperty() {
        return nameProperty;
    }

    public void setNameProperty(String nameProperty) {
        this.nameProperty = nameProperty;
    }

    public String getNumberProperty() {
        return numberProperty;
    }

    public void setNumberProperty(String numberProperty) {
        this.numberProperty = numberProperty;
    }
}
