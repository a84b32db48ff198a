package com.norvevo.excp.core.impl.exp.utils;

import java.io.IOException;
import java.io.OutputStream;
import java.util.List;
import java.util.Map;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.Font;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.util.WorkbookUtil;

/**
 * Stand-in for the maker's Excel template writer, on Apache POI: writes an .xls workbook of one
 * sheet whose only row is the header of the given columns, an empty form to fill in and import.
 * A column is its text, or, given as a map (JSON object), the first of its title, text, name,
 * columnName or field values.
 */
public class ExcelExpTemplateUtil {
	private static final String[] TITLE_KEYS = { "title", "text", "name", "columnName", "field" };

	@SuppressWarnings("rawtypes")
	public void exportExcel(String sheetName, List columns, OutputStream out) throws IOException {
		HSSFWorkbook workbook = new HSSFWorkbook();
		try {
			String name = sheetName == null || sheetName.trim().length() == 0 ? "Sheet1" : sheetName.trim();
			Sheet sheet = workbook.createSheet(WorkbookUtil.createSafeSheetName(name));
			Font bold = workbook.createFont();
			bold.setBold(true);
			CellStyle style = workbook.createCellStyle();
			style.setFont(bold);
			Row header = sheet.createRow(0);
			for (int c = 0; columns != null && c < columns.size(); c++) {
				String title = title(columns.get(c));
				header.createCell(c).setCellValue(title);
				header.getCell(c).setCellStyle(style);
				sheet.setColumnWidth(c, Math.min(255, Math.max(10, title.length() * 2 + 2)) * 256);
			}
			workbook.write(out);
			out.flush();
		} finally {
			workbook.close();
		}
	}

	@SuppressWarnings("rawtypes")
	private static String title(Object column) {
		if (column instanceof Map) {
			Map map = (Map) column;
			for (String key : TITLE_KEYS) {
				Object value = map.get(key);
				if (value != null && String.valueOf(value).trim().length() > 0 && !"null".equals(String.valueOf(value))) {
					return String.valueOf(value).trim();
				}
			}
			return map.isEmpty() ? "" : String.valueOf(map.values().iterator().next());
		}
		return column == null ? "" : String.valueOf(column).trim();
	}
}
