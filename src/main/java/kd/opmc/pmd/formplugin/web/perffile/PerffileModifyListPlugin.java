/*
 * Customizes a list of performance-file revision records. It freezes the sequence, head-image,
 * linked file name and file number columns. Through the linked file's pmdperson field, it also
 * limits person choices in the filter container and the column filter to business field 105010.
 */
package kd.opmc.pmd.formplugin.web.perffile;

import java.util.Arrays;
import java.util.List;

import kd.bos.form.events.BeforeCreateListColumnsArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.field.events.BeforeFilterF7SelectEvent;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.formplugin.web.HRDataBaseList;

public class PerffileModifyListPlugin extends HRDataBaseList {

    public void beforeCreateListColumns(BeforeCreateListColumnsArgs args) {
        //冻结列
        List<String> fixedColumnList = Arrays.asList(
                "fseq",
                "person.headsculpture",
                "pmdfile.name",
                "pmdfile.billno");
        // Columns absent from the layout return null and are skipped rather than frozen.
        fixedColumnList.forEach(column -> {
            if (args.getListColumn(column) != null) {
                args.getListColumn(column).setFixed(true);
            }
        });
    }


    public void filterContainerBeforeF7Select(BeforeFilterF7SelectEvent args) {
        String fieldName = args.getFieldName();
        List<QFilter> empGroupFilters = args.getQfilters();
        switch (fieldName) {
            // The id and name variants of the linked person field get the same condition, so
            // either picker shows the same people.
            case "pmdfile.pmdperson.id":
            case "pmdfile.pmdperson.name":
                QFilter empGroupFilter = new QFilter("bussinessfield.id", "=", 105010L);
                empGroupFilters.add(empGroupFilter);
                break;
        }    }


    @Override
    public void filterColumnSetFilter(SetFilterEvent args) {
        // Parent filters come first; the extra condition is appended to the same list, and only
        // for the name column, not the id.
        super.filterColumnSetFilter(args);
        String fieldName = args.getFieldName();
        switch (fieldName) {
            case "pmdfile.pmdperson.name":
                List<QFilter> empGroupFilters = args.getQFilters();
                QFilter empGroupFilter = new QFilter("bussinessfield.id", "=", 105010L);
                empGroupFilters.add(empGroupFilter);
                break;
        }
    }
}
