/*
 * Drives the performance file import plugin through its hooks against HR records built by the
 * HrRecords helpers, and checks how each converted pmd_perffile row is filled. setUp resets the
 * store before every test and builds one admin org, one performance org and one employee, which
 * the tests share through the fields. The tests cover three cases: default filling, values kept
 * from the import with fallbacks from other HR records, and the choice of an imported position.
 */
package kd.opmc.pmd.formplugin.web.perffile.perimport;

import static kd.opmc.pmd.formplugin.web.HrRecords.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.*;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.impt.common.dto.*;
import kd.hr.impt.common.enu.ValidatorEnum;
import kd.hr.impt.common.plugin.*;
import kd.opmc.pbs.common.utils.OpmcDateUtils;

class PerffileHrImportPluginTest {

    private final PerffileHrImportPlugin plugin = new PerffileHrImportPlugin();
    private DynamicObject org, po;
    private Employee e;

    @BeforeEach
    void setUp() {
        reset();
        org = adminOrg("A1", "A");
        po = perfOrg("P1", "P");
        e = employee("E001", "张三", org);
    }

    /**
     * Keys and values alternate, so an odd count fails on kv[i + 1], and a repeated key overwrites
     * the earlier value.
     */
    static JSONObject json(Object... kv) {
        JSONObject o = new JSONObject();
        for (int i = 0; i < kv.length; i += 2) {
            o.put((String) kv[i], kv[i + 1]);
        }
        return o;
    }

    static ImportBillData bill(Object... kv) {
        // Wraps the fields under the pmd_perffile key as one import bill. The other constructor
        // arguments are the same for every bill.
        return new ImportBillData("s", 2, 2, json("pmd_perffile", json(kv)));
    }

    /**
     * The kv fields go in first, and person, adminorg and pmdorg are set after them, so same-named
     * keys in kv cannot override them.
     */
    private DynamicObject row(Employee x, Object... kv) {
        DynamicObject dy = new DynamicObject("pmd_perffile");
        json(kv).forEach(dy::set);
        dy.set("person", x.person());
        dy.set("adminorg", org);
        dy.set("pmdorg", po);
        return dy;
    }

    /**
     * Every argument must be a DynamicObject. The result keeps argument order so it can be
     * compared with a list of fields read in the same order.
     */
    private static List<Long> ids(Object... x) {
        return Arrays.stream(x).map(o -> ((DynamicObject) o).getLong("id")).toList();
    }

    /**
     * All rows go into one event under the pmd_perffile key, so several rows are converted in a
     * single call.
     */
    private void convert(DynamicObject... rows) {
        plugin.afterConvertDynamicObjects(new AfterConvertDynamicObjectsEventArgs(Map.of("pmd_perffile", rows)));
    }

    @Test
    void importFillsRows() {
        BeforeInitValidatorEventArgs init = new BeforeInitValidatorEventArgs();
        plugin.beforeInitValidator(init);
        assertInstanceOf(PerffileImportValidator.class, init.getValidator(ValidatorEnum.CUSTOM_VALIDATOR));
        JSONObject data = json("adminorg", json("id", 1));
        // beforeValidate edits the bill data in place: the admin org object is copied into
        // affiliateadminorg.
        plugin.beforeValidate(new BeforeValidateEventArgs(List.of(new ImportBillData("s", 2, 2, json("pmd_perffile", data)))));
        assertEquals(data.get("adminorg"), data.get("affiliateadminorg"));
        DynamicObject dy = row(e, "number", "PF1"), r = e.relation();
        convert(dy);
        // The expected ids follow the field names below. org fills adminorg, affiliateadminorg and
        // company, and po fills the org field.
        assertEquals(ids(e.depemp(), e.employee(), e.person(), org, org, po, r.get("position"), r, r.get("postype"), org, r.get("job")),
                Arrays.stream("depemp,employee,person,adminorg,affiliateadminorg,org,position,empposrel,postype,company,job".split(","))
                        .map(dy::getLong).toList());
        List<DynamicObject> rows = dy.getDynamicObjectCollection("empentryentity");
        Object start = date("2020-01-01");
        // Expected values: the employee's name and number as name and billno, one primary entry
        // row pointing at the relation's boid, one shared start date in three date fields, and the
        // default end date as finishdate.
        assertEquals(List.of("张三", "E001", false, 1, true, r.get("boid"), start, start, start, OpmcDateUtils.getDefaultBsled()),
                List.of(dy.get("name"), dy.get("billno"), dy.get("isescrow"), rows.size(), rows.get(0).get("isprimary"),
                        rows.get(0).get("empposorgrel"), dy.get("employedate"), dy.get("startdate"), dy.get("bsed"), dy.get("finishdate")));
        // The imported PF1 does not survive and is replaced by PERFFILE plus six digits, whereas
        // the next test keeps PF-E001.
        assertTrue(dy.getString("number").matches("PERFFILE\\d{6}"));
    }

    @Test
    void importedValuesAndFallbacks() {
        // With the position and entry relations cleared, d2 must fall back to other records. The
        // one entry relation saved next supplies d2's finishdate.
        new HRBaseServiceHelper("hrpi_empposorgrel").deleteByFilter(null);
        new HRBaseServiceHelper("hrpi_empentrel").deleteByFilter(null);
        save("hrpi_empentrel", "employee", e.employee(), "enddate", date("2026-06-30"), "iscurrentversion", "1", "datastatus", "1", "initstatus", "2");
        Date s = date("2025-01-01");
        DynamicObject job = save("hbjm_jobhr"), d1 = row(e, "number", "PF-E001", "affiliateadminorg", adminOrg("A2", "B"), "startdate", s), d2 = row(e);
        // There are two job relations with different end dates, and the expected job is the one
        // whose relation ends later.
        save("hrpi_empjobrel", "employee", e.employee(), "enddate", date("2030-01-01"), "job", job);
        save("hrpi_empjobrel", "employee", e.employee(), "enddate", date("2021-01-01"), "job", save("hbjm_jobhr"));
        convert(d1, d2);
        // d1 keeps its imported number and start date, bsed copies that start date, and isescrow
        // turns true.
        assertEquals(List.of("PF-E001", true, s, s, job.getPkValue()), List.of(d1.get("number"), d1.get("isescrow"), d1.get("startdate"), d1.get("bsed"), d1.get("job")));
        // d2 takes postype from the depemp and gets the default start date, no entry row, and the
        // entry relation's end date.
        assertEquals(List.of(e.depemp().get("postype.id"), date("2020-01-01"), 0, date("2026-06-30")),
                List.of(d2.get("postype"), d2.get("startdate"), d2.getDynamicObjectCollection("empentryentity").size(), d2.get("finishdate")));
    }

    @Test
    void importedPositionPicksThatPost() {
        // A second depemp and a current relation are saved for a new position, so importing with
        // that position must pick these over the employee's own.
        DynamicObject position = save("hbpm_positionhr", "number", "P-2", "name", "会计");
        DynamicObject depemp = save("hrpi_depemp", "person", e.person(), "employee", e.employee(), "adminorg", org, "position", position);
        long id = HRBaseServiceHelper.newId();
        DynamicObject relation = save("hrpi_empposorgrel", "id", id, "boid", id, "depemp", depemp, "position", position, "iscurrentversion", "1");
        DynamicObject dy = row(e, "position", position);
        convert(dy);
        assertEquals(ids(depemp, position, relation), List.of(dy.getLong("depemp"), dy.getLong("position"), dy.getLong("empposrel")));
    }
}
