/*
 * Data source term whose equality and hash code rest on its name alone, compared case-sensitively,
 * unlike CvDatabase. Constructors set an id, a name or both.
 */
package com.alvirio.nextprot.datamodel.cv;

import com.alvirio.nextprot.datamodel.cv.gen.CvDatasourceGen;
import com.alvirio.nextprot.datamodel.util.ProxyHelper;

public class CvDatasource extends CvDatasourceGen {

	private static final long serialVersionUID = 7173342287192237695L;

	public CvDatasource() {
	}


	/**
	 * Build a simple data source with only an ID field.
	 * 
	 * @param id
	 */
	public CvDatasource(Long id) {
		super();
		setId(id);
	}

	public CvDatasource(String name) {
		super();
		setCvName(name);
	}

	public CvDatasource(Long id, String name) {
		super();
		setId(id);
		setCvName(name);
	}

	/**
	 * Only exact, case-sensitive matches are mapped: "NextProt" gives "neXtProt", "Uniprot" gives
	 * "UniProtKB" and "Cosmic" gives "COSMIC", while "cosmic" or "UniProt" come back unchanged.
	 * Requires a non-null name.
	 */
	public String getDisplayLabel() {
		if (this.getCvName().equals("NextProt")) return "neXtProt";
		if (this.getCvName().equals("Uniprot")) return "UniProtKB";
		if (this.getCvName().equals("Cosmic")) return "COSMIC";
		return this.getCvName();
	}

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o != null && ProxyHelper.getClassWithoutInitializingProxy(this).equals(ProxyHelper.getClassWithoutInitializingProxy(o))) {

            // o is unwrapped through ProxyHelper.getObjectImplementation only after the class
            // check passes, so the cast depends on that check.
            CvDatasource cvDatasource = (CvDatasource) ProxyHelper.getObjectImplementation(o);
            if (!( this.getCvName().equals(cvDatasource.getCvName()) ))
                return false;
            return true;
       }
       else return false;
    }

    @Override
    public int hashCode() {
        int result = 17;
        result = 37 * result +  this.getCvName().hashCode();
        return result;
    }

}
