/*
 * Exercises the new performance-file form pmd_perffile: picking a depemp fills the file, the
 * escrow flag follows the affiliate org, and switching performance org asks before clearing. It
 * also checks that save keeps one policy row, what filters the pickers send, and why import rows
 * are refused. setUp clears HrRecords, creates one admin org, performance group, performance org
 * and employee, and then opens an empty form into v. importRow reopens v for each row, so later
 * assertions read the last imported form.
 */
package kd.opmc.pmd.formplugin.web.perffile;

import static kd.opmc.pmd.formplugin.web.HrRecords.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.*;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.base.BaseShowParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.DateEdit;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.form.FormView;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.opmc.pbs.common.utils.OpmcDateUtils;

class PerffileEditTest {

    /**
     * The six job fields, comma separated: jobRel saves one hbjm_<key>hr record per key, and ids
     * reads them back in this order so two records compare field by field.
     */
    private static final String JOBS = "job,jobseq,jobfamily,jobclass,joblevel,jobgrade";
    private DynamicObject org, g, po;
    private Employee e;
    private FormView v;

    @BeforeEach
    void setUp() {
        reset();
        org = adminOrg("A1", "A");
        g = perfGroup("G1");
        po = perfOrg("P1", "P");
        e = employee("E001", "张三", org);
        open();
    }

    private void open() {
        BaseShowParameter p = new BaseShowParameter();
        p.setFormId("pmd_perffile");
        v = FormView.open(p);
    }

    private DynamicObject d() {
        return v.getModel().getDataEntity();
    }

    /**
     * Reads each comma-separated key as a long from the record. Unset references come back as 0L,
     * which orgSwitchAsks relies on after clearing.
     */
    private static List<Long> ids(DynamicObject o, String keys) {
        return Arrays.stream(keys.split(",")).map(o::getLong).toList();
    }

    private static Object id(DynamicObject o) {
        return o.getPkValue();
    }

    /**
     * Saves an hrpi_empjobrel for the employee, ending on end, with a fresh job record for each
     * key in JOBS.
     */
    private DynamicObject jobRel(String end) {
        List<Object> kv = new ArrayList<>(List.of("employee", e.employee(), "enddate", date(end)));
        for (String k : JOBS.split(",")) {
            kv.addAll(List.of(k, save("hbjm_" + k + "hr")));
        }
        return save("hrpi_empjobrel", kv.toArray());
    }

    private void set(String k, Object val) {
        v.getModel().setValue(k, val);
    }

    private BasedataEdit f7(String key) {
        return v.getControl(key);
    }

    /**
     * Selects the employee's depemp by id in the depemp picker, which is what fills the file in
     * the tests.
     */
    private void pick(Employee x) {
        f7("depemp").pick(id(x.depemp()));
    }

    /**
     * The job relations end in 2022, 2030 and 2023, and the file takes its job fields from the one
     * ending in 2030, not the one saved last. The three org fields all resolve to the one admin
     * org, so escrow stays false. startdate is 2024-01-01, while employedate and the startdate
     * picker's lower bound are 2020-01-01. The single entry row holds the relation's boid and is
     * ticked primary, and finishdate takes the default from OpmcDateUtils.
     */
    @Test
    void pickFillsTheFile() {
        jobRel("2022-12-31");
        DynamicObject latest = jobRel("2030-12-31");
        jobRel("2023-06-30");
        pick(e);
        DynamicObject r = e.relation(), d = d(), row = d.getDynamicObjectCollection("empentryentity").get(0);
        assertEquals(List.of(id(org), id(org), id(e.person()), id(e.employee()), id(r), r.get("position.id"), r.get("postype.id"), id(org)),
                ids(d, "affiliateadminorg,adminorg,person,employee,empposrel,position,postype,company"));
        Date start = date("2020-01-01");
        assertEquals(List.of("张三", "E001", date("2024-01-01"), start, start, r.get("boid"), true, OpmcDateUtils.getDefaultBsled(), false),
                List.of(d.get("name"), d.get("billno"), d.get("startdate"), ((DateEdit) v.getControl("startdate")).getMinDate(),
                        d.get("employedate"), row.get("empposorgrel.id"), row.get("isprimary"), d.get("finishdate"), d.get("isescrow")));
        assertEquals(ids(latest, JOBS), ids(d, JOBS));
        // Picking with no selection must leave the earlier fill in place.
        f7("depemp").pick();
        assertEquals(id(e.person()), d.get("person.id"));
    }

    /**
     * After all hrpi_empentrel records are removed, the only one left is the second employee's,
     * ending 2026-06-30, so finishdate comes from it. Re-picking replaces rather than appends,
     * leaving one row. With no job relations saved, job comes from the position relation. Clearing
     * the affiliate org then sets escrow true.
     */
    @Test
    void repickAndFallbacks() {
        pick(e);
        Employee f = employee("E002", "L", org);
        new HRBaseServiceHelper("hrpi_empentrel").deleteByFilter(null);
        save("hrpi_empentrel", "employee", f.employee(), "enddate", date("2026-06-30"), "iscurrentversion", "1");
        pick(f);
        List<DynamicObject> rows = d().getDynamicObjectCollection("empentryentity");
        assertEquals(List.of(1, f.relation().get("boid"), f.relation().get("job.id"), date("2026-06-30")),
                List.of(rows.size(), rows.get(0).get("empposorgrel.id"), d().get("job.id"), d().get("finishdate")));
        set("affiliateadminorg", null);
        assertTrue(d().getBoolean("isescrow"));
    }

    /**
     * Escrow is true only while the affiliate org differs from the admin org, and the checkbox
     * stays read-only so only this rule sets it.
     */
    @Test
    void escrow() {
        pick(e);
        set("affiliateadminorg", adminOrg("A2", "B"));
        assertTrue(d().getBoolean("isescrow"));
        set("affiliateadminorg", org);
        assertFalse(d().getBoolean("isescrow"));
        assertFalse(v.isEnabled("isescrow"));
    }

    /**
     * Setting pmdorg on an empty form asks nothing. Once a person and group are filled, changing
     * pmdorg asks for confirmation. Answering No keeps depemp, while Yes clears depemp, position,
     * affiliate org, group and start date, all read as 0L.
     */
    @Test
    void orgSwitchAsks() {
        set("pmdorg", po);
        assertTrue(v.getConfirms().isEmpty());
        pick(e);
        set("pmdperson", g);
        set("pmdorg", perfOrg("P2", "Q"));
        v.answerConfirm(MessageBoxResult.No);
        assertNotNull(d().get("depemp"));
        set("pmdorg", po);
        v.answerConfirm(MessageBoxResult.Yes);
        assertEquals(List.of(0L, 0L, 0L, 0L, 0L), ids(d(), "depemp,position,affiliateadminorg,pmdperson,startdate"));
    }

    /**
     * Save copies policyfield into policyentryentity, and a second save with another policy
     * replaces the row instead of adding one.
     */
    @Test
    void saveKeepsOnePolicyRow() {
        DynamicObject policy = save("epa_policy");
        set("policyfield", policy);
        v.invokeOperation("save");
        assertEquals(id(policy), d().getDynamicObjectCollection("policyentryentity").get(0).get("policy.id"));
        DynamicObject other = save("epa_policy");
        set("policyfield", other);
        v.invokeOperation("save");
        assertEquals(List.of(id(other)), d().getDynamicObjectCollection("policyentryentity").stream().map(r -> r.get("policy.id")).toList());
    }

    /**
     * Clicks the picker and returns the QFilters of the list form shown last, so it suits repeated
     * clicks within one test.
     */
    private List<QFilter> click(String key) {
        f7(key).click();
        return ((ListShowParameter) v.getShownForms().get(v.getShownForms().size() - 1)).getListFilterParameter().getQFilters();
    }

    /**
     * With one granted org, the depemp picker filters on that org and passes showeffect "0". After
     * a pick and with all orgs granted, it excludes the depemp already chosen and limits
     * labour-relation type classes and status period to the listed ids. The group picker sends no
     * filters.
     */
    @Test
    void pickerFilters() {
        PermissionServiceHelper.grantOrgs(USER, List.of((Long) id(org)));
        assertEquals("[adminorg.id in [" + id(org) + "]]", click("depemp").toString());
        assertEquals("0", v.getShownForms().get(0).getCustomParam("showeffect"));
        pick(e);
        PermissionServiceHelper.grantAllOrgs(USER);
        assertEquals("[id not in " + id(e.depemp()) + " AND (hrpi_empentrel.laborreltype.laborreltypecls.id in [1010, 1020, 1030, 1040, 1050])"
                + " AND (hrpi_empentrel.labrelstatusprd.id in [1010])]", click("depemp").toString());
        assertTrue(click("pmdperson").isEmpty());
    }

    /**
     * Builds a row from person, admin org, group and performance org, then adds the extra key and
     * value pairs in twos. It returns the cancel messages, and an empty list means the row was
     * accepted.
     */
    private List<String> importRow(Object p, Object g, Object... more) {
        open();
        Map<String, Object> row = new HashMap<>(Map.of("person", p, "adminorg", org, "pmdperson", g, "pmdorg", po));
        for (int i = 0; i < more.length; i += 2) {
            row.put((String) more[i], more[i + 1]);
        }
        return v.importData(row).getCancelMessages();
    }

    /**
     * A person with no depemp, an empty group and a group outside performance management are each
     * refused with their own message. A valid row with a different affiliate and a start date
     * fills depemp, org, empposrel and that date, with escrow true. An existing file under the
     * same performance org is then refused as a duplicate. After a second depemp for the person is
     * added, with that file still present, the duplicate-person message is reported instead.
     */
    @Test
    void importRowChecks() {
        DynamicObject p = e.person(), a2 = adminOrg("A2", "B");
        assertEquals(List.of("没有关联到有效的组织人，请联系管理员或稍后再试。"), importRow(save("hrpi_person", "number", "X"), g));
        assertEquals(List.of("请填写绩效人员组。"), importRow(p, ""));
        assertEquals(List.of("请选择绩效管理业务类型下的人员组。"), importRow(p, save("hbss_empgroup", "number", "O")));
        assertEquals(List.of(), importRow(p, g, "affiliateadminorg", a2, "startdate", date("2025-03-01")));
        assertEquals(List.of(id(e.depemp()), id(a2), id(po), id(e.relation())), ids(d(), "depemp,affiliateadminorg,org,empposrel"));
        assertEquals(List.of(date("2025-03-01"), true), List.of(d().get("startdate"), d().get("isescrow")));
        perffile(e, po, "C");
        assertEquals(List.of("该绩效组织已存在相同的人员档案。"), importRow(p, g));
        save("hrpi_depemp", "person", p, "adminorg", org);
        assertEquals(List.of("存在重复关联的人员。"), importRow(p, g));
    }
}
