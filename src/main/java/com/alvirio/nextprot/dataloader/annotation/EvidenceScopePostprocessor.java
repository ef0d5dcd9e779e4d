/*
 * Turns UniProt "scope" properties on a master identifier's publication links into new evidence
 * assocs on the annotations those scopes describe. processBean loads the links, and for each
 * unprocessed scope retrieveScopedAnnotations matches the text against every EvidenceScope regular
 * expression. It collects the annotations of that scope's categories that pass
 * isAnnotationInScope: UniProt datasource, not only by similarity, and a matching position or CV
 * term where the scope asks for one. Each selected annotation then gets an evidence assoc to the
 * publication, and the scope property is marked processed only when at least one annotation was
 * found.
 */
package com.alvirio.nextprot.dataloader.annotation;

import com.alvirio.nextprot.dao.BeanDAO;
import com.alvirio.nextprot.dao.resource.PublicationDAO;
import com.alvirio.nextprot.dataloader.processor.AbstractSequenceIdentifierPostprocessor;
import com.alvirio.nextprot.datamodel.annotation.Annotation;
import com.alvirio.nextprot.datamodel.annotation.AnnotationProteinAssoc;
import com.alvirio.nextprot.datamodel.annotation.AnnotationResourceAssoc;
import com.alvirio.nextprot.datamodel.annotation.AnnotationResourceAssocProperty;
import com.alvirio.nextprot.datamodel.annotation.ProteinFeaturePosition;
import com.alvirio.nextprot.datamodel.annotation.Variant;
import com.alvirio.nextprot.datamodel.identifier.IdentifierResourceAssoc;
import com.alvirio.nextprot.datamodel.identifier.IdentifierResourceAssocProperty;
import com.alvirio.nextprot.datamodel.identifier.MasterIdentifier;
import com.alvirio.nextprot.datamodel.identifier.ProteinIdentifier;
import com.alvirio.nextprot.datamodel.identifier.SequencePosition;
import com.alvirio.nextprot.datamodel.resource.DbXref;
import com.alvirio.nextprot.datamodel.resource.Resource;
import com.alvirio.nextprot.datamodel.type.annotation.AnnotationCategory;
import com.alvirio.nextprot.datamodel.type.cv.QualifierType;
import com.alvirio.nextprot.datamodel.type.cv.ResourceAssocType;
import com.alvirio.nextprot.datamodel.type.resource.EvidenceScope;
import com.alvirio.nextprot.datamodel.util.AminoAcidUtil;
import com.alvirio.nextprot.datamodel.visitor.helper.AnnotationVisitorHelper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("evidenceScopePostprocessor")
public class EvidenceScopePostprocessor extends AbstractSequenceIdentifierPostprocessor<MasterIdentifier> {

	@Autowired protected PublicationDAO publiDAO;
	@Autowired protected BeanDAO beanDAO;

	/**
	 * One parsed "XXX-n" token from a scope text: the three upper-case letters and the residue
	 * number as a sequence position.
	 */
	protected class AaPosition {
		protected SequencePosition position;
		protected String sequence;

		private AaPosition(SequencePosition position, String sequence) {
			this.position = position;
			this.sequence = sequence;
		}
	}

	@Override
	public MasterIdentifier processBean(MasterIdentifier master) {

		// The UniProt links of the master's publications, of any publication datasource: they carry
		// the scopes. The map values are assoc ids; each one is loaded, and the set drops duplicates.
		Map<Long, Long> publiId2assoc = publiDAO.findPublicationAssocIdsByIdentifierAndDatasources(master.getId(), null, "Uniprot");
		// The DAO gives null, not an empty map, for a master without publications.
		if (publiId2assoc == null)
			return master;
		// Collected into a set so that an assoc id listed for more than one publication is handled
		// once.
		Set<IdentifierResourceAssoc> publiAssocs = new HashSet<IdentifierResourceAssoc>();
		for (Long assocId : publiId2assoc.values()) {
			publiAssocs.add(beanDAO.getById(IdentifierResourceAssoc.class, assocId));
		}

		if (publiAssocs.isEmpty())
			return master;

		for (IdentifierResourceAssoc assoc : publiAssocs) {
			Set<IdentifierResourceAssocProperty> properties = assoc.retrievePropertiesByName("scope");
			if (properties == null) continue;
			for (IdentifierResourceAssocProperty property : properties) {
				// Scopes already flagged as processed are skipped, which keeps reruns from adding
				// the same evidence again.
				if (property.getIsProcessed() != null && property.getIsProcessed()) continue;
				Set<Annotation> annotations = retrieveScopedAnnotations(master, property.getPropertyValue());
				processAnnotationResourceAssoc(assoc.getResource(), annotations);
				// A scope that matched nothing stays unprocessed and is tried again on the next
				// run.
				updateProperty(property, annotations.size() > 0);
			}
		}

		return master;
	}


	/**
	 * The result holds every annotation in scope for every EvidenceScope whose regular expression
	 * matches the whole value, so one text can select annotations for several scopes.
	 */
	private Set<Annotation> retrieveScopedAnnotations(MasterIdentifier identifier, String evidenceScopeValue) {

		Set<Annotation> annotations = new HashSet<Annotation>();

		// Scope values beginning with "REVIEW" never select any annotation.
		if (evidenceScopeValue.startsWith("REVIEW")) return annotations;

		ProteinIdentifier spDisplayedProtein = identifier.getDisplayIsoform();

		List<AaPosition> positions = getPositionsFromText(evidenceScopeValue);

		for (EvidenceScope scope : EvidenceScope.values()) {
			if (evidenceScopeValue.matches(scope.getRegexp())) {
				// A positional scope with no parsable "XXX-n" token is only logged and adds
				// nothing.
				if (scope.isPositional() && positions.size() == 0) {
					System.err.println ("Positions are not parsable for scope " + scope.name() + ":" + evidenceScopeValue + " (" + identifier.getUniqueName() + ")");
				} else {
					for (AnnotationCategory category : scope.getAnnotationCategories())
						for (Annotation annot : identifier.retrieveAnnotationByCategory(category))
							if (isAnnotationInScope(annot, spDisplayedProtein, positions, scope)) 
								annotations.add(annot);
				}
			}
		}

		return annotations;

	}

	/**
	 * Filters run cheapest first; any failed test returns false.
	 */
	private boolean isAnnotationInScope(Annotation annot, ProteinIdentifier spDisplayedProtein, List<AaPosition> positions, EvidenceScope scope) {

		if (!annot.getDatasource().getCvName().equalsIgnoreCase("Uniprot")) // only from Uniprot/Swissprot
			return false;

		DbXref sourceXref = annot.getSequenceIdentifier().getDbXref();
		Set<AnnotationResourceAssoc> assocs = annot.retrieveResourceAssocs(sourceXref);
		if (assocs == null)
			return false;

		// Stays true when every assoc from the annotation's own source is BY_SIMILARITY, and also
		// when that set is empty, so such annotations are rejected too.
		boolean isBySimilarity = true;
		for (AnnotationResourceAssoc assoc : assocs)
			if (!QualifierType.BY_SIMILARITY.equals(assoc.getQualifierType()))
				isBySimilarity = false;
		if (isBySimilarity)
			return false; // skip annotations supported only by similarity

		// The position test applies only to feature categories, and only when the text gave
		// positions; otherwise any feature of the category passes.
		if (annot.getAnnotationCategory().isChildOf(AnnotationCategory.FEATURE) && positions.size() > 0) {
			if (!isPositionalAnnotationInScope(annot, spDisplayedProtein, positions))
				return false;
		}

		if (scope.getCvtermRegexp() != null && !isCvTermAnnotationInScope(annot, scope.getCvtermRegexp()))
			return false;

		return true;
	}

	/**
	 * Looks only at the assoc for the displayed isoform and only at its first feature position. A
	 * plain feature matches when that position equals a parsed one; a sequence variant must also
	 * have a variant residue whose three-letter code, upper-cased, equals the parsed letters.
	 */
	private boolean isPositionalAnnotationInScope(Annotation annot, ProteinIdentifier spDisplayedProtein, List<AaPosition> positions) {
		for (AnnotationProteinAssoc assoc : annot.getAnnotationProteinAssocs()) {
			if (assoc.getProteinIdentifier().equals(spDisplayedProtein)) {
				ProteinFeaturePosition positionOnProtein = (ProteinFeaturePosition) assoc.getProteinFeaturePositions().iterator().next();
				for (AaPosition position : positions) {
					if (positionOnProtein.getPosition().equals(position.position)) {
						if (annot.getAnnotationCategory().equals(AnnotationCategory.SEQ_VARIANT)) {
							Variant variant = new AnnotationVisitorHelper(annot).getVariant();
							String aaSymbol3 = AminoAcidUtil.getThreeLetterCode(variant.getVariantSequence());
							if (aaSymbol3.toUpperCase().equals(position.sequence)) {
								return true;
							}
						} else {
							return true;
						}
					}
				}
			}
		}

		return false;
	}

	private boolean isCvTermAnnotationInScope(Annotation annot, String regexp) {
		if (annot.getCvTerm() != null && annot.getCvTerm().getCvName().matches(regexp))
			return true;
		else
			return false;
	}

	private List<AaPosition> getPositionsFromText(String evidenceScopeValue) {
		// For example "ARG-123" yields letters "ARG" and a position built as (122, 123); a number
		// too large for an int makes Integer.parseInt throw NumberFormatException.
		Pattern p = Pattern.compile("([A-Z]{3}-\\d+)");
		Matcher m = p.matcher(evidenceScopeValue);
		List<AaPosition> positions = new ArrayList<AaPosition>();
		while (m.find()) {
			String sequence = m.group().split("-")[0];
			Integer position = Integer.parseInt(m.group().split("-")[1]);
			positions.add(new AaPosition(new SequencePosition(position - 1, position), sequence));
		}
		return positions;
	}

	/**
	 * Nothing here keeps the new assoc; it only receives the annotation, the resource, qualifier
	 * UNKNOWN, type EVIDENCE and a true flag through its constructor, plus an "assigned by"
	 * property of "UniProtKB".
	 */
	private void processAnnotationResourceAssoc(Resource resource, Set<Annotation> annotations) {
		for (Annotation annot : annotations) {
			// create the annotation resource assoc
			AnnotationResourceAssoc assoc = new AnnotationResourceAssoc(annot, resource, QualifierType.UNKNOWN, null, ResourceAssocType.EVIDENCE, true);
			assoc.addProperty(new AnnotationResourceAssocProperty("assigned by", "UniProtKB"));
		}
	}

	private void updateProperty(IdentifierResourceAssocProperty property, boolean isProcessed) {
		property.setIsProcessed(isProcessed);
	}

}
