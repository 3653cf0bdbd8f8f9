/*
 * Checks the pmd_exportinitdata export: which current relations become workbook rows, the file
 * name and header row, the error notices for no permitted org and for nothing to export, and how
 * ListUtils.excute slices a list.
 */
package kd.opmc.pmd.formplugin.web.exportinitdata;

import static kd.opmc.pmd.formplugin.web.HrRecords.*;
import static kd.bos.servicehelper.permission.PermissionServiceHelper.*;
import static org.junit.jupiter.api.Assertions.*;

import java.io.FileInputStream;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.stream.IntStream;

import org.apache.poi.ss.usermodel.*;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.jupiter.api.*;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormShowParameter;
import kd.bos.mvc.form.FormView;
import kd.bos.mvc.form.FormView.Notice;
import kd.hr.hbp.business.servicehelper.*;
import kd.opmc.pbs.common.utils.ListUtils;

class ExportInitDataPluginTest {

    private DynamicObject admin;

    @BeforeEach
    void setUp() {
        reset();
        admin = adminOrg("A01", "研发部");
    }

    /**
     * Opens the form and runs exportinitdata; the returned view holds the client actions and
     * notices that the run produced.
     */
    private static FormView export() {
        var p = new FormShowParameter();
        p.setFormId("pmd_exportinitdata");
        var view = FormView.open(p);
        view.invokeOperation("exportinitdata");
        return view;
    }

    /**
     * getLastCellNum is one past the last cell index, so every column from 0 on is read as text.
     */
    private static List<String> cells(Row row) {
        return IntStream.range(0, row.getLastCellNum()).mapToObj(i -> row.getCell(i).getStringCellValue()).toList();
    }

    /**
     * The expected row for an employee; bu is the HR org number, and it is empty when the depemp
     * has none.
     */
    private List<String> line(Employee e, String bu) {
        var n = e.person().getString("number");
        return List.of(e.relation().getPkValue() + "", n, e.person().getString("name"), admin.getPkValue() + "",
                "A01", "研发部", "P-" + n, "岗位" + n, bu, "1090_S");
    }

    @Test
    void exportsWorkbook() throws Exception {
        grantAllOrgs(USER);
        var hr = perfOrg("H01", "人事组织");
        var zhang = employee("E001", "张三", admin);
        var li = employee("E002", "李四", admin);
        // Wang already has a current file in status C, and old's relation is made non-current
        // below, so neither appears in the sheet.
        perffile(employee("E003", "王五", admin), hr, "C");
        var old = employee("E004", "旧", admin);
        old.relation().set("iscurrentversion", "0");
        new HRBaseServiceHelper("hrpi_empposorgrel").saveOne(old.relation());
        // Only Zhang's depemp gets an HR org, so his row shows H01 and Li's row shows an empty
        // cell.
        zhang.depemp().set("org", hr);
        new HRBaseServiceHelper("hrpi_depemp").saveOne(zhang.depemp());
        var view = export();
        assertEquals(1, view.getClientActions().size());
        assertEquals("download", view.getClientActions().get(0).name());
        var url = view.getClientActions().get(0).param().toString();
        // Keeps the part from hrexport/ up to the query string; the +1 drops the leading slash.
        var path = url.substring(url.indexOf("/hrexport/") + 1, url.indexOf('?'));
        assertTrue(path.endsWith("/导出数据_绩效档案导入数据_" + new SimpleDateFormat("yyyyMMdd").format(new Date()) + ".xlsx"), path);
        try (Workbook book = new XSSFWorkbook(new FileInputStream(HRExportDataHelper.getExportFile(path)))) {
            var sheet = book.getSheetAt(0);
            assertEquals(List.of("任职经历ID", "工号", "姓名", "组织人的行政组织ID", "行政组织编码", "行政组织名称", "岗位编码", "岗位名称",
                    "人事管理组织.编码", "绩效人员组编码"), cells(sheet.getRow(0)));
            assertEquals(line(zhang, "H01"), cells(sheet.getRow(1)));
            assertEquals(line(li, ""), cells(sheet.getRow(2)));
            // Row numbers are zero-based, so 2 means the header plus exactly the rows for Zhang
            // and Li.
            assertEquals(2, sheet.getLastRowNum());
        }
    }

    @Test
    void noPermittedOrgOrNothingToExport() {
        assertEquals(List.of(new Notice("error", "请先配置绩效档案数据权限。")), export().getNotifications());
        // Granting the admin org passes the permission check, but no employee exists, so the
        // second error follows.
        grantOrgs(USER, List.of((Long) admin.getPkValue()));
        assertEquals(List.of(new Notice("error", "暂无可创建档案数据。")), export().getNotifications());
    }

    @Test
    void listUtilsSlicesByMax() {
        List<List<Integer>> parts = new ArrayList<>();
        // Five items in slices of at most two give [1,2], [3,4] and [5]; the empty list adds no
        // slice.
        ListUtils.excute(List.of(1, 2, 3, 4, 5), 2, parts::add);
        ListUtils.excute(new ArrayList<Integer>(), 2, parts::add);
        assertEquals(List.of(List.of(1, 2), List.of(3, 4), List.of(5)), parts);
    }
}
