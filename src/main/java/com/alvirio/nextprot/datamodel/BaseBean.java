package com.alvirio.nextprot.datamodel;

import com.alvirio.nextprot.datamodel.util.BeanUtils;

import java.io.Serializable;

/**
 * The base class for all beans identified by an internal 'id'.
 */
public abstract class BaseBean implements Serializable {

    /**
     * This hook does nothing by default. Subclasses may override it.
     */
    public void onFlushDirty() {
    }

    /**
     * Get the internal bean Id.
     *
     * @return an Id.
     */
    public abstract Long getId();

    /**
     * Abstract equals and hashCode make every concrete bean define its own identity.
     */
    public abstract boolean equals(Object o);

    public abstract int hashCode();

    @Override
    public String toString() {
        return BeanUtils.toString(this);
    }
}
