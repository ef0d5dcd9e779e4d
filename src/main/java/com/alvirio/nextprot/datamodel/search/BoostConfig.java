package com.alvirio.nextprot.datamodel.search;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Index-time boost of a {@link Boostable} class: impl (public no-arg constructor) computes the boost
 * from the counts named in countNames (columns of the named query "&lt;class name&gt;.selectBoost") and
 * the params.
 */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface BoostConfig {

	Class<? extends BoostCalculator> impl();

	String[] countNames();

	BoostParameter[] params() default {};
}
