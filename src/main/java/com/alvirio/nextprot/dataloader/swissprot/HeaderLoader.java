/*
 * Loads the header of a Swiss-Prot entry onto its stored master identifier: display name and
 * synonyms, identifier properties with quality qualifiers, and the gene mappings. Each section
 * runs only when the wrapper requests it, or always when it lists no datatypes. Gene handling
 * resolves a main gene from an Ensembl id, from chromosome data or from a gene name, creating
 * placeholder genes when none is stored, then reconciles the master's mapping annotations. The
 * main gene's mapping is marked as master with rank 0 and every other mapping gets rank 1. Uniprot
 * and NextProt datasources are cached per thread.
 */
package com.alvirio.nextprot.dataloader.swissprot;

import com.alvirio.nextprot.dao.identifier.GeneIdentifierDAO;
import com.alvirio.nextprot.dao.identifier.MasterIdentifierDAO;
import com.alvirio.nextprot.dataloader.AbstractSequenceIdentifierLoader;
import com.alvirio.nextprot.dataloader.CollectionComparator;
import com.alvirio.nextprot.dataloader.processor.AssociationProcessor;
import com.alvirio.nextprot.dataloader.processor.IdentifierSynonymProcessor;
import com.alvirio.nextprot.dataloader.processor.QualityQualifierProcessor;
import com.alvirio.nextprot.datamodel.annotation.MappingAnnotation;
import com.alvirio.nextprot.datamodel.annotation.MappingPosition;
import com.alvirio.nextprot.datamodel.cv.CvDatasource;
import com.alvirio.nextprot.datamodel.identifier.GeneIdentifier;
import com.alvirio.nextprot.datamodel.identifier.IdentifierProperty;
import com.alvirio.nextprot.datamodel.identifier.IdentifierSynonym;
import com.alvirio.nextprot.datamodel.identifier.MasterIdentifier;
import com.alvirio.nextprot.datamodel.identifier.SequenceIdentifier;
import com.alvirio.nextprot.datamodel.identifier.SequencePosition;
import com.alvirio.nextprot.datamodel.resource.DbXref;
import com.alvirio.nextprot.datamodel.type.cv.MappingAnnotationType;
import com.alvirio.nextprot.datamodel.type.cv.Status;
import com.alvirio.nextprot.exception.LoaderException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.SortedSet;

import javax.annotation.Resource;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.dao.DataRetrievalFailureException;
import org.springframework.stereotype.Service;

@Service ("headerLoader")
public class HeaderLoader extends AbstractSequenceIdentifierLoader<MasterIdentifier, HeaderWrapper> {
	
	private final String databaseName = "Uniprot";

	private AssociationProcessor<SequenceIdentifier, IdentifierSynonym> identifierSynonymProcessor;
	// Each thread looks its datasource up once through getCvDatasourceFromDb and then reuses it on
	// later calls.
	private ThreadLocal<CvDatasource> uniprotDatasource;
	private ThreadLocal<CvDatasource> nextprotDatasource;
	
	public HeaderLoader() {
		identifierSynonymProcessor = new IdentifierSynonymProcessor();
		uniprotDatasource = new ThreadLocal<CvDatasource>();
		nextprotDatasource = new ThreadLocal<CvDatasource>();
	}
	
	@Autowired private GeneIdentifierDAO geneIdentifierDAO;
	@Autowired private MasterIdentifierDAO masterIdentifierDAO;
	
	@Resource(name="masterQualityQualifierProcessor")
	private QualityQualifierProcessor<MasterIdentifier> qualityProcessor;
	
	@Override
	protected Class<MasterIdentifier> getLoadedClass() {
		return MasterIdentifier.class;
	}
	
	@Override
	protected String getCvDatabaseName() {
		return this.databaseName;
	}
	
	// A retrieval failure is turned into null rather than propagated.
	@Override
	protected MasterIdentifier getBeanFromDb(HeaderWrapper wrapper) {
		try {
			return masterIdentifierDAO.findByUniprotId(wrapper.getAc());
		} catch (DataRetrievalFailureException e) {
			return null;
		}
	}
	
	// Prints the synonym tree to standard error, indenting each child level by one tab.
	protected void traceSynonyms(Set<IdentifierSynonym> synonyms, String prefix, int level) {
		if (synonyms == null) return;
		
		if (level == 0) System.err.println();
		
		for (IdentifierSynonym syn : synonyms) {
			// At the top level synonyms that have a parent are skipped, so each child is printed
			// only under its parent and not a second time as a root.
			if (level == 0 && syn.getParentSynonym()!=null) continue;
			System.err.println(prefix + syn.getSynonymName() + ":" + syn.getSynonymType() + ":" + syn.getSynonymQualifier() + ":" + syn.getId());
			traceSynonyms(syn.getChildSynonyms(), prefix + "\t", level+1);
		}
	}
	
	// A null datatypes set means a full load; otherwise only the sections named SYNONYM, PROPERTY
	// or MAPPING run. The bean is flushed after the name and property sections and before the gene
	// section.
	@Override
	protected void processAssociations(MasterIdentifier dbMaster, HeaderWrapper wrapper) {
		if (wrapper.getDatatypes()!=null) System.err.println("LOAD PARTIAL HEADER " + wrapper.getDatatypes());

		if (wrapper.getDatatypes()==null || wrapper.getDatatypes().contains("SYNONYM")) {
			processMasterNameInformation(dbMaster, wrapper);
		}

		if (wrapper.getDatatypes()==null || wrapper.getDatatypes().contains("PROPERTY")) {
			processIdentifierProperties(dbMaster, wrapper.getWrappedBean().getIdentifierProperties());
			qualityProcessor.processQualityQualifier(dbMaster);
		}
		
		this.flushBean(dbMaster);
		
		if (wrapper.getDatatypes()==null || wrapper.getDatatypes().contains("MAPPING")) {
			processGeneInformation(dbMaster, wrapper);
		}
	}
	
	// Picks the main gene, gathers secondary genes, reconciles mappings, then marks the main
	// mapping as master.
	private void processGeneInformation(MasterIdentifier dbMaster, HeaderWrapper wrapper) {
		if (StringUtils.isEmpty(wrapper.getEnsemblGeneId()) && StringUtils.isEmpty(wrapper.getGeneNamePrimary())) {
			logger.warn("No gene information for " + wrapper.getBeanId());
		}
			
		GeneIdentifier dbMasterGene = null;
		List<GeneIdentifier> virtualGenes = null;
		
		// Without an Ensembl id, genes listed in chromosome data for the master's accession are
		// used first; the head of that list becomes the main gene and the rest stay as candidates
		// for secondary genes.
		if (StringUtils.isEmpty(wrapper.getEnsemblGeneId())) {
			logger.warn("No ensembl gene for " + wrapper.getBeanId());
			
			virtualGenes = geneIdentifierDAO.findChromosomeData(dbMaster.getDbXref().getAccession());
			
			if ((virtualGenes!=null) && (!virtualGenes.isEmpty())) {
				dbMasterGene = getGeneByNameFromDb(virtualGenes.get(0)); 
				virtualGenes.remove(0);  // Process the first genes differently
				
			} else {
				
				// Falls back to the primary gene name, or to a synthetic name for entries without
				// one; for example accession ABC with no gene name gives VG_ABC, which is then
				// looked up as NX_VG_ABC.
				String geneName = StringUtils.isEmpty(wrapper.getGeneNamePrimary()) ? "VG_"+dbMaster.getDbXref().getAccession() : wrapper.getGeneNamePrimary();
				dbMasterGene = getGeneByNameFromDb(geneName);
			}
			
		} else {
			dbMasterGene = getGeneByIdFromDb(wrapper.getEnsemblGeneId());
		}
		
		// The main gene is added to the list so that the reconciliation below does not remove its
		// mapping.
		List<GeneIdentifier> dbGenes = getSecondaryGenesFromDb(wrapper.getGeneIds(), virtualGenes);
		dbGenes.add(dbMasterGene);
		
		processMasterMappingAnnotation(dbMaster, wrapper, dbMasterGene);
		processMappingAnnotations(dbMaster, dbGenes);

		// This must follow processMappingAnnotations, whose loop resets every mapping to
		// non-master rank 1; here the main gene's mapping is restored to master rank 0.
		MappingAnnotation mappingOnGene = getMappingOnGene(dbMaster, dbMasterGene);
		mappingOnGene.setIsMaster(true);
		mappingOnGene.setRank(0);
	}
	
	// Mappings to genes no longer listed are removed, and new genes get a fresh Uniprot-sourced
	// annotation whose constructor receives the master and the value 1.
	private void processMappingAnnotations(MasterIdentifier dbMaster, List<GeneIdentifier> dbGenes) {
		CollectionComparator<GeneIdentifier> comparator = new CollectionComparator<GeneIdentifier>(dbMaster.getGenes(), dbGenes);
		
		for (GeneIdentifier gene : comparator.getOnlyInFirstCollection()) {
			dbMaster.removeMappedOnMappingAnnotation(gene);
		}
		
		for (GeneIdentifier gene : comparator.getOnlyInSecondCollection()) {
			MappingAnnotation mappingOnGene = new MappingAnnotation(gene, dbMaster, 1);
			mappingOnGene.setDatasource(getUniprotDatasource());
		}
		
		if (dbGenes != null) {
			for (MappingAnnotation mapping : dbMaster.getMappingsOnGene()) {
				mapping.setIsMaster(false);
				mapping.setRank(1);
			}
		}
		
		updateDbAction(comparator);
	}
	
	// Gets or creates the main gene's mapping; its positions are replaced only when an Ensembl
	// gene is known, and an entry resolved by name keeps its stored positions.
	private MappingAnnotation processMasterMappingAnnotation(MasterIdentifier dbMaster, HeaderWrapper wrapper, GeneIdentifier dbGene) {
		MappingAnnotation mappingOnGene = getMappingOnGene(dbMaster, dbGene);

		if (!StringUtils.isEmpty(wrapper.getEnsemblGeneId())) {
			// We have a real gene and we can update the boundaries
			Set<MappingPosition> newPositions = buildMappingPosition(dbGene);
			updatePositionOnGene(mappingOnGene, newPositions);
			
		}

		return mappingOnGene;
	}

	// Prefers the master's current mapping, then one found by gene identifier; if the result still
	// points at another gene, a warning is logged and a new annotation with the Uniprot datasource
	// is created.
	private MappingAnnotation getMappingOnGene(MasterIdentifier dbMaster, GeneIdentifier dbGene) {
		MappingAnnotation mappingOnGene = dbMaster.getMappingOnGene();
		if (mappingOnGene == null) {
			mappingOnGene = dbMaster.retrieveMappingAnnotationByIdentifier(dbGene);
		}

		if (mappingOnGene != null) {
			if (!mappingOnGene.getReferenceSequenceIdentifier().equals(dbGene)) {
				mappingOnGene = dbMaster.retrieveMappingAnnotationByIdentifier(dbGene);
			}
		}

		if (mappingOnGene != null) {
			if (!mappingOnGene.getReferenceSequenceIdentifier().equals(dbGene)) {
				SequenceIdentifier linkedGene = mappingOnGene.getReferenceSequenceIdentifier();
				String msg = "Master [" + dbMaster.getUniqueName() + "] is linked to gene [" + linkedGene.getUniqueName() + "] and not to [" + dbGene.getUniqueName() + "]";
				logger.warn(msg);
				mappingOnGene = null;
			}
		}

		if (mappingOnGene == null) {
			mappingOnGene = new MappingAnnotation(dbGene, dbMaster, 0);
			mappingOnGene.setDatasource(getUniprotDatasource());
		}
		
		return mappingOnGene;
	}

	// Turns the gene's sorted non-overlapping transcript-to-gene positions into mapping positions;
	// a gene with no such positions stops the load with an IllegalArgumentException.
	private Set<MappingPosition> buildMappingPosition(GeneIdentifier dbGene) {
		
		SortedSet<SequencePosition> positions = dbGene.getSortedNonOverlappingMappedPositions(MappingAnnotationType.TRANSCRIPT_GENE);
		
		if (positions == null) {
			throw new IllegalArgumentException("No transcript mapped on the gene. Cannot build master sequence");
		}

		Set<MappingPosition> mappingPositions = new HashSet<MappingPosition>();
		
		for (SequencePosition position : positions) {
			mappingPositions.add(new MappingPosition(position));
		}
		
		return mappingPositions;
	}
	
	private void updatePositionOnGene(MappingAnnotation mappingOnGene, Set<MappingPosition> positions) {
		Set<MappingPosition> dbPositions = mappingOnGene.getMappingPositions();
		// The operand order is reversed compared with the other comparators here: first holds the
		// new positions and second the stored ones, so new-only positions are added and
		// stored-only ones removed.
		CollectionComparator<MappingPosition> comparator = new CollectionComparator<MappingPosition>(positions, dbPositions);
		
		for (MappingPosition position : comparator.getOnlyInFirstCollection()) {
			mappingOnGene.addMappingPosition(position);
		}
		
		for (MappingPosition position : comparator.getOnlyInSecondCollection()) {
			mappingOnGene.removeMappingPosition(position);
		}
		
		updateDbAction(comparator);
	}
	
	// Merges the entry's synonyms with the gene names built by the wrapper and reports a change
	// when either the display name or the synonym set changed; the wrapped bean must have a main
	// name.
	private void processMasterNameInformation(MasterIdentifier dbMaster, HeaderWrapper wrapper) {
		Set<IdentifierSynonym> synonyms = new HashSet<IdentifierSynonym>();
		
		// Synonyms of the wrapped master identifier plus the gene names of the wrapper
		if (wrapper.getWrappedBean().getIdentifierSynonyms() != null) {
			synonyms.addAll(wrapper.getWrappedBean().getIdentifierSynonyms());
		}
		synonyms.addAll(wrapper.buildGeneNames());
		
		boolean modified = false;
		
		// The display name is reset from the wrapped bean's main name when it is missing or
		// differs from that incoming main name.
		if ((dbMaster.getDisplayName() == null) || (! dbMaster.getDisplayName().equals(wrapper.getWrappedBean().getMainName().getSynonymName()))) {
			dbMaster.setDisplayName(wrapper.getWrappedBean().getMainName().getSynonymName());
			modified = true;
		}
		// The compound assignment keeps a true from the display-name step even when the processor
		// reports no change.
		modified |= identifierSynonymProcessor.processAssociation(dbMaster, synonyms, 
				dbMaster.getDbXref(), getCvDatasourceFromDb(wrapper.getDatasource()));
		
		updateDbAction(modified);
	}
	
	private void processIdentifierProperties(SequenceIdentifier dbMaster, Collection<IdentifierProperty> properties) {
		CollectionComparator<IdentifierProperty> comparator = new CollectionComparator<IdentifierProperty>(dbMaster.getIdentifierProperties(), properties);
		for (IdentifierProperty property : comparator.getOnlyInFirstCollection()) {
			dbMaster.removeProperty(property);
		}
		
		for (IdentifierProperty property : comparator.getOnlyInSecondCollection()) {
			dbMaster.addProperty(property);
		}
		
		updateDbAction(comparator);
	}
	
	// A missing Ensembl gene is fatal for the load and is reported as a LoaderException.
	private GeneIdentifier getGeneByIdFromDb(String ensemblId) {
		try {
			return geneIdentifierDAO.findByEnsemblId(ensemblId);
		} catch (DataRetrievalFailureException e) {
			throw new LoaderException("No gene for " + ensemblId);
		}
	}
	
	// Explicit gene ids take precedence; chromosome-data candidates are used only when the wrapper
	// supplies no ids.
	private List<GeneIdentifier> getSecondaryGenesFromDb(Set<String> geneIds, List<GeneIdentifier> virtualGenes) {
		List<GeneIdentifier> secondaryDbGenes = new ArrayList<GeneIdentifier>();
		
		if (geneIds != null) {
			for (String geneId : geneIds) {
				secondaryDbGenes.add(getGeneByIdFromDb(geneId));
			}
		} else {
			if (virtualGenes != null) {
				for (GeneIdentifier gene : virtualGenes) { 
					secondaryDbGenes.add(getGeneByNameFromDb(gene));
				}
			}
		}
		
		return secondaryDbGenes;
	}

	// Looks the gene up under its NX_-prefixed name, and a null result is treated like a retrieval
	// failure.
	private GeneIdentifier getGeneByNameFromDb(String name) {
		try {
			GeneIdentifier gene = geneIdentifierDAO.findByUniqueName("NX_"+name);
			if (gene == null) {
				throw new DataRetrievalFailureException("No gene found for " + name);
			}
			return gene;
		} catch (DataRetrievalFailureException e) {
			// Synthetic VG_ names get a neXtProt xref and datasource, other names an HGNC xref and
			// the Uniprot datasource.
			boolean bNextprot = name.startsWith("VG_");
			DbXref dbXref = getDbXrefFromDb(name, bNextprot ? "neXtProt" : "HGNC");
			GeneIdentifier dbGene = new GeneIdentifier();
			
			// Placeholder genes carry an unknown chromosome and band, position 0 to 0 and strand 0
			// before being saved.
			dbGene.setChromosome("unknown");
			dbGene.setPositionOnChromosome(new SequencePosition(0,0));
			dbGene.setBand("unknown");
			dbGene.setStatus(Status.VALID);
			dbGene.setDatasource(bNextprot ? getNextprotDatasource() : getUniprotDatasource());
			dbGene.setStrand(0);
			dbGene.setDbXref(dbXref);
			dbGene.setDefaultValues();
			
			geneIdentifierDAO.save(dbGene);
			return dbGene;
		}
	}
	
	// When a gene with this unique name is stored, only its band and strand are refreshed from the
	// chromosome data; otherwise the given object itself is completed with a neXtProt xref and
	// datasource and saved.
	private GeneIdentifier getGeneByNameFromDb(GeneIdentifier gene) {
		try {
			GeneIdentifier dbGene = geneIdentifierDAO.findByUniqueName(gene.getUniqueName());
			if (dbGene == null) {
				throw new DataRetrievalFailureException("No gene found for " + gene.getUniqueName());
			}
			dbGene.setBand(gene.getBand());
			dbGene.setStrand(gene.getStrand());
			geneIdentifierDAO.save(dbGene);
			return dbGene;
		} catch (DataRetrievalFailureException e) {
			
			DbXref dbXref = getDbXrefFromDb(gene.getUniqueName(), "neXtProt");
			GeneIdentifier dbGene = gene;
			
			dbGene.setStatus(Status.VALID);
			dbGene.setDatasource(getNextprotDatasource());
			dbGene.setDbXref(dbXref);
			dbGene.setDefaultValues();
			
			geneIdentifierDAO.save(dbGene);
			return dbGene;
		}
	}
	
	// Lazily fills this thread's cached Uniprot datasource; getNextprotDatasource below does the
	// same for NextProt.
	private CvDatasource getUniprotDatasource() {
		if (uniprotDatasource.get() == null) {
			uniprotDatasource.set(getCvDatasourceFromDb("Uniprot"));
		}
				
		return uniprotDatasource.get();
	}

	private CvDatasource getNextprotDatasource() {
		if (nextprotDatasource.get() == null) {
			nextprotDatasource.set(getCvDatasourceFromDb("NextProt"));
		}
		
		return nextprotDatasource.get();
	}
}
