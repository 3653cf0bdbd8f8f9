// Stand-in for the host platform: a field that references several records of another entity.
package kd.bos.entity.property;

public class MulBasedataProp extends BasedataProp {

    public MulBasedataProp(String name, String baseEntityId) {
        super(name, baseEntityId);
    }
}
