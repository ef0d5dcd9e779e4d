/*
 * Loads variant annotation lists attached to genes, finding each gene by its Ensembl id. Before
 * the inherited loading runs, the annotations first go through the geneVariantPreprocessor. They
 * then gain accession-code synonyms taken from their dbSNP and Ensembl cross-references. After
 * loading, nothing extra happens.
 */
package com.alvirio.nextprot.dataloader.ensembl;

import com.alvirio.nextprot.dao.identifier.GeneIdentifierDAO;
import com.alvirio.nextprot.dataloader.annotation.AbstractAnnotationListLoader;
import com.alvirio.nextprot.dataloader.dto.RawAnnotation;
import com.alvirio.nextprot.dataloader.processor.DataPreprocessor;
import com.alvirio.nextprot.dataloader.swissprot.AnnotationListWrapper;
import com.alvirio.nextprot.datamodel.annotation.AnnotationResourceAssoc;
import com.alvirio.nextprot.datamodel.annotation.AnnotationSynonym;
import com.alvirio.nextprot.datamodel.identifier.GeneIdentifier;
import com.alvirio.nextprot.datamodel.resource.DbXref;
import com.alvirio.nextprot.datamodel.type.cv.ResourceAssocType;
import com.alvirio.nextprot.datamodel.type.cv.SynonymType;
import com.alvirio.nextprot.datamodel.visitor.helper.ResourceVisitorHelper;

import java.util.List;

import javax.annotation.Resource;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("variantLoader")
public class EnsemblVariantLoader extends AbstractAnnotationListLoader<GeneIdentifier> {


    @Resource(name="geneVariantPreprocessor")
    protected DataPreprocessor<AnnotationListWrapper> variantPreprocessor;
    @Autowired
    protected GeneIdentifierDAO geneIdentifierDAO;

    @Override
    protected void preProcessing(AnnotationListWrapper annotationList, GeneIdentifier bean) {
        // The preprocessor runs first, so the synonym pass works on the preprocessed annotations.
        variantPreprocessor.preprocessWrapper(annotationList,false);
        addSynonymsFromXref(annotationList.getWrappedBean());
    }

    @Override
    protected void postProcessing(AnnotationListWrapper wrapper, GeneIdentifier bean) {
        // does nothing
    }

    /**
     * Visits every resource association of every annotation, skipping any annotation whose
     * association list is null. An association qualifies when it is not a SOURCE link and its xref
     * database is named exactly "dbSNP" or "Ensembl". For each one that qualifies, the xref
     * accession becomes an ACCESSION_CODE synonym whose source is that xref. Associations to any
     * other database add nothing.
     */
    private void addSynonymsFromXref(List<RawAnnotation> annotations){
       for(RawAnnotation variantAnnotation:annotations){
           if(variantAnnotation.getResourceAssocs()==null)continue;
           for(AnnotationResourceAssoc resource: variantAnnotation.getResourceAssocs()){
               // The xref is resolved before the type check, so it is built even for SOURCE
               // associations that are then skipped.
               DbXref dbXref= new ResourceVisitorHelper(resource.getResource()).getDbXref();
               if(resource.getType().equals(ResourceAssocType.SOURCE)){
                   continue;
               } else if(dbXref.getCvDatabase().getCvName().equals("dbSNP") ||  dbXref.getCvDatabase().getCvName().equals("Ensembl")){
                   AnnotationSynonym syn= new AnnotationSynonym(dbXref.getAccession(), SynonymType.ACCESSION_CODE,false);
                   syn.setSource(dbXref);
                   variantAnnotation.addSynonym(syn);
                   continue;
               }
           }
       }
    }

    @Override
    protected GeneIdentifier getBeanFromDb(String beanId) {
        // The bean id given here is looked up as an Ensembl gene id.
        return geneIdentifierDAO.findByEnsemblId(beanId);
    }
}
