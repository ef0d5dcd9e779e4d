package com.alvirio.nextprot.datamodel.cv;

import com.alvirio.nextprot.datamodel.cv.gen.CvTermSynonymGen;
import com.alvirio.nextprot.datamodel.type.cv.SynonymType;

import org.apache.commons.lang.StringUtils;

/**
 * For a detailed description of this class, please refer to {@link com.alvirio.nextprot.datamodel.cv.gen.CvTermSynonymGen}
 */
public class CvTermSynonym extends CvTermSynonymGen
        implements
        Comparable<CvTermSynonym> {

    private static final long serialVersionUID = 8112961571057384604L;

    public CvTermSynonym() {
    }

    public CvTermSynonym(
            Long id) {
        this.id = id;
    }

    public CvTermSynonym(
            String synonymName,
            SynonymType synonymType,
            Boolean isMain) {
        this.synonymName = synonymName;
        this.synonymType = synonymType;
        this.isMain = isMain;
    }

    @Override
    public int compareTo(
            CvTermSynonym o) {
        // Orders by name only, so synonyms sharing a name but differing in type or main flag
        // collapse to one entry in a TreeSet, as in CvTerm.getShortestName.
        return getSynonymName().compareTo(o.getSynonymName());
    }

    /**
     * For reverse display. Capitalize unless the name already has upper case after its first character (e.g. HLA-A).
     *
     * @return name string to be displayed
     */
    public String getDisplayName(){
        // "HLA-A" and "bHLH" match and are kept as they are; "kinase" does not match and is shown
        // as "Kinase".
        if(synonymName.matches("\\w+[A-Z]+\\w*\\b.*"))
            return synonymName;
        return StringUtils.capitalize(synonymName);
    }

    @Override
    public boolean equals(
            Object o) {
        if (this == o) {
            return true;
        }
        // Uses instanceof, so proxy subclasses can compare equal to plain instances.
        if (o == null || !(o instanceof CvTermSynonym)) {
            return false;
        }

        CvTermSynonym synonym = (CvTermSynonym) o;
        // Check the synonym type
        if (!getSynonymType().equals(synonym.getSynonymType())) {
            return false;
        }

        // Check the synonym name
        if (!getSynonymName().equals(synonym.getSynonymName())) {
            return false;
        }
        // Check the isMain flag

        if (!getIsMain().equals(synonym.getIsMain())) {
            return false;
        }
        return true;
    }


    @Override
    public int hashCode() {
        int result = 17;
        // Same fields as equals: 861101 + 1369·type + 37·name + flag hash, with int overflow
        // wrapping.
        result = 37 * result + this.getSynonymType().hashCode();
        result = 37 * result + this.getSynonymName().hashCode();
        result = 37 * result + this.getIsMain().hashCode();
        return result;
    }

}
