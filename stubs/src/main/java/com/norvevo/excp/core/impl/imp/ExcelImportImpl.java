package com.norvevo.excp.core.impl.imp;

import com.norvevo.excp.ConfigConstant;
import com.norvevo.excp.RuturnConfig;
import com.norvevo.excp.RuturnPropertyParam;
import com.norvevo.excp.core.manager.ImportExecl;
import com.norvevo.excp.core.model.ImportVo;

import java.io.File;
import java.io.FileNotFoundException;
import java.math.BigDecimal;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.DateUtil;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;

/**
 * Stand-in for the maker's Excel importer, on Apache POI: reads the first sheet of the .xls/.xlsx
 * file vo.filePath, whose first row is the header, by the import model vo.modelName. Each later
 * row that is not blank becomes a LinkedHashMap "objName.field" → cell text, in the model's column
 * order. A cell of a column with a code table is replaced by the id that vo's "valueMap" gives for
 * codeTableName + text (kept as it is when the map has no such entry).
 */
public class ExcelImportImpl implements ImportExecl {
	private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyy-MM-dd");
	private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

	@SuppressWarnings("rawtypes")
	public Object importData(ImportVo vo) throws Exception {
		RuturnConfig config = ExcelModels.load(vo.getModelName());
		if (ConfigConstant.isNull(vo.getFilePath())) {
			throw new IllegalArgumentException("缺少导入文件路径");
		}
		File file = new File(vo.getFilePath());
		if (!file.isFile()) {
			throw new FileNotFoundException("导入文件不存在：" + vo.getFilePath());
		}
		Object given = vo.getParams("valueMap");
		Map valueMap = given instanceof Map ? (Map) given : new HashMap();
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		Workbook workbook = WorkbookFactory.create(file, null, true);
		try {
			if (workbook.getNumberOfSheets() == 0) {
				return rows;
			}
			Sheet sheet = workbook.getSheetAt(0);
			if (sheet.getPhysicalNumberOfRows() == 0) {
				return rows;
			}
			int headerRow = sheet.getFirstRowNum();
			Map<String, Integer> headers = new HashMap<String, Integer>();
			Row header = sheet.getRow(headerRow);
			for (int c = 0; header != null && c < header.getLastCellNum(); c++) {
				String text = text(header.getCell(c));
				if (text.length() > 0 && !headers.containsKey(text)) {
					headers.put(text, c);
				}
			}
			List<RuturnPropertyParam> columns = new ArrayList<RuturnPropertyParam>(config.getPropertyMap().values());
			int[] index = new int[columns.size()];
			for (int i = 0; i < index.length; i++) {
				RuturnPropertyParam column = columns.get(i);
				if (column.getColumnIndex() > 0) {
					index[i] = column.getColumnIndex() - 1;
				} else {
					Integer found = headers.get(column.getHeader());
					if (found == null) {
						throw new IllegalArgumentException("Excel文件缺少列[" + column.getHeader() + "]");
					}
					index[i] = found;
				}
			}
			for (int r = headerRow + 1; r <= sheet.getLastRowNum(); r++) {
				Row row = sheet.getRow(r);
				if (row == null) {
					continue;
				}
				Map<String, String> record = new LinkedHashMap<String, String>();
				boolean blank = true;
				for (int i = 0; i < index.length; i++) {
					RuturnPropertyParam column = columns.get(i);
					String text = text(row.getCell(index[i]));
					if (text.length() > 0) {
						blank = false;
						String code = column.getCodeTableName();
						if (!ConfigConstant.isNull(code) && valueMap.get(code + text) != null) {
							text = String.valueOf(valueMap.get(code + text));
						}
					}
					record.put(column.getName(), text);
				}
				if (!blank) {
					rows.add(record);
				}
			}
			return rows;
		} finally {
			workbook.close();
		}
	}

	/** The cell as text: strings trimmed, numbers plain, dates as yyyy-MM-dd[ HH:mm:ss]. */
	static String text(Cell cell) {
		if (cell == null) {
			return "";
		}
		CellType type = cell.getCellType();
		if (type == CellType.FORMULA) {
			type = cell.getCachedFormulaResultType();
		}
		switch (type) {
		case STRING:
			return cell.getRichStringCellValue().getString().trim();
		case NUMERIC:
			if (DateUtil.isCellDateFormatted(cell)) {
				LocalDateTime time = cell.getLocalDateTimeCellValue();
				return time.toLocalTime().toSecondOfDay() == 0 ? time.format(DAY) : time.format(TIME);
			}
			return BigDecimal.valueOf(cell.getNumericCellValue()).stripTrailingZeros().toPlainString();
		case BOOLEAN:
			return String.valueOf(cell.getBooleanCellValue());
		default:
			return "";
		}
	}
}
