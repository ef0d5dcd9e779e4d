/*
 * Decides, for every isoform of an annotation's master entry, whether the annotation is attached
 * to that isoform, and creates, updates or removes the matching annotation–protein association.
 * processPropagation loops over the isoforms. For each isoform, the String overload of
 * processAnnotationProteinAssociation first applies the isoform-name filter. For features it then
 * converts gene positions to protein positions and runs category-specific checks. An empty warning
 * string means "propagate". The boolean overload then builds or removes the association and
 * reconciles its feature positions. Every check reports failure as a non-empty reason string
 * rather than a boolean.
 */
package com.alvirio.nextprot.dataloader.annotation;

import com.alvirio.nextprot.dataloader.CollectionComparator;
import com.alvirio.nextprot.dataloader.Watcher;
import com.alvirio.nextprot.datamodel.annotation.AminoAcidModification;
import com.alvirio.nextprot.datamodel.annotation.Annotation;
import com.alvirio.nextprot.datamodel.annotation.AnnotationProteinAssoc;
import com.alvirio.nextprot.datamodel.annotation.Feature;
import com.alvirio.nextprot.datamodel.annotation.MoleculeProcessing;
import com.alvirio.nextprot.datamodel.annotation.ProteinFeaturePosition;
import com.alvirio.nextprot.datamodel.cv.CvTerm;
import com.alvirio.nextprot.datamodel.identifier.BioSequence;
import com.alvirio.nextprot.datamodel.identifier.IdentifierSynonym;
import com.alvirio.nextprot.datamodel.identifier.MasterIdentifier;
import com.alvirio.nextprot.datamodel.identifier.ProteinIdentifier;
import com.alvirio.nextprot.datamodel.identifier.SequencePosition;
import com.alvirio.nextprot.datamodel.type.annotation.AnnotationCategory;
import com.alvirio.nextprot.datamodel.type.cv.CvTermCategory;
import com.alvirio.nextprot.datamodel.type.cv.SpecificityQualifierType;
import com.alvirio.nextprot.datamodel.util.SequencePositionConverter;
import com.alvirio.nextprot.datamodel.visitor.helper.AnnotationVisitorHelper;
import com.alvirio.nextprot.datamodel.visitor.helper.SequenceIdentifierHelper;
import com.alvirio.nextprot.exception.LoaderException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.SortedSet;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

@Service("annotationPropagationPostprocessor")
public class AnnotationPropagationPostprocessor implements AnnotationPostprocessor {

	/**
	 * One Watcher per bean instance; Spring services are singletons by default, so this instance
	 * is shared by every call.
	 */
	Watcher watch = new Watcher("AnnotationPropagationPostprocessor", false);
	
	/**
	 * Returns the same annotation it receives, with its isoform associations changed. nbIsoforms
	 * counts isoforms whose message was empty, that is, those the annotation now applies to. For
	 * example, with three isoforms returning "Null positions; ", "" and "Splited positions; ", the
	 * count is 1 and nothing is printed. Only when no isoform accepts the annotation are the
	 * concatenated reasons written to stderr.
	 */
	@Transactional(propagation=Propagation.REQUIRED)
	public Annotation processPropagation(Annotation annot, SpecificityQualifierType specificityQualifierType, List<String> isoformNames) {

		watch.start();
		// The master entry is derived from the annotation's sequence identifier, so every isoform
		// of that master is evaluated, not only the one the annotation was loaded against.
		SequenceIdentifierHelper seqHelper = new SequenceIdentifierHelper(annot.getSequenceIdentifier());
		MasterIdentifier master = seqHelper.getMasterIdentifier();
		watch.stop("getSequenceIdentifier");
		watch.start();
		StringBuffer propagationMsg = new StringBuffer();
		int nbIsoforms = 0;
		for (ProteinIdentifier isoform : master.getIsoforms()) {
			String msgByIsoform = processAnnotationProteinAssociation(annot, isoform, specificityQualifierType, isoformNames);		
			propagationMsg.append(msgByIsoform);
			if (msgByIsoform.length() == 0) {
				nbIsoforms++;
			}
		}
		// The CV term may be absent, so it is printed as an empty string rather than dereferenced.
		if (nbIsoforms == 0) {
			System.err.println(String.format("NOT PROPAGABLE [%s], type [%s], term [%s] = %s ",
					annot.getUniqueName(), annot.getCvAnnotationType().getCvName(), annot.getCvTerm() == null ? "" : annot.getCvTerm().getCvName(), propagationMsg));
		}
		watch.stop("processAnnotationProteinAssociation");
		watch.print();
		return annot;
	}

	/**
	 * Returns the reasons for not propagating to this isoform, or "" if the annotation was
	 * propagated. An annotation that is not a feature and passes the name filter always yields "".
	 * Feature positions are computed here only for the checks; the boolean overload recomputes
	 * them itself.
	 */
	@Transactional(propagation=Propagation.REQUIRED)
	public String processAnnotationProteinAssociation(Annotation annotation, ProteinIdentifier isoform, SpecificityQualifierType specificityQualifierType, List<String> isoformNames) {

		StringBuffer msgWarning = new StringBuffer("");

		boolean isPropagable = isPropagableAnnotation(isoform, isoformNames);
		Set<ProteinFeaturePosition> featurePositionsOnProtein = null;
		if (isPropagable) {
			AnnotationVisitorHelper helper = new AnnotationVisitorHelper(annotation);
			if (helper.isFeature()) {
				featurePositionsOnProtein = calculateFeaturePositionOnProtein(helper.getFeature(), isoform);
				msgWarning.append(isPropagableFeature(helper.getFeature(), isoform, featurePositionsOnProtein));
			}
		} else {
			msgWarning.append("Isoform names not propagable " + isoformNames);
		}

		// Any warning, whether from the name filter or from a feature rule, turns into
		// propagate=false, which removes an association that already exists.
		processAnnotationProteinAssociation(annotation, isoform, specificityQualifierType, (msgWarning.length() == 0));
		return msgWarning.toString();
	}


	/**
	 * Positions are computed only when propagating a feature, so a null set reaches
	 * processProteinFeaturePositions for non-features or removals and leaves stored positions
	 * untouched. A null association means the isoform is not, or is no longer, linked.
	 */
	@Transactional(propagation=Propagation.REQUIRED)
	public AnnotationProteinAssoc processAnnotationProteinAssociation(Annotation annotation, ProteinIdentifier isoform, SpecificityQualifierType specificityQualifierType, boolean propagate) {

		Set<ProteinFeaturePosition> featurePositionsOnProtein  = null;
		
		AnnotationVisitorHelper helper = new AnnotationVisitorHelper(annotation);
		if (propagate && helper.isFeature()) {
			featurePositionsOnProtein = calculateFeaturePositionOnProtein(helper.getFeature(), isoform);
		}

		AnnotationProteinAssoc assoc = processIsoformAssociation(annotation, isoform, specificityQualifierType, propagate);
		if (assoc != null) {
			processProteinFeaturePositions(assoc, featurePositionsOnProtein);
		}
		return assoc;
	}
	
	/**
	 * The existing association is found with equals against a probe carrying the same annotation
	 * and isoform, so its identity depends on AnnotationProteinAssoc.equals. With propagate=false,
	 * any match is detached from the isoform and null is returned. Otherwise the match, or a new
	 * association, gets its specificity. A non-null argument always overwrites. A null argument
	 * keeps the stored value. If both are null the result is UNKNOWN. For example, argument null
	 * with stored value null gives UNKNOWN, and argument null with a stored value keeps that
	 * value.
	 */
	protected AnnotationProteinAssoc processIsoformAssociation(Annotation annot, ProteinIdentifier isoformIdentifier, SpecificityQualifierType specificityQualifierType, boolean propagate) {

		AnnotationProteinAssoc newAssoc = new AnnotationProteinAssoc();
		newAssoc.setAnnotation(annot);
		newAssoc.setProteinIdentifier(isoformIdentifier);

		AnnotationProteinAssoc dbAssoc = null;

		if (annot.getAnnotationProteinAssocs() != null) {
			for (AnnotationProteinAssoc assoc:annot.getAnnotationProteinAssocs()) {
				if (assoc.equals(newAssoc)) {
					dbAssoc = assoc;
					break;
				}
			}
		}


		if (! propagate) {
			if (dbAssoc != null) {
				isoformIdentifier.removeAnnotationProteinAssoc(dbAssoc);
			}
			return null;
		}

		if (dbAssoc == null) {
			dbAssoc = new AnnotationProteinAssoc(isoformIdentifier, annot);
		}

		if (specificityQualifierType == null && dbAssoc.getSpecificityQualifierType() == null) {
			specificityQualifierType = SpecificityQualifierType.UNKNOWN;
		}

		if (specificityQualifierType != null) {
			dbAssoc.setSpecificityQualifierType(specificityQualifierType);
		}

		return dbAssoc;

	}

	/**
	 * A null set means "leave positions as they are". Otherwise the comparator splits the current
	 * and computed sets. Positions only in the current set are removed and positions only in the
	 * computed set are added, so the association ends up holding the computed positions.
	 */
	private void processProteinFeaturePositions(AnnotationProteinAssoc assoc, Set<ProteinFeaturePosition> featurePositionsOnProtein) {

		if (featurePositionsOnProtein == null) {
			return;
		}
		
		CollectionComparator<ProteinFeaturePosition> comparator = new CollectionComparator<>(assoc.getProteinFeaturePositions(), featurePositionsOnProtein);
		for (ProteinFeaturePosition position : comparator.getOnlyInFirstCollection()) {
			assoc.removeFeaturePosition(position);
		}
		for (ProteinFeaturePosition position : comparator.getOnlyInSecondCollection()) {
			assoc.addFeaturePosition(position);
		}
	}

	/**
	 * Reads positions already stored on the feature's association with this isoform, looked up by
	 * unique name. Returns null when the feature has no association with it.
	 */
	private Set<ProteinFeaturePosition> getFeaturePositionOnProtein(Feature feature, ProteinIdentifier isoform) {
		if (feature.getAssocWithOneIsoform(isoform.getUniqueName()) == null) {
			return null;
		}
		return feature.getAssocWithOneIsoform(isoform.getUniqueName()).getProteinFeaturePositions();
	}

	/**
	 * Converts the feature's gene-level positions to positions on this isoform. Null from the
	 * converter is passed on and later reported as "Null positions; ". Wrapping in a HashSet
	 * collapses equal positions.
	 */
	private Set<ProteinFeaturePosition> calculateFeaturePositionOnProtein(Feature feature, ProteinIdentifier isoform) {

		SequencePositionConverter converter = new SequencePositionConverter();
		List<SequencePosition> positions = converter.convertFeatureSequencePositionsFromGeneToProtein(feature.getIdentifierFeaturePositions(), isoform);
		if (positions != null) {
			return new HashSet<ProteinFeaturePosition>(converter.sequencePositions2ProteinFeaturePositions(positions));
		} else {
			return null;
		}
	}

	/**
	 * A feature must map to exactly one protein range. More than one range is reported as split
	 * before any category rule runs. Molecule-processing features and amino-acid modifications get
	 * their own rules. Every other feature passes with "".
	 */
	private String isPropagableFeature(Feature feature, ProteinIdentifier isoform, Set<ProteinFeaturePosition> positions) {
		if (positions == null) {
			return "Null positions; ";
		}
		AnnotationVisitorHelper helper = new AnnotationVisitorHelper(feature);
		if (helper.isFeature()) {			
			if (positions.size() > 1) {
				return "Splited positions; ";
			}
		} 
		if (helper.isMoleculeProcessing()) {
			return isPropagableMoleculeProcessing(helper.getMoleculeProcessing(), isoform, positions);
		} else if (helper.isAminoAcidModification()) {
			return isPropagableAminoAcidModification(helper.getAminoAcidModification(), isoform, positions);
		}

		return "";
	}

	/**
	 * The message prefix reads the first position, so the set must hold at least one element.
	 * Initiator methionine and transit peptide fail when they start after 0. A signal peptide
	 * fails after 1. At exactly 1, it passes only if the isoform sequence starts with M and the
	 * description mentions "not cleaved". Any other category from the "Uniprot" datasource passes
	 * only on the master's Swiss-Prot display isoform. Features from other datasources pass.
	 */
	public String isPropagableMoleculeProcessing(MoleculeProcessing feature, ProteinIdentifier isoform, Set<ProteinFeaturePosition> positions) {

		boolean isPropagable = true;
		StringBuffer msgPropagation = new StringBuffer(String.format(
				" isoform [%s], position[%d, %d] = ",
				isoform.getUniqueName(),
				positions.iterator().next().getPosition().getFirstPosition(),
				positions.iterator().next().getPosition().getLastPosition()));

		Integer firstPosition = positions.iterator().next().getPosition().getFirstPosition();
		if (feature.getAnnotationCategory().equals(AnnotationCategory.INITIATOR_METHIONINE) 
				|| feature.getAnnotationCategory().equals(AnnotationCategory.TRANSIT_PEPTIDE)) {
			
			if (firstPosition > 0) {
				msgPropagation.append("Start > 0; ");
				isPropagable = false;
			}
		} else if (feature.getAnnotationCategory().equals(AnnotationCategory.SIGNAL_PEPTIDE)) {
			if (firstPosition > 1) {
				msgPropagation.append("Start > 1; ");
				isPropagable = false;
			} 
			if (firstPosition == 1) {
				// Both conditions are needed, so a sequence starting with M but lacking the "not
				// cleaved" description is still reported as "Start != M; ".
				if (isoform.getBioSequence().getBioSequence().startsWith("M") && feature.getDescription() != null && feature.getDescription().toLowerCase().contains("not cleaved")) {
					isPropagable = true;
				} else {
					msgPropagation.append("Start != M; ");
					isPropagable = false;
				}
			}
		} else if (feature.getDatasource().getCvName().equals("Uniprot")) {
			//For all other annotations
			if (! isoform.getMasterIdentifier().getSwissprotDisplayIsoform().equals(isoform)) {
				
				msgPropagation.append("!displayed iso; ");
				isPropagable = false;
			}
		}
		return isPropagable ? "" : msgPropagation.toString();
	}

	
	public String isPropagableAminoAcidModification(AminoAcidModification ptm, ProteinIdentifier isoform, Set<ProteinFeaturePosition> positions) {

		// A description containing "variant" or "atypical", in any case, skips all checks below
		// and propagates.
		String description = ptm.getDescription() != null ? ptm.getDescription().toLowerCase() : "";
		if (description.contains("variant") || description.contains("atypical")) {
			return "";
		}
		boolean isPropagable = true;
		StringBuffer msgPropagation = new StringBuffer(String.format(
				" isoform [%s], position[%d, %d] = ",
				isoform.getUniqueName(),
				positions.iterator().next().getPosition().getFirstPosition(),
				positions.iterator().next().getPosition().getLastPosition()));
		

		// The checks that follow are independent and none returns early, so every failing rule
		// adds its reason to the message.
		if (ptm.isGlycosylation() || ptm.isPhosphorylation() || ptm.isAcetylation() || ptm.isUbiquitinationOrSumoylation() || ptm.isSNitrosylation()) {
			//If the ptm AA is included in a signal peptide
			if (isIncludedInAnOtherAnnotation(positions, isoform, AnnotationCategory.SIGNAL_PEPTIDE, null)) {
				msgPropagation.append("Included in signal peptide; ");
				isPropagable = false;
			}
			//If the ptm AA is included in a transit peptide
			if (isIncludedInAnOtherAnnotation(positions, isoform, AnnotationCategory.TRANSIT_PEPTIDE, null)) {
				msgPropagation.append("Included in transit peptide; ");
				isPropagable = false;
			}
			//If the ptm AA is included in a transmembrane domain
			if (isIncludedInAnOtherAnnotation(positions, isoform, AnnotationCategory.TRANSMEMBRANE, null)) {
				msgPropagation.append("Included in transmembrane; ");
				isPropagable = false;
			}
		}
		//If the ptm is an N-glycosylation
		String cvTermName = ptm.getCvTerm() != null ? ptm.getCvTerm().getCvName() : "";
		// Only glycosylations whose CV term name starts with "N" get the topology and
		// sequence-motif checks.
		if (ptm.isGlycosylation() && cvTermName.startsWith("N")) {
			//If the ptm AA is included in a cytoplasmic, mitochondrial or nuclear topological domain
			if (isIncludedInAnOtherAnnotation(positions, isoform, AnnotationCategory.TOPO_DOMAIN, 
					Arrays.asList(new CvTerm("Cytoplasmic", CvTermCategory.UNIPROT_TOPOLOGY), 
							new CvTerm("Mitochondrial matrix", CvTermCategory.UNIPROT_TOPOLOGY),
							new CvTerm("Mitochondrial intermembrane", CvTermCategory.UNIPROT_TOPOLOGY), 
							new CvTerm("Nuclear", CvTermCategory.UNIPROT_TOPOLOGY)))) {
				msgPropagation.append("Glyco included in bad topodomain; ");
				isPropagable = false;
			}
			Integer ptmPosition = positions.iterator().next().getPosition().getFirstPosition();
			BioSequence sequence = isoform.getBioSequence();
			// Example: with a sequence of length 100, position 98 gives 98 + 2 >= 100 and is
			// flagged as too short. The motif extraction below still runs afterwards.
			if (ptmPosition + 2 >= sequence.getBioSequence().length()) {
				msgPropagation.append("Glyco short pattern; ");
				isPropagable = false;
			}
			// Extracts the window starting at the modified residue. The regex requires exactly
			// three characters: N, then anything except P, then S, T or C.
			String ptmSeq = sequence.extractSequence(new SequencePosition(ptmPosition, ptmPosition + 3));
			if (! ptmSeq.matches("N[^P][S,T,C]")) {
				msgPropagation.append("Glyco bad pattern (" + ptmSeq + "); ");
				isPropagable = false;
			}
		}
		// The single residue at the modification site is read once and shared by the
		// ubiquitination/sumoylation rule and the acetylation rule.
		if (ptm.isAcetylation() || ptm.isUbiquitinationOrSumoylation()) {
			Integer ptmPosition = positions.iterator().next().getPosition().getFirstPosition();
			BioSequence sequence = isoform.getBioSequence();
			String ptmSeq = sequence.extractSequence(new SequencePosition(ptmPosition, ptmPosition + 1));
			if (ptm.isUbiquitinationOrSumoylation() && ! ptmSeq.equals("K")) {
				msgPropagation.append("Ubi bad pattern (" + ptmSeq + "); ");
				isPropagable = false;
			}
			// Acetylation passes on a lysine. Otherwise it passes only when the residue opens a
			// mature chain or a propeptide on this isoform.
			if (ptm.isAcetylation() && (! ptmSeq.equals("K")) && (! isMatureProteinNTerminal(positions, isoform)) && (! isPropeptideNTerminal(positions, isoform))) {
				msgPropagation.append("Acetyl bad pattern [" + ptmSeq + "] and not N-ter; ");
				isPropagable = false;
			}
		}
		// S-nitrosylation must sit on a cysteine.
		if (ptm.isSNitrosylation()) {
			Integer ptmPosition = positions.iterator().next().getPosition().getFirstPosition();
			BioSequence sequence = isoform.getBioSequence();
			String ptmSeq = sequence.extractSequence(new SequencePosition(ptmPosition, ptmPosition + 1));
			if (! ptmSeq.equals("C")) {
				msgPropagation.append("SNitrosylation bad pattern (" + ptmSeq + "); ");
				isPropagable = false;
			}
		}

		return isPropagable ? "" : msgPropagation.toString();
	}
	
	/**
	 * Expects exactly one position for the modification; a larger set throws LoaderException.
	 * Open-ended ranges are never included. The method checks the isoform's annotations of the
	 * given category, each of which must also map to a single range on this isoform. A hit needs
	 * the range to include the modification's range and, if cvTerms is given, the annotation's CV
	 * term to equal one of them. The loop runs to the end, but the result only changes from false
	 * to true.
	 */
	public boolean isIncludedInAnOtherAnnotation(Set<ProteinFeaturePosition> positions, ProteinIdentifier isoform, AnnotationCategory category, List<CvTerm> cvTerms) {

		boolean isIncluded = false;
		if (positions.size() > 1) {
			throw new LoaderException("Multiple position for annotation ? on isoform " + isoform.getUniqueName());
		}
		SequencePosition position = positions.iterator().next().getPosition();
		if (position.getFirstPosition() == null || position.getLastPosition() == null) return false;
		SortedSet<Annotation> annotations = isoform.retrieveAnnotationByCategory(category);
		if (annotations != null) {
			for (Annotation annot : annotations) {
				Feature feature = new AnnotationVisitorHelper(annot).getFeature();
				Set<ProteinFeaturePosition> featurePositions = feature.getAssocWithOneIsoform(isoform.getUniqueName()).getProteinFeaturePositions();
				if (featurePositions.size() > 1) {
					throw new LoaderException("Multiple position for annotation " + feature.getUniqueName() + " on isoform " + isoform.getUniqueName());
				} else {
					SequencePosition featurePosition = featurePositions.iterator().next().getPosition();
					if (featurePosition.getFirstPosition() != null && featurePosition.getLastPosition() != null && featurePosition.includes(position)) {
						if (cvTerms == null) {
							isIncluded = true;
						} else {
							for (CvTerm cvTerm : cvTerms) {
								if (cvTerm.equals(annot.getCvTerm())) {
									isIncluded = true;
								}
							}
						}
					}
				}
			}
		}
		return isIncluded;
	}


	/**
	 * Looks up mature-protein annotations on the master and maps each to this isoform through its
	 * stored association. Annotations with no association or several ranges are skipped. Returns
	 * true when a chain begins exactly where the modification begins and contains it. For example,
	 * chain 21–150 with acetylation at 21 gives true, and acetylation at 22 gives false.
	 */
	public boolean isMatureProteinNTerminal(Set<ProteinFeaturePosition> positions, ProteinIdentifier isoform) {
		if (positions.size() > 1) {
			throw new LoaderException("Multiple position for annotation ? on isoform " + isoform.getUniqueName());
		}
		SequencePosition position = positions.iterator().next().getPosition();
		if (position.getFirstPosition() == null || position.getLastPosition() == null) return false;
		SortedSet<Annotation> annotations = isoform.getMasterIdentifier().retrieveAnnotationByCategory(AnnotationCategory.MATURE_PROTEIN);
		if (annotations != null) {
			for (Annotation annot : annotations) {
				Feature feature = new AnnotationVisitorHelper(annot).getFeature();
				Set<ProteinFeaturePosition> featurePositions = getFeaturePositionOnProtein(feature, isoform);
				if (featurePositions != null && featurePositions.size() == 1) {
					SequencePosition featurePosition = featurePositions.iterator().next().getPosition();
					if (featurePosition.getFirstPosition() != null && featurePosition.getLastPosition() != null
							&& position.getFirstPosition().equals(featurePosition.getFirstPosition()) && featurePosition.includes(position)) {
						return true;
					}
				}
			}
		} 
		return false;
	}

	/**
	 * Same test as isMatureProteinNTerminal, applied to maturation-peptide annotations of the
	 * master.
	 */
	public boolean isPropeptideNTerminal(Set<ProteinFeaturePosition> positions, ProteinIdentifier isoform) {
		if (positions.size() > 1) {
			throw new LoaderException("Multiple position for annotation ? on isoform " + isoform.getUniqueName());
		}
		SequencePosition position = positions.iterator().next().getPosition();
		if (position.getFirstPosition() == null || position.getLastPosition() == null) return false;
		SortedSet<Annotation> annotations = isoform.getMasterIdentifier().retrieveAnnotationByCategory(AnnotationCategory.MATURATION_PEPTIDE);
		if (annotations != null) {
			for (Annotation annot : annotations) {
				Feature feature = new AnnotationVisitorHelper(annot).getFeature();
				Set<ProteinFeaturePosition> featurePositions = getFeaturePositionOnProtein(feature, isoform);
				if (featurePositions != null && featurePositions.size() == 1) {
					SequencePosition featurePosition = featurePositions.iterator().next().getPosition();
					if (featurePosition.getFirstPosition() != null && featurePosition.getLastPosition() != null
							&& position.getFirstPosition().equals(featurePosition.getFirstPosition()) && featurePosition.includes(position)) {
						return true;
					}
				}
			}
		}
		return false;
	}

	
	
	
	
	/**
	 * A null or empty name list means the annotation applies to every isoform. The unique name and
	 * main accession are matched case-sensitively. The main identifier, main name and synonyms are
	 * matched ignoring case. For example, the list ["iso 2"] matches an isoform whose main name is
	 * "Iso 2".
	 */
	public boolean isPropagableAnnotation(ProteinIdentifier isoform, List<String> isoformNames) {
		
		if (isoformNames == null || isoformNames.isEmpty()) {
			return true;	
		}
		
		if (isoformNames.contains(isoform.getUniqueName())) {
			return true;
		}
		
		if ((isoform.getMainAccessionCode() != null) && isoformNames.contains(isoform.getMainAccessionCode().getSynonymName())) {
			return true;
		}
		
		// The lower-cased copy is built only after the exact-match checks fail.
		List<String> isoformNamesLc = new ArrayList<String>();
		for (String name : isoformNames) {
			isoformNamesLc.add(name.toLowerCase());
		}
		if ((isoform.getMainIdentifier() != null) && isoformNamesLc.contains(isoform.getMainIdentifier().getSynonymName().toLowerCase())) {
			return true;
		}
		
		if ((isoform.getMainName() != null) && isoformNamesLc.contains(isoform.getMainName().getSynonymName().toLowerCase())) {
			return true;
		}
		
		if (isoform.getIdentifierSynonyms() != null) {
			for (IdentifierSynonym synonym : isoform.getIdentifierSynonyms()) {
				if (isoformNamesLc.contains(synonym.getSynonymName().toLowerCase())) {
					return true;
				}
			}
		}
		
		return false;
		
	}
	
}
