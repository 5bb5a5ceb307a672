/*
 * Builds XLSX workbooks from ExcelSheet objects and writes them to a file path or a byte array.
 * Each ExcelSheet becomes one sheet whose header rows come first, followed by its content rows,
 * one cell per string. I/O failures are logged rather than thrown.
 */
package org.renmeto.fortify.util.file;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.renmeto.bedrock.base.ExcelSheet;

public class ExcelUtils {
    private static final Logger log = LoggerFactory.getLogger(ExcelUtils.class);

    private ExcelUtils() {

    }

    public static void toFile(String path, ExcelSheet... excelSheets) {
        // Opening the path or writing can fail; either way the error is only logged and the caller
        // gets no signal.
        try (Workbook workbook = new XSSFWorkbook(); FileOutputStream fos = new FileOutputStream(path)) {
            fullWorkbook(workbook, excelSheets);
            workbook.write(fos);
            fos.flush();
        } catch (IOException e) {
            log.error(e.getMessage(), e);
        }
    }

    public static byte[] toByteArray(ExcelSheet... excelSheets) {
        try (Workbook workbook = new XSSFWorkbook(); ByteArrayOutputStream baos = new ByteArrayOutputStream()) {
            fullWorkbook(workbook, excelSheets);
            workbook.write(baos);
            return baos.toByteArray();
        } catch (IOException e) {
            log.error(e.getMessage(), e);
            // The empty array is the only sign of failure for callers.
            return new byte[0];
        }
    }

    public static void fullWorkbook(Workbook workbook, ExcelSheet... excelSheets) {
        for (ExcelSheet excelSheet : excelSheets) {
            final Sheet sheet = workbook.createSheet(excelSheet.getName());
            // The reduce is sequential and adds into its one fresh identity list, giving headers
            // then contents; for example, 1 header row and 3 content rows fill rows 0 to 3.
            final List<List<String>> fillers = Stream.of(excelSheet.getHeaders(), excelSheet.getContents()).reduce(new ArrayList<>(), (result, part) -> {
                result.addAll(part);
                return result;
            });
            fullSheet(sheet, fillers);
        }
    }

    public static void fullSheet(Sheet sheet, List<List<String>> fillers) {
        // Rows are numbered from 0 in list order, and an empty list leaves the sheet blank.
        for (int i = 0; i < fillers.size(); i++) {
            fullRow(sheet.createRow(i), fillers.get(i));
        }
    }

    public static void fullRow(Row row, List<String> filler) {
        for (int j = 0; j < filler.size(); j++) {
            row.createCell(j).setCellValue(filler.get(j));
        }
    }

}
