/*
 * Controlled property value identified by the pair of its value string and its property name.
 * equals and hashCode use exactly these two and ignore the id, and both must be non-null or those
 * methods throw NullPointerException.
 */
package com.alvirio.nextprot.datamodel.cv;

import com.alvirio.nextprot.datamodel.cv.gen.CvPropertyValueGen;
import com.alvirio.nextprot.datamodel.util.ProxyHelper;

import java.io.Serializable;

public class CvPropertyValue extends CvPropertyValueGen implements Serializable {

    private static final long serialVersionUID = 6527489256987532142L;


    public CvPropertyValue() {
	}

    /**
     * Takes a primitive long, which is boxed into the id field.
     */
    public CvPropertyValue(long id) {
        super();
        this.id = id;
    }

	public CvPropertyValue(CvPropertyName name, String value) {
		super();
		cvPropertyName = name;
        cvValue = value;
	}

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o != null && ProxyHelper.getClassWithoutInitializingProxy(this).equals(ProxyHelper.getClassWithoutInitializingProxy(o))) {
            CvPropertyValue cvPropertyValue = (CvPropertyValue) ProxyHelper.getObjectImplementation(o);
            if (!( this.getCvValue().equals(cvPropertyValue.getCvValue())) )
                return false;
            if (!( this.getCvPropertyName().equals(cvPropertyValue.getCvPropertyName())))
                return false;
            return true;
        } else return false;
    }

    @Override
    public int hashCode() {
        int result = 17;
        // result = 37 * (37 * 17 + value hash) + name hash, so the value's hash carries more
        // weight than the name's.
        result = 37 * result + this.getCvValue().hashCode();
        result = 37 * result + this.getCvPropertyName().hashCode();
        return result;
    }

}
