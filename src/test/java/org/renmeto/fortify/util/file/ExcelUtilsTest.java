package org.renmeto.fortify.util.file;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.renmeto.bedrock.base.ExcelSheet;

class ExcelUtilsTest {

    private static final ExcelSheet USERS = new ExcelSheet("users",
            Collections.singletonList(Arrays.asList("id", "name")),
            Arrays.asList(Arrays.asList("1", "Ann"), Arrays.asList("2", "Bo")));

    private static final ExcelSheet NOTES = new ExcelSheet("notes",
            Collections.singletonList(Collections.singletonList("text")),
            Collections.singletonList(Collections.singletonList("hello")));

    @Test
    void toByteArrayWritesSheetsInOrderHeadersFirst() throws IOException {
        List<List<List<String>>> sheets = read(new ByteArrayInputStream(ExcelUtils.toByteArray(USERS, NOTES)));
        assertEquals(Arrays.asList(
                Arrays.asList(Arrays.asList("users"), Arrays.asList("id", "name"), Arrays.asList("1", "Ann"), Arrays.asList("2", "Bo")),
                Arrays.asList(Arrays.asList("notes"), Arrays.asList("text"), Arrays.asList("hello"))), sheets);
    }

    @Test
    void toFileWritesAWorkbookAndLogsAMissingFolder(@TempDir Path dir) throws IOException {
        Path path = dir.resolve("out.xlsx");
        ExcelUtils.toFile(path.toString(), NOTES);
        try (InputStream in = new FileInputStream(path.toFile())) {
            assertEquals("hello", read(in).get(0).get(2).get(0));
        }
        Path missing = dir.resolve("no/such/out.xlsx");
        ExcelUtils.toFile(missing.toString(), NOTES);
        assertFalse(missing.toFile().exists());
    }

    /**
     * Each sheet as its name, then its rows of cell texts.
     */
    private static List<List<List<String>>> read(InputStream in) throws IOException {
        List<List<List<String>>> sheets = new ArrayList<>();
        try (Workbook workbook = new XSSFWorkbook(in)) {
            for (Sheet sheet : workbook) {
                List<List<String>> rows = new ArrayList<>();
                rows.add(Collections.singletonList(sheet.getSheetName()));
                for (Row row : sheet) {
                    List<String> cells = new ArrayList<>();
                    for (Cell cell : row) {
                        cells.add(cell.getStringCellValue());
                    }
                    rows.add(cells);
                }
                sheets.add(rows);
            }
        }
        return sheets;
    }

}
