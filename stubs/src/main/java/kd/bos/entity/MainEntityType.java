// Stand-in for the host platform: the type of a main data entity.
package kd.bos.entity;

public class MainEntityType {

    private final String name;

    public MainEntityType(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public String getMainOrg() {
        return null;
    }
}
