/*
 * Removes peptide identifiers' links to a datasource, keeping those whose identifier ids are in a
 * given set, and also removes each unlinked peptide's annotations from that datasource. The
 * working overload loads every resource association for the datasource's name. It skips kept ids
 * and non-peptide identifiers, then unlinks each remaining association and strips the matching
 * annotations through a helper, all within one transaction. The other overload does nothing and
 * returns false.
 */
package com.alvirio.nextprot.dataloader.processor;

import com.alvirio.nextprot.dao.identifier.IdentifierResourceAssocDAO;
import com.alvirio.nextprot.datamodel.annotation.Annotation;
import com.alvirio.nextprot.datamodel.cv.CvDatasource;
import com.alvirio.nextprot.datamodel.identifier.IdentifierResourceAssoc;
import com.alvirio.nextprot.datamodel.identifier.SequenceIdentifier;
import com.alvirio.nextprot.datamodel.resource.DbXref;
import com.alvirio.nextprot.datamodel.type.cv.IdentifierType;

import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service("dbXrefPeptidesProcessor")
public class DbXrefPeptidesAssociationProcessor implements AssociationProcessor<CvDatasource, Long> {

	@Autowired
        private IdentifierResourceAssocDAO identifierResourceAssocDAO;

        private Log logger = LogFactory.getLog(DbXrefPeptidesAssociationProcessor.class);

        @Override
        @Transactional
	public boolean processAssociation(CvDatasource dbBean, Set<Long> associatedObjects, DbXref source, CvDatasource datasource) {

                //retrieve associations with a datasource and remove the peptide assocs except for the ones in param
                List<IdentifierResourceAssoc> resourceAssocs = identifierResourceAssocDAO.findResourceAssocsByDatasource(dbBean.getCvName());

                // Each association is checked by its identifier's id. For example, with the keep
                // set {7}, an association of identifier 7 survives, while one of identifier 9 is
                // removed if identifier 9 is a peptide.
                for (IdentifierResourceAssoc assoc : resourceAssocs) {
                    if (associatedObjects.contains(assoc.getSequenceIdentifier().getId())) {
                        continue;
                    }
                    SequenceIdentifier identifier = assoc.getSequenceIdentifier();
                    if (! identifier.getIdentifierType().equals(IdentifierType.PEPTIDE)) {
                        continue;
                    }
                    logger.info(dbBean.getCvName()+" REMOVE ASSOCIATIONS WITH: "+identifier.getUniqueName());
                    // Annotations are cleared once per removed association. If a peptide has
                    // several associations with the datasource, the later passes find nothing left
                    // to remove.
                    identifier.removeResourceAssociation(assoc);
                    //delete attached annotations
                    removeAllAnnotationsByDatasource(identifier, dbBean);
                }
                return true;
        }

        private void removeAllAnnotationsByDatasource(SequenceIdentifier peptide, CvDatasource datasource) {

            // Matches are collected first and removed in a second loop, so the collection returned
            // by getAnnotations is not changed while it is being iterated.
            Set<Annotation> annotations = new HashSet<Annotation>();
            if (peptide.getAnnotations() == null) {
                return;
            }
            for (Annotation annot : peptide.getAnnotations()) {
                // Only annotations whose datasource equals the one being cleared are selected;
                // annotations from other datasources stay.
                if (annot.getDatasource().equals(datasource)) {
                    annotations.add(annot);
                }
            }
            for (Annotation annot : annotations) {
                peptide.removeAnnotation(annot);
            }
        }

    @Override
    public boolean processAssociation(CvDatasource dbBean, Set<Long> associatedObjects, Collection<String> included, CvDatasource datasource, Collection<String> evidenceDatabases) {
        return false;
    }

}
