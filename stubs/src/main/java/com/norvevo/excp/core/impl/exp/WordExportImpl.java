package com.norvevo.excp.core.impl.exp;

import com.norvevo.excp.ConfigConstant;
import com.norvevo.excp.core.manager.ExportExecl;
import com.norvevo.excp.core.model.ExportVo;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;

import freemarker.cache.FileTemplateLoader;
import freemarker.cache.MultiTemplateLoader;
import freemarker.cache.TemplateLoader;
import freemarker.template.Configuration;
import freemarker.template.Template;
import freemarker.template.TemplateExceptionHandler;

/**
 * Stand-in for the maker's Word exporter: renders the FreeMarker template vo.templateName (a Word
 * document saved as XML or HTML, with ${name} fields) with vo's params into vo.filePath +
 * vo.newFileName, UTF-8. The template is looked up in the webapp's WEB-INF/template/, then in the
 * classes folder's templates/.
 */
public class WordExportImpl implements ExportExecl {

	public Object exportData(ExportVo vo) throws Exception {
		if (ConfigConstant.isNull(vo.getTemplateName())) {
			throw new IllegalArgumentException("缺少导出模板名称");
		}
		File target = ExcelExportImpl.target(vo);
		Configuration cfg = new Configuration(Configuration.VERSION_2_3_23);
		cfg.setDefaultEncoding("UTF-8");
		cfg.setOutputEncoding("UTF-8");
		cfg.setTemplateExceptionHandler(TemplateExceptionHandler.RETHROW_HANDLER);
		cfg.setTemplateLoader(loader());
		Template template = cfg.getTemplate(vo.getTemplateName(), "UTF-8");
		StringWriter text = new StringWriter();
		template.process(vo.getParams(), text);
		Writer out = new OutputStreamWriter(new FileOutputStream(target), "UTF-8");
		try {
			out.write(text.toString());
		} finally {
			out.close();
		}
		return target.getPath();
	}

	private static TemplateLoader loader() throws IOException {
		String classes = ConfigConstant.getClassLoaderPath();
		String webInf = classes.endsWith("classes/") ? classes.substring(0, classes.length() - "classes/".length())
				: classes;
		List<TemplateLoader> loaders = new ArrayList<TemplateLoader>();
		for (String folder : new String[] { webInf + "template/", classes + "templates/" }) {
			if (new File(folder).isDirectory()) {
				loaders.add(new FileTemplateLoader(new File(folder)));
			}
		}
		if (loaders.isEmpty()) {
			throw new FileNotFoundException("模板目录不存在：" + webInf + "template/，" + classes + "templates/");
		}
		return new MultiTemplateLoader(loaders.toArray(new TemplateLoader[loaders.size()]));
	}
}
