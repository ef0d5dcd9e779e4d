package com.alvirio.nextprot.datamodel.search;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Lists the properties of an indexed class that are injected before indexing, in the declared order.
 */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface InjectedIndexPropertiesConfig {

	InjectedProperty[] injectedProperties();
}
