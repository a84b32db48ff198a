package standin;

import com.norvevo.api.vo.ResultEntity;
import com.norvevo.dict.entity.DataCate;
import com.norvevo.tools.StrUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the dictionary service (dictService): the categories are rows of the store's table
 * dataCate (cateId, cateEname, cateCname, sysEname …), their items rows of dataItem (itemId,
 * cateEname, itemValue, itemText, fatherValue …), which DictCoreClient reads too.
 */
public class DictService implements Backend.Service {

	public ResultEntity call(String methodKey, Map<String, ?> p) {
		if ("dictSave".equals(methodKey)) {
			Map<String, Object> values = UctService.values(p, "datasource");
			if (StrUtil.isNull(DymicSql.str(values.get("sysEname")))) {
				values.put("sysEname", "default");
			}
			return UctService.save("dataCate", "cateEname", values);
		} else if ("dictDel".equals(methodKey)) {
			Map<String, Object> cate = Store.get().find("dataCate", "cateId", p.get("cateId"));
			if (cate == null) {
				return new ResultEntity("false", "字典分类不存在", null);
			}
			Store.get().delete("dataCate", Store.eq("cateId", p.get("cateId")));
			Store.get().delete("dataItem", Store.eq("cateEname", cate.get("cateEname")));
			return new ResultEntity("true", "删除成功", "true");
		} else if ("dictInfo".equals(methodKey)) {
			Map<String, Object> cate = p.get("cateId") != null ? Store.get().find("dataCate", "cateId", p.get("cateId"))
					: Store.get().find("dataCate", "cateEname", p.get("cateEname"));
			return cate == null ? new ResultEntity("false", "字典分类不存在", null) : new ResultEntity("true", "查询成功", UctService.data(cate));
		} else if ("dictList".equals(methodKey)) {
			List<DataCate> cates = new ArrayList<DataCate>();
			for (Map<String, Object> cate : Store.get().select("dataCate", null)) {
				if (StrUtil.isNull(DymicSql.str(p.get("sysEname"))) || p.get("sysEname").equals(cate.get("sysEname"))) {
					cates.add(Beans.fill(DataCate.class, cate));
				}
			}
			return new ResultEntity("true", "查询成功", Backend.paged(cates, p));
		} else if ("dataItemInfo".equals(methodKey)) {
			return item(DymicSql.str(p.get("exeType")), p);
		}
		return new ResultEntity("false", "dictService不支持的方法[" + methodKey + "]", null);
	}

	/** The items by exeType: insert (add or change), del, view, initCache (the count of items), else the list of cateEname. */
	private static ResultEntity item(String exeType, Map<String, ?> p) {
		if ("insert".equals(exeType)) {
			Map<String, Object> values = UctService.values(p, "exeType", "viewType");
			if (Store.get().find("dataCate", "cateEname", values.get("cateEname")) == null) {
				return new ResultEntity("false", "字典分类[" + values.get("cateEname") + "]不存在", null);
			}
			if (StrUtil.isNull(DymicSql.str(values.get("fatherValue")))) {
				values.put("fatherValue", "0");
			}
			Object itemId = values.get("itemId");
			if (itemId == null || Store.get().update("dataItem", Store.eq("itemId", itemId), values) == 0) {
				Store.get().insert("dataItem", values);
			}
			return new ResultEntity("true", "保存成功", "true");
		} else if ("del".equals(exeType)) {
			int count = Store.get().delete("dataItem", Store.eq("itemId", p.get("itemId")));
			return count > 0 ? new ResultEntity("true", "删除成功", "true") : new ResultEntity("false", "字典项不存在", null);
		} else if ("view".equals(exeType)) {
			Map<String, Object> item = Store.get().find("dataItem", "itemId", p.get("itemId"));
			return item == null ? new ResultEntity("false", "字典项不存在", null) : new ResultEntity("true", "查询成功", UctService.data(item));
		} else if ("initCache".equals(exeType)) {
			return new ResultEntity("true", "缓存已加载", String.valueOf(Store.get().select("dataItem", null).size()));
		}
		List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> item : Store.get().select("dataItem", Store.eq("cateEname", p.get("cateEname")))) {
			if (p.get("fatherValue") == null || p.get("fatherValue").equals(item.get("fatherValue"))) {
				items.add(item);
			}
		}
		DymicSql.sort(items, "itemValue");
		return new ResultEntity("true", "查询成功", Backend.paged(UctService.rows(items), p));
	}
}
