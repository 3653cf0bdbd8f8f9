// Stand-in for the host platform: an operation invoked on a view.
package kd.bos.form.operate;

import kd.bos.form.IFormView;

public class FormOperate {

    private final String operateKey;

    public FormOperate(String operateKey, IFormView view) {
        this.operateKey = operateKey;
    }

    public String getOperateKey() {
        return operateKey;
    }
}
