// Stand-in for the host platform: the data model of an opened form or list.
package kd.bos.mvc.form;

import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.metadata.FormMetadata;

public class FormDataModel extends AbstractFormDataModel {

    public FormDataModel(FormMetadata metadata) {
        super(metadata);
    }
}
