package com.norvevo.excp.core.impl.exp;

import com.norvevo.excp.ConfigConstant;
import com.norvevo.excp.core.manager.ExportExecl;
import com.norvevo.excp.core.model.ExportVo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.SpreadsheetVersion;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.apache.poi.ss.util.WorkbookUtil;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

/**
 * Stand-in for the maker's Excel exporter, on Apache POI. It writes vo.filePath + vo.newFileName
 * (.xlsx for that extension, else .xls). Each param of vo whose value is a List is a data set: key
 * objName, rows that are maps holding objName → map of columns (a row without that entry is taken
 * as the map of columns itself).
 * <p>
 * With a template (vo.templateName, a workbook under the classes folder's config/excel/), a data
 * set fills the sheet named objName, else the first sheet. The first row of that sheet holding
 * "${name}" is the row template: it is repeated once per row, each "${name}" replaced by the
 * column name (or objName.name) of the row, the rows below it moved down. A sheet without such a
 * row gets the rows appended below its last row. Without a template, each data set is a sheet of
 * its own: a header row of the column names, then the rows.
 */
public class ExcelExportImpl implements ExportExecl {
	private static final Pattern FIELD = Pattern.compile("\\$\\{([^}]+)\\}");
	private static final int MAX_TEXT = SpreadsheetVersion.EXCEL97.getMaxTextLength();

	public Object exportData(ExportVo vo) throws Exception {
		File target = target(vo);
		File template = null;
		if (!ConfigConstant.isNull(vo.getTemplateName())) {
			String folder = ConfigConstant.getClassLoaderPath() + "config/excel/";
			File file = new File(folder + vo.getTemplateName());
			if (file.isFile() && inside(folder, file)) {
				template = file;
			}
		}
		Workbook workbook;
		if (template != null) {
			InputStream in = new FileInputStream(template);
			try {
				workbook = WorkbookFactory.create(in);
			} finally {
				in.close();
			}
		} else if (target.getName().toLowerCase().endsWith(".xlsx")) {
			workbook = new XSSFWorkbook();
		} else {
			workbook = new HSSFWorkbook();
		}
		try {
			for (Map.Entry<String, Object> param : vo.getParams().entrySet()) {
				if (param.getValue() instanceof List) {
					String objName = param.getKey();
					List<Map<?, ?>> rows = rows(objName, (List<?>) param.getValue());
					Sheet sheet = workbook.getSheet(WorkbookUtil.createSafeSheetName(objName));
					if (sheet == null && template != null && workbook.getNumberOfSheets() > 0) {
						sheet = workbook.getSheetAt(0);
					}
					if (sheet == null) {
						plain(workbook.createSheet(WorkbookUtil.createSafeSheetName(objName)), rows);
					} else {
						fill(sheet, objName, rows);
					}
				}
			}
			if (workbook.getNumberOfSheets() == 0) {
				workbook.createSheet();
			}
			OutputStream out = new FileOutputStream(target);
			try {
				workbook.write(out);
			} finally {
				out.close();
			}
		} finally {
			workbook.close();
		}
		return target.getPath();
	}

	/** vo.filePath + vo.newFileName, the folder created; a name leading out of the folder is refused. */
	static File target(ExportVo vo) throws IOException {
		if (ConfigConstant.isNull(vo.getFilePath()) || ConfigConstant.isNull(vo.getNewFileName())) {
			throw new IllegalArgumentException("缺少导出文件路径或文件名");
		}
		ConfigConstant.newCreateFolder(vo.getFilePath());
		File target = new File(vo.getFilePath(), vo.getNewFileName());
		if (!inside(vo.getFilePath(), target)) {
			throw new IllegalArgumentException("无效的导出文件名：" + vo.getNewFileName());
		}
		return target;
	}

	static boolean inside(String folder, File file) throws IOException {
		String base = new File(folder).getCanonicalPath() + File.separator;
		return file.getCanonicalPath().startsWith(base);
	}

	private static List<Map<?, ?>> rows(String objName, List<?> list) {
		List<Map<?, ?>> rows = new ArrayList<Map<?, ?>>();
		for (Object item : list) {
			if (!(item instanceof Map)) {
				throw new IllegalArgumentException("数据集[" + objName + "]的行不是Map：" + item);
			}
			Object inner = ((Map<?, ?>) item).get(objName);
			rows.add(inner instanceof Map ? (Map<?, ?>) inner : (Map<?, ?>) item);
		}
		return rows;
	}

	private static List<String> columnsOf(List<Map<?, ?>> rows) {
		Set<String> names = new LinkedHashSet<String>();
		for (Map<?, ?> row : rows) {
			for (Object key : row.keySet()) {
				names.add(String.valueOf(key));
			}
		}
		return new ArrayList<String>(names);
	}

	private static void plain(Sheet sheet, List<Map<?, ?>> rows) {
		List<String> columns = columnsOf(rows);
		Row header = sheet.createRow(0);
		for (int c = 0; c < columns.size(); c++) {
			header.createCell(c).setCellValue(columns.get(c));
		}
		append(sheet, 1, columns, rows);
	}

	private static void append(Sheet sheet, int first, List<String> columns, List<Map<?, ?>> rows) {
		for (int r = 0; r < rows.size(); r++) {
			Row row = sheet.createRow(first + r);
			for (int c = 0; c < columns.size(); c++) {
				put(row.createCell(c), rows.get(r).get(columns.get(c)));
			}
		}
	}

	private static void fill(Sheet sheet, String objName, List<Map<?, ?>> rows) {
		Row templateRow = null;
		for (int r = sheet.getFirstRowNum(); r <= sheet.getLastRowNum() && templateRow == null; r++) {
			Row row = sheet.getRow(r);
			for (int c = 0; row != null && c < row.getLastCellNum(); c++) {
				Cell cell = row.getCell(c);
				if (cell != null && cell.getCellType() == CellType.STRING && cell.getStringCellValue().contains("${")) {
					templateRow = row;
					break;
				}
			}
		}
		if (templateRow == null) {
			int first = sheet.getPhysicalNumberOfRows() == 0 ? 0 : sheet.getLastRowNum() + 1;
			append(sheet, first, columnsOf(rows), rows);
			return;
		}
		int at = templateRow.getRowNum();
		int last = sheet.getLastRowNum();
		List<Integer> columns = new ArrayList<Integer>();
		List<String> texts = new ArrayList<String>();
		List<CellStyle> styles = new ArrayList<CellStyle>();
		for (int c = 0; c < templateRow.getLastCellNum(); c++) {
			Cell cell = templateRow.getCell(c);
			if (cell != null) {
				columns.add(c);
				texts.add(cell.getCellType() == CellType.STRING ? cell.getStringCellValue() : null);
				styles.add(cell.getCellStyle());
			}
		}
		short height = templateRow.getHeight();
		if (rows.isEmpty()) {
			sheet.removeRow(templateRow);
			if (at < last) {
				sheet.shiftRows(at + 1, last, -1);
			}
			return;
		}
		if (rows.size() > 1 && at < last) {
			sheet.shiftRows(at + 1, last, rows.size() - 1);
		}
		for (int r = 0; r < rows.size(); r++) {
			Row row = r == 0 ? templateRow : sheet.createRow(at + r);
			row.setHeight(height);
			for (int i = 0; i < columns.size(); i++) {
				String text = texts.get(i);
				Cell cell = row.getCell(columns.get(i));
				if (cell == null) {
					cell = row.createCell(columns.get(i));
				}
				cell.setCellStyle(styles.get(i));
				if (text == null) {
					if (r > 0) {
						cell.setBlank();
					}
					continue;
				}
				Matcher whole = FIELD.matcher(text);
				if (whole.matches()) {
					put(cell, value(rows.get(r), objName, whole.group(1).trim()));
					continue;
				}
				Matcher part = FIELD.matcher(text);
				StringBuffer sb = new StringBuffer();
				while (part.find()) {
					Object v = value(rows.get(r), objName, part.group(1).trim());
					part.appendReplacement(sb, Matcher.quoteReplacement(v == null ? "" : String.valueOf(v)));
				}
				part.appendTail(sb);
				put(cell, sb.toString());
			}
		}
	}

	private static Object value(Map<?, ?> row, String objName, String name) {
		if (row.containsKey(name)) {
			return row.get(name);
		}
		if (name.startsWith(objName + ".")) {
			return row.get(name.substring(objName.length() + 1));
		}
		return row.get(objName + "." + name);
	}

	private static void put(Cell cell, Object value) {
		if (value == null) {
			cell.setCellValue("");
		} else if (value instanceof Number) {
			cell.setCellValue(((Number) value).doubleValue());
		} else if (value instanceof Boolean) {
			cell.setCellValue((Boolean) value);
		} else if (value instanceof Date) {
			cell.setCellValue((Date) value);
		} else {
			String text = String.valueOf(value);
			cell.setCellValue(text.length() > MAX_TEXT ? text.substring(0, MAX_TEXT) : text);
		}
	}
}
