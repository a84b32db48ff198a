package com.norvevo.excp.core.impl;

import com.norvevo.excp.core.impl.exp.ExcelExportImpl;
import com.norvevo.excp.core.impl.exp.WordExportImpl;
import com.norvevo.excp.core.impl.imp.ExcelImportImpl;
import com.norvevo.excp.core.manager.ExportExecl;
import com.norvevo.excp.core.manager.ImportExecl;

/**
 * Stand-in for the maker's Excel/Word library entry: hands out the Excel exporter, the Word
 * (FreeMarker) exporter and the Excel importer.
 */
public class LoadManager {
	private static final LoadManager instance = new LoadManager();
	private final ExportExecl exp = new ExcelExportImpl();
	private final ExportExecl expWord = new WordExportImpl();
	private final ImportExecl imp = new ExcelImportImpl();

	private LoadManager() {
	}

	public static LoadManager getInstance() {
		return instance;
	}

	public ExportExecl getExp() {
		return exp;
	}

	public ExportExecl getExpWord() {
		return expWord;
	}

	public ImportExecl getImp() {
		return imp;
	}
}
