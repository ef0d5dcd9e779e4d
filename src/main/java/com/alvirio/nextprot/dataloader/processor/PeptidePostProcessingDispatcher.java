/*
 * Spring service that runs the peptide properties postprocessor over peptide entries through the
 * inherited postprocess method of AbstractDispatcher. Entry names and main accessions come from
 * the peptide names getter through the two overridden lookups. The batch size reported to the base
 * class is one.
 */
package com.alvirio.nextprot.dataloader.processor;

import com.alvirio.nextprot.dataloader.AbstractDispatcher;
import com.alvirio.nextprot.datamodel.identifier.PeptideIdentifier;

import java.util.List;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;

@Service("peptidePostprocessingDispatcher")
public class PeptidePostProcessingDispatcher extends AbstractDispatcher {
    
	@Resource(name="peptideUniqueNamesGetter")
    private UniqueNamesGetter<PeptideIdentifier> namesGetter;
	
	@Resource(name = "peptidePropertiesProcessor")
	private DataPostprocessor<PeptideIdentifier> peptidePropertiesProcessor;

	/**
	 * Accepts zero or more arguments and forwards them unchanged to postprocess.
	 */
	public void dispatchPropertiesPostprocessing(String...  accessionCodeFile){
		postprocess(peptidePropertiesProcessor, accessionCodeFile);
	}

	@Override
	protected Integer getBatchSize() {
		return 1;
	}

	@Override
	public List<String> getUniqueNameOfBeansToProcess() {
		return namesGetter.getAllUniqueNames();
	}

	@Override
	public List<String> getMainAccessionOfBeansToProcess() {
		return namesGetter.getAllMainAccessions();
	}

}
