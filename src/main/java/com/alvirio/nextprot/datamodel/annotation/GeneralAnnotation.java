/*
 * Free-text annotation in the general category. It orders annotations of the same category by a
 * numeric "rank" property, sorts caution and miscellaneous descriptions into subcategory labels
 * using text patterns, and treats similarity as also requiring equal property sets.
 */
package com.alvirio.nextprot.datamodel.annotation;

import com.alvirio.nextprot.datamodel.type.annotation.AnnotationCategory;
import com.alvirio.nextprot.datamodel.visitor.AnnotationVisitor;

import java.io.Serializable;

public class GeneralAnnotation extends Annotation implements Serializable {

	private static final long serialVersionUID = -5989042010645263222L;
	
	public GeneralAnnotation() {
	}
	
	public GeneralAnnotation(Long id) {
		this();
		this.setId(id);
	}	
	
	public GeneralAnnotation(String uniqueName){
		
		this.uniqueName = uniqueName;
	}
	
	@Override
	public int compareTo(Annotation o) {
		// Rank decides the order only for two general annotations of the same category whose rank
		// properties differ; every other case falls back to the base ordering.
		if (!o.getAnnotationClass().equals(AnnotationCategory.GENERAL_ANNOTATION))
			return super.compareTo(o);
		
		AnnotationProperty oRankProperty = o.retrievePropertyByName("rank");
		AnnotationProperty rankProperty = this.retrievePropertyByName("rank");
		
		if (!this.getAnnotationCategory().equals(o.getAnnotationCategory())) {
			return super.compareTo(o);
		} else { 
			if (oRankProperty == null && rankProperty == null)
				return super.compareTo(o);			
			else if (oRankProperty != null && rankProperty != null && oRankProperty.equals(rankProperty)) 
				return super.compareTo(o);
		}
		// A missing rank counts as Integer.MAX_VALUE, so ranked annotations come first. Ranks
		// compare as numbers, so "2" comes before "10". A non-numeric rank throws
		// NumberFormatException.
		Integer oRank = oRankProperty == null ? Integer.MAX_VALUE : Integer.valueOf(oRankProperty.getPropertyValue());
		Integer rank = rankProperty == null ? Integer.MAX_VALUE : Integer.valueOf(rankProperty.getPropertyValue());
		
		return rank.compareTo(oRank);
	}
	
	@Override
	public void accept(AnnotationVisitor visitor) { 
		visitor.visit(this);
	} 
	
	private enum SubCategory {
		
		DISEASE("disease"),
		FUNCTION("function"),
		INTERACTION("interaction"),
		PROTEIN_EVIDENCE("protein evidence"),
		SEQUENCE_ANNOTATION("sequence annotation");
		
		private final String label;
	
		private SubCategory(String label) {
			this.label = label;
		}
		
		public String getLabel() {
			return label;
		}
		
	}
	
	public String getCautionSubCategory () {
		// The description may be missing
		if (description == null || !getAnnotationCategory().equals(AnnotationCategory.CAUTION)) {
			return null;
		}
		// String.matches must match the whole string, so the trailing ".*" turns each pattern into
		// a prefix test. Any caution that matches no pattern counts as function.
		if (description.matches("^Product of a dubious CDS prediction.*") || description.matches("^Product of a dubious gene prediction.*") || description.matches("^Could be the product of a pseudogene.*")) {
			return SubCategory.PROTEIN_EVIDENCE.getLabel();			
		} else if (description.matches("^It is uncertain whether Met.*")) {
			return SubCategory.SEQUENCE_ANNOTATION.getLabel();
		} else {
			return SubCategory.FUNCTION.getLabel();
		}
	}
	
	
	public String getMiscellaneousSubCategory () {		
		// The description may be missing
		if (description == null  || !getAnnotationCategory().equals(AnnotationCategory.MISCELLANEOUS)) {
			return null;
		}
		// The description is lowercased first, and antibody or antigen wording wins over binding
		// wording.
		if (getDescription().toLowerCase().matches(".*antibod.*") || getDescription().toLowerCase().matches(".*antigen.*")) {
			return SubCategory.DISEASE.getLabel();
		} else if (getDescription().toLowerCase().matches(".*\\sbind.*") || getDescription().toLowerCase().matches("^bind.*")) {
			return SubCategory.INTERACTION.getLabel();	
		} else { 
			return SubCategory.FUNCTION.getLabel();
		}
	}
	
	@Override
	public AnnotationCategory getAnnotationClass() {
		return AnnotationCategory.GENERAL_ANNOTATION;
	}
	
	@Override
	public boolean isSimilar(Annotation annot) {
		if (!super.isSimilar(annot))
			return false;
		
		// A null property collection and an empty one count as the same, so either matches the
		// other here.
		if ( ((this.getAnnotationProperties()==null || this.getAnnotationProperties().isEmpty()) ? true : false) != ((annot.getAnnotationProperties()==null || annot.getAnnotationProperties().isEmpty()) ? true : false) )
			return false;
		if ((this.getAnnotationProperties()!=null) && (annot.getAnnotationProperties()!=null) && !this.getAnnotationProperties().equals(annot.getAnnotationProperties()))
			return false;
		
		return true;
	}

	@Override
	public boolean equals(Object o) {
		return super.equals(o);
	}
	
    @Override
    public int hashCode() {
		return super.hashCode();
	}	
}
