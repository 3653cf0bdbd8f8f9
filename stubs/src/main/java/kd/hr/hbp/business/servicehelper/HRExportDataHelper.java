// Stand-in for the host platform: writes export rows to a real .xlsx under the temp folder.
package kd.hr.hbp.business.servicehelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

public class HRExportDataHelper {

    /**
     * Head row = the heads' titles in order, then one line per row map (values by head key).
     * Gives the file's path relative to the temp folder, in a folder of its own per workbook, e.g.
     * "hrexport/4711/name.xlsx", so workbooks of one name do not overwrite each other.
     */
    public static String getExportExcelUrl(String name, List<Map<String, Object>> rows, List<HRExportHeadObject> heads)
            throws IOException {
        File root = getExportFile("hrexport");
        root.mkdirs();
        String relativePath = "hrexport/" + Files.createTempDirectory(root.toPath(), "").getFileName() + "/" + name + ".xlsx";
        File file = getExportFile(relativePath);
        try (XSSFWorkbook workbook = new XSSFWorkbook(); OutputStream out = new FileOutputStream(file)) {
            Sheet sheet = workbook.createSheet();
            Row headRow = sheet.createRow(0);
            for (int c = 0; c < heads.size(); c++) {
                headRow.createCell(c).setCellValue(heads.get(c).getTitle());
            }
            for (int r = 0; r < rows.size(); r++) {
                Row row = sheet.createRow(r + 1);
                for (int c = 0; c < heads.size(); c++) {
                    Object value = rows.get(r).get(heads.get(c).getKey());
                    row.createCell(c).setCellValue(value == null ? "" : value.toString());
                }
            }
            workbook.write(out);
        }
        return relativePath;
    }

    /** Stand-in driver: the file behind a path that getExportExcelUrl gave. */
    public static File getExportFile(String relativePath) {
        return new File(System.getProperty("java.io.tmpdir"), relativePath);
    }
}
