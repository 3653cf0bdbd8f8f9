// Stand-in for the host platform: an entry (rows) of a form's entity.
package kd.bos.entity.property;

public class EntryProp extends FieldProp {

    public EntryProp(String name) {
        super(name);
    }
}
