// Stand-in for the host platform: the metadata of a toolbar item.
package kd.bos.metadata.form.control;

import kd.bos.metadata.form.ControlAp;

public class BarItemAp extends ControlAp {

    public void setOperationKey(String operationKey) {
        props.put("operationKey", operationKey);
    }
}
