/*
 * Derives maturation annotations for every isoform of a master entry other than the main display
 * isoform, starting from the main isoform's maturation peptide and mature protein annotations that
 * are not sourced from NextProt. buildCleavageSitesOnMaster turns each of these annotations into
 * an N-terminal and a C-terminal CleavageSite with master coordinates and a sequence context.
 * buildCleavageSitesOnIsoform maps those sites onto one isoform and rechecks each context there,
 * and mergeCleavageSite joins an open N-term to a later C-term. buildAnnotationListWrapper then
 * attaches an unchanged annotation to the isoform, or collects new RawAnnotations in one wrapper
 * that processBean hands to the loader. processAssociation relates each new annotation to its
 * parents with DERIVES_FROM, and a master with a single isoform only loses its NextProt-sourced
 * maturation annotations.
 */
package com.alvirio.nextprot.dataloader.annotation;

import com.alvirio.nextprot.dataloader.Loader;
import com.alvirio.nextprot.dataloader.dto.RawAnnotation;
import com.alvirio.nextprot.dataloader.processor.AbstractSequenceIdentifierPostprocessor;
import com.alvirio.nextprot.dataloader.swissprot.AnnotationListWrapper;
import com.alvirio.nextprot.datamodel.annotation.Annotation;
import com.alvirio.nextprot.datamodel.annotation.AnnotationProteinAssoc;
import com.alvirio.nextprot.datamodel.annotation.AnnotationRelationship;
import com.alvirio.nextprot.datamodel.annotation.AnnotationResourceAssoc;
import com.alvirio.nextprot.datamodel.annotation.AnnotationSynonym;
import com.alvirio.nextprot.datamodel.annotation.IdentifierFeaturePosition;
import com.alvirio.nextprot.datamodel.annotation.ProteinFeaturePosition;
import com.alvirio.nextprot.datamodel.cv.CvDatabase;
import com.alvirio.nextprot.datamodel.cv.CvDatasource;
import com.alvirio.nextprot.datamodel.cv.CvTerm;
import com.alvirio.nextprot.datamodel.identifier.MasterIdentifier;
import com.alvirio.nextprot.datamodel.identifier.ProteinIdentifier;
import com.alvirio.nextprot.datamodel.identifier.SequenceIdentifier;
import com.alvirio.nextprot.datamodel.identifier.SequencePosition;
import com.alvirio.nextprot.datamodel.resource.DbXref;
import com.alvirio.nextprot.datamodel.type.annotation.AnnotationCategory;
import com.alvirio.nextprot.datamodel.type.cv.CvTermCategory;
import com.alvirio.nextprot.datamodel.type.cv.CvTermRelationshipType;
import com.alvirio.nextprot.datamodel.type.cv.PositionQualifier;
import com.alvirio.nextprot.datamodel.type.cv.QualityQualifier;
import com.alvirio.nextprot.datamodel.type.cv.ResourceAssocType;
import com.alvirio.nextprot.datamodel.type.cv.SpecificityQualifierType;
import com.alvirio.nextprot.datamodel.util.SequencePositionConverter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * Per-entry results are kept in local maps passed between the private methods, not in fields; the
 * only mutable field is the trace switch.
 */
@Service("matureProteinPostprocessor")
public class MatureProteinPostprocessor extends AbstractSequenceIdentifierPostprocessor<MasterIdentifier> {

	/**
	 * Receives, in one load call per multi-isoform master, the wrapper holding all new
	 * RawAnnotations built for that master's isoforms.
	 */
	@Resource(name="masterAnnotationsLoader")
	private Loader<MasterIdentifier, AnnotationListWrapper> masterAnnotationLoader;


	/**
	 * Attaches an existing main-isoform annotation to another isoform: as SPECIFIC when its span
	 * on master is unchanged, or with a null specificity when one of its ends could not be placed.
	 */
	@Resource(name="annotationPropagationPostprocessor")
	private AnnotationPostprocessor annotationPostprocessor;

	/**
	 * One end of a maturation annotation: each annotation gets a two-element array with index 0
	 * for the N-term and index 1 for the C-term. After mergeCleavageSite, the same C-term object
	 * can sit in two arrays.
	 */
	public class CleavageSite implements Serializable {

		private static final long serialVersionUID = 6648555940089700566L;
		
		/**
		 * Null when the end could not be mapped onto the isoform; a position with null bounds when
		 * the end is unknown or maps to an empty list.
		 */
		protected 	SequencePosition 				positionOnIsoform;
		/**
		 * Set only on sites built from the main isoform; it is what gets converted onto each other
		 * isoform.
		 */
		protected	List<IdentifierFeaturePosition>	positionOnMaster;
		/**
		 * Master sites are always defined; isoform sites become defined only through the context
		 * check or the fixed start and end cases.
		 */
		protected	boolean							isDefined;
		/**
		 * Cleared only by mergeCleavageSite, on the N-term of annotations absorbed into a merge.
		 * An annotation with any invalid end is skipped entirely.
		 */
		protected 	boolean							isValid;
		/**
		 * Set when this C-term was taken from a later annotation; the resulting new annotation
		 * then gets no DERIVES_FROM parent.
		 */
		protected	boolean							isMerged;
		/**
		 * Type given to a merged span, replacing the type of the original annotation.
		 */
		protected	String 							type;
		/**
		 * Regex that the isoform sequence outside the end must fully match. The markers "^" and
		 * "$" mean the end lies at the sequence start or end and are handled by position, not by
		 * matching.
		 */
		protected	String							context;
		/**
		 * Zero means the context is checked by position only. Any other value (negative for N-term
		 * contexts, the residue count for C-term contexts) makes checkValidityCleavageSite run a
		 * regex match.
		 */
		protected 	int 							contextLength;
		/**
		 * Selects which bound is checked, and whether the sequence before the position (N-term) or
		 * after it (C-term) is matched.
		 */
		protected	boolean							isNter;

		
		/**
		 * Starts undefined and valid; callers set isDefined, context and positionOnMaster
		 * afterwards.
		 */
		protected CleavageSite (SequencePosition positionOnMainIsoform) {
			
			positionOnIsoform 	= positionOnMainIsoform;
			positionOnMaster	= null;
			context				= null;
			contextLength		= 0;
			isDefined			= false;
			isValid				= true;
			isMerged			= false;
		}
		
		
		@Override
		public String toString() {
			
			return String.format("isNter=%s:firstPos=%d:lastPos=%d:isDefined=%s:context=[%s]", 
					this.isNter,
					this.positionOnIsoform != null ?  this.positionOnIsoform.getFirstPosition() : null,
					this.positionOnIsoform != null ?  this.positionOnIsoform.getLastPosition()  : null,
					this.isDefined,
					this.context != null ? this.context + "," + contextLength : "null"
					);
		}
	}
	
	/**
	 * When true, the master's molecule processing annotations and every per-isoform decision are
	 * printed to standard error.
	 */
	protected boolean trace = false;
	
	/**
	 * Steps run in a fixed order: master sites from the main isoform first, then the wrapper is
	 * filled for all other isoforms, then the single loader call, and last the relationships on
	 * the loaded RawAnnotations.
	 */
	@Override
	@Transactional(propagation=Propagation.REQUIRED)
	public MasterIdentifier processBean(MasterIdentifier master) {

		// A master without an id is replaced by the stored entity with the same unique name before
		// anything is read from it.
		if (master.getId() == null) master = getBeanFromDb(master.getUniqueName()); 

		// With one isoform there is nothing to derive, so NextProt maturation annotations left
		// from earlier runs are dropped and curated ones are kept.
		if (master.getIsoforms().size() == 1) {

			for (Annotation annot : this.retrieveMaturationAnnotations(master)) {

				if (annot.getDatasource().getCvName().equals("NextProt"))
					master.removeAnnotation(annot);
			}
			
			return master;
		}

		ProteinIdentifier mainIsoform = master.getSwissprotDisplayIsoform();

		if (this.trace) this.trace(master);

		// Keys follow the sorted order of retrieveMaturationAnnotations; the isoform step depends
		// on this order for its first-annotation default and for merging neighbours.
		LinkedHashMap<Annotation, CleavageSite[]> mainAnnotationCleavageSite = this.buildCleavageSitesOnMaster(mainIsoform);
		AnnotationListWrapper annotationListWrapper = this.initAnnotationListWrapper(master);

		HashMap<RawAnnotation, Set<Annotation>> rawAnnotationMap = this.buildAnnotationListWrapper(master, mainAnnotationCleavageSite, annotationListWrapper);	

		this.masterAnnotationLoader.load(annotationListWrapper);

		this.processAssociation(rawAnnotationMap);
		
		return master;
	}

	/**
	 * For each new annotation and each parent it derives from, relates the RawAnnotation's db
	 * annotation to the parent. A pair already among the parent's object relationships is skipped,
	 * using a probe relationship built only for the contains test.
	 */
	private void processAssociation (HashMap<RawAnnotation, Set<Annotation>> rawAnnotationMap) {
		
		CvDatasource datasource = this.getCvDatasourceFromDb("NextProt");

		for (RawAnnotation rawAnnot : rawAnnotationMap.keySet()) {

			for (Annotation annot : rawAnnotationMap.get(rawAnnot)) {

				AnnotationRelationship newRelationship = new AnnotationRelationship();
				newRelationship.setSubject(rawAnnot.getDbAnnotation());
				newRelationship.setObject(annot);
				newRelationship.setCvTermRelationshipType(CvTermRelationshipType.DERIVES_FROM);

				if (annot.getObjectRelationships() != null && annot.getObjectRelationships().contains(newRelationship))
					continue;

				// The kept relationship is built with the three-argument constructor and tagged
				// with the NextProt datasource.
				AnnotationRelationship relationship = new AnnotationRelationship(rawAnnot.getDbAnnotation(), annot, CvTermRelationshipType.DERIVES_FROM);

				relationship.setDatasource(datasource);
			}
		}
	}

	/**
	 * Returns a map from each newly created RawAnnotation to the original annotations it derives
	 * from; the set is empty for defaults and merges. Fills annotationListWrapper as a side
	 * effect.
	 */
	private HashMap<RawAnnotation, Set<Annotation>> buildAnnotationListWrapper (MasterIdentifier master, LinkedHashMap<Annotation, CleavageSite[]> mainAnnotationCleavageSite, AnnotationListWrapper annotationListWrapper) {

		// Holds all of the master's maturation annotations, NextProt ones included; annotations
		// confirmed unchanged on some isoform are taken out, and the rest become candidates for
		// removal.
		Set<Annotation> oriMasterAnnots = this.retrieveMaturationAnnotations(master);

		SequencePositionConverter converter = new SequencePositionConverter();
		HashMap<RawAnnotation, Set<Annotation>> rawAnnotationMap = new HashMap<RawAnnotation, Set<Annotation>>();

		StringBuffer trace = new StringBuffer();
		
		// Source cross-reference shared by every new annotation created for this master, citing
		// the master's unique name.
		DbXref dbXrefOnSource = new DbXref(master.getUniqueName(), new CvDatabase("Nextprot"));
		
		for (ProteinIdentifier isoform : master.getIsoforms()) {

			if (isoform.equals(master.getSwissprotDisplayIsoform())) continue;

			Integer nbIsoAnnot = 0;
			
			trace.append(isoform.getUniqueName() + "\n");
			
			LinkedHashMap<Annotation, CleavageSite[]> annotationCleavageSite = this.buildCleavageSitesOnIsoform(isoform, mainAnnotationCleavageSite);
			// Default mature protein span, from 0 to the isoform length; it is used only if the
			// isoform ends up with no defined annotation.
			SequencePosition defaultFirstPosition = new SequencePosition(0, isoform.getBioSequence().getBioSequence().length());
			
			// Only the first valid annotation with a defined N-term may move the default start;
			// incrementing index blocks every later one.
			int index = 0;
			
			for (Annotation annot : annotationCleavageSite.keySet()) {

				CleavageSite[] sites = annotationCleavageSite.get(annot);

				// Annotations whose N-term was invalidated by a merge are skipped here.
				if (sites[0].isValid && sites[1].isValid) {

					if (sites[0].isDefined && index == 0) {
						defaultFirstPosition.setFirstPosition(sites[0].positionOnIsoform.getFirstPosition());
						index++;
					}
						
					
					List<SequencePosition> mainAnnotPositionOnMaster = converter.identifierFeaturePositions2SequencePositions(new TreeSet<IdentifierFeaturePosition>(annot.getIdentifierFeaturePositions()));
					
					List<SequencePosition> positionOnMaster = null;

					// The isoform span runs from the N-term site's first position to the C-term
					// site's last position. It is mapped back through the isoform's sorted mapping
					// positions so it can be compared with the original annotation's master
					// positions.
					if (sites[0].positionOnIsoform != null && sites[1].positionOnIsoform != null) {

						SequencePosition positionOnIsoform = new SequencePosition(sites[0].positionOnIsoform.getFirstPosition(), sites[1].positionOnIsoform.getLastPosition());
						positionOnMaster = converter.sequencePositionFromProteinToGene(positionOnIsoform, isoform.getMappingOnMaster().getSortedMappingPositions());														
					}					

					trace.append("MATURATOR; " + annot.getUniqueName() + "; (" + sites[0] + "); (" + sites[1] + "); " + mainAnnotPositionOnMaster.equals(positionOnMaster));
					
					// If either end could not be placed, the original annotation is still attached
					// to the isoform, but without a specificity qualifier.
					if (sites[0].isDefined == false || sites[1].isDefined == false) {
						this.annotationPostprocessor.processAnnotationProteinAssociation(annot, isoform, null, false);
						
					} else if (sites[0].isDefined && sites[1].isDefined && (sites[1].positionOnIsoform.getLastPosition() == null || sites[0].positionOnIsoform.getFirstPosition() == null || sites[1].positionOnIsoform.getLastPosition() > sites[0].positionOnIsoform.getFirstPosition())) {

						// Counts annotations that give the isoform a defined span, meaning the
						// C-term lies after the N-term or one bound is null. An inverted span is
						// neither counted nor created.
						nbIsoAnnot++;
						
						// Same master coordinates as on the main isoform: the curated annotation
						// applies as is, so it is attached as SPECIFIC and kept off the removal
						// candidates.
						if (mainAnnotPositionOnMaster.equals(positionOnMaster)) {

							this.annotationPostprocessor.processAnnotationProteinAssociation(annot, isoform, SpecificityQualifierType.SPECIFIC, true);							
							trace.append("; DEFINED (" + annot.getUniqueName() + ":" + annot.getCvAnnotationType().getCvName() + ")" + "\n");
							
							if (oriMasterAnnots.contains(annot)) oriMasterAnnots.remove(annot);

						} else {
							
							// A merged span takes the type chosen by mergeCleavageSite; any other
							// span keeps the original annotation's type.
							String type = sites[1].type == null ? annot.getCvAnnotationType().getCvName() : sites[1].type;
							trace.append("; NEW ANNOTATION:" + type + ": isMerged:" + sites[1].isMerged + "\n");
							
							// Null comes back when an equal RawAnnotation already exists. The map
							// entry made by the first isoform is then left as it is.
							RawAnnotation newAnnot = this.getRawAnnotation(isoform, annotationListWrapper, type, positionOnMaster, dbXrefOnSource);

							if (newAnnot != null) {

								rawAnnotationMap.put(newAnnot, new HashSet<Annotation>());

								// A merged span covers more than one original annotation, so no
								// single parent is recorded.
								if (!sites[1].isMerged)
									rawAnnotationMap.get(newAnnot).add(annot);								
							}
						}

					} 

					if (sites[0].isDefined == true && sites[1].isDefined == false) {
						
						trace.append("; C term undefined\n");

					} else if (sites[0].isDefined == false && sites[1].isDefined == true) {
						
						trace.append("; N term undefined\n");

					} else if (sites[0].isDefined == false && sites[1].isDefined == false) {
						
						trace.append("; N and C term undefined\n");
					}
				}
			}

			// No annotation gave a defined span, so a default mature protein is built. Example: an
			// isoform of length 300 whose first defined N-term is at 25 gets a span 25-300,
			// converted to master coordinates.
			if (nbIsoAnnot == 0) {

				List<SequencePosition> positionOnMaster = null;
				SequencePosition positionOnIsoform = defaultFirstPosition;
				positionOnMaster = converter.sequencePositionFromProteinToGene(positionOnIsoform, isoform.getMappingOnMaster().getSortedMappingPositions());														
					
				RawAnnotation newAnnot = this.getRawAnnotation(isoform, annotationListWrapper, AnnotationCategory.MATURE_PROTEIN.getLabel(), positionOnMaster, dbXrefOnSource);
				
				if (newAnnot != null) {
					rawAnnotationMap.put(newAnnot, new HashSet<Annotation>());
					trace.append("NEW ANNOTATION (DEFAULT:" + positionOnIsoform + ")\n");
				}

			}

			index++;
		}

		if (this.trace) System.err.println(trace);
		
		// Descriptions come from the first parent in the set. A parentless annotation of mature
		// protein type takes the master's display name; any other parentless annotation gets no
		// description here.
		for (RawAnnotation rawAnnot : rawAnnotationMap.keySet()) {

			if (rawAnnotationMap.get(rawAnnot).size() > 0)
				rawAnnot.setDescription(rawAnnotationMap.get(rawAnnot).iterator().next().getDescription());
			else if (rawAnnot.getType().equals(AnnotationCategory.MATURE_PROTEIN.getLabel()))
				rawAnnot.setDescription(master.getDisplayName());

		}

		// With exactly one parent that has an identifier, the new annotation gets that identifier
		// plus its alphabetically first isoform name from the first hyphen on. Example: parent
		// PRO_1 with isoform names X-3 and X-2 gives PRO_1-2, which copies the parent's synonym
		// type and main flag.
		for (RawAnnotation rawAnnot : rawAnnotationMap.keySet()) {

			if (rawAnnotationMap.get(rawAnnot).size() == 1) {

				AnnotationSynonym parentSynonym = rawAnnotationMap.get(rawAnnot).iterator().next().retrieveIdentifier();

				if (parentSynonym != null) {

					SortedSet<String> sortedNames = new TreeSet<String>(rawAnnot.getIsoformNames());
					String synonymName = parentSynonym.getSynonymName() + sortedNames.first().replaceAll("^.*?-", "-");
					AnnotationSynonym newIdentifier = new AnnotationSynonym(synonymName, parentSynonym.getSynonymType(), parentSynonym.getIsMain());

					rawAnnot.addSynonym(newIdentifier);
				}				
			}
		}

		// Only when no isoform needed a new annotation are the leftover NextProt-sourced
		// candidates removed from the master.
		if (annotationListWrapper.getWrappedBean().size() == 0) {

			for (Annotation annot : oriMasterAnnots) {

				if (annot.getDatasource().getCvName().equals("NextProt"))
					master.removeAnnotation(annot);
			}	
		}	

		return rawAnnotationMap;
	}

	/**
	 * Deduplicates by type and master positions across all isoforms of the master. The first
	 * isoform creates the RawAnnotation with a NextProt-assigned GOLD source evidence and gets it
	 * back; later isoforms only add their name and get null.
	 */
	private RawAnnotation getRawAnnotation (ProteinIdentifier isoform, AnnotationListWrapper annotationListWrapper, String annotationType, List<SequencePosition> positionOnMaster, DbXref dbXrefOnSource) {

		RawAnnotation newAnnot = this.getRawAnnotation(annotationListWrapper.getWrappedBean(), annotationType, positionOnMaster);

		if (newAnnot == null) {

			CvTerm evidenceCode = new CvTerm("ECO:0000248", CvTermCategory.ECO);

			newAnnot = this.createNewAnnotation(annotationType, isoform, positionOnMaster);
			
			AnnotationResourceAssoc assoc = newAnnot.addResource(dbXrefOnSource, evidenceCode, ResourceAssocType.SOURCE);		
			assoc.setAssignedBy(new CvDatasource("NextProt"));
			assoc.setQualityQualifier(QualityQualifier.GOLD);

			annotationListWrapper.getWrappedBean().add(newAnnot);

			return newAnnot;

		} else {

			// an identical annotation already exists: only record this isoform on it
			newAnnot.getIsoformNames().add(isoform.getMainAccessionCode().getSynonymName());
			return null;
		}	
	}

	/**
	 * Wrapper handed to the loader: it carries the master's accession, the MOLECULE_PROCESSING
	 * category and the NextProt datasource, and is flagged as holding precomputed features.
	 */
	private AnnotationListWrapper initAnnotationListWrapper (MasterIdentifier master) {

		AnnotationListWrapper annotationListWrapper = new AnnotationListWrapper();

		annotationListWrapper.setWrappedBean(new ArrayList<RawAnnotation>());
		annotationListWrapper.setAc(master.getDbXref().getAccession());
		annotationListWrapper.setAnnotationCategory(AnnotationCategory.MOLECULE_PROCESSING);
		annotationListWrapper.setDatasource("NextProt");
		annotationListWrapper.setPreComputedFeatures(true);

		return annotationListWrapper;
	}

	/**
	 * Linear search where positions are compared as whole lists, so order and every bound must be
	 * equal. positionOnMaster must not be null, because equals is called on it.
	 */
	private RawAnnotation getRawAnnotation (List<RawAnnotation> rawAnnotations, String annotationType, List<SequencePosition> positionOnMaster) {

		for (RawAnnotation rawAnnot : rawAnnotations) {

			if (rawAnnot.getType().equals(annotationType) && positionOnMaster.equals(rawAnnot.getProcessedFeaturePositions()))		
				return rawAnnot;							
		}

		return null;
	}

	/**
	 * The position list is copied into a new ArrayList; the SequencePosition objects inside stay
	 * shared with the caller.
	 */
	private RawAnnotation createNewAnnotation (String annotationType, ProteinIdentifier isoform, List<SequencePosition> positionOnMaster) {

		RawAnnotation newAnnot = new RawAnnotation(annotationType);
		newAnnot.addIsoformName(isoform.getMainAccessionCode().getSynonymName());
		newAnnot.setDatasource("NextProt");
		newAnnot.setProcessedFeaturePositions(new ArrayList<>(positionOnMaster));
		
		return newAnnot;		
	}

	/**
	 * Produces the isoform's sites in the same order as the main ones. Each end is either mapped
	 * and context-checked, mapped to an empty list (defined with null bounds), pinned to the
	 * isoform start or end, or left undefined with a null position.
	 */
	private LinkedHashMap<Annotation, CleavageSite[]> buildCleavageSitesOnIsoform (ProteinIdentifier isoform, LinkedHashMap<Annotation, CleavageSite[]> mainAnnotationCleavageSite) {

		SequencePositionConverter converter = new SequencePositionConverter();
		LinkedHashMap<Annotation, CleavageSite[]> annotationCleavageSite = new LinkedHashMap<Annotation, CleavageSite[]>();
		CleavageSite mainSite;

		int index = 0; 
		
		for (Annotation annot : mainAnnotationCleavageSite.keySet()) {

			CleavageSite[] sites = new CleavageSite[2];
			mainSite = mainAnnotationCleavageSite.get(annot)[0];

			// Only the first mapped position is used when a master end maps to several.
			List<SequencePosition> positionsOnIsoforms = converter.convertFeatureSequencePositionsFromGeneToProtein(mainSite.positionOnMaster, isoform);

			// A main N-term with context "^" is never mapped: it falls through to position 0 on
			// the isoform.
			if (positionsOnIsoforms != null && (mainSite.context == null || !mainSite.context.equals("^"))) {

				if (positionsOnIsoforms.isEmpty()) {

					sites[0] = new CleavageSite(new SequencePosition(null, null));
					sites[0].isDefined = true;
					
				} else { 

					sites[0] = new CleavageSite(positionsOnIsoforms.get(0));

					this.checkValidityCleavageSite(mainSite, sites[0], isoform);
				}

			} else if ((mainSite.context != null && mainSite.context.equals("^")) || index == 0) { 

				// Reached for a "^" N-term, or for an N-term that did not map; an unmapped N-term
				// is placed at the isoform start only if its annotation comes first in order.
				// Later unmapped N-terms stay undefined and may be covered by a merge.
				sites[0] = new CleavageSite(new SequencePosition(0, 0));
				sites[0].isDefined = true;

			} else
				sites[0] = new CleavageSite(null);

			mainSite = mainAnnotationCleavageSite.get(annot)[1];

			positionsOnIsoforms = converter.convertFeatureSequencePositionsFromGeneToProtein(mainSite.positionOnMaster, isoform);

			if (positionsOnIsoforms != null && (mainSite.context == null || !mainSite.context.equals("$"))) {

				if (positionsOnIsoforms.isEmpty()) {

					sites[1] = new CleavageSite(new SequencePosition(null, null));
					sites[1].isDefined = true;
					
				} else {

					sites[1] = new CleavageSite(positionsOnIsoforms.get(0));

					this.checkValidityCleavageSite(mainSite, sites[1], isoform);
				}

			} else if (mainSite.context != null && mainSite.context.equals("$")) { 

				// A main C-term at the sequence end is pinned to this isoform's length, whatever
				// that length is.
				int l = isoform.getBioSequence().getBioSequence().length();
				sites[1] = new CleavageSite(new SequencePosition(l, l));
				sites[1].isDefined = true;

			} else 
				sites[1] = new CleavageSite(null);                        

			annotationCleavageSite.put(annot, sites);
			index++;
		}

		// Merging runs only after every site exists, because it looks ahead to later annotations.
		this.mergeCleavageSite(isoform, annotationCleavageSite);		
		return annotationCleavageSite;
	}

	/**
	 * When an open N-term is found, each following annotation with an undefined N-term is
	 * invalidated until one has a defined C-term. Example: A (N defined, C open), B (N and C
	 * undefined), C (N undefined, C defined) give one span from A's N-term to C's C-term, with B
	 * and C skipped afterwards. If no defined C-term is found, the scanned annotations stay
	 * invalidated and A keeps its open end.
	 */
	private void mergeCleavageSite (ProteinIdentifier isoform, LinkedHashMap<Annotation, CleavageSite[]> annotationCleavageSite) {

		List<Annotation> annotations = new ArrayList<Annotation>(annotationCleavageSite.keySet());
		int nbAnnot = annotationCleavageSite.size();
		
		for (int iAnnot = 0; iAnnot < nbAnnot; iAnnot++) {

			Annotation annot1 = annotations.get(iAnnot);
			CleavageSite[] sites = annotationCleavageSite.get(annot1);

			// an annotation with an undefined C-term is extended up to the next defined C-term
			if (sites[0].isDefined && !sites[1].isDefined) {

				for (int i = iAnnot + 1; i < nbAnnot; i++) {

					Annotation annot2 = annotations.get(i);
					CleavageSite[] sites2 = annotationCleavageSite.get(annot2);

					// A following annotation with its own defined start ends the look-ahead and is
					// left untouched.
					if (sites2[0].isDefined) break;
					sites2[0].isValid = false;

					if (sites2[1].isDefined) {

						// The C-term object is now shared with annot2, which is already invalid
						// and never used on its own.
						sites[1] = sites2[1];
						sites[1].isMerged = true;

						// A mature protein keeps its own type; otherwise the span takes the type
						// of the annotation that supplied the C-term.
						if (annot1.getAnnotationCategory().equals(AnnotationCategory.MATURE_PROTEIN)) 
							sites[1].type = annot1.getCvAnnotationType().getCvName();
						else
							sites[1].type = annot2.getCvAnnotationType().getCvName();

						// Resumes after the absorbed annotation, since the loop increment moves
						// past it.
						iAnnot = i;
						break;	
					}
				}
			}
		}
	}

	/**
	 * Sets isDefined on a mapped isoform site from the main site's context. With contextLength 0,
	 * a non-empty context requires the end to sit at 0 (N-term) or at the isoform length (C-term),
	 * and no context means defined. Otherwise the sequence outside the end must fully match the
	 * regex. Example: context .*[KR]{2} at position 40 passes only if the prefix before 40 ends in
	 * two K or R.
	 */
	private boolean checkValidityCleavageSite (CleavageSite mainSite, CleavageSite site, ProteinIdentifier isoform) {

		int position = mainSite.isNter ? site.positionOnIsoform.getFirstPosition() : site.positionOnIsoform.getLastPosition();
		String sequence = null;
		
		if (mainSite.contextLength == 0) {
			
			if (mainSite.context != null && mainSite.context.length() > 0)
				site.isDefined = mainSite.isNter && position == 0 || !mainSite.isNter && position == isoform.getBioSequence().getBioSequence().length();
			else
				site.isDefined = true;
			
		} else {

			// With "^M" the whole extracted prefix must be a single M, since matches requires a
			// full match.
			if (mainSite.isNter)
				sequence = isoform.getBioSequence().extractSequence(new SequencePosition(0, position));
			else {
				
				int l = isoform.getBioSequence().getBioSequence().length();				
				sequence = isoform.getBioSequence().extractSequence(new SequencePosition(position, l));
			}

			site.isDefined = sequence != null && sequence.matches(mainSite.context);
		}

		return site.isDefined;
	}

	/**
	 * The N-term is the first bound of the first sorted feature position, and the C-term the last
	 * bound of the last. A null bound becomes a site with UNKNOWN qualifiers. Both ends are
	 * converted to master coordinates so other isoforms can locate them.
	 */
	private LinkedHashMap<Annotation, CleavageSite[]> buildCleavageSitesOnMaster (ProteinIdentifier mainIsoform) {

		SequencePositionConverter converter = new SequencePositionConverter();
		SortedSet<Annotation> annotations = this.retrieveMaturationAnnotations(mainIsoform);
		LinkedHashMap<Annotation, CleavageSite[]> annotationCleavageSite = new LinkedHashMap<Annotation, CleavageSite[]>();

		for (Annotation annot : annotations) {
			
			if (annot.getDatasource().getCvName().equals("NextProt")) continue;
						
			// Expects each such annotation to have an association with the main isoform.
			AnnotationProteinAssoc assoc = annot.getAssocWithOneIsoform(mainIsoform.getUniqueName());
			SortedSet<ProteinFeaturePosition> sortedFeaturePositions = new TreeSet<ProteinFeaturePosition>(assoc.getProteinFeaturePositions());
			CleavageSite[] sites = new CleavageSite[2];
			Integer position;

			position = sortedFeaturePositions.first().getPosition().getFirstPosition();

			if (position != null)
				sites[0] = new CleavageSite(new SequencePosition(position, position));
			else {
				
				sites[0] = new CleavageSite(new SequencePosition(null, null));
				sites[0].positionOnIsoform.setFirstPositionQualifier(PositionQualifier.UNKNOWN);
				sites[0].positionOnIsoform.setLastPositionQualifier(PositionQualifier.UNKNOWN);
			}

			sites[0].positionOnMaster = converter.sequencePositions2IdentifierFeaturePositions(converter.sequencePositionFromProteinToGene(sites[0].positionOnIsoform, mainIsoform.getMappingOnMaster().getSortedMappingPositions()));

			position = sortedFeaturePositions.last().getPosition().getLastPosition();
			
			if (position != null)			
				sites[1] = new CleavageSite(new SequencePosition(position, position));
			else {
				
				sites[1] = new CleavageSite(new SequencePosition(null, null));
				sites[1].positionOnIsoform.setFirstPositionQualifier(PositionQualifier.UNKNOWN);
				sites[1].positionOnIsoform.setLastPositionQualifier(PositionQualifier.UNKNOWN);
			}

			sites[1].positionOnMaster = converter.sequencePositions2IdentifierFeaturePositions(converter.sequencePositionFromProteinToGene(sites[1].positionOnIsoform, mainIsoform.getMappingOnMaster().getSortedMappingPositions()));

			annotationCleavageSite.put(annot, sites);            
		}

		// Contexts are set in a second pass with the same NextProt filter, so every annotation in
		// the map gets both contexts.
		for (Annotation matureAnnot : annotations) {           
			
			if (matureAnnot.getDatasource().getCvName().equals("NextProt")) continue;

			this.setNterContextCleavageSite(matureAnnot, annotationCleavageSite, mainIsoform);        
			this.setCterContextCleavageSite(matureAnnot, annotationCleavageSite, mainIsoform);
		}

		return annotationCleavageSite;
	}

	/**
	 * Every master N-term is defined, and the context records what an isoform copy must show.
	 * Initiator methionine gives "^M" checked by position, an N-term at 0 gives "^", and an N-term
	 * at 1 gives "^M" matched on the prefix. An N-term at 2 or more gets .*[KR]{2} only after a
	 * dibasic pair; otherwise it gets no context, and any mapped position passes.
	 */
	private void setNterContextCleavageSite (Annotation matureAnnot, HashMap<Annotation, CleavageSite[]> annotationCleavageSite, ProteinIdentifier mainIsoform) {

		CleavageSite site = annotationCleavageSite.get(matureAnnot)[0];
		String sequence;
		Integer positionNter = site.positionOnIsoform.getFirstPosition();

		site.isNter = true;
		site.isDefined = true;

		if (matureAnnot.getAnnotationCategory().equals(AnnotationCategory.INITIATOR_METHIONINE)) {

			site.context = "^M";
			site.contextLength = 0;
			
		} else if (positionNter != null && positionNter >= 2) {

			// dibasic cleavage site just before the N-term
			sequence = mainIsoform.getBioSequence().extractSequence(new SequencePosition(positionNter - 2, positionNter));

			// Example: an N-term at 50 reads the segment 48-50; KR sets the context, while AR
			// leaves it null.
			if (sequence.matches("[KR]{2}")) {

				site.context = ".*[KR]{2}";
				site.contextLength = -2;
			}

		} else if (positionNter != null && positionNter == 1) {

			site.context = "^M";
			site.contextLength = -1;

		} else if (positionNter != null && positionNter == 0) {

			site.context = "^";
			site.contextLength = 0;
		}
	}

	/**
	 * Every master C-term is defined. An end equal to the sequence length gets "$". With at least
	 * two residues after the end, up to three are read; exactly one residue after it, or no match,
	 * leaves no context.
	 */
	private void setCterContextCleavageSite (Annotation matureAnnot, HashMap<Annotation, CleavageSite[]> annotationCleavageSite, ProteinIdentifier mainIsoform) {

		CleavageSite site = annotationCleavageSite.get(matureAnnot)[1];
		String sequence;
		Integer positionCter = site.positionOnIsoform.getLastPosition();
		int isoformSeqLength = mainIsoform.getBioSequence().getBioSequence().length();
		
		site.isNter = false;
		site.isDefined = true;

		if (positionCter != null && (isoformSeqLength - positionCter >= 2)) {

			// optional amidation glycine followed by a dibasic cleavage site just after the C-term
			int seqLength = isoformSeqLength - positionCter > 3 ? 3 : isoformSeqLength - positionCter;
			
			// Example: length 200 and C-term 190 read 190-193. GKR gives G[KR]{2}.* with length 3,
			// KRA gives [KR]{2}.* with length 2, and GKA gives nothing. A C-term at 198 reads only
			// two residues.
			sequence = mainIsoform.getBioSequence().extractSequence(new SequencePosition(positionCter, positionCter + seqLength));

			if (sequence.matches("G?[KR]{2}.?")) {

				site.context = sequence.startsWith("G") ? "G[KR]{2}.*" : "[KR]{2}.*";
				site.contextLength = sequence.startsWith("G") ? 3 : 2;
			}
		} else if (positionCter != null && positionCter == isoformSeqLength) {
			
			site.context = "$";
			site.contextLength = 0;
		}
	}

	/**
	 * Union of the maturation peptide and mature protein categories in Annotation's natural order;
	 * a null result for either category adds nothing.
	 */
	private SortedSet<Annotation> retrieveMaturationAnnotations (SequenceIdentifier identifier) {

		SortedSet<Annotation> annotations = new TreeSet<Annotation>();

		SortedSet<Annotation> maturationPeptideAnnots = identifier.retrieveAnnotationByCategory(AnnotationCategory.MATURATION_PEPTIDE);

		if (maturationPeptideAnnots != null) annotations.addAll(maturationPeptideAnnots);

		SortedSet<Annotation> matureProteinAnnots = identifier.retrieveAnnotationByCategory(AnnotationCategory.MATURE_PROTEIN);

		if (matureProteinAnnots != null) annotations.addAll(matureProteinAnnots);

		return annotations;
	}

	/**
	 * Debug dump to standard error of each molecule processing annotation with its master
	 * positions and qualifiers, followed by every associated protein and its positions.
	 */
	private void trace (MasterIdentifier master) {

		Set<Annotation> annotations = master.retrieveAnnotationByCategory(AnnotationCategory.MOLECULE_PROCESSING);
		
		for (Annotation annot : annotations) {
			
			System.err.print(annot.getAnnotationCategory().getLabel() + ":" + annot.getUniqueName() + ":");
			
			for (IdentifierFeaturePosition position : annot.getIdentifierFeaturePositions()) {
				System.err.print("(" + position.getPosition().getFirstPosition() + "," + position.getPosition().getLastPosition() + ")");				
				System.err.print("(" + position.getPosition().getFirstPositionQualifier() + "," + position.getPosition().getLastPositionQualifier() + ")");				
			}
			
			System.err.println();
			
			for (AnnotationProteinAssoc assoc : annot.getAnnotationProteinAssocs()) {
				
				ProteinIdentifier protein = assoc.getProteinIdentifier();
				
				System.err.println(protein.getUniqueName());
				
				for (ProteinFeaturePosition position : assoc.getProteinFeaturePositions()) {
					
					System.err.print("(" + position.getPosition().getFirstPosition() + "," + position.getPosition().getLastPosition() + ")");	
					System.err.print("(" + position.getPosition().getFirstPositionQualifier() + "," + position.getPosition().getLastPositionQualifier() + ")");				
				}
				
				System.err.println();
			}		
		}
	}
}
