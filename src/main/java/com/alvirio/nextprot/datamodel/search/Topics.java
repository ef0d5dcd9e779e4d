/*
 * Container that lets one field carry several @Topic annotations; read at runtime when the topic
 * bridge builds its metadata.
 */
package com.alvirio.nextprot.datamodel.search;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
@Documented
@Inherited
public @interface Topics {
	/**
	 * Each entry is bound separately to the topics it names.
	 */
	Topic[] value() default {};
}
