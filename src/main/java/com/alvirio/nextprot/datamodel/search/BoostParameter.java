package com.alvirio.nextprot.datamodel.search;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * One parameter of a {@link BoostConfig}: its type, the count name it applies to, and its value.
 */
@Target({})
@Retention(RetentionPolicy.RUNTIME)
public @interface BoostParameter {

	BoostCalculator.ParameterType type();

	String name();

	int value();
}
