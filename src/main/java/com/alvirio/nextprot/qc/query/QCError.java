/*
 * Holds one offending row of a quality control query as text, keyed by column alias. The
 * constructor pairs each row value with the transformer at the same position and converts it
 * through QueryUtils.fieldToString.
 */
package com.alvirio.nextprot.qc.query;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Error row, populated with the query results.
 */

public class QCError {

	/**
	 * Insertion order follows the transformers, so getFieldNames and toString list columns in
	 * query order.
	 */
	private Map<String, String> fields = new LinkedHashMap<String, String>();
	
	@SuppressWarnings("unused")
	private QCError() {}
	
	public QCError(Object[] errorFields, List<QueryField> transformers) {
		this();
		// A null row, or one whose length differs from the transformer count, is rejected with
		// IllegalArgumentException.
		if (errorFields != null && errorFields.length == transformers.size()) {
			buildFields(errorFields, transformers);
		} else {
			throw new IllegalArgumentException("errorFields is not of the same length as transformers");
		}
	}
	
	private void buildFields(Object[] errorFields, List<QueryField> transformers) {
		for (int i=0; i<errorFields.length; i++) {
			QueryField transformer = transformers.get(i);
			fields.put(transformer.getAlias(), 
					   QueryUtils.fieldToString(errorFields[i], transformer.getHibernateType()));
		}
	}
	
	public Map<String, String> getFields() {
		return fields;
	}
	
	public List<String> getFieldNames() {
		return new ArrayList<String>(fields.keySet());
	}
	
	public String getValue(String alias) {
		return fields.get(alias);
	}
	
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		for (String alias : fields.keySet()) {
			sb.append(alias).append(":\t").append(fields.get(alias)).append("\n");
		}
		return sb.toString();
	}

}
