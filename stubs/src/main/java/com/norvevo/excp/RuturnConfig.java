package com.norvevo.excp;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the maker's Excel import model: the columns of the model, keyed by their row key
 * "objName.field", in column order.
 */
public class RuturnConfig {
	private final String modelName;
	private final Map<String, RuturnPropertyParam> propertyMap;

	public RuturnConfig(String modelName, Map<String, RuturnPropertyParam> propertyMap) {
		this.modelName = modelName;
		this.propertyMap = Collections.unmodifiableMap(new LinkedHashMap<String, RuturnPropertyParam>(propertyMap));
	}

	public String getModelName() {
		return modelName;
	}

	public Map<String, RuturnPropertyParam> getPropertyMap() {
		return propertyMap;
	}
}
