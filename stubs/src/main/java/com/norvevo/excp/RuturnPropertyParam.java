package com.norvevo.excp;

/**
 * Stand-in for the maker's Excel import column definition: the Excel column (its header text or its
 * 1-based index), the row key "objName.field" it fills and the optional code table whose text→id
 * pairs translate its cells.
 */
public class RuturnPropertyParam {
	private final String name;
	private final String header;
	private final int columnIndex;
	private final String codeTableName;

	public RuturnPropertyParam(String name, String header, int columnIndex, String codeTableName) {
		this.name = name;
		this.header = header;
		this.columnIndex = columnIndex;
		this.codeTableName = codeTableName;
	}

	/** The row key, "objName.field". */
	public String getName() {
		return name;
	}

	/** The header text of the column, or null when the column is given by index. */
	public String getHeader() {
		return header;
	}

	/** The 1-based index of the column, 0 when the column is found by its header. */
	public int getColumnIndex() {
		return columnIndex;
	}

	/** The code table (dictionary category) of the column, "" when it has none. */
	public String getCodeTableName() {
		return codeTableName;
	}
}
