/*
 * Seeds the store with an admin org, a performance org, two employees and one performance file for
 * the first of them, then drives the pages as a user would. It opens the pmd_perffile list and
 * prints each row, then clicks the file's name and prints the labels of the detail form that
 * opens. Finally it opens a pmd_perffile form, picks the second employee's depemp and prints what
 * the form's data entity then holds. Every record goes through save, which stores it at once, so
 * later records can reference earlier ones.
 */
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Date;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormShowParameter;
import kd.bos.form.control.Label;
import kd.bos.form.field.BasedataEdit;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.form.FormView;
import kd.bos.mvc.list.ListView;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * The short start: plays the host. It puts a few employees, employment relations and a performance file in the
 * store, grants the user, opens the performance-file list and prints its rows, clicks a name and prints the detail
 * form that opened, then opens the new-file form, picks a person and prints the fields it filled.
 */
public class PerffileExample {

    public static void main(String[] args) {
        DynamicObject adminOrg = save("haos_adminorghr", "number", "A01", "name", "研发部");
        DynamicObject perfOrg = save("bos_org", "number", "P01", "name", "绩效管理组织");
        // Each array holds person, employee, depemp and current employment relation, in that
        // order; zhang seeds the file below, while li is only used for the pick on the new form.
        DynamicObject[] zhang = employee("E001", "张三", adminOrg);
        DynamicObject[] li = employee("E002", "李四", adminOrg);
        // The file references 张三's records, takes its position from his depemp, and carries
        // iscurrentversion "1" and billstatus "C", so it passes the current, not-invalid
        // (billstatus other than D) filters that the file queries in this document use.
        DynamicObject file = save("pmd_perffile", "name", "张三", "billno", "E001", "person", zhang[0], "employee", zhang[1],
                "depemp", zhang[2], "empposrel", zhang[3], "adminorg", adminOrg, "affiliateadminorg", adminOrg,
                "position", zhang[2].get("position"), "pmdorg", perfOrg, "org", perfOrg, "billstatus", "C", "iscurrentversion", "1", "archivesstatus", "1", "bsed", date("2024-01-01"));
        // The entry row is added after the first save, so the file is saved again once boid is set
        // as well.
        file.getDynamicObjectCollection("empentryentity").addNew().set("empposorgrel", zhang[3]);
        // boid is pointed at the file's own key, the link PerfFileEvaluObjectApplicationService
        // queries evaluation results by.
        file.set("boid", file.getPkValue());
        new HRBaseServiceHelper("pmd_perffile").saveOne(file);
        // User 1 is set and granted every org before any view is opened, so all the views below
        // open as that user.
        RequestContext.get().setCurrUserId(1L);
        PermissionServiceHelper.grantAllOrgs(1L);

        ListShowParameter listParameter = new ListShowParameter();
        listParameter.setBillFormId("pmd_perffile");
        ListView list = FormView.open(listParameter);
        System.out.println("== Performance-file list (pmd_perffile)");
        // Dotted names such as pmdorg.name read a field of the referenced record.
        list.getRows().forEach(row -> System.out.println("  " + row.getString("billno") + "  " + row.getString("name")
                + "  " + row.getString("pmdorg.name") + "  status " + row.getString("billstatus")));

        // Clicks the name cell of the file's row, found by its primary key; the detail form is
        // then fetched as the list's child view by its form id.
        list.clickHyperLink("name", file.getPkValue());
        FormView detail = list.getChildView("pmd_perffile_detail");
        System.out.println("== Clicked 张三: opened " + detail.getFormShowParameter().getFormId()
                + " (" + detail.getStatus() + "), title " + detail.getFormTitle());
        // Prints each label's text and marks the ones the detail view keeps hidden.
        for (String label : new String[]{"labelapname", "labelapno", "labelapcenter", "labelapjob", "labelapgroup", "labelaporg"}) {
            Label text = detail.getControl(label);
            System.out.println("  " + label + ": " + text.getText() + (detail.isVisible(label) ? "" : " (hidden)"));
        }

        FormShowParameter newParameter = new FormShowParameter();
        newParameter.setFormId("pmd_perffile");
        FormView newFile = FormView.open(newParameter);
        // The F7 is clicked before the pick, the order a user takes, and 李四's depemp (index 2) is
        // picked by its key.
        BasedataEdit depemp = newFile.getControl("depemp");
        depemp.click();
        depemp.pick(li[2].getPkValue());
        DynamicObject data = newFile.getModel().getDataEntity();
        System.out.println("== New file (" + newFile.getFormTitle() + "), picked 李四");
        // Dates print as local dates in the system zone, the zone date() stored them in, so
        // 2020-03-01 prints back as 2020-03-01. An entry collection prints its row count, or -1
        // when its spliterator cannot tell the size up front; anything else prints as it is.
        for (String field : new String[]{"name", "billno", "adminorg.name", "affiliateadminorg.name", "position.name",
                "startdate", "employedate", "finishdate", "isescrow", "empentryentity"}) {
            Object value = data.get(field);
            System.out.println("  " + field + ": " + (value instanceof Date ? LocalDate.ofInstant(((Date) value).toInstant(),
                    ZoneId.systemDefault()) : value instanceof Iterable ? ((Iterable<?>) value).spliterator().getExactSizeIfKnown() + " row(s)" : value));
        }
    }

    /** Person, employee, depemp and current employment relation of one employee in service. */
    private static DynamicObject[] employee(String number, String name, DynamicObject adminOrg) {
        // Each call stores its own person, employee and position, so the two employees share only
        // the admin org.
        DynamicObject person = save("hrpi_person", "number", number, "name", name);
        DynamicObject employee = save("hrpi_employee", "number", number, "startdate", date("2020-03-01"));
        DynamicObject position = save("hbpm_positionhr", "name", "工程师");
        DynamicObject depemp = save("hrpi_depemp", "person", person, "employee", employee, "adminorg", adminOrg, "position", position);
        // The relation is current (iscurrentversion "1") and, like the file, is saved a second
        // time once boid holds its own key.
        DynamicObject relation = save("hrpi_empposorgrel", "depemp", depemp, "person", person, "employee", employee,
                "adminorg", adminOrg, "position", position, "iscurrentversion", "1",
                "bsed", date("2024-01-01"), "startdate", date("2020-03-01"));
        relation.set("boid", relation.getPkValue());
        new HRBaseServiceHelper("hrpi_empposorgrel").saveOne(relation);
        // A current entry record with labrelstatusprd 1010 is what
        // PerffileDepempDomainService.queryDepempByIds requires before it keeps the depemp.
        save("hrpi_empentrel", "employee", employee, "iscurrentversion", "1", "labrelstatusprd", 1010L);
        // Callers rely on this order: 0 person, 1 employee, 2 depemp, 3 relation.
        return new DynamicObject[]{person, employee, depemp, relation};
    }

    /**
     * keyValues alternate field name and value. An odd count fails on the last name with
     * ArrayIndexOutOfBoundsException, and a non-String name fails with ClassCastException. The
     * record is saved before it is returned, so callers can set it as a reference on later
     * records.
     */
    private static DynamicObject save(String entity, Object... keyValues) {
        DynamicObject record = new HRBaseServiceHelper(entity).generateEmptyDynamicObject();
        for (int i = 0; i < keyValues.length; i += 2) {
            record.set((String) keyValues[i], keyValues[i + 1]);
        }
        new HRBaseServiceHelper(entity).saveOne(record);
        return record;
    }

    /**
     * Parses a yyyy-MM-dd date to the start of that day in the system zone, the same conversion
     * OpmcDateUtils uses for its open-period end.
     */
    private static Date date(String isoDate) {
        return Date.from(LocalDate.parse(isoDate).atStartOfDay(ZoneId.systemDefault()).toInstant());
    }
}
