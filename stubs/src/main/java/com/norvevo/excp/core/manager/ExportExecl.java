package com.norvevo.excp.core.manager;

import com.norvevo.excp.core.model.ExportVo;

/**
 * Stand-in for the maker's exporter interface: writes vo.filePath + vo.newFileName from the data
 * of vo's params and answers the path of the file written.
 */
public interface ExportExecl {
	Object exportData(ExportVo vo) throws Exception;
}
