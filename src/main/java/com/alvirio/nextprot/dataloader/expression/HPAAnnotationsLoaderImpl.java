/*
 * Loads one HPA gene entry onto a master. loadHpaEntry is the entry point: it requires an
 * expression or subcell annotation set, resolves the one master that all listed antibodies map to,
 * and rewrites the wrapper in place during preprocessing. Preprocessing sets each set's accession,
 * datasource and category and tags every resource association with the joined antibody list. For
 * expression annotations it also fills in stored context and tissue data and merges annotations
 * from the same tissue. The sets are then saved through the master annotations loader in a fixed
 * order: summaries, expression, then subcellular.
 */
package com.alvirio.nextprot.dataloader.expression;

import com.alvirio.nextprot.dao.resource.ExperimentalContextDAO;
import com.alvirio.nextprot.dataloader.Loader;
import com.alvirio.nextprot.dataloader.dto.RawAnnotation;
import com.alvirio.nextprot.dataloader.swissprot.AnnotationListWrapper;
import com.alvirio.nextprot.dataloader.swissprot.BeanFactory;
import com.alvirio.nextprot.datamodel.annotation.AnnotationResourceAssoc;
import com.alvirio.nextprot.datamodel.annotation.AnnotationResourceAssocProperty;
import com.alvirio.nextprot.datamodel.identifier.AntibodyIdentifier;
import com.alvirio.nextprot.datamodel.identifier.MasterIdentifier;
import com.alvirio.nextprot.datamodel.identifier.SequenceIdentifier;
import com.alvirio.nextprot.datamodel.resource.ExperimentalContext;
import com.alvirio.nextprot.datamodel.type.annotation.AnnotationCategory;
import com.alvirio.nextprot.datamodel.visitor.helper.SequenceIdentifierHelper;
import com.alvirio.nextprot.exception.LoaderException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.annotation.Resource;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

@Service("hpaAnnotationsLoader")
public class HPAAnnotationsLoaderImpl implements HPAAnnotationsLoader {

	@Autowired
	protected ExperimentalContextDAO expContextDAO;

	@Resource(name = "masterAnnotationsLoader")
	protected Loader<MasterIdentifier, AnnotationListWrapper> masterAnnotationLoader;
	
	@Resource(name = "sequenceIdentifierFactory")
	protected BeanFactory<SequenceIdentifier, String> identifierFactory;

	/**
	 * Needs the master resolved first, since every set takes its accession from it. The antibody
	 * text comes from the list's toString: ["A1", "B2"] gives "[A1, B2]", then "[A1; B2]" after
	 * the comma swap, then "A1; B2" once the brackets are removed, keeping the space after each
	 * semicolon.
	 */
	protected void preProcessing(HPAAnnotationsWrapper wrapper, MasterIdentifier master) {
		// Set the master AC we are loading 
		wrapper.setAc(master.getDbXref().getAccession());
		// Get the antibodies list as a ';' separated list
		String abAccsTxt = wrapper.getAntibodyIds().toString().replaceAll(",", ";").replaceAll("[\\[\\]]", "");
		// Pre-process each annotation set
		expressionAnnotationsPreprocessing(wrapper, master, abAccsTxt);
		expressionSummariesPreprocessing(wrapper, master, abAccsTxt);
		subcellAnnotationsPreprocessing(wrapper, master, abAccsTxt);
		System.err.println("HPA LOADER: " + wrapper.getAc() + " (" + wrapper.getEnsgAccessionCode() + ") " + wrapper.getAntibodyIds());
	}

	/**
	 * Does nothing when the wrapper has no subcellular set; otherwise every resource association
	 * of every annotation gets an "antibodies acc" property carrying the joined antibody text.
	 */
	public void subcellAnnotationsPreprocessing(HPAAnnotationsWrapper wrapper, MasterIdentifier master, String abAccsTxt) {
		if (wrapper.getSubcellAnnotations() == null)
			return;
		wrapper.getSubcellAnnotations().setDatasource("Human protein atlas subcellular localization");
		wrapper.getSubcellAnnotations().setAnnotationCategory(AnnotationCategory.SUBCELLULAR_LOCATION);
		wrapper.getSubcellAnnotations().setAc(master.getDbXref().getAccession());
		for (RawAnnotation annot : wrapper.getSubcellAnnotations().getWrappedBean()) {
			for (AnnotationResourceAssoc assoc : annot.getResourceAssocs())
				assoc.addProperty(new AnnotationResourceAssocProperty("antibodies acc", abAccsTxt));
		}
	}

	/**
	 * Same tagging as for subcellular annotations, but the set is marked as EXPRESSION_INFO with
	 * the plain "Human protein atlas" datasource.
	 */
	public void expressionSummariesPreprocessing(HPAAnnotationsWrapper wrapper, MasterIdentifier master, String abAccsTxt) {
		if (wrapper.getSummaryAnnotations() == null)
			return;
		wrapper.getSummaryAnnotations().setDatasource("Human protein atlas");
		wrapper.getSummaryAnnotations().setAnnotationCategory(AnnotationCategory.EXPRESSION_INFO);
		wrapper.getSummaryAnnotations().setAc(master.getDbXref().getAccession());
		for (RawAnnotation annot : wrapper.getSummaryAnnotations().getWrappedBean()) {
			for (AnnotationResourceAssoc assoc : annot.getResourceAssocs()) {
				assoc.addProperty(new AnnotationResourceAssocProperty("antibodies acc", abAccsTxt));
			}
		}
	}

	/**
	 * Associations that lack a context, or whose context has no synonyms, are left untouched and
	 * give their annotation no tissue. The tissue name filled in here is what the merge step below
	 * compares.
	 */
	public void expressionAnnotationsPreprocessing(HPAAnnotationsWrapper wrapper, MasterIdentifier master, String abAccsTxt) {
		if (wrapper.getExpressionAnnotations()==null)
			return;
		// Caches each looked-up context by synonym name, so the DAO is queried once per distinct
		// synonym across all annotations of the entry.
		HashMap<String, ExperimentalContext> synonymToContext = new HashMap<>();
		List<RawAnnotation> expressionAnnotations = wrapper.getExpressionAnnotations().getWrappedBean();

		for (RawAnnotation annot : expressionAnnotations) {
			for (AnnotationResourceAssoc assoc : annot.getResourceAssocs()) {
				if (assoc.getExperimentalContext() != null && assoc.getExperimentalContext().getContextSynonyms() != null) {
					// Only the first synonym returned by the collection's iterator is used to find
					// the stored context.
					String contextSynonymName = assoc.getExperimentalContext().getContextSynonyms().iterator().next().getSynonymName();
					if (!synonymToContext.containsKey(contextSynonymName)) {
						ExperimentalContext context = expContextDAO.findBySynonym(contextSynonymName);
						synonymToContext.put(contextSynonymName, context);
					}
					ExperimentalContext context = synonymToContext.get(contextSynonymName);

					// Copy the MD5 of the stored context
					assoc.getExperimentalContext().setMd5(context.getMd5());
					// Grab Tissue info for the annotation
					annot.setCvTermCategory(context.getTissue().getCvTermCategory().getLabel());
					annot.setCvTermName(context.getTissue().getCvName());
					// Add the HPA integration level to the annotation-resource
					// association
					assoc.addProperty(new AnnotationResourceAssocProperty("integrationLevel", wrapper.getIntegrationLevel()));
					// Add the antibodies list to the annotation-resource association
					assoc.addProperty(new AnnotationResourceAssocProperty("antibodies acc", abAccsTxt));
				}
			}
		}

		// Merge redundant annotations sharing the same tissue
		List<RawAnnotation> tmpAnnotations = new ArrayList<>();
		// An annotation whose tissue name equals that of an annotation already kept is merged into
		// it and dropped. Otherwise it is kept. Kept names are therefore distinct, and each
		// annotation merges into at most one. For example, liver, brain, liver becomes liver (with
		// the second merged in), brain.
		for (RawAnnotation annot : expressionAnnotations) {
			boolean merged = false;
			for (RawAnnotation newAnnot : tmpAnnotations) {
				if (annot.getCvTermName().equals(newAnnot.getCvTermName())) {
					newAnnot.merge(annot);
					merged = true;
				}
			}
			if (!merged)
				tmpAnnotations.add(annot);
		}

		// Put the purified annotation back in the wrapper
		
		wrapper.getExpressionAnnotations().setWrappedBean(tmpAnnotations);
		wrapper.getExpressionAnnotations().setDatasource("Human protein atlas");
		// The expression set is filed as TISSUE, unlike the summary set, which is EXPRESSION_INFO.
		wrapper.getExpressionAnnotations().setAnnotationCategory(AnnotationCategory.TISSUE);
		wrapper.getExpressionAnnotations().setAc(master.getDbXref().getAccession());
	}

	/**
	 * Each antibody id is turned into an antibody through the identifier factory, and that
	 * antibody must map to exactly one master, or LoaderException is thrown. Masters are counted
	 * per antibody, but only the set of distinct masters matters. If A and B both map to M, the
	 * result is M. If A maps to M and B to N, the exception lists "M, N". An empty antibody list
	 * leads to the "No master found" exception.
	 */
	public MasterIdentifier retrieveMappedMaster(HPAAnnotationsWrapper hpaWrapper) {
		
		HashMap<MasterIdentifier, Integer> mastersToAntibodiesCount = new HashMap<>(); 
		
		for (String hpaAbId : hpaWrapper.getAntibodyIds()) {
			// Get the matching antibody identifier
			SequenceIdentifier identifier = identifierFactory.getBean(hpaAbId);
			AntibodyIdentifier antibody = new SequenceIdentifierHelper(identifier).getAntibodyIdentifier();
			// Expect a single possible master for the current antibody 
			if (antibody.getMasterIdentifiers().size() > 1)
				throw new LoaderException(String.format("GET MASTER FROM HPA: non specific antibody [%s]", hpaAbId));
			else if (antibody.getMasterIdentifiers().size() == 0)
				throw new LoaderException(String.format("GET MASTER FROM HPA: antibody not mapped [%s]", hpaAbId));
			else {
				MasterIdentifier master = antibody.getMasterIdentifiers().iterator().next();
				if (!mastersToAntibodiesCount.containsKey(master))
					mastersToAntibodiesCount.put(master, 0);
				mastersToAntibodiesCount.put(master, mastersToAntibodiesCount.get(master) + 1);
			}
		}

		if (mastersToAntibodiesCount.size() == 1)
			return mastersToAntibodiesCount.keySet().iterator().next();
		else if (mastersToAntibodiesCount.size() == 0)
			throw new LoaderException(String.format("GET MASTER FROM HPA: No master found %s", hpaWrapper.getAntibodyIds()));
		else {
			StringBuffer masterIds = new StringBuffer();
			for(MasterIdentifier master: mastersToAntibodiesCount.keySet())
				masterIds.append(master.getUniqueName()+", ");
			// Removes the trailing ", " left after the last master name.
			masterIds.delete(masterIds.length()-2, masterIds.length());
			throw new LoaderException(String.format("GET MASTER FROM HPA: More than one master found [%s] %s", 
					masterIds, hpaWrapper.getAntibodyIds()));			
		}
	}

	/**
	 * At least one of the expression and subcell sets is required. When expression annotations
	 * exist, summary and expression annotations are loaded. Subcell annotations are loaded whenever
	 * they exist.
	 */
	@Override
	@Transactional(propagation = Propagation.REQUIRED)
	public MasterIdentifier loadHpaEntry(HPAAnnotationsWrapper wrapper) {
		// Fail if no annotations to save.
		if (wrapper.getExpressionAnnotations() == null && wrapper.getSubcellAnnotations() == null)
			throw new IllegalArgumentException("No expression or subcell annotations defined for gene [" + wrapper.getEnsgAccessionCode() + "]");

		// Choose the correct master for that HPA wrapper
		MasterIdentifier master = retrieveMappedMaster(wrapper);

		// Prepare the wrapper and the annotations for the master annotation loader
		preProcessing(wrapper, master);

		// The summary set is loaded only together with the expression set, and before it;
		// subcellular annotations are loaded last.
		if (wrapper.getExpressionAnnotations() != null) {
			masterAnnotationLoader.load(wrapper.getSummaryAnnotations());
			masterAnnotationLoader.load(wrapper.getExpressionAnnotations());
		}
		if (wrapper.getSubcellAnnotations() != null) {
			masterAnnotationLoader.load(wrapper.getSubcellAnnotations());
		}

		return master;
	}
}
