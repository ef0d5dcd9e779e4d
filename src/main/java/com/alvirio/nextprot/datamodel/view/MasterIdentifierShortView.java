package com.alvirio.nextprot.datamodel.view;

import com.alvirio.nextprot.datamodel.Taggable;
import com.alvirio.nextprot.datamodel.identifier.MasterIdentifier;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * Short View on a masterIdentifier
 */
public class MasterIdentifierShortView implements Taggable, Serializable {

	/**
	 * Serialized form is tied to this id, so changing the fields without changing it can break
	 * reading previously serialized views.
	 */
	private static final long serialVersionUID = 2590917697021184900L;
	/**
	 * Links this view to the MasterIdentifier entity it represents.
	 */
	public static Class<? extends Taggable> viewOf = MasterIdentifier.class;

	private Long id;
	private String accession;
	private String uniqueName;
	private String name;
    private String ec;
	private String geneName;
	private String chromosomeLocation;
	private Integer maxSequenceLength;
	private Long structure;
	private Integer isoformNum;
	private String isoformUniqueNames;
	private Integer variantNum;
	private Integer ptmNum;
	private Integer mutagenesisNum;
	private Integer expressionNum;
	private Integer proteomic;
    private Integer disease;
    private Integer srmPeptide;
	private Integer publicationNum;
	private String functionAnnotations;
	private String goMolecularFunctions;
	private String goBiologicalProcesses;
	private String proteinExistence;
    private String annotFamilyIds;
    
    
	/**
	 * @return the proteinExistence
	 */
	public String getProteinExistence() {
		return proteinExistence;
	}

	/**
	 * @param pe the proteinExistence to set
	 */
	public void setProteinExistence(String pe) {
		this.proteinExistence = pe;
	}


	/**
	 * Gives "gene - name" when a gene name exists, e.g. "ABC1 - Some protein". Otherwise only the
	 * name. A null name appears as "null".
	 */
	public String getSummary() {
		String summary = "";
		if (!StringUtils.isEmpty(this.geneName)) {
			summary += this.geneName + " - ";
		}
		summary += this.name;
		return summary;
	}

	public String getType() {
		return "MasterIdentifier";
	}

	/**
	 * @return the annotation family ids parsed from annotFamilyIds
	 */
	public List<Long> getAnnotationFamilyIds() {
	    // A new list on every call, so changes to it do not affect annotFamilyIds. Null or empty
	    // input gives an empty list.
	    List<Long> l = new ArrayList<Long>();
	    if (StringUtils.isEmpty(annotFamilyIds)) return l;
	    // "3;7" gives [3, 7]. An empty piece, as in "3;;7", or a non-numeric one throws
	    // NumberFormatException.
	    String [] fis = annotFamilyIds.split(";");
	    for (String fi: fis) {
	        l.add(Long.parseLong(fi));
	    }
		return l;
	}

	
	/**
	 * Curated function text takes priority over GO terms. The fixed message is used only when all
	 * three sources are null or empty.
	 */
	String getFunctionSummary() {
		
		if (!StringUtils.isEmpty(functionAnnotations)) {
			// "@@" separates entries and becomes an HTML line break for display.
			return functionAnnotations.replaceAll("@@", "<br/>");
		} else if (!StringUtils.isEmpty(this.goBiologicalProcesses) || !StringUtils.isEmpty(this.goMolecularFunctions)) {
			String annot = "";
			// Biological processes come first, then molecular functions, joined by "; " only when
			// both are non-empty.
			if (goBiologicalProcesses!=null) annot += goBiologicalProcesses;
			if (!StringUtils.isEmpty(annot) && !StringUtils.isEmpty(goMolecularFunctions)) {
				annot += "; ";
			}
			if (!StringUtils.isEmpty(goMolecularFunctions)) {
				annot += goMolecularFunctions;
			}
			
			// Keeps at most the first three ";"-separated terms, because i is checked before it is
			// incremented. For "a; b; c; d" the result is "A. B. C.".
			int i=0;
			String [] things = annot.split(";");
			StringBuffer sb = new StringBuffer();
			for (String thing : things) {
				if (i > 2) break;
				i++;
				// Each term is trimmed, gets its first letter upper-cased and ends with ". ". An
				// empty piece yields a lone ".".
				sb.append(StringUtils.capitalize(thing.trim())).append(". ");
			}
			// Removes the trailing space left by the last ". ".
			return sb.toString().trim();
		} else {
			return "No functional information for this protein.";
		}

	}


	
	/**
	 * @return the id
	 */
	public Long getId() {
		return this.id;
	}

	/**
	 * @param id
	 *            the id to set
	 */
	public void setId(Long id) {
		this.id = id;
	}

	/**
	 * @return the accession
	 */
	public String getAccession() {
		return this.accession;
	}

	/**
	 * @param accession
	 *            the accession to set
	 */
	public void setAccession(String accession) {
		this.accession = accession;
	}

	/**
	 * @return the uniqueName
	 */
	public String getUniqueName() {
		return this.uniqueName;
	}

	/**
	 * @param uniqueName
	 *            the uniqueName to set
	 */
	public void setUniqueName(String uniqueName) {
		this.uniqueName = uniqueName;
	}

	/**
	 * @return the name
	 */
	public String getName() {
		return this.name;
	}

	/**
	 * @param name
	 *            the name to set
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * @return the geneName
	 */
	public String getGeneName() {
		return this.geneName;
	}

	/**
	 * @param geneName
	 *            the geneName to set
	 */
	public void setGeneName(String geneName) {
		this.geneName = geneName;
	}

	/**
	 * @return the chromosomeLocation
	 */
	public String getChromosomeLocation() {
		// Never returns null. A null or empty location is shown as "unknown".
		if (StringUtils.isEmpty(this.chromosomeLocation))
			return "unknown";
		return this.chromosomeLocation;
	}

	/**
	 * @param chromosomeLocation
	 *            the chromosomeLocation to set
	 */
	public void setChromosomeLocation(String chromosomeLocation) {
		this.chromosomeLocation = chromosomeLocation;
	}

	/**
	 * @return the structure
	 */
	public Long getStructure() {
		return this.structure;
	}

	/**
	 * @param structure
	 *            the structure to set
	 */
	public void setStructure(Long structure) {
		this.structure = structure;
	}

	/**
	 * @return the isoformNum
	 */
	public Integer getIsoformNum() {
		return this.isoformNum;
	}

	/**
	 * @param isoformNum
	 *            the isoformNum to set
	 */
	public void setIsoformNum(Integer isoformNum) {
		this.isoformNum = isoformNum;
	}

	/**
	 * @return the isoformUniqueNames
	 */
	public String getIsoformUniqueNames() {
		return this.isoformUniqueNames;
	}

	/**
	 * @param isoformUniqueNames
	 *            the isoformUniqueNames to set
	 */
	public void setIsoformUniqueNames(String isoformUniqueNames) {
		this.isoformUniqueNames = isoformUniqueNames;
	}

	/**
	 * @return the variantNum
	 */
	public Integer getVariantNum() {
		return this.variantNum;
	}

	/**
	 * @param variantNum
	 *            the variantNum to set
	 */
	public void setVariantNum(Integer variantNum) {
		this.variantNum = variantNum;
	}

	/**
	 * @return the ptmNum
	 */
	public Integer getPtmNum() {
		return this.ptmNum;
	}

	/**
	 * @param ptmNum
	 *            the ptmNum to set
	 */
	public void setPtmNum(Integer ptmNum) {
		this.ptmNum = ptmNum;
	}

	/**
	 * @return the srmPeptide
	 */
	public Integer getSrmPeptide() {
		return this.srmPeptide;
	}

	/**
	 * @param srmPeptide
	 *            the srmPeptide to set
	 */
	public void setSrmPeptide(Integer srmPeptide) {
		this.srmPeptide = srmPeptide;
	}

	/**
	 * @return the mutagenesisNum
	 */
	public Integer getMutagenesisNum() {
		return this.mutagenesisNum;
	}

	/**
	 * @param mutagenesisNum
	 *            the mutagenesisNum to set
	 */
	public void setMutagenesisNum(Integer mutagenesisNum) {
		this.mutagenesisNum = mutagenesisNum;
	}

	/**
	 * @return the expressionNum
	 */
	public Integer getExpressionNum() {
		return this.expressionNum;
	}

	/**
	 * @param expressionNum
	 *            the expressionNum to set
	 */
	public void setExpressionNum(Integer expressionNum) {
		this.expressionNum = expressionNum;
	}

	/**
	 * @return the proteomic
	 */
	public Integer getProteomic() {
		return this.proteomic;
	}

	/**
	 * @param proteomic
	 *            the proteomic to set
	 */
	public void setProteomic(Integer proteomic) {
		this.proteomic = proteomic;
	}

	/**
	 * @return the publicationNum
	 */
	public Integer getPublicationNum() {
		return this.publicationNum;
	}

	/**
	 * @param publicationNum
	 *            the publicationNum to set
	 */
	public void setPublicationNum(Integer publicationNum) {
		this.publicationNum = publicationNum;
	}

	/**
	 * @return the functionAnnotations
	 */
	public String getFunctionAnnotations() {
		return this.functionAnnotations;
	}

	/**
	 * @param functionAnnotations
	 *            the functionAnnotations to set
	 */
	public void setFunctionAnnotations(String functionAnnotations) {
		this.functionAnnotations = functionAnnotations;
	}

	/**
	 * @return the goMolecularFunctions
	 */
	public String getGoMolecularFunctions() {
		return this.goMolecularFunctions;
	}

	/**
	 * @param goMolecularFunctions
	 *            the goMolecularFunctions to set
	 */
	public void setGoMolecularFunctions(String goMolecularFunctions) {
		this.goMolecularFunctions = goMolecularFunctions;
	}

	/**
	 * @return the goBiologicalProcesses
	 */
	public String getGoBiologicalProcesses() {
		return this.goBiologicalProcesses;
	}

	/**
	 * @param goBiologicalProcesses
	 *            the goBiologicalProcesses to set
	 */
	public void setGoBiologicalProcesses(String goBiologicalProcesses) {
		this.goBiologicalProcesses = goBiologicalProcesses;
	}

    /**
     * @return the annotFamilyIds
     */
    public String getAnnotFamilyIds() {
        return annotFamilyIds;
    }

    /**
     * @param annotFamilyIds the annotFamilyIds to set
     */
    public void setAnnotFamilyIds(String annotFamilyIds) {
        this.annotFamilyIds = annotFamilyIds;
    }

    /**
     * @return the disease
     */
    public Integer getDisease() {
        return disease;
    }

    /**
     * @param disease the disease to set
     */
    public void setDisease(Integer disease) {
        this.disease = disease;
    }

    /**
     * @return the ec
     */
    public String getEc() {
        return ec;
    }

    /**
     * @param ec the ec to set
     */
    public void setEc(String ec) {
        this.ec = ec;
    }

    /**
     * @return the maxSequenceLength
     */
    public Integer getMaxSequenceLength() {
        return maxSequenceLength;
    }

    /**
     * @param maxSequenceLength the maxSequenceLength to set
     */
    public void setMaxSequenceLength(Integer maxSequenceLength) {
        this.maxSequenceLength = maxSequenceLength;
    }

}
