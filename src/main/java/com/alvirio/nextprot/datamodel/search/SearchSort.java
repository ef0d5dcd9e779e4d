/*
 * Runtime-retained annotation for types that carries sort field names and reverse flags; both
 * arrays default to empty.
 */
package com.alvirio.nextprot.datamodel.search;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(value=ElementType.TYPE)
@Retention(value= RetentionPolicy.RUNTIME)
public @interface SearchSort {
    String[] fields() default {};

    boolean[] reverse() default {};
}
