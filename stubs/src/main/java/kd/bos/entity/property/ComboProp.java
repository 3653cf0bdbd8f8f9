// Stand-in for the host platform: a drop-down field; its value is a string.
package kd.bos.entity.property;

public class ComboProp extends FieldProp {

    public ComboProp(String name) {
        super(name);
    }
}
