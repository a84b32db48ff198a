package com.norvevo.excp.core.manager;

import com.norvevo.excp.core.model.ImportVo;

/**
 * Stand-in for the maker's importer interface: reads the file vo.filePath by the model
 * vo.modelName and answers its rows, a List of maps.
 */
public interface ImportExecl {
	Object importData(ImportVo vo) throws Exception;
}
