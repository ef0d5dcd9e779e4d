/*
 * Implements the status setter on CvTermDAO, with each method running in its own transaction.
 * NP_LOAD marks a term by prefixing its name with "NPLOAD_". OBSOLETE applied to a marked term
 * detaches its relationships, strips the prefix and sets the status. Lookups that find nothing
 * give null or an empty list instead of an exception.
 */
package com.alvirio.nextprot.dataloader.cv;

import com.alvirio.nextprot.dao.cv.CvTermDAO;
import com.alvirio.nextprot.datamodel.cv.CvTerm;
import com.alvirio.nextprot.datamodel.cv.CvTermRelationship;
import com.alvirio.nextprot.datamodel.type.cv.CvTermCategory;
import com.alvirio.nextprot.datamodel.type.cv.Status;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.dao.DataRetrievalFailureException;
import org.springframework.orm.ObjectRetrievalFailureException;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service("cvTermStatusSetter")
public class CvTermStatusSetterImpl implements CvTermStatusSetter {
	
	@Autowired private CvTermDAO cvTermDAO;

	@Transactional
	public void setStatusByBean(CvTerm bean, Status cvStatus) {
		// Unlike setStatusByAccession, no DAO save is called here.
		bean.setStatus(cvStatus);
	}
	
	@Transactional
	public CvTerm setStatusByAccession(String accession, CvTermCategory cvTermCategory, Status cvStatus){
		CvTerm cvTerm;
		try{
			cvTerm = cvTermDAO.findByAccessionNumber(accession, cvTermCategory);
			// The prefix check omits the underscore, so a marked name is never prefixed twice:
			// "Kinase" becomes "NPLOAD_Kinase". The status itself is not set to NP_LOAD. In other
			// combinations the term is returned unchanged.
			if(cvStatus.equals(Status.NP_LOAD) && !cvTerm.getCvName().startsWith("NPLOAD")){
				cvTerm.setCvName("NPLOAD_" + cvTerm.getCvName());
				cvTermDAO.save(cvTerm);
			}else if(cvStatus.equals(Status.OBSOLETE) && cvTerm.getCvName().startsWith("NPLOAD")){
				//Remove relationships to other cv terms
				Set<CvTermRelationship> subjectRelationships = new HashSet<CvTermRelationship>(cvTerm.getSubjectRelationships());
				for(CvTermRelationship relation : subjectRelationships){
					cvTerm.removeRelationshipWithObjectCvTerm(relation.getObject());					
				}
				Set<CvTermRelationship> objectRelationships = new HashSet<CvTermRelationship>(cvTerm.getObjectRelationships());
				for(CvTermRelationship relation : objectRelationships){
					CvTerm subject = relation.getSubject();
					subject.removeRelationshipWithObjectCvTerm(cvTerm);
				}
				// The name is unmarked only when it starts with "NPLOAD_"; a name beginning with
				// "NPLOAD" but no underscore keeps its text and is only made obsolete.
				cvTerm.setCvName(cvTerm.getCvName().replaceFirst("NPLOAD_", ""));
				cvTerm.setStatus(cvStatus);
				cvTermDAO.save(cvTerm);
			}
		}catch(ObjectRetrievalFailureException e){
			return null;
		}
		return cvTerm;
	}

	@Override
	@Transactional
	public List<String> getAllMainAccessions(CvTermCategory cvTermCategory) {
		try{
			return cvTermDAO.findAllAccessionsByCategory(cvTermCategory);
		}catch(DataRetrievalFailureException e){
			return new ArrayList<String>();
		}
	}

}
