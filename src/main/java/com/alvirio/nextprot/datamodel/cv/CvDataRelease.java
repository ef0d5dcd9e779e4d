/*
 * Data release term whose identity is its name: equals and hashCode use only getCvName, so two
 * releases with different ids but the same name are equal. getDisplayName rewrites the name for
 * display.
 */
package com.alvirio.nextprot.datamodel.cv;

import com.alvirio.nextprot.datamodel.cv.gen.CvDataReleaseGen;
import com.alvirio.nextprot.datamodel.util.ProxyHelper;

import java.io.Serializable;

public class CvDataRelease extends CvDataReleaseGen implements Serializable {

    private static final long serialVersionUID = 7237828906256828425L;


    public CvDataRelease() {
	}


	/**
	 * Build a simple data release with only an ID field.
	 * 
	 * @param id
	 */
	public CvDataRelease(Long id) {
		super();
		setId(id);

	}

	public CvDataRelease(String name) {
		super();
		setCvName(name);

	}

    /**
     * Checks are case-sensitive and replace every occurrence, so "Uniprot release" becomes
     * "UniProtKB release" while "uniprot" is returned unchanged. A null name throws
     * NullPointerException.
     */
    public String getDisplayName() {
        if (this.getCvName().contains("Uniprot")) return this.getCvName().replace("Uniprot", "UniProtKB");
        if (this.getCvName().contains("UniProt")) return this.getCvName().replace("UniProt", "UniProtKB");
        return this.getCvName();
    }


    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o != null && ProxyHelper.getClassWithoutInitializingProxy(this).equals(ProxyHelper.getClassWithoutInitializingProxy(o))) {
            CvDataRelease cvDataRelease = (CvDataRelease) ProxyHelper.getObjectImplementation(o);
            if (!( this.getCvName().equals(cvDataRelease.getCvName()) ))
                return false;
            return true;
        }
        else return false;
    }

    /**
     * Built from the name alone to match equals; 17 is the seed and 37 the multiplier.
     */
    @Override
    public int hashCode() {
        int result = 17;
        result = 37 * result +  this.getCvName().hashCode();
        return result;
    }

}
