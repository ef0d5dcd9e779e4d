package com.alvirio.nextprot.dataloader.swissprot;

import com.alvirio.nextprot.datamodel.cv.CvDatasource;
import com.alvirio.nextprot.datamodel.identifier.IdentifierSynonym;
import com.alvirio.nextprot.datamodel.identifier.MasterIdentifier;
import com.alvirio.nextprot.datamodel.type.cv.SynonymType;

import org.springframework.stereotype.Service;

/**
 * Adds the component names of an entry (e.g. the chains of a polyprotein) to its master as
 * synonyms. Names already held by the master are skipped and nothing is removed.
 */
@Service("componentListLoader")
public class ComponentListLoader extends AbstractSwissProtDBLoader<ComponentListWrapper> {

	@Override
	protected MasterIdentifier processLoad(ComponentListWrapper wrapper) {

		MasterIdentifier master = getMasterFromDb(wrapper.getAc());

		if (wrapper.getWrappedBean() == null || wrapper.getWrappedBean().isEmpty()) {
			return master;
		}

		CvDatasource datasource = getCvDatasourceFromDb(wrapper.getDatasource());

		boolean modified = false;
		for (IdentifierSynonym synonym : wrapper.getWrappedBean()) {
			// There is no synonym type for components: an untyped one is a plain name. A component
			// name is never the main name of the entry.
			if (synonym.getSynonymType() == null) {
				synonym.setSynonymType(SynonymType.NAME);
			}
			synonym.setIsMain(false);

			if (master.getIdentifierSynonyms() == null || !master.getIdentifierSynonyms().contains(synonym)) {
				synonym.setSource(master.getDbXref());
				synonym.setDatasource(datasource);
				master.addIdentifierSynonym(synonym);
				modified = true;
			}
		}

		if (modified) {
			saveIdentifier(master);
		}
		return master;
	}
}
