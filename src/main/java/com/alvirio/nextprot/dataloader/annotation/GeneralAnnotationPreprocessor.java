/*
 * Adjusts the raw non-feature annotations of one entry before loading. The sequence identifier is
 * found by main accession and its master is derived. Three passes then run in order over the same
 * list, which is modified in place. The first assigns isoform names and a specificity qualifier
 * per annotation type. The second merges duplicate sequence cautions and removes the extras. The
 * third prefixes disease descriptions with the disease name, main synonym and MIM cross-reference.
 * Annotations in feature categories pass through unchanged.
 */
package com.alvirio.nextprot.dataloader.annotation;

import com.alvirio.nextprot.dao.cv.CvTermDAO;
import com.alvirio.nextprot.dao.identifier.ProteinIdentifierDAO;
import com.alvirio.nextprot.dao.identifier.SequenceIdentifierDAO;
import com.alvirio.nextprot.dataloader.dto.RawAnnotation;
import com.alvirio.nextprot.dataloader.processor.DataPreprocessor;
import com.alvirio.nextprot.dataloader.swissprot.AnnotationListWrapper;
import com.alvirio.nextprot.datamodel.annotation.AnnotationResourceAssoc;
import com.alvirio.nextprot.datamodel.cv.CvTerm;
import com.alvirio.nextprot.datamodel.cv.CvTermSynonym;
import com.alvirio.nextprot.datamodel.identifier.MasterIdentifier;
import com.alvirio.nextprot.datamodel.identifier.ProteinIdentifier;
import com.alvirio.nextprot.datamodel.identifier.SequenceIdentifier;
import com.alvirio.nextprot.datamodel.resource.DbXref;
import com.alvirio.nextprot.datamodel.type.annotation.AnnotationCategory;
import com.alvirio.nextprot.datamodel.type.cv.CvTermCategory;
import com.alvirio.nextprot.datamodel.type.cv.SpecificityQualifierType;
import com.alvirio.nextprot.datamodel.visitor.helper.SequenceIdentifierHelper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Set;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

@Service("generalAnnotationPreprocessor")
public class GeneralAnnotationPreprocessor implements DataPreprocessor<AnnotationListWrapper> {

	@Autowired protected ProteinIdentifierDAO proteinDAO;
	@Autowired protected SequenceIdentifierDAO identifierDAO;
	@Autowired protected CvTermDAO cvTermDAO;

	@Override @Transactional(propagation=Propagation.REQUIRED)
	public AnnotationListWrapper preprocessWrapper(final AnnotationListWrapper wrapper, final boolean tolerateIncompleteData) {

		SequenceIdentifier identifier = this.identifierDAO.findByMainAccession(wrapper.getAc());
		this.preprocessWrapper(wrapper, identifier);
		return wrapper;
	}

	private void preprocessWrapper(final AnnotationListWrapper wrapper, SequenceIdentifier identifier) {

		// Feature status is checked through the category hierarchy, so every descendant of FEATURE
		// is skipped.
		boolean isFeature = wrapper.getAnnotationCategory().isChildOf(AnnotationCategory.FEATURE);

		if (! isFeature) {
			this.processIsoformSpecificity(wrapper.getWrappedBean(), this.getMasterIdentifier(identifier));
			this.processSequenceCaution(wrapper.getWrappedBean(), this.getMasterIdentifier(identifier));
	    	// found the disease MIM id (a kind of ac we don't store in the RawAnnotation)
	    	this.processDiseases(wrapper.getWrappedBean(), this.getMasterIdentifier(identifier));
		}

	}

	/**
	 * This runs in two passes. The first pass records, per annotation type, every isoform named by
	 * any annotation and marks those annotations SPECIFIC. It also collects annotations that have
	 * no isoforms or are propagable by default. The second pass gives each collected annotation
	 * the master's isoforms not named for its type. For example, with isoforms -1, -2 and -3 and
	 * one "function" annotation naming -1, an unnamed "function" annotation becomes BY_DEFAULT
	 * with -2 and -3.
	 */
	protected void processIsoformSpecificity(List<RawAnnotation> annotations, MasterIdentifier master) {

		Hashtable<String, Set<String>> isoformsByAnnotType = new Hashtable<String, Set<String>>();
		Hashtable<String, Set<RawAnnotation>> annotByType = new Hashtable<String, Set<RawAnnotation>>();

		for (RawAnnotation annot : annotations) {

			if (annot.getIsoformNames() != null && ! annot.getIsoformNames().isEmpty()) {
				if (! isoformsByAnnotType.containsKey(annot.getType())) {
					isoformsByAnnotType.put(annot.getType(), new HashSet<String>());
				}
				isoformsByAnnotType.get(annot.getType()).addAll(annot.getIsoformNames());
				annot.setSpecificityQualifierType(SpecificityQualifierType.SPECIFIC);
			}

			// An annotation that has isoforms and is propagable by default lands in both maps, so
			// it stays SPECIFIC and also gains the unnamed isoforms.
			if ((annot.getIsoformNames() == null || annot.getIsoformNames().isEmpty()) || annot.isPropagableByDefault()) {	
				
				if (! annotByType.containsKey(annot.getType())) {
					annotByType.put(annot.getType(), new HashSet<RawAnnotation>());
				}
				annotByType.get(annot.getType()).add(annot);
			}
		}

		// Only types with at least one isoform-specific annotation are visited, so annotations of
		// other types get no isoform names and no qualifier from this method.
		for (String annotType : isoformsByAnnotType.keySet()) {

			AnnotationCategory annotCategory = AnnotationCategory.getTypeByLabel(annotType).getParent();

			// Types whose parent category is ontology annotation are skipped entirely.
			if (annotCategory.equals(AnnotationCategory.ONTOLOGY_ANNOTATION)) {
				continue;
			}

			Set<String> nonSpecificIsoforms = new HashSet<String>();
			Set<String> specificIsoforms = isoformsByAnnotType.get(annotType);

			for (ProteinIdentifier isoform : master.getIsoforms()) {

				boolean isSpecificIsoform = false;
				// An isoform counts as named if either its main identifier or its main accession
				// appears among the names, but unnamed isoforms are recorded by main accession
				// only.
				isSpecificIsoform |= isoform.getMainIdentifier() != null && specificIsoforms.contains(isoform.getMainIdentifier().getSynonymName());
				isSpecificIsoform |= isoform.getMainAccessionCode() != null && specificIsoforms.contains(isoform.getMainAccessionCode().getSynonymName());

				if (! isSpecificIsoform) {
					nonSpecificIsoforms.add(isoform.getMainAccessionCode().getSynonymName());
				}
			}

			if (annotByType.containsKey(annotType)) {
				for (RawAnnotation annot : annotByType.get(annotType)) {

					if(annot.getIsoformNames() == null || annot.getIsoformNames().size() == 0) {
						annot.setSpecificityQualifierType(SpecificityQualifierType.BY_DEFAULT);
  					}
  					annot.addAllIsoformNames(nonSpecificIsoforms);
				}
			}
		}
	}

	/**
	 * Sequence cautions that match by type, description and properties collapse into the first one
	 * seen. Each later match has its resource associations copied onto that first one, including
	 * evidence code, type, assigned-by and quality qualifier. The later match is then removed from
	 * the list. The loop runs over a copy, so these removals do not disturb the iteration.
	 */
	protected void processSequenceCaution(List<RawAnnotation> annotations, MasterIdentifier master) {

		Set<RawAnnotation> cautions = new HashSet<RawAnnotation>();
		List<RawAnnotation> allAnnotations = new ArrayList<RawAnnotation>(annotations);

		for (RawAnnotation annot : allAnnotations) {

			if (annot.getType().equals("sequence caution")) {
			
				boolean merged = false;
				for (RawAnnotation caution : cautions) {
					
					if (this.isSameAnnotation(annot, caution)) {
						for (AnnotationResourceAssoc assoc : annot.getResourceAssocs()) {
							AnnotationResourceAssoc newAssoc = caution.addResource(assoc.getResource(), assoc.getEvidenceCode(), assoc.getType());
							newAssoc.setAssignedBy(assoc.getAssignedBy());
							newAssoc.setQualityQualifier(assoc.getQualityQualifier());
						}

						annotations.remove(annot);
						merged = true;
						break;
					}
					
				}
				
				if (! merged) {
					cautions.add(annot);
				}	
		}

	}
	}

	/**
	 * Only disease annotations that have a CV term name and a description that is null or lacks a
	 * MIM reference are rewritten.
	 */
	protected void processDiseases(List<RawAnnotation> annotations, MasterIdentifier master) {
		for (RawAnnotation annot : annotations) {
			if(annot.getType().equals("disease") && annot.getCvTermName() != null) { 
				// The pattern needs at least one character before "MIM:" and after its digits, so
				// "[MIM:123]" counts as present but a bare "MIM:123" does not.
				if(annot.getDescription() == null || ! annot.getDescription().matches(".+MIM:\\d+.+")) {
					// The term must exist for this name and category, because it is used below
					// without a null check.
					CvTerm cvDisease = cvTermDAO.findByAccessionNumber(annot.getCvTermName(), CvTermCategory.getTypeByLabel(annot.getCvTermCategory() ) );
					DbXref mimXRef = null;
					for (DbXref xref : cvDisease.getExternalDbXrefs()) {
						if (xref.getCvDatabase().getCvName().equals("MIM")) {
							mimXRef = xref;
							break;
						}
					}
					
					String mainName = null;
					// If several synonyms are marked main, the last one in iteration order wins.
					for (CvTermSynonym synonym : cvDisease.getCvTermSynonyms())
						if(synonym.getIsMain())
							mainName = synonym.getSynonymName(); 

					// If either the main synonym or the MIM cross-reference is missing, the
					// description is left untouched.
					if(mainName != null && mimXRef != null) {
						// For example, term "Foo" with main synonym "FD", MIM accession 123 and
						// description "bar" turns a description "baz" into "Foo (FD) [MIM:123]:
						// bar baz"; a null description adds nothing after it.
						annot.setDescription(String.format("%s (%s) [MIM:%s]: %s", cvDisease.getCvName(), mainName, mimXRef.getAccession(), cvDisease.getDescription()) + (annot.getDescription() != null ? " " + annot.getDescription() : ""));
					}

				}
			}
		}
	}
	/**
	 * Two annotations match when their types are equal and their descriptions and properties are
	 * each both null or equal. The XOR tests reject any pair where only one side is null.
	 */
	protected boolean isSameAnnotation(RawAnnotation annot1, RawAnnotation annot2) {

		if (!annot1.getType().equals(annot2.getType())) {
			return false;
		} else if (annot1.getDescription() == null ^ annot2.getDescription() == null) {
			return false;
		} else if (annot1.getDescription() != null && !annot1.getDescription().equals(annot2.getDescription())) {
			return false;
		} else if (annot1.getProperties() == null ^ annot2.getProperties() == null) {
			return false;
		} else if (annot1.getProperties() != null && !annot1.getProperties().equals(annot2.getProperties())) {
			return false;
		}
		return true;
	}

	protected ProteinIdentifier getMainIsoformFromDb(String accession) {
		return proteinDAO.findByUniprotId(accession);
	}

	protected MasterIdentifier getMasterIdentifier(SequenceIdentifier identifier) {
		return new SequenceIdentifierHelper(identifier).getMasterIdentifier();
	}
}
