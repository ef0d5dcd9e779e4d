/*
 * XStream subclass that maps the element name "source.DbXref" to the DbXref class when writing and
 * reading.
 */
package com.alvirio.nextprot.dataloader;

import com.alvirio.nextprot.datamodel.resource.DbXref;
import com.thoughtworks.xstream.XStream;

public class EntityXStream<T> extends XStream {

	public EntityXStream() {
		super();
		alias("source.DbXref", DbXref.class);
	}
}
