/*
 * Loads Bgee tissue annotations onto the master entry of an Ensembl gene. getBeanFromDb treats the
 * wrapper's bean id as an Ensembl gene id and requires the gene to have exactly one master.
 * preProcessing stamps the Bgee datasource, the tissue category, the master's accession and
 * propagable-by-default on every raw annotation. postProcessing then propagates each stored
 * annotation and gives it a quality qualifier.
 */
package com.alvirio.nextprot.dataloader.expression;

import com.alvirio.nextprot.dao.identifier.GeneIdentifierDAO;
import com.alvirio.nextprot.dataloader.annotation.AbstractAnnotationListLoader;
import com.alvirio.nextprot.dataloader.annotation.AnnotationPostprocessor;
import com.alvirio.nextprot.dataloader.dto.RawAnnotation;
import com.alvirio.nextprot.dataloader.processor.QualityQualifierProcessor;
import com.alvirio.nextprot.dataloader.swissprot.AnnotationListWrapper;
import com.alvirio.nextprot.datamodel.annotation.Annotation;
import com.alvirio.nextprot.datamodel.identifier.GeneIdentifier;
import com.alvirio.nextprot.datamodel.identifier.MasterIdentifier;
import com.alvirio.nextprot.datamodel.type.annotation.AnnotationCategory;
import com.alvirio.nextprot.exception.LoaderException;

import javax.annotation.Resource;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("bgeeAnnotationsLoader")
public class BgeeAnnotationsLoader extends AbstractAnnotationListLoader<MasterIdentifier> {

	@Autowired
	protected GeneIdentifierDAO geneIdentifierDAO;
	@Resource(name="annotationPropagationPostprocessor")
	protected AnnotationPostprocessor annotationPostprocessor;
	@Resource(name="annotationQualityQualifierProcessor")
	protected QualityQualifierProcessor<Annotation> qualityProcessor;

	@Override
	protected void preProcessing(final AnnotationListWrapper wrapper, final MasterIdentifier master) {
		wrapper.setDatasource("Bgee");
		// The list loader stamped the wrapper datasource on the annotations before this step; stamp "Bgee" again.
		wrapper.propagateDatasource();
		wrapper.setAnnotationCategory(AnnotationCategory.TISSUE);
		wrapper.setAc(master.getDbXref().getAccession());
		for(RawAnnotation annot : wrapper.getWrappedBean()){
			// Every raw annotation in this list is marked propagable, whatever the source data
			// says.
			annot.setPropagableByDefault(true);
		}
		System.err.println("BGEE LOADER: "+wrapper.getAc()+" ("+wrapper.getBeanId()+")");
	}

	@Override
	protected void postProcessing(AnnotationListWrapper wrapper, MasterIdentifier master) {
		for(RawAnnotation rawAnnot : wrapper.getWrappedBean()){
			// Works on the database annotation recorded on each raw annotation, using the raw
			// annotation's specificity type and isoform names for propagation; the quality
			// qualifier is assigned after that.
			annotationPostprocessor.processPropagation(rawAnnot.getDbAnnotation(), rawAnnot.getSpecificityQualifierType(), rawAnnot.getIsoformNames());
			qualityProcessor.processQualityQualifier(rawAnnot.getDbAnnotation());
		}
	}

	@Override
	protected MasterIdentifier getBeanFromDb(String beanId) {
		GeneIdentifier gene = geneIdentifierDAO.findByEnsemblId(beanId);
		// A missing gene, a gene with no masters and a gene with two or more masters each throw
		// LoaderException. For example, a gene linked to 2 masters fails with "[2]" in the
		// message, so only a gene with a single master gets to the return.
		if(gene==null) throw new LoaderException(String.format("FIND ENSG BY ACCESSION: No ENSG found [%s]",beanId));
		if(gene.getMasters()==null || gene.getMasters().isEmpty()) throw new LoaderException(String.format("FIND MASTER BY ENSG: No master for the gene [%s]",gene.getUniqueName()));
		if(gene.getMasters().size()>1) throw new LoaderException(String.format("FIND MASTER BY ENSG: More than one master [%d] for the gene [%s]",gene.getMasters().size(),gene.getUniqueName()));
		return (MasterIdentifier) gene.getMasters().iterator().next();
	}
}
