/*
 * Loads protein isoform identifiers and reconciles each incoming wrapper with the isoform already
 * stored. The overridden hooks look up the stored isoform by its main accession, fill defaults on
 * insert, and then run processAssociations. That method updates the accession xref and the
 * synonyms, then the sequence, then the mapping annotations on the master and on genes or
 * transcripts, then the alignment conflicts, and finally the quality qualifier. Changes are
 * reported through updateDbAction. The inherited dbAction decides whether a new isoform is flushed
 * before its mappings are built.
 */
package com.alvirio.nextprot.dataloader.swissprot;

import com.alvirio.nextprot.dao.identifier.GeneIdentifierDAO;
import com.alvirio.nextprot.dao.identifier.MasterIdentifierDAO;
import com.alvirio.nextprot.dao.identifier.ProteinIdentifierDAO;
import com.alvirio.nextprot.dao.identifier.TranscriptIdentifierDAO;
import com.alvirio.nextprot.dataloader.AbstractSequenceIdentifierLoader;
import com.alvirio.nextprot.dataloader.CollectionComparator;
import com.alvirio.nextprot.dataloader.DbAction;
import com.alvirio.nextprot.dataloader.Loader;
import com.alvirio.nextprot.dataloader.Watcher;
import com.alvirio.nextprot.dataloader.dto.RawAnnotation;
import com.alvirio.nextprot.dataloader.processor.AssociationProcessor;
import com.alvirio.nextprot.dataloader.processor.IdentifierSynonymProcessor;
import com.alvirio.nextprot.dataloader.processor.QualityQualifierProcessor;
import com.alvirio.nextprot.datamodel.annotation.AnnotationResourceAssoc;
import com.alvirio.nextprot.datamodel.annotation.MappingAnnotation;
import com.alvirio.nextprot.datamodel.annotation.MappingPosition;
import com.alvirio.nextprot.datamodel.cv.CvDatabase;
import com.alvirio.nextprot.datamodel.cv.CvDatasource;
import com.alvirio.nextprot.datamodel.cv.CvTerm;
import com.alvirio.nextprot.datamodel.identifier.GeneIdentifier;
import com.alvirio.nextprot.datamodel.identifier.IdentifierProperty;
import com.alvirio.nextprot.datamodel.identifier.IdentifierSynonym;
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

@Service("proteinIdentifierLoader")
public class ProteinIdentifierLoader extends AbstractSequenceIdentifierLoader<ProteinIdentifier, ProteinIdentifierWrapper> implements Loader<ProteinIdentifier, ProteinIdentifierWrapper> {

    /**
     * Returned by getCvDatabaseName. updateDbXref uses it to look up the isoform's accession xref,
     * and getMappingOnGene uses it to name the datasource of a new gene mapping.
     */
    private final String databaseName = "Uniprot";
    /**
     * Per-thread cache holding the last datasource that getDatasource resolved, so repeated loads
     * from the same source skip the database lookup.
     */
    private ThreadLocal<CvDatasource> datasource = new ThreadLocal<>();

    @Autowired
    private ProteinIdentifierDAO proteinIdentifierDAO;
    @Autowired
    private MasterIdentifierDAO masterIdentifierDAO;
    @Autowired
    private GeneIdentifierDAO geneIdentifierDAO;
    @Autowired
    private TranscriptIdentifierDAO transcriptIdentifierDAO;
    @Resource(name = "proteinQualityQualifierProcessor")
    private QualityQualifierProcessor<ProteinIdentifier> qualityProcessor;
    @Resource(name = "alignmentConflictLoader")
    private Loader<MasterIdentifier, AnnotationListWrapper> alignmentConflictLoader;

    @Override
    protected Class<ProteinIdentifier> getLoadedClass() {
        return ProteinIdentifier.class;
    }

    @Override
    protected String getCvDatabaseName() {
        return this.databaseName;
    }

    /**
     * Timing helper. Each start() is paired with a stop(label) naming the step, and
     * processAssociations prints the collected timings at its end. It is a plain instance field,
     * so every call on this service shares it.
     */
    Watcher watch = new Watcher("ProteinIdentifierLoader", false);

    /**
     * A cached value is reused only when its name matches case-insensitively. For example, a
     * cached "UniProt" serves a request for "uniprot", while a request for "Ensembl" reloads the
     * cache and replaces it.
     */
    private CvDatasource getDatasource(String datasourceName) {
        if (this.datasource.get() == null || !this.datasource.get().getCvName().equalsIgnoreCase(datasourceName)) {
            this.datasource.set(getCvDatasourceFromDb(datasourceName));
        }
        return this.datasource.get();
    }

    @Override
    protected void setDefaultValuesUponInsert(ProteinIdentifierWrapper wrapper) {
        // Unlike processProteinNameInformation, this path reads the datasource from the database
        // directly rather than through the per-thread cache.
        final CvDatasource dbDatasource = getCvDatasourceFromDb(wrapper.getDatasource());

        final ProteinIdentifier identifier = wrapper.getWrappedBean();
        identifier.setDefaultValues();
        identifier.setDatasource(dbDatasource);
        // The master for wrapper.getAc() must already be stored, because its xref is dereferenced
        // with no null check.
        final MasterIdentifier dbMaster = getMasterFromDb(wrapper.getAc());
        final DbXref sourceXref = dbMaster.getDbXref();
        final String accession = identifier.getMainAccessionCode().getSynonymName();
        // The isoform xref pairs the isoform's main accession with the master's xref database. It
        // is resolved against the database so that an existing row is reused.
        final DbXref dbXref = getDbXrefFromDb(new DbXref(accession, sourceXref.getCvDatabase()));
        identifier.setDbXref(dbXref);
        // Every synonym is stamped with the isoform's datasource and with the master's xref as its
        // source.
        for (IdentifierSynonym synonym : identifier.getIdentifierSynonyms()) {
            synonym.setDatasource(dbDatasource);
            synonym.setSource(sourceXref);
        }
        // Properties are linked back to their owning identifier, and a null property list is
        // skipped.
        if (identifier.getIdentifierProperties() != null) {
            for (IdentifierProperty prop : identifier.getIdentifierProperties()) {
                prop.setSequenceIdentifier(identifier);
            }
        }
    }

    @Override
    protected void processAssociations(final ProteinIdentifier dbIsoform, final ProteinIdentifierWrapper wrapper) {
        // The xref and synonym steps run first, so their updateDbAction calls are recorded before
        // the mapping work.
        watch.start(); updateDbXref(dbIsoform, wrapper);watch.stop("updateDbXref");
        watch.start(); processProteinNameInformation(dbIsoform, wrapper);watch.stop("processProteinNameInformation");
        processBioSequence(dbIsoform, wrapper.getWrappedBean().getBioSequence());
        // On insert, the new isoform is flushed before the mapping annotations that reference it
        // are built.
        if (this.dbAction.get().equals(DbAction.INSERT)) {
            flushBean(dbIsoform);
        }
        processMappingAnnotations(dbIsoform, wrapper);

        // Defaults are applied again after the mappings have been attached to the stored isoform.
        dbIsoform.setDefaultValues();
        // Conflicts are delegated only when the wrapper carries a non-empty conflict list. A null
        // wrapper list or an empty list skips that step.
        if (wrapper.getAlignmentConflicts() != null && !wrapper.getAlignmentConflicts().getWrappedBean().isEmpty()) {
            processAlignmentConflicts(dbIsoform, wrapper);
        }

        qualityProcessor.processQualityQualifier(dbIsoform);
        watch.print();
    }

    private void processProteinNameInformation(final ProteinIdentifier dbIsoform, final ProteinIdentifierWrapper wrapper) {
        final AssociationProcessor<SequenceIdentifier, IdentifierSynonym> identifierSynonymProcessor = new IdentifierSynonymProcessor();
        // The incoming synonyms are merged into the stored isoform, using the master's xref as
        // their source and the cached datasource. The returned modified flag feeds updateDbAction.
        final boolean modified = identifierSynonymProcessor.processAssociation(dbIsoform, wrapper.getWrappedBean().getIdentifierSynonyms(), getMasterFromDb(wrapper.getAc()).getDbXref(), getDatasource(wrapper.getDatasource()));
        updateDbAction(modified);
    }

    private void updateDbXref(final ProteinIdentifier dbIsoform, final ProteinIdentifierWrapper wrapper) {
        final String mainAccession = wrapper.getWrappedBean().getMainAccessionCode().getSynonymName();
        // Nothing changes when the stored xref already carries the main accession. Otherwise the
        // xref is looked up by that accession in this loader's database, and the isoform is marked
        // as changed.
        if (dbIsoform.getDbXref().getAccession().equals(mainAccession)) {
            return;
        } else {
            final DbXref xref = getDbXrefFromDb(mainAccession, getCvDatabaseName());
            dbIsoform.setDbXref(xref);

            updateDbAction(true);
        }
    }

    @Override
    protected ProteinIdentifier getBeanFromDb(ProteinIdentifierWrapper wrapper) {
        final String uniprotId = wrapper.getWrappedBean().getMainAccessionCode().getSynonymName();
        try {
            // A DataRetrievalFailureException is treated as not found, so null signals that no
            // isoform is stored under this accession.
            return this.proteinIdentifierDAO.findByUniprotId(uniprotId);
        } catch (DataRetrievalFailureException e) {
            return null;
        }
    }

    private void processMappingAnnotations(final ProteinIdentifier dbIsoform, final ProteinIdentifierWrapper wrapper) {
        watch.start();
        final MasterIdentifier dbMaster = getMasterFromDb(wrapper.getAc());
        watch.stop("getMasterFromDb");
        Set<MappingPosition> newPositionsOnMaster = null;
        watch.start();
        final MappingAnnotation mappingOnMaster = getMappingOnMaster(dbIsoform, dbMaster);
        watch.stop("getMappingOnMaster");
        watch.start();
        // Without an alignment program on the master, the master mapping takes its positions from
        // the gene positions and any linked program is cleared. With a program, it uses the master
        // positions.
        if (wrapper.getAlignmentProgramOnMaster() == null) {
            newPositionsOnMaster = buildMappingPosition(wrapper.getIsoformPositionsOnGene());
            // remove reference on program
            if (mappingOnMaster.getResource() != null) {
                mappingOnMaster.setResource(null);
            }
        } else {
            newPositionsOnMaster = buildMappingPosition(wrapper.getIsoformPositionsOnMaster());
        }
        watch.stop("buildMappingPosition");
        watch.start();
        updatePositionOnIdentifier(mappingOnMaster, newPositionsOnMaster);
        watch.stop("updatePositionOnIdentifier");


        // If new positions on gene are empty, remove genomic associations
        if(wrapper.getIsoformPositionsOnGene() == null || wrapper.getIsoformPositionsOnGene().isEmpty()){
            watch.start(); removeGenomicAssociations(dbIsoform); watch.stop("removeGenomicAssociations");
        }
        // alignment genomic information
        else {
            processMappingAnnotationsOnGenomic(dbIsoform, wrapper);
        }


        watch.start();
        // The program on the master mapping is set last, after its positions have been
        // synchronised.
        if (wrapper.getAlignmentProgramOnMaster() != null) {
            updateProgramInformation(dbIsoform.getMappingOnMaster(), wrapper.getAlignmentProgramOnMaster());
        }
        watch.stop("updateProgramInformation");
    }

    /**
     * Add positions/transcripts/genes in case of alignments on genome.
     */
    protected void processMappingAnnotationsOnGenomic(final ProteinIdentifier dbIsoform, final ProteinIdentifierWrapper wrapper) {
        watch.start();
        // Snapshot of the stored transcript mappings. Any of them that is not re-selected in the
        // loop below is removed at the end.
        final Set<MappingAnnotation> mappingsOnTranscript = dbIsoform.getMappingsOnTranscript();
        final Set<MappingAnnotation> newMappingsOnTranscript = new HashSet<>();
        watch.stop("getMappingsOnTranscript");
        for (String genomicId : wrapper.getGenomicId2AlignProgram().keySet()) {
            watch.start();
            // The id is resolved as a transcript first and falls back to a gene; see
            // getGenomicIdentifierFromDb.
            final SequenceIdentifier dbGenomicIdentifier = getGenomicIdentifierFromDb(genomicId);
            final SequenceIdentifierHelper helper = new SequenceIdentifierHelper(dbGenomicIdentifier);
            watch.stop("getGenomicIdentifierFromDb");
            MappingAnnotation mappingOnGenomicIdentifier = null;

            if (helper.isGeneIdentifier()) {
                watch.start();

                // A gene with no positions under this id gets no mapping, so the program update
                // below is skipped for it.
                final List<SequencePosition> positions = wrapper.getIsoformPositionsOnGenes().get(genomicId);
                if (positions != null) {
                    final Set<MappingPosition> newPositionsOnGene = buildMappingPosition(positions);
                    mappingOnGenomicIdentifier = getMappingOnGene(dbIsoform, helper.getGeneIdentifier());
                    updatePositionOnIdentifier(mappingOnGenomicIdentifier, newPositionsOnGene);
                }
                watch.stop("getIsoformPositionsOnGenes");
            } else {
                watch.start();
                // A transcript mapping is always kept for this run and takes the wrapper's
                // alignment quality, whether it is new or already stored.
                mappingOnGenomicIdentifier = getMappingOnTranscript(dbIsoform, helper.getTranscriptIdentifier());
                // set quality on mapping on transcript
                mappingOnGenomicIdentifier.setQualityQualifier(wrapper.getAlignmentQualifier());
                newMappingsOnTranscript.add(mappingOnGenomicIdentifier);
                watch.stop("getMappingOnTranscript");
            }
            watch.start();
            if (mappingOnGenomicIdentifier != null) {
                updateProgramInformation(mappingOnGenomicIdentifier, wrapper.getGenomicId2AlignProgram().get(genomicId));
            }
            watch.stop("updateProgramInformation");
        }
        watch.start();
        // Only transcript mappings are pruned here. Stored gene mappings that are not named by the
        // wrapper are left untouched.
        removeOldMappingsOnTranscript(mappingsOnTranscript, newMappingsOnTranscript);
        watch.stop("removeOldMappingsOnTranscript");
    }

    /**
     * Each gene and transcript mapping is detached from the isoform and then removed. A null
     * collection is skipped.
     */
    private void removeGenomicAssociations(final ProteinIdentifier dbIsoform) {
        if (dbIsoform.getMappingsOnGene() != null) {
            for (MappingAnnotation mapping : dbIsoform.getMappingsOnGene()) {
                mapping.detach();
                this.beanDAO.remove(mapping);
            }
        }
        if (dbIsoform.getMappingsOnTranscript() != null) {
            for (MappingAnnotation mapping : dbIsoform.getMappingsOnTranscript()) {
                mapping.detach();
                this.beanDAO.remove(mapping);
            }
        }
    }

    private MappingAnnotation getMappingOnMaster(final ProteinIdentifier dbIsoform, final MasterIdentifier dbMaster) {
        MappingAnnotation mappingOnMaster = dbIsoform.getMappingOnMaster();
        if (mappingOnMaster == null) {
            // The rank of a new mapping is the number of mapping annotations the master already
            // references. For example, a master with 2 existing mappings gives rank 2, and a
            // master with a null collection gives 0.
            final int rank = dbMaster.getReferenceOfMappingAnnotations() != null ? dbMaster.getReferenceOfMappingAnnotations().size() : 0;
            mappingOnMaster = new MappingAnnotation(dbMaster, dbIsoform, rank);
            mappingOnMaster.setDatasource(dbIsoform.getDatasource());
        } else if (!mappingOnMaster.getReferenceSequenceIdentifier().equals(dbMaster)) {
            final SequenceIdentifier linkedMaster = mappingOnMaster.getReferenceSequenceIdentifier();
            throw new LoaderException("Isoform [" + dbIsoform.getUniqueName() + "] is linked to master [" + linkedMaster.getUniqueName() + "] and not to [" + dbMaster.getUniqueName() + "]");
        }
        return mappingOnMaster;
    }

    private Set<MappingPosition> buildMappingPosition(final List<SequencePosition> positions) {
        // Positions are collected into a HashSet, so positions that are equal by MappingPosition
        // equality collapse into one.
        Set<MappingPosition> mappingPositions = new HashSet<>();
        for (SequencePosition position : positions) {
            mappingPositions.add(new MappingPosition(position));
        }
        return mappingPositions;
    }

    /**
     * Stored positions are synchronised to the new set. For example, new {a,b} against stored
     * {b,c} adds a, removes c and keeps b. The comparator then tells updateDbAction whether
     * anything differed.
     */
    private void updatePositionOnIdentifier(final MappingAnnotation mappingOnIdentifier, final Set<MappingPosition> positions) {
        final Set<MappingPosition> dbPositions = mappingOnIdentifier.getMappingPositions();
        final CollectionComparator<MappingPosition> comparator = new CollectionComparator<>(positions, dbPositions);
        for (MappingPosition position : comparator.getOnlyInFirstCollection()) {
            mappingOnIdentifier.addMappingPosition(position);
        }
        for (MappingPosition position : comparator.getOnlyInSecondCollection()) {
            mappingOnIdentifier.removeMappingPosition(position);
        }
        updateDbAction(comparator);
    }

    private MappingAnnotation getMappingOnTranscript(final ProteinIdentifier dbIsoform, final TranscriptIdentifier dbTranscript) {
        MappingAnnotation mappingOnTranscriptIdentifier = dbIsoform.getMappingOnTranscript(dbTranscript);
        // A new transcript mapping gets rank 0 and the "NextProt" datasource. An existing mapping
        // is returned unchanged.
        if (mappingOnTranscriptIdentifier == null) {
            mappingOnTranscriptIdentifier = new MappingAnnotation(dbTranscript, dbIsoform, 0);
            mappingOnTranscriptIdentifier.setDatasource(getCvDatasourceFromDb("NextProt"));
        }
        return mappingOnTranscriptIdentifier;
    }

    private void removeOldMappingsOnTranscript(final Set<MappingAnnotation> mappingsOnTranscript, final Set<MappingAnnotation> newMappingsOnTranscript) {
        if (mappingsOnTranscript == null) {
            return;
        }
        for (MappingAnnotation mapping : mappingsOnTranscript) {
            // Membership relies on MappingAnnotation equality. Stored mappings re-selected through
            // getMappingOnTranscript are the same objects, so they are kept.
            if (!newMappingsOnTranscript.contains(mapping)) {
                mapping.detach();
                this.beanDAO.remove(mapping);
            }
        }
    }

    private MappingAnnotation getMappingOnGene(final ProteinIdentifier dbIsoform, final GeneIdentifier dbGene) {
        MappingAnnotation mappingOnGene = dbIsoform.getMappingOnGene(dbGene);
        final String geneUniqueName = dbGene.getUniqueName();
        // A found mapping whose reference gene has a different unique name is detached and
        // removed, and a fresh mapping with rank 0 and this loader's datasource replaces it.
        if (mappingOnGene != null) {
            if (mappingOnGene.getReferenceSequenceIdentifier().getUniqueName().equals(geneUniqueName)) {
                return mappingOnGene;
            } else {
                mappingOnGene.detach();
                this.beanDAO.remove(mappingOnGene);
            }
        }
        mappingOnGene = new MappingAnnotation(dbGene, dbIsoform, 0);
        mappingOnGene.setDatasource(getCvDatasourceFromDb(getCvDatabaseName()));
        return mappingOnGene;
    }

    private void updateProgramInformation(final MappingAnnotation dbMappingAnnotation, final Program program) {
        // The program is resolved or created first, and the mapping is then saved with it as its
        // resource.
        final Program dbProgram = getProgramFromDb(program);
        dbMappingAnnotation.setResource(dbProgram);
        this.beanDAO.save(dbMappingAnnotation);
    }

    private void processAlignmentConflicts(final ProteinIdentifier dbIsoform, final ProteinIdentifierWrapper wrapper) {
        final AnnotationListWrapper conflicts = wrapper.getAlignmentConflicts();
        // The conflict list is stamped with the master accession, the alignment-conflict category
        // and the isoform accession before it is handed to alignmentConflictLoader.
        conflicts.setAc(wrapper.getAc());
        conflicts.setAnnotationCategory(AnnotationCategory.ALIGNMENT_CONFLICT);
        conflicts.setIsoformAccession(dbIsoform.getMainAccessionCode().getSynonymName());

        // Every conflict gets the same SOURCE resource: an xref that names this isoform's unique
        // name in the "NextProt" database, with evidence ECO:0000305. Each resource is assigned by
        // "NextProt" with SILVER quality.
        final DbXref xrefOnSource = new DbXref(dbIsoform.getUniqueName(), new CvDatabase("NextProt"));
        final CvTerm evidenceCode = new CvTerm("ECO:0000305", CvTermCategory.ECO);
        for (RawAnnotation conflict : conflicts.getWrappedBean()) {
            AnnotationResourceAssoc assoc = conflict.addResource(xrefOnSource, evidenceCode, ResourceAssocType.SOURCE);
            assoc.setAssignedBy(new CvDatasource("NextProt"));
            assoc.setQualityQualifier(QualityQualifier.SILVER);
        }

        alignmentConflictLoader.load(conflicts);
    }


    protected MasterIdentifier getMasterFromDb(final String ac) {
        return this.masterIdentifierDAO.findByUniprotId(ac);
    }

    protected SequenceIdentifier getGenomicIdentifierFromDb(final String ensemblId) {
        try {
            // Transcripts are tried first. If the transcript lookup fails with
            // DataRetrievalFailureException the gene lookup is used, and a failure of that lookup
            // propagates to the caller.
            return this.transcriptIdentifierDAO.findByEnsemblId(ensemblId);
        } catch (DataRetrievalFailureException e) {
            return this.geneIdentifierDAO.findByEnsemblId(ensemblId);
        }
    }

    protected Program getProgramFromDb(final Program program) {
        try {
            // When no stored program matches the example, the given program is saved as new. Its
            // type defaults to ALIGNMENT when unset, so the argument itself is changed and
            // returned.
            return beanDAO.findByExample(Program.class, program);
        } catch (DataRetrievalFailureException e) {
            if(program.getProgramType() == null){
                program.setProgramType(ProgramType.ALIGNMENT);
            }
            beanDAO.save(program);
            return program;
        }
    }
}
