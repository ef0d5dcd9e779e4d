/*
 * Database term with an optional code, identified by its name compared without regard to case.
 * equals and hashCode both lowercase the name, so they stay consistent: "COSMIC" and "cosmic" are
 * equal and hash alike.
 */
package com.alvirio.nextprot.datamodel.cv;

import com.alvirio.nextprot.datamodel.cv.gen.CvDatabaseGen;
import com.alvirio.nextprot.datamodel.util.ProxyHelper;

import java.io.Serializable;

public class CvDatabase extends CvDatabaseGen implements Serializable {

    private static final long serialVersionUID = -9128635284538527575L;


    public CvDatabase() {
    }

    public CvDatabase(Long id) {
        super();
        this.id = id;
    }

    public CvDatabase(String databaseName) {
		super();
		setCvName(databaseName);
	}

    public CvDatabase(String dbCode, String databaseName) {
		super();
		setDbCode(dbCode);
		setCvName(databaseName);
	}

    /**
     * Order matters: the UniProt rewrites run first, and only then are "cosmic" and "NCI" matched
     * in any case, giving "COSMIC" and "NCIt". The field is read directly, so a null name throws
     * NullPointerException.
     */
    public String getDisplayName() {

        if (this.cvName.contains("Uniprot")) return this.cvName.replace("Uniprot", "UniProtKB");
        if (this.cvName.contains("UniProt")) return this.cvName.replace("UniProt", "UniProtKB");
        if (this.cvName.equalsIgnoreCase("cosmic")) return "COSMIC";
        if (this.cvName.equalsIgnoreCase("NCI")) return "NCIt";
        return this.cvName;
    }


    /**
     * Database names are compared case-insensitively.
     */
    @Override
    public boolean equals(Object o) {

        if (this == o) return true;
        // The class test goes through ProxyHelper for both sides, and o is unwrapped before the
        // cast.
        if (o != null && ProxyHelper.getClassWithoutInitializingProxy(this).equals(ProxyHelper.getClassWithoutInitializingProxy(o))) {
            CvDatabase cvDatabase = (CvDatabase) ProxyHelper.getObjectImplementation(o);
            if (!( this.getCvName().toLowerCase().equals(cvDatabase.getCvName().toLowerCase()) ))
                return false;
            return true;
        } else return false;
    }

    @Override
    public int hashCode() {
        int result = 17;
        result = 37 * result + this.getCvName().toLowerCase().hashCode();
        return result;
    }

}
