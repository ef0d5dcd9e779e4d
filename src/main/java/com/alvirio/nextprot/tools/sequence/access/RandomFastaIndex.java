/*
 * A String-to-Long map that refuses to overwrite: put throws a RuntimeException when the key is
 * already present, instead of replacing the value.
 */
package com.alvirio.nextprot.tools.sequence.access;

import java.io.Serializable;
import java.util.HashMap;

public class RandomFastaIndex extends HashMap<String, Long> implements Serializable {
	private static final long serialVersionUID = -253179695455762995L;

	public Long put(String key, Long value) {
		if(this.containsKey(key)) {
			throw new RuntimeException("duplicated key ["+key+"]");
		}
		return super.put(key, value);
	}
	

}
