// Stand-in for the host platform: a multi-select value; each row holds the picked record under "fbasedataid".
package kd.bos.dataentity.entity;

public class MulBasedataDynamicObjectCollection extends DynamicObjectCollection {

    public MulBasedataDynamicObjectCollection(String rowEntityName) {
        super(rowEntityName);
    }
}
