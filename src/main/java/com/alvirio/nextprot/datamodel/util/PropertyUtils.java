package com.alvirio.nextprot.datamodel.util;

import com.alvirio.nextprot.datamodel.common.BaseProperty;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

public class PropertyUtils {

    /**
     * Retrieve a property from a collection of properties given its name. If no property is found
     * null is returned; if more than one property is found an IllegalArgumentException is thrown
     */
    public static <T extends BaseProperty> T retrievePropertyByName(Collection<T> properties, String propertyName) {
        // Null or empty input returns null, the same as no match, so callers can't tell the two
        // apart.
        if (properties == null || properties.isEmpty()) {
            return null;
        }

        T property = null;
        for (T prop : properties) {
            // The scan continues after a match so that a second property of that name throws. An
            // element with a null name throws here.
            if (prop.getPropertyName().equals(propertyName)) {
                if (property != null) {
                    throw new IllegalArgumentException("More than one property of name [" + propertyName + "].");
                } else {
                    property = prop;
                }
            }
        }
        return property;
    }

    /**
     * Retrieve all properties having the same name in a collection. If the collection is null or empty
     * null is returned
     */
    public static <T extends BaseProperty> Set<T> retrievePropertiesByName(Collection<T> properties, String name) {
        // Null or empty input returns null, but a non-empty collection with no match returns an
        // empty set.
        if (properties == null || properties.isEmpty()) {
            return null;
        }

        // A HashSet keeps one of any matches that are equal.
        Set<T> matchedProperties = new HashSet<T>();
        for (T prop : properties) {
            if (prop.getPropertyName().equals(name)) {
                matchedProperties.add(prop);
            }
        }
        return matchedProperties;
    }
}
