package kd.opmc.pmd.formplugin.web;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Date;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.form.FormView;
import kd.bos.mvc.list.ListView;
import kd.bos.servicehelper.log.LogServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * The records the jobs read, put in the stand-in's store as the host's HR data would hold them:
 * admin orgs (haos_adminorghr), performance orgs (bos_org), person groups (hbss_empgroup), and per
 * employee a person, employee, depemp, current employment relation (its boid is its id) and entry record.
 */
public final class HrRecords {

    public static final long USER = 7L;

    private HrRecords() {
    }

    /** Empties the store, the grants and the operation log, and signs in {@link #USER}. */
    public static void reset() {
        HRBaseServiceHelper.clearAll();
        PermissionServiceHelper.clearGrants();
        LogServiceHelper.getEntries().clear();
        RequestContext.get().setCurrUserId(USER);
    }

    /** Opens the list of a bill form as the host opens it. */
    public static ListView openList(String billFormId) {
        ListShowParameter parameter = new ListShowParameter();
        parameter.setBillFormId(billFormId);
        return FormView.open(parameter);
    }

    public static Date date(String isoDate) {
        return Date.from(LocalDate.parse(isoDate).atStartOfDay(ZoneId.systemDefault()).toInstant());
    }

    /** Saves a record of the entity from key/value pairs; it gets an id when none is given. */
    public static DynamicObject save(String entity, Object... keyValues) {
        DynamicObject record = new DynamicObject(entity);
        for (int i = 0; i < keyValues.length; i += 2) {
            record.set((String) keyValues[i], keyValues[i + 1]);
        }
        new HRBaseServiceHelper(entity).saveOne(record);
        return record;
    }

    public static DynamicObject adminOrg(String number, String name) {
        return save("haos_adminorghr", "number", number, "name", name);
    }

    public static DynamicObject perfOrg(String number, String name) {
        return save("bos_org", "number", number, "name", name);
    }

    /** A person group of the performance business field (105010). */
    public static DynamicObject perfGroup(String number) {
        return save("hbss_empgroup", "number", number, "name", number, "bussinessfield", save("hbss_bussinessfield", "id", 105010L));
    }

    /** One employee in service in the admin org, hired 2020-01-01, in the relation since 2024-01-01. */
    public static Employee employee(String number, String name, DynamicObject adminOrg) {
        DynamicObject person = save("hrpi_person", "number", number, "name", name, "headsculpture", number + ".png");
        DynamicObject employee = save("hrpi_employee", "number", number, "startdate", date("2020-01-01"), "person", person);
        DynamicObject position = save("hbpm_positionhr", "number", "P-" + number, "name", "岗位" + number);
        DynamicObject depemp = save("hrpi_depemp", "person", person, "employee", employee, "adminorg", adminOrg,
                "position", position, "postype", save("hbss_postype", "name", "全职"));
        long relationId = HRBaseServiceHelper.newId();
        DynamicObject relation = save("hrpi_empposorgrel", "id", relationId, "boid", relationId, "depemp", depemp,
                "person", person, "employee", employee, "adminorg", adminOrg, "company", adminOrg, "position", position,
                "job", save("hbjm_jobhr", "name", "职务" + number), "postype", depemp.get("postype"), "isprimary", true,
                "bsed", date("2024-01-01"), "startdate", date("2020-01-01"), "iscurrentversion", "1");
        save("hrpi_empentrel", "employee", employee, "labrelstatusprd", save("hbss_labrelstatusprd", "id", 1010L),
                "iscurrentversion", "1", "datastatus", "1", "initstatus", "2");
        return new Employee(person, employee, depemp, relation);
    }

    /** A current performance file of the employee in the performance org. */
    public static DynamicObject perffile(Employee e, DynamicObject pmdOrg, String billstatus) {
        long id = HRBaseServiceHelper.newId();
        DynamicObject file = new DynamicObject("pmd_perffile");
        file.set("id", id);
        file.set("boid", id);
        file.set("name", e.person().getString("name"));
        file.set("billno", e.person().getString("number"));
        file.set("person", e.person());
        file.set("employee", e.employee());
        file.set("depemp", e.depemp());
        file.set("adminorg", e.depemp().get("adminorg"));
        file.set("affiliateadminorg", e.depemp().get("adminorg"));
        file.set("pmdorg", pmdOrg);
        file.set("org", pmdOrg);
        file.set("position", e.depemp().get("position"));
        file.set("empposrel", e.relation());
        file.set("billstatus", billstatus);
        file.set("iscurrentversion", "1");
        file.set("datastatus", "1");
        file.set("archivesstatus", "1");
        file.set("isescrow", false);
        file.set("startdate", date("2024-01-01"));
        file.set("bsed", date("2024-01-01"));
        DynamicObject row = file.getDynamicObjectCollection("empentryentity").addNew();
        row.set("empposorgrel", e.relation());
        row.set("isprimary", true);
        file.getDynamicObjectCollection("policyentryentity").addNew().set("policy", save("epa_policy", "name", "季度考核"));
        new HRBaseServiceHelper("pmd_perffile").saveOne(file);
        return file;
    }

    public record Employee(DynamicObject person, DynamicObject employee, DynamicObject depemp, DynamicObject relation) {
    }
}
