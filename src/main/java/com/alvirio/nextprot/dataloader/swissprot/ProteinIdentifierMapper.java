/*
 * Brings a protein isoform's stored mapping annotations into line with the positions and alignment
 * programs carried by a ProteinIdentifierWrapper. For the stored isoform, processAssociations
 * first maps it onto its master, reusing or creating that annotation and replacing positions by
 * set difference. It then maps it onto each gene or transcript the wrapper names, deleting
 * transcript mappings that are not named again, or every genomic mapping when no gene positions
 * are given. Next it adds source evidence to any alignment conflicts and passes them to a second
 * loader, and last it sets the isoform's quality qualifier. Lookups that throw
 * DataRetrievalFailureException become null, a fallback lookup, or the saving of a new Program.
 */
package com.alvirio.nextprot.dataloader.swissprot;

import com.alvirio.nextprot.dao.identifier.GeneIdentifierDAO;
import com.alvirio.nextprot.dao.identifier.MasterIdentifierDAO;
import com.alvirio.nextprot.dao.identifier.ProteinIdentifierDAO;
import com.alvirio.nextprot.dao.identifier.TranscriptIdentifierDAO;
import com.alvirio.nextprot.dataloader.AbstractSequenceIdentifierLoader;
import com.alvirio.nextprot.dataloader.CollectionComparator;
import com.alvirio.nextprot.dataloader.Loader;
import com.alvirio.nextprot.dataloader.Watcher;
import com.alvirio.nextprot.dataloader.dto.RawAnnotation;
import com.alvirio.nextprot.dataloader.processor.QualityQualifierProcessor;
import com.alvirio.nextprot.datamodel.annotation.AnnotationResourceAssoc;
import com.alvirio.nextprot.datamodel.annotation.MappingAnnotation;
import com.alvirio.nextprot.datamodel.annotation.MappingPosition;
import com.alvirio.nextprot.datamodel.cv.CvDatabase;
import com.alvirio.nextprot.datamodel.cv.CvDatasource;
import com.alvirio.nextprot.datamodel.cv.CvTerm;
import com.alvirio.nextprot.datamodel.identifier.GeneIdentifier;
import com.alvirio.nextprot.datamodel.identifier.MasterIdentifier;
import com.alvirio.nextprot.datamodel.identifier.ProteinIdentifier;
import com.alvirio.nextprot.datamodel.identifier.SequenceIdentifier;
import com.alvirio.nextprot.datamodel.identifier.SequencePosition;
import com.alvirio.nextprot.datamodel.identifier.TranscriptIdentifier;
import com.alvirio.nextprot.datamodel.resource.DbXref;
import com.alvirio.nextprot.datamodel.resource.Program;
import com.alvirio.nextprot.datamodel.type.annotation.AnnotationCategory;
import com.alvirio.nextprot.datamodel.type.cv.CvTermCategory;
import com.alvirio.nextprot.datamodel.type.cv.ProgramType;
import com.alvirio.nextprot.datamodel.type.cv.QualityQualifier;
import com.alvirio.nextprot.datamodel.type.cv.ResourceAssocType;
import com.alvirio.nextprot.datamodel.visitor.helper.SequenceIdentifierHelper;
import com.alvirio.nextprot.exception.LoaderException;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.annotation.Resource;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.dao.DataRetrievalFailureException;
import org.springframework.stereotype.Service;

@Service("proteinIdentifierMapper")
public class ProteinIdentifierMapper extends AbstractSequenceIdentifierLoader<ProteinIdentifier, ProteinIdentifierWrapper> implements Loader<ProteinIdentifier, ProteinIdentifierWrapper> {

	/**
	 * Used as the CV database name and as the datasource of newly created gene mappings;
	 * transcript mappings use "NextProt" instead.
	 */
	private final String databaseName = "Uniprot";
	
	@Autowired
	private ProteinIdentifierDAO proteinIdentifierDAO;
	
	@Autowired
	private MasterIdentifierDAO masterIdentifierDAO;
	
	@Autowired 
	private GeneIdentifierDAO geneIdentifierDAO;
	
	@Autowired 
	private TranscriptIdentifierDAO transcriptIdentifierDAO;
	
	@Resource(name="proteinQualityQualifierProcessor")
	private QualityQualifierProcessor<ProteinIdentifier> qualityProcessor;

	@Resource(name="alignmentConflictLoader")
	private Loader<MasterIdentifier, AnnotationListWrapper> alignmentConflictLoader;

	/**
	 * One Watcher shared by every load through this service; each start is paired with a stop
	 * naming the step, and processAssociations prints the collected timings once per isoform.
	 */
	Watcher watch = new Watcher("ProteinIdentifierLoader",false);

	@Override
	protected void processAssociations(ProteinIdentifier dbIsoform, ProteinIdentifierWrapper wrapper) {
		processMappingAnnotations(dbIsoform, wrapper);

		if(wrapper.getAlignmentConflicts() != null && !wrapper.getAlignmentConflicts().getWrappedBean().isEmpty())
			processAlignmentConflicts(dbIsoform, wrapper);
		qualityProcessor.processQualityQualifier(dbIsoform);
		watch.print();
	}
	
  @Override
	protected ProteinIdentifier getBeanFromDb(ProteinIdentifierWrapper wrapper) {

	  // The stored isoform is found by the main accession's synonym name, the same value the
	  // wrapper reports as its bean id; a retrieval failure means no stored isoform and yields
	  // null.
	  String uniprotId = wrapper.getWrappedBean().getMainAccessionCode().getSynonymName();
		try {
			return proteinIdentifierDAO.findByUniprotId(uniprotId);
		}
		catch (DataRetrievalFailureException e) {
			return null;
		}
		
	}

	private void processMappingAnnotations(ProteinIdentifier dbIsoform, ProteinIdentifierWrapper wrapper) {

		watch.start();
		// get the master from db
		MasterIdentifier dbMaster = getMasterFromDb(wrapper.getAc());
		watch.stop("getMasterFromDb");
		
		// get the mapping onMaster from the isoform
		watch.start();
		MappingAnnotation mappingOnMaster = getMappingOnMaster(dbIsoform, dbMaster);
        Set<MappingPosition> newPositionsOnMaster = null;
        watch.stop("getMappingOnMaster");
		
		
		watch.start();
		// With no alignment program on the master, the isoform's positions on the gene are taken
		// as its positions on the master, and any resource already set on that mapping is removed.
		if(wrapper.getAlignmentProgramOnMaster() == null){
			// without an alignment program on master, positions on gene are used and the resource is cleared
			newPositionsOnMaster = buildMappingPosition(wrapper.getIsoformPositionsOnGene());
			if(mappingOnMaster.getResource() != null) mappingOnMaster.setResource(null);
		} else
			newPositionsOnMaster = buildMappingPosition(wrapper.getIsoformPositionsOnMaster());
		watch.stop("buildMappingPosition");
		
		watch.start();
		// Only the difference is applied, so positions present in both the new set and the stored
		// set stay untouched.
		updatePositionOnIdentifier(mappingOnMaster, newPositionsOnMaster);
		watch.stop("updatePositionOnIdentifier");
		
		// Non-empty gene positions trigger the per-gene and per-transcript pass; otherwise every
		// gene and transcript mapping of the isoform is deleted.
		if(wrapper.getIsoformPositionsOnGene() != null && !wrapper.getIsoformPositionsOnGene().isEmpty()) {
			
			processMappingAnnotationsOnGenomic(dbIsoform, wrapper);
			
		} else {
			watch.start();
			removeGenomicAssociations(dbIsoform);
			watch.stop("removeGenomicAssociations");
		}
		
		watch.start();
		// The program is set only when one was given for the master, and updateProgramInformation
		// is also what saves the mapping.
		if(wrapper.getAlignmentProgramOnMaster() != null)
			updateProgramInformation(dbIsoform.getMappingOnMaster(), wrapper.getAlignmentProgramOnMaster());
		watch.stop("updateProgramInformation");
	}
	
	/**
	 * Each key of genomicId2AlignProgram is resolved to a stored transcript or gene. Gene ids take
	 * their positions from isoformPositionsOnGenes under the same key, and an id with no entry
	 * there gets no mapping and no program. Transcript ids get a mapping carrying the wrapper's
	 * alignment qualifier, and that mapping is recorded as kept. After the loop, stored transcript
	 * mappings that were not kept are deleted.
	 */
	protected void processMappingAnnotationsOnGenomic(ProteinIdentifier dbIsoform, ProteinIdentifierWrapper wrapper){
		
		watch.start();
		Set<MappingAnnotation> mappingsOnTranscript = dbIsoform.getMappingsOnTranscript();
		Set<MappingAnnotation> newMappingsOnTranscript = new HashSet<MappingAnnotation>();
		watch.stop("getMappingsOnTranscript");
		
		// HashMap key order is not defined, so genomic ids are handled in no fixed order.
		Set<String> genomicIds = wrapper.getGenomicId2AlignProgram().keySet();
		for(String genomicId : genomicIds){
			
			watch.start();
			SequenceIdentifier dbGenomicIdentifier = getGenomicIdentifierFromDb(genomicId);
			SequenceIdentifierHelper helper = new SequenceIdentifierHelper(dbGenomicIdentifier);
			watch.stop("getGenomicIdentifierFromDb");
			MappingAnnotation mappingOnGenomicIdentifier = null;
			
			if(helper.isGeneIdentifier()) {
				watch.start();
				List<SequencePosition> positions = wrapper.getIsoformPositionsOnGenes().get(genomicId);
				if (positions != null) {
					Set<MappingPosition> newPositionsOnGene = buildMappingPosition(positions);
					mappingOnGenomicIdentifier = getMappingOnGene(dbIsoform, helper.getGeneIdentifier());
					updatePositionOnIdentifier(mappingOnGenomicIdentifier, newPositionsOnGene);
				}
				watch.stop("getIsoformPositionsOnGenes");
			} else {
				watch.start();
				mappingOnGenomicIdentifier = getMappingOnTranscript(dbIsoform, helper.getTranscriptIdentifier());
				mappingOnGenomicIdentifier.setQualityQualifier(wrapper.getAlignmentQualifier());
				// Only transcript mappings are collected here; gene mappings are never passed to
				// the removal step below.
				newMappingsOnTranscript.add(mappingOnGenomicIdentifier);
				watch.stop("getMappingOnTranscript");
			}
			
			watch.start();
			if (mappingOnGenomicIdentifier != null)
				updateProgramInformation(mappingOnGenomicIdentifier, wrapper.getGenomicId2AlignProgram().get(genomicId));
			watch.stop("updateProgramInformation");
		}
		
		watch.start();
		removeOldMappingsOnTranscript(mappingsOnTranscript, newMappingsOnTranscript);
		watch.stop("removeOldMappingsOnTranscript");
	}
		
	/**
	 * Each mapping is detached from its identifiers before the DAO removes it.
	 */
	private void removeGenomicAssociations(ProteinIdentifier dbIsoform) {
		
		if (dbIsoform.getMappingsOnGene() != null) {
			for (MappingAnnotation mapping : dbIsoform.getMappingsOnGene()) {
				mapping.detach();
				beanDAO.remove(mapping);
			}
		}
		
		if (dbIsoform.getMappingsOnTranscript() != null) {
			for (MappingAnnotation mapping : dbIsoform.getMappingsOnTranscript()) {
				mapping.detach();
				beanDAO.remove(mapping);
			}			
		}
	}
	
	private MappingAnnotation getMappingOnMaster(ProteinIdentifier dbIsoform, MasterIdentifier dbMaster) {
		
		MappingAnnotation mappingOnMaster = dbIsoform.getMappingOnMaster();

		// if the mapping does not exist, create it
		if (mappingOnMaster == null) {
			// A new mapping's rank is the number of mapping annotations that already reference the
			// master, for example 2 when two exist, and 0 when that set is null.
			int rank = (dbMaster.getReferenceOfMappingAnnotations() != null) ? dbMaster.getReferenceOfMappingAnnotations().size() : 0;
			mappingOnMaster = new MappingAnnotation(dbMaster, dbIsoform, rank);
			mappingOnMaster.setDatasource(dbIsoform.getDatasource());
		}
		else {
			
			// if it exists, it must be a mapping on this master
			if(! mappingOnMaster.getReferenceSequenceIdentifier().equals(dbMaster)) {
				SequenceIdentifier linkedMaster = mappingOnMaster.getReferenceSequenceIdentifier();
				throw new LoaderException("Isoform [" + dbIsoform.getUniqueName() + "] is linked to master [" + linkedMaster.getUniqueName() + "] and not to [" + dbMaster.getUniqueName() + "]");
			}
		}
		
		return mappingOnMaster;
	}
	
	private Set<MappingPosition> buildMappingPosition(List<SequencePosition> positions) {
		
		// A HashSet, so positions that are equal under MappingPosition.equals collapse into one.
		Set<MappingPosition> mappingPositions = new HashSet<MappingPosition>();
		for (SequencePosition position : positions) {
			mappingPositions.add(new MappingPosition(position));
		}
		return mappingPositions;
	}
	
	/**
	 * Positions only in the new set are added and positions only in the stored set are removed;
	 * for example, new {A, B} against stored {B, C} adds A, removes C and keeps B.
	 */
	private void updatePositionOnIdentifier(MappingAnnotation mappingOnIdentifier, Set<MappingPosition> positions) {
		
		
		Set<MappingPosition> dbPositions = mappingOnIdentifier.getMappingPositions();
		
		CollectionComparator<MappingPosition> comparator = new CollectionComparator<MappingPosition>(positions, dbPositions);

		for (MappingPosition position : comparator.getOnlyInFirstCollection()) {
			mappingOnIdentifier.addMappingPosition(position);
		}
		
		for (MappingPosition position : comparator.getOnlyInSecondCollection()) {
			mappingOnIdentifier.removeMappingPosition(position);
		}
	}
	
	private MappingAnnotation getMappingOnTranscript(ProteinIdentifier dbIsoform, TranscriptIdentifier dbTranscript) {

		MappingAnnotation mappingOnTranscriptIdentifier = dbIsoform.getMappingOnTranscript(dbTranscript);
			
		// if the mapping does not exist, create it
		if (mappingOnTranscriptIdentifier == null) {
			
			// New transcript mappings always get rank 0.
			mappingOnTranscriptIdentifier = new MappingAnnotation(dbTranscript, dbIsoform, 0);
			mappingOnTranscriptIdentifier.setDatasource(getCvDatasourceFromDb("NextProt"));
		}
		
		return mappingOnTranscriptIdentifier;
	}
	
	private void removeOldMappingsOnTranscript(Set<MappingAnnotation> mappingsOnTranscript, Set<MappingAnnotation> newMappingsOnTranscript){
		
		// A null stored set means there is nothing to delete.
		if (mappingsOnTranscript == null) return;
		
		for (MappingAnnotation mapping : mappingsOnTranscript){
			if(!newMappingsOnTranscript.contains(mapping)){
				mapping.detach();
				beanDAO.remove(mapping);
			}
		}		
	}

	private MappingAnnotation getMappingOnGene(ProteinIdentifier dbIsoform, GeneIdentifier dbGene) {

		MappingAnnotation mappingOnGene = dbIsoform.getMappingOnGene(dbGene);
		String geneUniqueName = dbGene.getUniqueName();
		
		// an existing mapping is kept only if it references this gene, otherwise it is removed
		if (mappingOnGene != null) {
			
			// Names are compared rather than objects, so an existing mapping whose reference has
			// another unique name is deleted and replaced by a fresh rank-0 mapping.
			if (mappingOnGene.getReferenceSequenceIdentifier().getUniqueName().equals(geneUniqueName)) {
				return mappingOnGene;				
			}
			else {
				mappingOnGene.detach();
				beanDAO.remove(mappingOnGene);				
			}			
		}
		
		mappingOnGene = new MappingAnnotation(dbGene, dbIsoform, 0);
		mappingOnGene.setDatasource(getCvDatasourceFromDb(databaseName));
		
		return mappingOnGene;
	}
	
	private void updateProgramInformation(MappingAnnotation dbMappingAnnotation, Program program) {
		
		// The program is resolved to its stored row, and a new one is saved when none exists,
		// before it becomes the mapping's resource.
		Program dbProgram = getProgramFromDb(program);
		dbMappingAnnotation.setResource(dbProgram);
		beanDAO.save(dbMappingAnnotation);
	}
	
	private void processAlignmentConflicts(ProteinIdentifier dbIsoform, ProteinIdentifierWrapper wrapper) {

		// The conflict list is tagged with the entry accession, the ALIGNMENT_CONFLICT category
		// and the isoform accession before loading.
		AnnotationListWrapper conflicts = wrapper.getAlignmentConflicts();
		
		conflicts.setAc(wrapper.getAc());
		conflicts.setAnnotationCategory(AnnotationCategory.ALIGNMENT_CONFLICT);
			
		conflicts.setIsoformAccession(dbIsoform.getMainAccessionCode().getSynonymName());
		// A single cross-reference to the isoform's unique name and a single evidence term are
		// shared by every conflict in the list.
		DbXref xrefOnSource = new DbXref(dbIsoform.getUniqueName(), new CvDatabase("NextProt"));
		CvTerm evidenceCode = new CvTerm("ECO:0000305",CvTermCategory.ECO);
		
		for (RawAnnotation conflict : conflicts.getWrappedBean()) {

			// Each conflict gets a SOURCE resource association assigned by NextProt and marked
			// SILVER.
			AnnotationResourceAssoc assoc = conflict.addResource(xrefOnSource, evidenceCode, ResourceAssocType.SOURCE);
			assoc.setAssignedBy(new CvDatasource("NextProt"));
			assoc.setQualityQualifier(QualityQualifier.SILVER);
		}
		
		alignmentConflictLoader.load(conflicts);
	}
	
	protected MasterIdentifier getMasterFromDb(String ac) {
		return masterIdentifierDAO.findByUniprotId(ac);
	}

  /**
   * The id is tried as a transcript first; only a retrieval failure there leads to the gene
   * lookup, whose own failure propagates.
   */
  protected SequenceIdentifier getGenomicIdentifierFromDb(String ensemblId) {
	  try {
      return transcriptIdentifierDAO.findByEnsemblId(ensemblId);
    } catch (DataRetrievalFailureException e) {
      return geneIdentifierDAO.findByEnsemblId(ensemblId);
    }
  }
	
	protected Program getProgramFromDb(Program program) {
		try {
			return beanDAO.findByExample(Program.class, program);
		}
		catch (DataRetrievalFailureException e) {
			// When no stored program matches the example, it gets ALIGNMENT as its type if it has
			// none, is saved, and the argument itself is returned.
			if(program.getProgramType() == null) program.setProgramType(ProgramType.ALIGNMENT);
			beanDAO.save(program);
			return program;
		}
	}
	
	@Override
	protected Class<ProteinIdentifier> getLoadedClass() {
		return null;
	}

  @Override
  protected String getCvDatabaseName() {
    return databaseName;
  }

}
