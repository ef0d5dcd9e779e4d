/*
 * Sets a status on a sequence identifier and recursively on all its child identifiers, saving each
 * one through the DAO. The lookups by main accession or unique name return the updated root
 * identifier, or null when the DAO reports no match. Each public method is transactional.
 */
package com.alvirio.nextprot.dataloader;

import com.alvirio.nextprot.dao.identifier.SequenceIdentifierDAO;
import com.alvirio.nextprot.datamodel.identifier.SequenceIdentifier;
import com.alvirio.nextprot.datamodel.type.cv.Status;

import java.util.Set;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.orm.ObjectRetrievalFailureException;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service("identifierStatusSetter")
public class SequenceIdentifierStatusSetter implements StatusSetter<SequenceIdentifier> {

	@Autowired
	private SequenceIdentifierDAO sequenceIdentifierDAO;

	@Transactional
	@Override
	public void setStatusByBean(SequenceIdentifier bean, Status cvStatus) {

		bean.setStatus(cvStatus);

		// Children are read before the save. Recursion is depth-first, so each child is saved
		// after its parent.
		Set<SequenceIdentifier> children = bean.getChildIdentifiers();

		sequenceIdentifierDAO.save(bean);

		if (children != null) {
			for (SequenceIdentifier child : children) {
				// The recursive call goes through this rather than the Spring proxy, so nested
				// calls join the outer transaction instead of opening their own.
				setStatusByBean(child, cvStatus);
			}
		}
	}

	@Transactional
	@Override
	public SequenceIdentifier setStatusByAccession(String accession, Status cvStatus) {

		try {
			SequenceIdentifier identifier = sequenceIdentifierDAO.findByMainAccession(accession);
			setStatusByBean(identifier, cvStatus);
			return identifier;
		} catch (ObjectRetrievalFailureException e) {
			return null;
		}
	}

	@Transactional
	@Override
	public SequenceIdentifier setStatusByUniqueName(String name, Status cvStatus) {

		try {
			SequenceIdentifier identifier = sequenceIdentifierDAO.findByUniqueName(name);
			setStatusByBean(identifier, cvStatus);
			return identifier;
		} catch (ObjectRetrievalFailureException e) {
			return null;
		}
	}

}
