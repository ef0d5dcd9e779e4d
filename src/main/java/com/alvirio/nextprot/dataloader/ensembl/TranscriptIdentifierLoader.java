/*
 * Loads an Ensembl transcript read into a TranscriptWrapper and brings the stored
 * TranscriptIdentifier in line with it. processAssociations drives the work in a fixed order:
 * sequence, gene and exon mappings, coding region, cross-references, then properties. Each step
 * compares the stored state with the loaded state, adds what is new, drops what is stale, and
 * reports any change through updateDbAction. The gene mapping has to exist before exon positions
 * can be placed on that gene.
 */
package com.alvirio.nextprot.dataloader.ensembl;

import com.alvirio.nextprot.dao.cv.CvTermDAO;
import com.alvirio.nextprot.dao.identifier.ExonIdentifierDAO;
import com.alvirio.nextprot.dao.identifier.GeneIdentifierDAO;
import com.alvirio.nextprot.dao.identifier.TranscriptIdentifierDAO;
import com.alvirio.nextprot.dataloader.AbstractSequenceIdentifierLoader;
import com.alvirio.nextprot.dataloader.CollectionComparator;
import com.alvirio.nextprot.dataloader.processor.AssociationProcessor;
import com.alvirio.nextprot.datamodel.annotation.IdentifierFeaturePosition;
import com.alvirio.nextprot.datamodel.annotation.MappingAnnotation;
import com.alvirio.nextprot.datamodel.annotation.MappingPosition;
import com.alvirio.nextprot.datamodel.annotation.Region;
import com.alvirio.nextprot.datamodel.cv.CvDatasource;
import com.alvirio.nextprot.datamodel.cv.CvTerm;
import com.alvirio.nextprot.datamodel.identifier.ExonIdentifier;
import com.alvirio.nextprot.datamodel.identifier.GeneIdentifier;
import com.alvirio.nextprot.datamodel.identifier.IdentifierProperty;
import com.alvirio.nextprot.datamodel.identifier.SequenceIdentifier;
import com.alvirio.nextprot.datamodel.identifier.SequencePosition;
import com.alvirio.nextprot.datamodel.identifier.TranscriptIdentifier;
import com.alvirio.nextprot.datamodel.resource.DbXref;
import com.alvirio.nextprot.datamodel.type.annotation.AnnotationCategory;
import com.alvirio.nextprot.datamodel.type.cv.CvTermCategory;
import com.alvirio.nextprot.datamodel.type.cv.Status;
import com.alvirio.nextprot.datamodel.visitor.helper.SequenceIdentifierHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.annotation.Resource;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.dao.DataRetrievalFailureException;
import org.springframework.stereotype.Service;

@Service("transcriptIdentifierLoader")
public class TranscriptIdentifierLoader extends AbstractSequenceIdentifierLoader<TranscriptIdentifier, TranscriptWrapper> {

	/**
	 * Returned by getCvDatabaseName as the datasource database name for this loader.
	 */
	private String databaseName = "Ensembl";	
	
	@Resource(name = "dbXrefProcessor")
	protected AssociationProcessor<SequenceIdentifier, DbXref> dbXrefProcessor;	
	
	@Autowired
	private CvTermDAO cvTermDAO;
	
	@Autowired 
	private ExonIdentifierDAO exonIdentifierDAO;
	
	@Autowired
	private GeneIdentifierDAO geneIdentifierDAO;
	
	@Autowired
	private TranscriptIdentifierDAO transcriptIdentifierDAO;
		
	@Override
	protected String getCvDatabaseName() {
	
		return databaseName;
	}

	@Override
	protected Class<TranscriptIdentifier> getLoadedClass() {
	
		return TranscriptIdentifier.class;
	}

	@Override
	protected void processAssociations(TranscriptIdentifier dbTranscript,TranscriptWrapper wrapper) {
	
		// A transcript that has no id yet is saved first, so that the mappings, annotations and
		// xrefs built below refer to a persisted entity.
		if(dbTranscript.getId() == null){
			save(dbTranscript);
		}
		
		CvDatasource dbDatasource = getCvDatasourceFromDb(wrapper.getDatasource());
		
		processBioSequence(dbTranscript, wrapper.getWrappedBean().getBioSequence());
		processMappingAnnotations(dbTranscript, wrapper, dbDatasource);
		processCodingPosition(dbTranscript,wrapper,dbDatasource);
		updateDbAction(processXrefAssociation(dbTranscript, wrapper, dbDatasource));		
		processIdentifierProperties(dbTranscript, wrapper.getWrappedBean().getIdentifierProperties());
	}
	
	/**
	 * Syncs properties with the comparator: the stored set is the first collection and the loaded
	 * set the second, so stored-only properties are removed and loaded-only ones are added.
	 */
	private void processIdentifierProperties(SequenceIdentifier dbTranscript, Collection<IdentifierProperty> properties) {
		
		CollectionComparator<IdentifierProperty> comparator = new CollectionComparator<IdentifierProperty>(dbTranscript.getIdentifierProperties(), properties);
		
		for(IdentifierProperty property : comparator.getOnlyInFirstCollection()){
			dbTranscript.removeProperty(property);
		}
		for(IdentifierProperty property : comparator.getOnlyInSecondCollection()){
			dbTranscript.addProperty(property);
		}
			
		updateDbAction(comparator);		
	}

	/**
	 * Only cross-references from the "Ensembl" database are handed to the processor; the empty
	 * list is passed as its last argument. Returns whether the processor changed anything.
	 */
	private boolean processXrefAssociation(TranscriptIdentifier dbTranscript, TranscriptWrapper wrapper,
			CvDatasource datasource) {

		Set<DbXref> xrefs = getDbXrefsFromDb(wrapper.getXrefs());
		String includedDbNames[] = {"Ensembl"};		
		boolean modified = this.dbXrefProcessor.processAssociation(dbTranscript, xrefs, Arrays.asList(includedDbNames), datasource, new ArrayList<String>());
		
		return modified;		
	}

	/**
	 * Resolves each loaded xref to its stored form. A null list gives an empty set, xrefs that
	 * cannot be resolved are dropped, and the HashSet merges duplicates by equals.
	 */
	private Set<DbXref> getDbXrefsFromDb(List<DbXref> xrefs) { 
		
		Set<DbXref> dbXrefs =  new HashSet<DbXref>();
		
		if(xrefs == null) return dbXrefs;
		
		for(DbXref xref : xrefs){
			DbXref  dbXref= getDbXrefFromDb(xref);
			if(dbXref != null){
				dbXrefs.add(dbXref);
			}
		}
		
		return dbXrefs;
	}

	/**
	 * The gene mapping must come first, because the gene that exon positions are measured on is
	 * read back from it. checkSequenceFromMapping runs last, after both the gene and exon mappings
	 * are up to date.
	 */
	private void processMappingAnnotations(TranscriptIdentifier dbTranscript,TranscriptWrapper wrapper, CvDatasource datasource) {
		
		MappingAnnotation mappingOnGene = processAssociationWithGene(dbTranscript,wrapper,datasource);		
		GeneIdentifier dbGene = new SequenceIdentifierHelper(mappingOnGene.getReferenceSequenceIdentifier()).getGeneIdentifier();		
		
		List<ExonIdentifier> dbExons = getSortedListOfExonsFromDb(wrapper);		
		List<MappingPosition> positionsOnGene = calculatePositionOnGene(dbTranscript,dbExons,dbGene);
		
		updatePositionOnGene(mappingOnGene,positionsOnGene);
		
		processAssociationWithExons(dbTranscript,dbExons,datasource);
		
		dbTranscript.checkSequenceFromMapping();		
	}

	/**
	 * Returns the transcript's gene mapping. If the stored mapping points to a different gene, it
	 * is detached and removed and a new one is built. The warning is printed only when the old
	 * gene is not OBSOLETE.
	 */
	private MappingAnnotation processAssociationWithGene(TranscriptIdentifier dbTranscript,
			TranscriptWrapper wrapper, CvDatasource datasource) {	
		
		boolean modified = false;
		GeneIdentifier dbGene = getGeneFromDb(wrapper.getEnsemblGeneId());		
		MappingAnnotation mappingOnGene = dbTranscript.getMappingOnGene();
		
		if(mappingOnGene != null && !mappingOnGene.getReferenceSequenceIdentifier().equals(dbGene)){
			SequenceIdentifier linkedGene = mappingOnGene.getReferenceSequenceIdentifier();
			mappingOnGene.detach();
			beanDAO.remove(mappingOnGene);
			mappingOnGene = null;
			if(!linkedGene.getStatus().equals(Status.OBSOLETE)){
				System.err.println("Transcript [" + dbTranscript.getUniqueName() + "] is linked to gene [" + linkedGene.getUniqueName() + "]" +
						" and not to [" + dbGene.getUniqueName() + "]");
			}
		} 
		if(mappingOnGene == null){
			// A new mapping is ranked after the gene's current transcripts: a gene with 3
			// transcripts gives rank 3, and a null list gives 0.
			int rank = dbGene.getTranscripts() != null ? dbGene.getTranscripts().size() : 0; 
			mappingOnGene = new MappingAnnotation(dbGene,dbTranscript,rank);
			mappingOnGene.setDatasource(datasource);			
			modified = true;
		}		
		updateDbAction(modified);
	
		return mappingOnGene;		
	}

	/**
	 * Exons found only on the stored transcript lose their mapping. Loaded-only exons get a new
	 * mapping with rank 0, which the loop below replaces.
	 */
	private void processAssociationWithExons(TranscriptIdentifier transcript,List<ExonIdentifier> loadedExons,CvDatasource datasource) {
		
		boolean modified = false;		
		CollectionComparator<ExonIdentifier> comparator = new CollectionComparator<ExonIdentifier>(transcript.getExons(), loadedExons);
		
		for(ExonIdentifier exon : comparator.getOnlyInFirstCollection()){			
			transcript.removeReferenceOfMappingAnnotation(exon);
			modified = true;
		}
		for(ExonIdentifier exon : comparator.getOnlyInSecondCollection()){					
			MappingAnnotation mappingOnTranscript = new MappingAnnotation(transcript, exon, 0);
			mappingOnTranscript.setDatasource(datasource);
			modified = true;
		}
		// Each exon mapping's rank is set to its 1-based position in the loaded order. An exon
		// missing from loadedExons gets indexOf -1 + 1 = 0.
		for(MappingAnnotation mapping : transcript.getExonsMapping()){		
			mapping.setRank(loadedExons.indexOf(mapping.getMappedSequenceIdentifier())+1);
		}
		
		updateDbAction(modified);		
	}	
	
	private void processCodingPosition(TranscriptIdentifier dbTranscript, TranscriptWrapper wrapper,CvDatasource datasource) {

		Region dbCodingRegion = dbTranscript.getCodingRegion();
		
		// A coding length of 0 means the transcript has no coding region, so any stored region is
		// removed.
		if(wrapper.getCodingLength() == 0){
			if(dbCodingRegion != null){
				dbTranscript.removeAnnotation(dbCodingRegion);
			}
			return;
		}
		
		Region codingRegion = buildCodingRegionAnnotation(wrapper,datasource);
		
		if(dbCodingRegion == null){
			codingRegion.setUniqueName(dbTranscript.getNextAnnotationUniqueName());
			dbTranscript.addAnnotation(codingRegion);
		} else {
			// Only the first feature position of each region is compared. The stored one is
			// updated in place rather than replacing the annotation.
			IdentifierFeaturePosition dbFeaturePosition = dbCodingRegion.getIdentifierFeaturePositions().iterator().next();
			IdentifierFeaturePosition featurePosition = codingRegion.getIdentifierFeaturePositions().iterator().next();
			if(!dbFeaturePosition.getPosition().equals(featurePosition.getPosition())){
				dbFeaturePosition.setPosition(featurePosition.getPosition());
			}			
		}	
	}

	/**
	 * The end is start plus length: start 10 and length 300 give the position (10, 310).
	 */
	private Region buildCodingRegionAnnotation(TranscriptWrapper wrapper, CvDatasource datasource) {
		
		Region codingRegion = new Region();
		codingRegion.setDatasource(datasource);
		codingRegion.setCvAnnotationType(getCvTermCodingRegionFromDb());
		int lastPosition = wrapper.getCodingLength() + wrapper.getCodingStart();
		IdentifierFeaturePosition position = new IdentifierFeaturePosition(new SequencePosition(wrapper.getCodingStart(), lastPosition));
		codingRegion.addPosition(position);
		
		return codingRegion;
	}

	/**
	 * Exon ids are keyed by 1-based rank, and each exon lands at index rank-1. The keys must run
	 * from 1 up to the map's size: a larger key overflows the array, and a missing rank leaves a
	 * null entry.
	 */
	private List<ExonIdentifier> getSortedListOfExonsFromDb(TranscriptWrapper wrapper) {
		
		ExonIdentifier[] exons = new ExonIdentifier[wrapper.getEnsemblExonIds().size()];		
		for(Integer rank : wrapper.getEnsemblExonIds().keySet()){
			exons[rank-1] = getExonIdentifierFromDb(wrapper.getEnsemblExonIds().get(rank));
		}		
		
		return Arrays.asList(exons);
	}

	/**
	 * Builds one gene position per exon. The first exon starts at the transcript's offset found on
	 * it, and the last exon is trimmed so that the summed spans equal the transcript length.
	 * Example: exon spans 100-200 and 300-400, offset 20, and a 150-long transcript. Exon 1 gives
	 * 120-200, and index becomes 80. For exon 2, lastExon = (400-300) - 150 + 80 = 30, so it gives
	 * 300-370. The spans add up to 80 + 70 = 150.
	 */
	private List<MappingPosition> calculatePositionOnGene(TranscriptIdentifier dbTranscript, List<ExonIdentifier> exons,GeneIdentifier dbGene) {
		
		List<MappingPosition> positionsOnGene = new ArrayList<MappingPosition>();
		String transcriptSequence = dbTranscript.getBioSequence().getBioSequence();
		int firstExon,lastExon,firstGene,lastGene,i=0,index=0;
		for(ExonIdentifier exon : exons){
			firstExon = i==0 ? findStartOnExon(exon, dbTranscript) : 0;
			firstGene = exon.getMappedPositionOnGene(dbGene).getPosition().getFirstPosition() + firstExon;
			if(i == exons.size()-1){
				lastExon = (exon.getMappedPositionOnGene(dbGene).getPosition().getLastPosition() - firstGene) - transcriptSequence.length() + index;
			} else {
				lastExon = 0;
			}
			lastGene = exon.getMappedPositionOnGene(dbGene).getPosition().getLastPosition() - lastExon;			
			positionsOnGene.add(new MappingPosition(new SequencePosition(firstGene, lastGene)));
			// index sums lastGene - firstGene over the exons handled so far, and the last exon's
			// trim uses it.
			index += lastGene - firstGene;
			i++;
		}
		
		return positionsOnGene;
	}

	/**
	 * Looks for the whole exon sequence inside the transcript first. Failing that, it looks for
	 * the transcript's first 15 bases (or the whole transcript if shorter) inside the exon.
	 */
	private int findStartOnExon(ExonIdentifier exon, TranscriptIdentifier transcript) {
		
		String exonSeq = exon.getBioSequence().getBioSequence();
		String transcriptSeq = transcript.getBioSequence().getBioSequence();
		int start = transcriptSeq.indexOf(exonSeq);
		if(start == -1){
			String transcriptSubSeq = transcriptSeq.length() > 15 ? transcriptSeq.substring(0, 15) : transcriptSeq;
			start = exonSeq.indexOf(transcriptSubSeq);
			// Checks that the exon tail from the found start lines up at offset 0 with the
			// transcript, searching whichever sequence is longer. Any other result throws a
			// RuntimeException.
			int check = transcriptSeq.length() > exonSeq.substring(start).length() ? transcriptSeq.indexOf(exonSeq.substring(start)) : exonSeq.substring(start).indexOf(transcriptSeq);
			if(check != 0) throw new RuntimeException("Could not find the start codon");
		}		
		
		return start;
	}

	/**
	 * Here the computed positions are the first collection and the stored ones the second.
	 * Computed-only positions are added, and stored-only ones are removed.
	 */
	private void updatePositionOnGene(MappingAnnotation mappingOnGene, List<MappingPosition> positions) {
		
		Set<MappingPosition> dbPositions = mappingOnGene.getMappingPositions();		
		CollectionComparator<MappingPosition> comparator = new CollectionComparator<MappingPosition>(positions, dbPositions);
		for(MappingPosition position : comparator.getOnlyInFirstCollection()){
			mappingOnGene.addMappingPosition(position);
		}
		for(MappingPosition position : comparator.getOnlyInSecondCollection()){
			mappingOnGene.removeMappingPosition(position);
		}
		updateDbAction(comparator);
	}
	
	@Override
	protected TranscriptIdentifier getBeanFromDb(TranscriptWrapper wrapper) {
		// The transcript is looked up by the accession of its own xref, the same value
		// TranscriptWrapper.getBeanId returns.
		String ensemblId = wrapper.getWrappedBean().getDbXref().getAccession();
		
		try {
			return transcriptIdentifierDAO.findByEnsemblId(ensemblId);			
		} catch (DataRetrievalFailureException e) {
			return null;
		}		
	}
	
	private GeneIdentifier getGeneFromDb(String ensemblGeneId) {
		
		return geneIdentifierDAO.findByEnsemblId(ensemblGeneId);
	}
	
	private ExonIdentifier getExonIdentifierFromDb(String ensemblExonId) {
		
		return exonIdentifierDAO.findByEnsemblId(ensemblExonId);
	}
	
	private CvTerm getCvTermCodingRegionFromDb() {

		// The coding-region annotation type is the CV term whose name is the CODING_SEQUENCE
		// label, in the BIO_SEQUENCE_ANNOTATION category.
		return cvTermDAO.findByNameAndCategory(AnnotationCategory.CODING_SEQUENCE.getLabel(), CvTermCategory.BIO_SEQUENCE_ANNOTATION);
	}
}
