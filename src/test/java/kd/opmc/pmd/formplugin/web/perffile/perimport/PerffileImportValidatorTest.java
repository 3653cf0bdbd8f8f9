/*
 * Feeds eight import bills through PerffileImportValidator in one call and checks that the log
 * holds exactly four messages, in bill order. A second depemp with a new position gives E001 two
 * depemps. A group numbered O exists but belongs to a business type outside performance
 * management.
 */
package kd.opmc.pmd.formplugin.web.perffile.perimport;

import static kd.opmc.pmd.formplugin.web.HrRecords.*;
import static kd.opmc.pmd.formplugin.web.perffile.perimport.PerffileHrImportPluginTest.*;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.impt.common.dto.ImportLog;

class PerffileImportValidatorTest {

    @Test
    void eachBadRowGetsOneMessage() {
        reset();
        DynamicObject a = adminOrg("A1", "A");
        Employee e = employee("E001", "Z", a);
        save("hrpi_depemp", "person", e.person(), "adminorg", a, "position", save("hbpm_positionhr"));
        save("hbss_empgroup", "number", "O");
        JSONObject org = json("id", a.getPkValue()), g = json("number", perfGroup("G").get("number")), x = json("number", "X"),
                p = json("number", "E001");
        ImportLog log = new ImportLog();
        // Expected outcome by bill. Bill 1 gets only the group message, although X is also
        // unknown. Bill 2 has no valid person. Bill 3 matches two depemps, so the person is not
        // unique. Bill 4's position picks one depemp and passes. Bill 5's position matches neither
        // depemp. Bills 6 to 8 each lack person, org or group and log nothing.
        new PerffileImportValidator().validate(List.of(bill("person", x, "adminorg", org, "pmdperson", json("number", "O")),
                bill("person", x, "adminorg", org, "pmdperson", g), bill("person", p, "adminorg", org, "pmdperson", g),
                bill("person", p, "adminorg", org, "pmdperson", g, "position", json("id", e.depemp().get("position.id"))),
                bill("person", p, "adminorg", org, "pmdperson", g, "position", json("id", save("hbpm_positionhr").getPkValue())),
                bill("person", x, "adminorg", org), bill("person", x, "pmdperson", g), bill("adminorg", org, "pmdperson", g)), log);
        assertEquals(List.of("第L列“*绩效人员组编码”字段维护的“O”业务类型不属于绩效管理，请检查数据。",
                "第B列“*人员工号”字段维护的“X”没有关联到有效的组织人，请检查数据。",
                "第B列“*人员工号”字段维护的“E001”关联的“组织人”不唯一，请检查数据。",
                "第B列“*人员工号”字段维护的“E001”没有关联到有效的组织人，请检查数据。"), log.getMessages());
    }
}
