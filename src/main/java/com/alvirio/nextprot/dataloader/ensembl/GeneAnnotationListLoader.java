/*
 * Loads annotation lists for genes, resolving each gene from the bean id as an Ensembl gene id.
 */
package com.alvirio.nextprot.dataloader.ensembl;

import com.alvirio.nextprot.dao.identifier.GeneIdentifierDAO;
import com.alvirio.nextprot.dataloader.annotation.AbstractAnnotationListLoader;
import com.alvirio.nextprot.datamodel.identifier.GeneIdentifier;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("geneAnnotationListLoader")
public class GeneAnnotationListLoader extends AbstractAnnotationListLoader<GeneIdentifier> {

    @Autowired
    protected GeneIdentifierDAO geneIdentifierDAO;

    @Override
    protected GeneIdentifier getBeanFromDb(String beanId) {
        return geneIdentifierDAO.findByEnsemblId(beanId);
    }
}
