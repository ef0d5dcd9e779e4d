package com.alvirio.nextprot.datamodel.search;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Restricts the objects indexed under a {@link Topic}: the public no-arg method methodName is called on
 * the object and its enum result (of typeClass) is compared with the constants named in expectedValue.
 * With include YES only the listed values are indexed, with NO all but the listed values. Only usable
 * inside {@link Topic#indexFilter()}.
 */
@Target({})
@Retention(RetentionPolicy.RUNTIME)
public @interface IndexFilter {

	String methodName();

	@SuppressWarnings("rawtypes")
	Class<? extends Enum> typeClass();

	String[] expectedValue();

	YesNo include() default YesNo.YES;

	public enum YesNo {
		YES, NO
	}
}
