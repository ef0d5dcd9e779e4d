/*
 * Synchronises a master identifier's publication associations with the references listed in one
 * Swiss-Prot entry. processLoad first normalises online publications, then loads each publication
 * through publicationLoader to get its database id. processAssociationWithPublication compares
 * those ids with the master's stored associations under the Uniprot and entry datasources.
 * Associations no longer listed are removed and new ones added; after a flush, the surviving
 * associations have their properties reconciled with the wrapper's. The master is saved when
 * anything changed.
 */
package com.alvirio.nextprot.dataloader.swissprot;

import com.alvirio.nextprot.dao.resource.PublicationDAO;
import com.alvirio.nextprot.dataloader.CollectionComparator;
import com.alvirio.nextprot.dataloader.Loader;
import com.alvirio.nextprot.dataloader.dto.DbReference;
import com.alvirio.nextprot.dataloader.publication.PublicationWrapper;
import com.alvirio.nextprot.datamodel.cv.CvDatasource;
import com.alvirio.nextprot.datamodel.identifier.IdentifierResourceAssoc;
import com.alvirio.nextprot.datamodel.identifier.IdentifierResourceAssocProperty;
import com.alvirio.nextprot.datamodel.identifier.MasterIdentifier;
import com.alvirio.nextprot.datamodel.resource.DbXref;
import com.alvirio.nextprot.datamodel.resource.Publication;
import com.alvirio.nextprot.datamodel.type.cv.DatePrecision;
import com.alvirio.nextprot.datamodel.type.cv.PublicationType;
import com.alvirio.nextprot.exception.LoaderException;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service("internalPublicationLoader")
public class InternalPublicationLoader extends AbstractSwissProtDBLoader<InternalPublicationListWrapper> {

	@Resource(name = "dbXrefFactory")
	protected BeanFactory<DbXref, DbReference> dbXrefFactory;

	@Autowired
	protected PublicationDAO publicationDAO;

	@Resource(name = "publicationLoader")
	protected Loader<Publication, PublicationWrapper> publicationLoader;

	@Override
	protected MasterIdentifier processLoad(InternalPublicationListWrapper wrapper) {

		// load identifier
		MasterIdentifier master = getMasterFromDb(wrapper.getAc());

		// An entry with no publications is compared against an empty map, so all the master's
		// associations from these datasources are removed. In this case the master is saved
		// unconditionally.
		if (wrapper.getWrappedBean() == null || wrapper.getWrappedBean().isEmpty()) {
			processAssociationWithPublication(master, new HashMap<Long, PublicationWrapper>(), getCvDatasourceFromDb(wrapper.getDatasource()));
			saveIdentifier(master);
			return master;
		}

		// massage some wrapper to be uniprot compatible
		publicationPreProcessing(wrapper.getWrappedBean());
		// load publications into db and create map
		Map<Long, PublicationWrapper> publiId2wrapper = loadAndGetPublicationFromDb(wrapper.getWrappedBean());

		// process associations
		boolean modified = processAssociationWithPublication(master, publiId2wrapper, getCvDatasourceFromDb(wrapper.getDatasource()));
		if (modified)
			saveIdentifier(master);

		return master;
	}

	@Transactional
	private Map<Long, PublicationWrapper> loadAndGetPublicationFromDb(List<PublicationWrapper> list) {
		Map<Long, PublicationWrapper> publiId2wrapper = new HashMap<Long, PublicationWrapper>();
		for (PublicationWrapper publiWrapper : list) {
			Publication dbPubli = publicationLoader.load(publiWrapper);
			// The map is keyed by stored publication id, so when two wrappers resolve to the same
			// publication only the later one is kept.
			publiId2wrapper.put(dbPubli.getId(), publiWrapper);
		}
		return publiId2wrapper;
	}

	private void publicationPreProcessing(List<PublicationWrapper> wrappers) {
		for (PublicationWrapper wrapper : wrappers) {
			// Online publications get the fixed date parsed below, with precision UNKNOWN and text
			// date "unknown", replacing whatever date was parsed.
			if (wrapper.getWrappedBean().getPublicationType().equals(PublicationType.ONLINE_PUBLICATION)) {
				Publication publi = wrapper.getWrappedBean();
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
				try {
                	publi.setPublicationDate(dateFormat.parse("00000101"));
				} catch (ParseException e) {
					throw new LoaderException("Date parsing error");
				}
				publi.setDatePrecision(DatePrecision.UNKNOWN); 
				publi.setTextDate("unknown");
			}
		}
	}

	private boolean processAssociationWithPublication(MasterIdentifier master, Map<Long, PublicationWrapper> publiId2wrapper, CvDatasource datasource) {

		boolean modified = false;
		// get all publication ids associated with master (from this swissprot
		// datasource)
		Map<Long, Long> publiId2assoc = publicationDAO.findPublicationAssocIdsByIdentifierAndDatasources(master.getId(), "Uniprot", datasource.getCvName());

		// A null lookup means there are no stored associations, so every parsed publication is
		// treated as new.
		if (publiId2assoc == null)
			publiId2assoc = new HashMap<Long, Long>();

		// Look if master has not anymore some of the present publications
		CollectionComparator<Long> comparator = new CollectionComparator<>(publiId2assoc.keySet(), publiId2wrapper.keySet());

		// remove not anymore present publications
		for (Long publiId : comparator.getOnlyInFirstCollection()) {
			// Removal needs the association entity, which is loaded using the association id taken
			// from the map.
			master.removeResourceAssociation(beanDAO.getById(IdentifierResourceAssoc.class, publiId2assoc.get(publiId)));
			modified = true;
		}

		// add new publications
		for (Long publiId : comparator.getOnlyInSecondCollection()) {
			// Example: stored publications {10, 11} against parsed {11, 12} removes the
			// association to 10 and adds publication 12 with the entry datasource.
			master.addPublication(publiId, datasource);
			modified = true;
		}

		// The flush writes the added associations so that the repeated query below returns their
		// new association ids.
		beanDAO.flush();

		// get all publication ids associated with master (from this swissprot datasource)
		publiId2assoc = publicationDAO.findPublicationAssocIdsByIdentifierAndDatasources(master.getId(), "Uniprot", datasource.getCvName());

		// process present associations
		if (publiId2assoc != null) {
			// Only associations whose publication came from this entry get their properties
			// reconciled, and each result is OR-ed into modified.
			for (Long publiId : publiId2assoc.keySet()) {
				PublicationWrapper wrapper = publiId2wrapper.get(publiId);
				if (wrapper != null)
					modified |= processPropertiesAssociationWithPublication(publiId2assoc.get(publiId), wrapper);
			}
		}
		return modified;
	}


	// TODO: this should be in the publicationLoader
	// All resources should be treated that way ?
	private boolean processPropertiesAssociationWithPublication(Long assocId, PublicationWrapper wrapper) {

		// Without parsed properties the stored properties are left as they are, not cleared.
		if (wrapper.getIdentifierAssocProperties() == null || wrapper.getIdentifierAssocProperties().isEmpty())
			return false;

		boolean modified = false;
		IdentifierResourceAssoc assoc = beanDAO.getById(IdentifierResourceAssoc.class, assocId);
		// Stored properties absent from the wrapper are removed and new ones added, while matching
		// ones are untouched; the association is saved only when something changed.
		CollectionComparator<IdentifierResourceAssocProperty> comparator = new CollectionComparator<>(assoc.getIdentifierResourceAssocProperties(),
				wrapper.getIdentifierAssocProperties());

		// remove not anymore present property
		for (IdentifierResourceAssocProperty property : comparator.getOnlyInFirstCollection()) {
			assoc.removeProperty(property);
			modified = true;
		}

		// add new properties
		for (IdentifierResourceAssocProperty property : comparator.getOnlyInSecondCollection()) {
			assoc.addProperty(property);
			modified = true;
		}

		if (modified)
			beanDAO.save(assoc);

		return modified;
	}
}
