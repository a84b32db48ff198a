package standin;

import java.lang.reflect.Method;
import java.util.Map;

/**
 * Turns a stored row into the bean a caller casts the backend's entity to.
 */
public class Beans {

	/** A new bean whose String, number and boolean properties are set from the row's fields. */
	public static <T> T fill(Class<T> type, Map<String, ?> row) {
		try {
			T bean = type.newInstance();
			for (Method m : type.getMethods()) {
				if (!m.getName().startsWith("set") || m.getParameterTypes().length != 1 || m.getName().length() < 4) {
					continue;
				}
				String field = Character.toLowerCase(m.getName().charAt(3)) + m.getName().substring(4);
				Object value = row.get(field);
				if (value == null || "".equals(value)) {
					continue;
				}
				Class<?> p = m.getParameterTypes()[0];
				String s = String.valueOf(value);
				if (p == String.class) {
					m.invoke(bean, s);
				} else if (p == int.class || p == Integer.class) {
					m.invoke(bean, Integer.valueOf(s.trim()));
				} else if (p == long.class || p == Long.class) {
					m.invoke(bean, Long.valueOf(s.trim()));
				} else if (p == boolean.class || p == Boolean.class) {
					m.invoke(bean, Boolean.valueOf(s.trim()));
				}
			}
			return bean;
		} catch (Exception e) {
			throw new IllegalStateException("无法生成" + type.getName(), e);
		}
	}
}
