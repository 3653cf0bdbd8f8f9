// Stand-in for the host platform: a list view as its plugins see it.
package kd.bos.list;

import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.IFormView;

public interface IListView extends IFormView {

    Object getFocusRowPkId();

    ListSelectedRowCollection getSelectedRows();

    void clearSelection();

    void refresh();
}
