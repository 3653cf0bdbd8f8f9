// Stand-in for the host platform: the edit control of a person field (a basedata field); chosen by the metadata line field=basedata <entity> PersonEdit.
package kd.bos.ext.hr.metadata.edit;

import kd.bos.form.IFormView;
import kd.bos.form.field.BasedataEdit;

public class PersonEdit extends BasedataEdit {

    public PersonEdit(String key, IFormView view) {
        super(key, view);
    }
}
