package com.alvirio.nextprot.datamodel.view;

import com.alvirio.nextprot.datamodel.Taggable;
import com.alvirio.nextprot.datamodel.cv.CvTerm;
import com.alvirio.nextprot.datamodel.type.cv.CvTermCategory;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * View on CvTerm.
 */
public class CvTermView implements Taggable, Serializable {

	/**
	 * Serialized form is tied to this id, so changing the fields without changing it can break
	 * reading previously serialized views.
	 */
	private static final long	                  serialVersionUID	= 8945239180774722840L;
	/**
	 * Links this view to the CvTerm entity it represents.
	 */
	public static Class<? extends Taggable>	viewOf		        = CvTerm.class;
    
	private Long id;
	private String cvName;
	private String accession;
	private String description;
	private CvTermCategory category;
    private Integer linkedProteins;
    private Integer allLinkedProteins;
    private List<Long> allLinkedProteinIds;
    

    /**
	 * @return the cv name followed by the accession in brackets
	 */
	public String getSummary() {
		// A null name or accession shows as "null", e.g. "kinase [null]".
		return getCvName() + " [" + getAccession() + "]";
	}
	
	public String getType() {
        return "CvTerm";
    }

    public String getUniqueName() {
        return getAccession();
    }

    public String getDisplayName() {
    	// Matches when the first word has an upper-case letter after its first character, as in
    	// "mRNA splicing" or "DNA repair", and keeps that casing. Otherwise only the first letter
    	// is upper-cased, so "cell cycle" becomes "Cell cycle". cvName must be set, since it is
    	// dereferenced here.
    	if (cvName.matches("\\w+[A-Z]+\\w*\\b.*")) {	    
    		return cvName;
    	} else {
    		return StringUtils.capitalize(cvName);
    	}
    }    

	/**
	 * Expects numeric ids separated by ";", e.g. "12;34" appends 12 and 34. Ids are added to any
	 * already present and duplicates are kept. An empty string or an empty piece such as in ";5"
	 * throws NumberFormatException, leaving earlier ids already added. A trailing ";" is ignored
	 * by split.
	 */
	public void addMasterIds(String ids) {
	    // initialize
	    if (allLinkedProteinIds==null) this.allLinkedProteinIds = new ArrayList<Long>();
	    String [] mids = ids.split(";");
	    for (String id: mids) {
	        allLinkedProteinIds.add(Long.parseLong(id));
	    }
    }


    /**
     * @return the id
     */
    public Long getId() {
        return id;
    }

    /**
     * @param id the id to set
     */
    public void setId(Long id) {
        this.id = id;
    }

    /**
     * @return the cvName
     */
    public String getCvName() {
        return cvName;
    }

    /**
     * @param cvName the cvName to set
     */
    public void setCvName(String cvName) {
        this.cvName = cvName;
    }

    /**
     * @return the accession
     */
    public String getAccession() {
        return accession;
    }

    /**
     * @param accession the accession to set
     */
    public void setAccession(String accession) {
        this.accession = accession;
    }

    /**
     * @return the description
     */
    public String getDescription() {
        return description;
    }

    /**
     * @param description the description to set
     */
    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * @return the category
     */
    public CvTermCategory getCategory() {
        return category;
    }

    /**
     * @param category the category to set
     */
    public void setCategory(CvTermCategory category) {
        this.category = category;
    }

    /**
     * @return the linkedProteins
     */
    public Integer getLinkedProteins() {
        return linkedProteins;
    }

    /**
     * @param linkedProteins the linkedProteins to set
     */
    public void setLinkedProteins(Integer linkedProteins) {
        this.linkedProteins = linkedProteins;
    }

    /**
     * @return the allLinkedProteins
     */
    public Integer getAllLinkedProteins() {
        return allLinkedProteins;
    }

    /**
     * @param allLinkedProteins the allLinkedProteins to set
     */
    public void setAllLinkedProteins(Integer allLinkedProteins) {
        this.allLinkedProteins = allLinkedProteins;
    }


    @Override
    public boolean equals(Object o) {
        // Exact class match, so a subclass instance never equals a CvTermView.
        if (o == null || !getClass().equals(o.getClass())) return false;
        CvTermView cv = (CvTermView) o;
        // Both id and accession are dereferenced, so both must be set before views are compared or
        // hashed.
        if (!getId().equals(cv.getId()))
            return false;
        else if (!getAccession().equals(cv.getAccession()))
            return false;
        return true;
    }

    @Override
    public int hashCode() {
        // Built from the same two fields as equals, which keeps equal views in the same hash
        // bucket.
        int result = 17;
        result = 37 * result + getId().hashCode();
        result = 37 * result + getAccession().hashCode();
        return result;
    }

    /**
     * @return the allLinkedProteinIds
     */
    public List<Long> getAllLinkedProteinIds() {
        return allLinkedProteinIds;
    }

    /**
     * @param allLinkedProteinIds the allLinkedProteinIds to set
     */
    public void setAllLinkedProteinIds(List<Long> allLinkedProteinIds) {
        this.allLinkedProteinIds = allLinkedProteinIds;
    }

}
