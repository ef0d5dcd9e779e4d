/*
 * Spring service that sends post-processing requests for master entries to one of its injected
 * DataPostprocessor or StatusSetter beans, passing accession arguments to the inherited
 * postprocess method. Datatype and datasource are kept per thread. A caller must set the datatype
 * on the same thread before calling dispatchMappingPostprocessing or
 * dispatchProteomicsPostprocessing. Those two methods pick a processor from that value and throw
 * LoaderException when it is unset or not one of the listed names. The overridden lookups at the
 * end take entry names and main accessions from namesGetter and report a batch size of one to the
 * base class.
 */
package com.alvirio.nextprot.dataloader.processor;

import com.alvirio.nextprot.dataloader.AbstractDispatcher;
import com.alvirio.nextprot.dataloader.StatusSetter;
import com.alvirio.nextprot.datamodel.identifier.MasterIdentifier;
import com.alvirio.nextprot.datamodel.identifier.SequenceIdentifier;
import com.alvirio.nextprot.datamodel.type.cv.Status;
import com.alvirio.nextprot.exception.LoaderException;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;

@Service("masterPostprocessingDispatcher")
public class MasterPostProcessingDispatcher extends AbstractDispatcher {
    /**
     * ThreadLocal, so each thread reads only the value it set itself and concurrent dispatches
     * with different datasources do not see each other's value.
     */
    private ThreadLocal<String> datasource = new ThreadLocal<String>();
    /**
     * Read only by the two datatype-routed dispatch methods; stays null until setDatatype is
     * called on the current thread.
     */
    private ThreadLocal<String> datatype = new ThreadLocal<String>();

	@Resource(name = "matureProteinPostprocessor")
	private DataPostprocessor<MasterIdentifier> matureProteinPostprocessor;

	@Resource(name = "masterAnnotationsPropagator")
	private DataPostprocessor<MasterIdentifier> masterAnnotationsPropagator;

	@Resource(name = "annotationIntegrationProcessor")
	private DataPostprocessor<MasterIdentifier> annotIntegrationProcessor;
	
	@Resource(name = "evidenceScopePostprocessor")
	private DataPostprocessor<MasterIdentifier> evidenceScopeProcessor;
    
    @Resource(name="identifierAnnotQualityQualifierProcessor")
    private DataPostprocessor<MasterIdentifier> annotQualityQualifierProcessor;
    
    @Resource(name="identifierStatusSetter")
    private StatusSetter<SequenceIdentifier> statusSetter;
    
    @Resource(name="masterUniqueNamesGetter")
    private UniqueNamesGetter<MasterIdentifier> namesGetter;
    
    @Resource(name="peptideFeaturePostprocessor")
    private DataPostprocessor<MasterIdentifier> peptideFeaturePostprocessor;

    @Resource(name="masterKeywordsPostprocessor")
    private DataPostprocessor<MasterIdentifier> kwPostprocessor;

    @Resource(name="proteinExistencePostprocessor")
    private DataPostprocessor<MasterIdentifier> pePostprocessor;

    @Resource(name="mappingAntibodiesOnMasterProcessor")
    private DataPostprocessor<MasterIdentifier> abMappingPostprocessor;

    @Resource(name="mappingPeptidesOnMasterProcessor")
    private DataPostprocessor<MasterIdentifier> peptideMappingPostprocessor;

    @Resource(name="mappingSequenceOnMasterPatch")
    private DataPostprocessor<MasterIdentifier> peptideAndAntibodyMappingPatch;
    
	@Resource(name = "geneVariantPostprocessor")
	private DataPostprocessor<MasterIdentifier> geneVariantProcessor;

	public void dispatchMappingPostprocessing(String...  accessionCodeFile){

        // Used only in error messages; matching below is by exact, case-sensitive String.equals,
        // so "Antibody" would be rejected as unknown.
        String authorizedDatatypes = "antibody, peptide";
        // The null check comes first because the equals calls below would otherwise throw
        // NullPointerException on an unset datatype.
        if (datatype.get() == null) throw new LoaderException("Specify datatype (" + authorizedDatatypes + ") before dispatch!!!");
        if (datatype.get().equals("antibody")) {
            postprocess(abMappingPostprocessor, accessionCodeFile);
        }
        else if (datatype.get().equals("peptide")) {
            postprocess(peptideMappingPostprocessor, accessionCodeFile);
        }
        else throw new LoaderException("Datatype " + datatype.get() + " unknown (" + authorizedDatatypes + ") !!!");
    }

    public void dispatchMappingPatch (String...  accessionCodeFile) {

        postprocess(peptideAndAntibodyMappingPatch, accessionCodeFile);
    }
    
	public void dispatchMatureProteinPostprocessing(String...  accessionCodeFile){
		postprocess(matureProteinPostprocessor, accessionCodeFile);
	}
	
	public void dispatchMasterAnnotationsPostprocessing(String... accessionCodeFile){
		postprocess(masterAnnotationsPropagator, accessionCodeFile);
	}
	
	public void dispatchGeneVariantProcessing(String... accessionCodeFile){
		// The current thread's datasource is copied into the processor before it runs, and it is
		// passed on even when null, unlike the feature branch of dispatchProteomicsPostprocessing.
		geneVariantProcessor.setDatasource(getDatasource());
		postprocess(geneVariantProcessor, accessionCodeFile);
	}

	public void dispatchAnnotIntegrationPostprocessing(String... accessionCodeFile){
	    postprocess(annotIntegrationProcessor, accessionCodeFile);
	}
    
	
	public void dispatchAnnotQualityQualifierProteinProcessing(String ... accessionCodeFile){
	    postprocess(annotQualityQualifierProcessor, accessionCodeFile);
	}	
	
	/**
	 * Marks OBSOLETE every master whose main accession is in the database but absent from the
	 * file; e.g. database [A, B, C] and file [A, C] gives [B]. Each List.contains call scans the
	 * whole file list.
	 */
	public void dispatchObsoleteMasterPostprocessing(String accessionCodeFile){
	    List<String> dbMainAccessions = getMainAccessionOfBeansToProcess();
	    List<String> accessions = parseAccessionFile(accessionCodeFile);
	    List<String> obsoleteAccessions = new ArrayList<String>();
	    for(String acc : dbMainAccessions){
	        if(! accessions.contains(acc))
	            obsoleteAccessions.add(acc);
	    }	    
	    postprocess(statusSetter, obsoleteAccessions, Status.OBSOLETE);
	}
	
    /**
     * Applies the given status to every accession in the file, with no comparison against the
     * accessions in the database.
     */
    public void dispatchStatusMasterSetting(String accessionCodeFile, Status cvStatus){
            List<String> accessions = parseAccessionFile(accessionCodeFile);
            postprocess(statusSetter, accessions, cvStatus);
        }
    
    public void dispatchEvidenceScopePostprocessing(String... accessionCodeFile){
    		postprocess(evidenceScopeProcessor, accessionCodeFile);
    	
    }
    
    public void dispatchProteomicsPostprocessing(String... accessionCodeFile){
        String authorizedDatatypes = "feature, keyword or proteinExistence";
        if (datatype.get() == null) throw new LoaderException("Specify datatype (" + authorizedDatatypes + ") before dispatch!!!");
        if (datatype.get().equals("feature")) {
            // When no datasource is set on this thread, the feature processor keeps whatever
            // datasource it was last given.
            if (getDatasource() != null) peptideFeaturePostprocessor.setDatasource(getDatasource());
            postprocess(peptideFeaturePostprocessor, accessionCodeFile);
        }
        else if (datatype.get().equals("keyword")) {
            postprocess(kwPostprocessor, accessionCodeFile);
        }
        else if (datatype.get().equals("proteinExistence")) {
            postprocess(pePostprocessor, accessionCodeFile);
        }
        else throw new LoaderException("Datatype " + datatype.get() + " unknown (" + authorizedDatatypes + ") !!!");
    }

    public void setDatasource (String datasource) {
        this.datasource.set(datasource);
    }

    public String getDatasource () {
        return this.datasource.get();
    }

    public void setDatatype (String datatype) {
        this.datatype.set(datatype);
    }

    public String getDatatype () {
        return this.datatype.get();
    }

	@Override
	protected Integer getBatchSize() {
		// Reported to the base dispatcher as a batch size of one.
		return 1;
	}

	@Override
	public List<String> getUniqueNameOfBeansToProcess() {
		// Both lookups delegate to the master names getter, which queries all master identifiers.
		return namesGetter.getAllUniqueNames();
	}

	@Override
	public List<String> getMainAccessionOfBeansToProcess() {
		return namesGetter.getAllMainAccessions();
	}
}
