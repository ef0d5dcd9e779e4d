/*
 * Loads one parsed UniProt entry into the database inside a single transaction and returns the
 * persisted master identifier. It first stamps the "Uniprot" datasource on the wrapper and its
 * parts and clears the resource factory cache. It then loads the header to get the master, and
 * passes each non-null part (isoforms, cross-references, publications, annotations, features,
 * ontology annotations, components) to its own injected loader. When isoforms are present,
 * alignment-conflict variants are purged before loading, isoforms missing from the new set are
 * deleted afterwards, and a precursor status postprocessor runs near the end. Last, the master's
 * status is set from its keyword annotations, and a shared Watcher times each step.
 */
package com.alvirio.nextprot.dataloader.swissprot;

import com.alvirio.nextprot.dao.BeanDAO;
import com.alvirio.nextprot.dataloader.CollectionComparator;
import com.alvirio.nextprot.dataloader.Loader;
import com.alvirio.nextprot.dataloader.StatusSetter;
import com.alvirio.nextprot.dataloader.Watcher;
import com.alvirio.nextprot.dataloader.dbxref.DbReferenceListWrapper;
import com.alvirio.nextprot.dataloader.processor.DataPostprocessor;
import com.alvirio.nextprot.dataloader.publication.PublicationWrapper;
import com.alvirio.nextprot.datamodel.annotation.Annotation;
import com.alvirio.nextprot.datamodel.annotation.AnnotationProteinAssoc;
import com.alvirio.nextprot.datamodel.annotation.MappingAnnotation;
import com.alvirio.nextprot.datamodel.annotation.Variant;
import com.alvirio.nextprot.datamodel.identifier.MasterIdentifier;
import com.alvirio.nextprot.datamodel.identifier.ProteinIdentifier;
import com.alvirio.nextprot.datamodel.identifier.SequenceIdentifier;
import com.alvirio.nextprot.datamodel.resource.DbXref;
import com.alvirio.nextprot.datamodel.type.annotation.AnnotationCategory;
import com.alvirio.nextprot.datamodel.type.cv.Status;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;

import javax.annotation.Resource;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

@Service("swissprotEntryLoader")
public class SwissprotEntryLoaderImpl implements SwissprotEntryLoader {

	/**
	 * Stamped on the wrapper and its parts by updateDatasource; the internal publications are
	 * stamped with the same literal separately inside loadSwissProtEntry.
	 */
	private final String DATASOURCE = "Uniprot";

	@Resource(name = "headerLoader")
	private Loader<MasterIdentifier, HeaderWrapper> headerLoader;

	@Resource(name = "proteinIdentifierLoader")
	private Loader<ProteinIdentifier, ProteinIdentifierWrapper> isoformLoader;

	@Resource(name = "dbReferenceLoader")
	private Loader<MasterIdentifier, DbReferenceListWrapper> xrefLoader;

	@Resource(name = "publicationXrefLoader")
	private Loader<MasterIdentifier, PublicationReferenceListWrapper> publicationXrefLoader;

	@Resource(name = "swissprotAnnotationLoader")
	private Loader<MasterIdentifier, AnnotationListWrapper> swissprotAnnotationLoader;

	@Resource(name = "internalPublicationLoader")
	private Loader<MasterIdentifier, InternalPublicationListWrapper> internalPublicationLoader;

	@Resource(name = "componentListLoader")
	private Loader<MasterIdentifier, ComponentListWrapper> componentListLoader;

	@Resource(name = "isoformPrecursorStatusPostprocessor")
	private DataPostprocessor<MasterIdentifier> isoformPrecursorStatusPostprocessor;

	@Resource(name = "identifierStatusSetter")
	private StatusSetter<SequenceIdentifier> statusSetter;

	@Resource(name = "resourceFactory")
	protected BeanFactory<com.alvirio.nextprot.datamodel.resource.Resource, DbXref> resourceFactory;

	@Autowired
	protected BeanDAO beanDAO;

	/**
	 * Each step of loadSwissProtEntry is bracketed by start and a labelled stop, and print reports
	 * the timings at the end.
	 */
	Watcher watch = new Watcher("SwissprotEntryLoader", false);

	/**
	 * loads a <code>SwissprotEntryWrapper</code> into the database
	 */
	@Transactional(propagation = Propagation.REQUIRED)
	public MasterIdentifier loadSwissProtEntry(SwissprotEntryWrapper wrapper) {

		watch.start();
		// Done before any loader runs, so every part already carries the datasource when its
		// loader receives it.
		this.updateDatasource(wrapper);
		// Cleared once per entry, before the header and the other parts are loaded.
		resourceFactory.clearCache();

		watch.stop("updateDatasource");

		watch.start();
		// load the master entry and its isoforms (identified on sequence)
		MasterIdentifier master = headerLoader.load(wrapper.getHeader());
		watch.stop("headerLoader");
		watch.start();

		// An empty or null isoform list skips this whole block, so the master's existing isoforms
		// are left untouched rather than all being removed as stale.
		if (wrapper.getIsoforms() != null && !wrapper.getIsoforms().isEmpty()) {
			// Alignment-conflict variants are taken off the master before the new isoforms are
			// loaded.
			this.purgeAlignmentConflicts(master);
			List<ProteinIdentifier> isoforms = isoformLoader.load(wrapper.getIsoforms());
			// The returned list is the set to keep; every isoform of the master that is absent
			// from it is deleted along with its mappings and associations.
			this.removeOldIsoforms(master, isoforms);
		}

		watch.stop("isoformLoader");
		watch.start();
		if (wrapper.getDbXrefs() != null) {
			// Ties the cross-references to the master by its unique name, so the header must be
			// loaded first.
			wrapper.getDbXrefs().setIdentifierUniqueName(master.getUniqueName());
			xrefLoader.load(wrapper.getDbXrefs());
		}

		watch.stop("xrefLoader");
		watch.start();
		if (wrapper.getPublicationXrefs() != null) {
			publicationXrefLoader.load(wrapper.getPublicationXrefs());
		}

		watch.stop("publicationXrefLoader");
		watch.start();
		if (wrapper.getInternalPublications() != null) {
			for (PublicationWrapper publiWrapper : wrapper.getInternalPublications().getWrappedBean()) {
				// updateDatasource does not cover internal publications, so each publication
				// wrapper is stamped here.
				publiWrapper.setDatasource("Uniprot");
			}
			internalPublicationLoader.load(wrapper.getInternalPublications());
		}

		watch.stop("internalPublicationLoader");
		watch.start();

		if (wrapper.getAnnotations() != null) {
			// Runs only when general annotations exist, but it also sets the categories of the
			// feature and ontology lists, which the same loader handles next.
			wrapper.updateAnnotationType();
			swissprotAnnotationLoader.load(wrapper.getAnnotations());
		}

		watch.stop("annotationLoader");
		watch.start();

		if (wrapper.getSequenceFeatures() != null) {
			// Same loader as the general annotations; the category set on the list tells the two
			// apart.
			swissprotAnnotationLoader.load(wrapper.getSequenceFeatures());
		}

		watch.stop("featureLoader");
		watch.start();

		if (wrapper.getOntologyAnnotations() != null) {
			swissprotAnnotationLoader.load(wrapper.getOntologyAnnotations());
		}

		watch.stop("annotOntologyLoader");
		watch.start();

		if (wrapper.getComponents() != null) {
			componentListLoader.load(wrapper.getComponents());
		}

		// interactions are not loaded here

		watch.stop("componentListLoader");
		watch.start();
		// Same condition as the isoform block, so the postprocessor runs only when isoforms were
		// loaded in this call.
		if (wrapper.getIsoforms() != null && !wrapper.getIsoforms().isEmpty()) {
			isoformPrecursorStatusPostprocessor.processBean(master);
		}

		watch.stop("isoformPrecursorStatusPostprocessor");
		watch.start();
		// Runs last so the keyword annotations loaded above are considered.
		this.setMasterStatus(master);

		watch.stop("setMasterStatus");
		watch.print();

		// The master comes from the header loader; the other loaders' return values are not used.
		return master;
	}

	/**
	 * Sets the master to VALID if any UNIPROT_KW annotation has a cv term named exactly "Complete
	 * proteome", and to EXCLUDED otherwise. For example, keywords {"Reference proteome", "Complete
	 * proteome"} give VALID, while a null or empty keyword set gives EXCLUDED.
	 */
	private void setMasterStatus(MasterIdentifier master) {
		// the keyword annotations decide the status
		Set<Annotation> kwAnnotations = master.retrieveAnnotationByCategory(AnnotationCategory.UNIPROT_KW);
		boolean isCompleteProteome = false;
		if (kwAnnotations != null) {
			for (Annotation annot : kwAnnotations) {
				// The comparison is case-sensitive, and the loop continues after a match without
				// changing the result.
				if (annot.getCvTerm().getCvName().equals("Complete proteome")) {
					isCompleteProteome = true;
				}
			}
		}
		if (!isCompleteProteome) {
			statusSetter.setStatusByBean(master, Status.EXCLUDED);
		} else {
			statusSetter.setStatusByBean(master, Status.VALID);
		}
	}

	/**
	 * Removes every alignment-conflict variant from the master's annotations; a null or empty set
	 * returns at once.
	 */
	private void purgeAlignmentConflicts(MasterIdentifier master) {
		Set<Variant> conflicts = master.getAlignmentConflicts();
		if (conflicts == null || conflicts.isEmpty()) {
			return;
		}
		for (Variant conflict : conflicts) {
			master.removeAnnotation(conflict);
		}
	}

	/**
	 * removes the isoforms of the master that are not in the given collection
	 * 
	 * @param isoforms
	 *            the collection of isoforms just loaded
	 */
	private void removeOldIsoforms(MasterIdentifier dbMaster, Collection<ProteinIdentifier> isoforms) {
		// Compares the master's current isoforms with the freshly loaded ones. For example, if the
		// master holds A, B and C and the load returned A and C, only B is stale and gets removed.
		CollectionComparator<ProteinIdentifier> comparator = new CollectionComparator<>(dbMaster.getIsoforms(), isoforms);
		for (ProteinIdentifier isoform : comparator.getOnlyInFirstCollection()) {
			// detach and remove the mapping of the isoform on the master
			MappingAnnotation mapping = dbMaster.retrieveMappingAnnotationByIdentifier(isoform);

			// The isoform's mapping onto the master is detached before it is removed.
			mapping.detach();
			beanDAO.remove(mapping);

			// detach and remove all protein-annotation associations of this isoform
			List<AnnotationProteinAssoc> assocs = new ArrayList<>(); // avoid concurrent modifications
			assocs.addAll(isoform.getAnnotationProteinAssocs());
			// Each association is detached from both sides before it is deleted.
			for (AnnotationProteinAssoc assoc : assocs) {
				assoc.detach();
				beanDAO.remove(assoc);
			}
			List<MappingAnnotation> mappings = new ArrayList<>(); // avoid concurrent modifications
			// Mappings where this isoform is the mapped-on target.
			mappings.addAll(isoform.getMappedOnMappingAnnotations());
			for (MappingAnnotation map : mappings) {
				map.detach();
				beanDAO.remove(map);
			}
			mappings = new ArrayList<>(); // avoid concurrent modifications
			// Mappings where this isoform is the reference, so both directions of mapping are
			// cleared.
			mappings.addAll(isoform.getReferenceOfMappingAnnotations());
			for (MappingAnnotation map : mappings) {
				map.detach();
				beanDAO.remove(map);
			}

			// The isoform itself is removed only after all the mappings and associations that
			// depend on it are gone.
			beanDAO.remove(isoform);
		}

		// The master is saved even when no isoform was stale.
		beanDAO.save(dbMaster);
	}

	/**
	 * sets the datasource to uniprot
	 */
	private void updateDatasource(SwissprotEntryWrapper wrapper) {

		wrapper.setDatasource(DATASOURCE);
		// The header is dereferenced without a null check, so a wrapper passed to this loader must
		// carry a header.
		wrapper.getHeader().setDatasource(DATASOURCE);

		if (wrapper.getIsoforms() != null) {
			for (ProteinIdentifierWrapper isoform : wrapper.getIsoforms()) {
				isoform.setDatasource(DATASOURCE);
			}
		}
		if (wrapper.getDbXrefs() != null) {
			// Besides the datasource, this tells the xref list to update every attribute.
			wrapper.getDbXrefs().setDatasource(DATASOURCE);
			// update all attributes of dbxrefs
			wrapper.getDbXrefs().setUpdateAllAttributes(true);
		}

		if (wrapper.getPublicationXrefs() != null) {
			wrapper.getPublicationXrefs().setDatasource(DATASOURCE);
		}
		if (wrapper.getAnnotations() != null) {
			wrapper.getAnnotations().setDatasource(DATASOURCE);
		}
		if (wrapper.getSequenceFeatures() != null) {
			wrapper.getSequenceFeatures().setDatasource(DATASOURCE);
		}
		if (wrapper.getOntologyAnnotations() != null) {
			wrapper.getOntologyAnnotations().setDatasource(DATASOURCE);
		}
		if (wrapper.getInteractions() != null) {
			// Interactions are stamped too, although this class does not load them.
			wrapper.getInteractions().setDatasource(DATASOURCE);
		}
	}
}
