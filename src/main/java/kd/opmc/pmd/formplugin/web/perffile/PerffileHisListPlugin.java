/*
 * Customizes a list of performance-file history records. Clicking a row's name link opens that
 * record's detail form in view mode in a new main tab, in place of the list's default link
 * handling. Before the columns are built, identifying columns are frozen, and in lookup mode the
 * person-name link is switched off. Person selections in the filter container and in the column
 * filter both get an extra business-field condition.
 */
package kd.opmc.pmd.formplugin.web.perffile;

import java.util.Arrays;
import java.util.List;

import kd.bos.base.BaseShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.events.BeforeCreateListColumnsArgs;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.field.events.BeforeFilterF7SelectEvent;
import kd.bos.list.IListColumn;
import kd.bos.list.IListView;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.formplugin.web.HRDataBaseList;

public class PerffileHisListPlugin extends HRDataBaseList {

  private static final Log LOGGER = LogFactory.getLog(PerffileHisListPlugin.class);
  private static final String NAME = "name";

  private static final String BILLNO = "billno";
  private static final String HISVERSION = "hisversion";

  public void billListHyperLinkClick(HyperLinkClickArgs args) {
    // Cancelling first means no hyperlink falls through to default handling, so only the name
    // column opens anything.
    args.setCancel(true);
    String fieldName = args.getHyperLinkClickEvent().getFieldName();
    if (NAME.equals(fieldName)) {
      IFormView formView = this.getView();
      if (formView instanceof IListView) {
        openDetailPage((IListView) formView);
      }
    }
  }

  private void openDetailPage(IListView formView) {
    // Requires a focused row, because toString on a missing primary key would throw before any
    // form opens.
    String perffileId = formView.getFocusRowPkId().toString();
    BaseShowParameter showParameter = new BaseShowParameter();
    showParameter.setFormId("pmd_perffile_detail");
    showParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
    showParameter.setCustomParam("fromPage", "openVersionPage");
    showParameter.setStatus(OperationStatus.VIEW);
    showParameter.setPkId(perffileId);
    // The page id joins this view's page id, the app id and the row key, so the same row always
    // maps to the same detail page id.
    showParameter.setPageId(this.getView().getPageId() + this.getView().getFormShowParameter().getAppId() + this.getFocusRowPkId());
    this.getView().showForm(showParameter);
  }

  public void beforeCreateListColumns(BeforeCreateListColumnsArgs args) {
    //冻结列
    List<String> fixedColumnList = Arrays.asList(
            "fseq",
            "person.headsculpture",
            "depemp.person.name",
            "depemp.person.number",
            "number",
            "name",
            BILLNO,
            HISVERSION);
    // Only columns present in this list's layout are frozen; a missing key returns null and is
    // skipped.
    fixedColumnList.forEach(column -> {
      if (args.getListColumn(column) != null) {
        args.getListColumn(column).setFixed(true);
      }
    });
    ListShowParameter parameter = (ListShowParameter) this.getView().getFormShowParameter();
    // In lookup mode the person.name column must exist, since it is used without a null check.
    if (parameter.isLookUp()) {
      IListColumn listColumn = args.getListColumn("person.name");
      listColumn.setHyperlink(false);
    }
  }

  public void filterContainerBeforeF7Select(BeforeFilterF7SelectEvent args) {
    String fieldName = args.getFieldName();
    List<QFilter> empGroupFilters = args.getQfilters();
    switch (fieldName) {
      case "pmdperson.id":
      case "pmdperson.name":
        // Both the id and name person fields in the filter container are limited to business field
        // 105010.
        QFilter empGroupFilter = new QFilter("bussinessfield.id", "=", 105010L);
        empGroupFilters.add(empGroupFilter);
        break;
    }
  }

  @Override
  public void filterColumnSetFilter(SetFilterEvent args) {
    // The parent's filters are applied first, and the extra condition is appended to the same
    // list.
    super.filterColumnSetFilter(args);
    String fieldName = args.getFieldName();
    switch (fieldName) {
      case "pmdperson.name":
        List<QFilter> empGroupFilters = args.getQFilters();
        QFilter empGroupFilter = new QFilter("bussinessfield.id", "=", 105010L);
        empGroupFilters.add(empGroupFilter);
        break;
    }
  }

}
