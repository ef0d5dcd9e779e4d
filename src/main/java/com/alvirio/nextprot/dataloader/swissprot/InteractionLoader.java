/*
 * Synchronises the interactions stored for a master identifier with those parsed from one
 * Swiss-Prot entry. processLoad resolves the datasource and master, then passes each interaction
 * through loadInteraction. loadInteraction finds the interaction by accession, trying the swapped
 * EBI accession second, or inserts it; it then copies changed properties and reconciles
 * participant cross-references with CollectionComparator. The resulting set is compared with the
 * master's interactions, and those the entry no longer lists are detached from their participants
 * and deleted. The per-thread datasource and dbAction values carry state between these calls, so
 * the calls must run in this order on one thread.
 */
package com.alvirio.nextprot.dataloader.swissprot;

import com.alvirio.nextprot.dao.interaction.InteractionDAO;
import com.alvirio.nextprot.dataloader.CollectionComparator;
import com.alvirio.nextprot.dataloader.DbAction;
import com.alvirio.nextprot.datamodel.cv.CvDatasource;
import com.alvirio.nextprot.datamodel.identifier.MasterIdentifier;
import com.alvirio.nextprot.datamodel.interaction.Interaction;
import com.alvirio.nextprot.datamodel.resource.DbXref;
import com.alvirio.nextprot.datamodel.resource.ResourceProperty;
import com.alvirio.nextprot.exception.LoaderException;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.dao.DataRetrievalFailureException;
import org.springframework.stereotype.Service;

@Service("interactionLoader")
public class InteractionLoader extends AbstractSwissProtDBLoader<InteractionListWrapper> {

	@Autowired
	protected InteractionDAO interactionDAO;

	/**
	 * Per-thread because the service is a single shared Spring bean; processLoad sets it and
	 * insertInteraction reads it later in the same call.
	 */
	private ThreadLocal<CvDatasource> datasource = new ThreadLocal<CvDatasource>();

	@Override
	protected MasterIdentifier processLoad(InteractionListWrapper wrapper) {

		if (wrapper == null)
			throw new LoaderException("Null interaction wrapper");

		// An entry without interactions returns before the master is touched, so the master's
		// stored interactions stay in place.
		if (wrapper.getWrappedBean() == null || wrapper.getWrappedBean().isEmpty()) {
			logger.info("No interaction for [" + wrapper.getAc() + "]");
			return null;
		}

		datasource.set(getCvDatasourceFromDb(wrapper.getDatasource()));

		MasterIdentifier master = getMasterFromDb(wrapper.getAc());

		Set<Interaction> interactions = new HashSet<Interaction>();
		for (Interaction interaction : wrapper.getWrappedBean()) {
			// A null result means the interaction had no participants; dropping it here makes it
			// count as absent when compared with the master below.
			Interaction dbInteraction = loadInteraction(interaction);
			if (dbInteraction != null) {
				interactions.add(dbInteraction);
			}
		}

		processAssociationWithMaster(master, interactions);

		saveIdentifier(master);

		return master;
	}


	/**
	 * dbAction is reset to IGNORE for each interaction. The lookup, property copy and participant
	 * reconciliation may then change it before flushBean writes the interaction.
	 */
	protected Interaction loadInteraction(Interaction interaction) {

		dbAction.set(DbAction.IGNORE);

		Set<DbXref> xrefParticipants = interaction.getDbXrefParticipants();

		if (xrefParticipants == null || xrefParticipants.isEmpty()) {
			logger.warn("Interaction [" + interaction.getDbXref().getAccession() + "] has no participant");
			return null;
		}
		interaction.setDbXrefParticipants(null); // participants are treated separately

		Interaction dbInteraction = getInteractionFromDb(interaction);		
		// Skipped when getInteractionFromDb has just inserted the interaction, because dbAction is
		// then INSERT and compares equal; otherwise the parsed values are copied onto the stored
		// interaction.
		if (dbAction.get().compareTo(DbAction.INSERT) > 0) {
			boolean modified = copyProperties(interaction, dbInteraction);
			// Lowers the action to UPDATE only when it currently sorts after UPDATE in enum order;
			// an action at or before UPDATE is kept.
			if (modified && dbAction.get().compareTo(DbAction.UPDATE) > 0)
				dbAction.set(DbAction.UPDATE);
		}

		processAssociationWithDbXrefParticipants(dbInteraction, xrefParticipants);
		flushBean(dbInteraction);

		return dbInteraction;
	}

	/**
	 * Returns either the stored interaction or the argument itself after saving it as new; callers
	 * tell the two apart by dbAction being INSERT.
	 */
	protected Interaction getInteractionFromDb(Interaction interaction) {

		String accession = interaction.getDbXref().getAccession();
		String cvDatabaseName = interaction.getDbXref().getCvDatabase().getCvName();

		try {
			return interactionDAO.findByAccessionNumber(accession, cvDatabaseName);
		} catch (DataRetrievalFailureException e) {
			// check reverse accession (for EBI db)
			String swappedAccession = interaction.swapEBIAccessions(accession);
			try {
				return interactionDAO.findByAccessionNumber(swappedAccession, cvDatabaseName);
			} catch (DataRetrievalFailureException ex) {
				// insert new interaction
				insertInteraction(interaction);
				return interaction;
			}
		}
	}

	private void insertInteraction(Interaction interaction) {

		interaction.setDatasource(datasource.get());
		interaction.setDbXrefParticipants(null); // will be added later
		// The parsed cross-reference is replaced by its stored copy before the interaction is
		// saved.
		DbXref dbXref = getDbXrefFromDb(interaction.getDbXref());
		interaction.setDbXref(dbXref);

		interactionDAO.save(interaction);

		// Recording INSERT makes loadInteraction skip copyProperties for this interaction.
		dbAction.set(DbAction.INSERT);
	}

	protected void processAssociationWithDbXrefParticipants(Interaction dbInteraction, Set<DbXref> xrefParticipants) {

		// loadInteraction already returns early on empty participants, so this check only matters
		// for other callers.
		if (xrefParticipants == null || xrefParticipants.isEmpty()) {
			throw new LoaderException("Interaction [" + dbInteraction.getDbXref().getAccession() + "] has no participant");
		}

		// read participants from db
		Set<DbXref> newXrefs = getXrefParticipantsFromDb(xrefParticipants);

		// compare with old participants
		Set<DbXref> oldXrefs = dbInteraction.getDbXrefParticipants();
		// Example: stored participants {A, B} against parsed {B, C} removes A, adds C and leaves B
		// untouched; updateDbAction then sets dbAction from the comparison.
		CollectionComparator<DbXref> comparator = new CollectionComparator<>(oldXrefs, newXrefs);

		// remove not anymore present participants
		for (DbXref xref : comparator.getOnlyInFirstCollection()) {
			dbInteraction.removeInteractionParticipant(xref);
		}

		// add new participants
		for (DbXref xref : comparator.getOnlyInSecondCollection()) {
			dbInteraction.addInteractionParticipant(xref);
		}

		updateDbAction(comparator);
	}

	/**
	 * Resolves each parsed cross-reference to its stored copy and merges any parsed properties
	 * into it; the returned set holds only stored objects.
	 */
	protected Set<DbXref> getXrefParticipantsFromDb(Set<DbXref> xrefs) {

		Set<DbXref> dbXrefs = new HashSet<DbXref>();
		for (DbXref xref : xrefs) {
			DbXref dbXref = getDbXrefFromDb(xref);
			if (xref.getResourceProperties()!=null && !xref.getResourceProperties().isEmpty()) {
				updateXrefProperties(xref, dbXref);
			}
			dbXrefs.add(dbXref);
		}
		return dbXrefs;
	}

	// properties are only modified
	private void updateXrefProperties(DbXref xref, DbXref dbXref) {

		boolean update = false;
		for (ResourceProperty property : xref.getResourceProperties()) {
			// should we compare property name and value ?
			ResourceProperty dbProperty = dbXref.retrievePropertyByName(property.getPropertyName());
			// A differing value is overwritten and a missing property is added, but no property is
			// ever removed; the xref is saved only when something changed.
			if (dbProperty != null && !dbProperty.getPropertyValue().equals(property.getPropertyValue())) {
				dbProperty.setPropertyValue(property.getPropertyValue());
				update = true;
			} else if (dbProperty == null) {
				dbXref.addProperty(new ResourceProperty(property.getPropertyName(), property.getPropertyValue()));
				update = true;
			}
		}
		if (update)
			dbXrefDAO.save(dbXref);
		updateDbAction(update);
	}

	/**
	 * An empty parsed set returns without removing anything, so the master keeps all its stored
	 * interactions.
	 */
	protected void processAssociationWithMaster(MasterIdentifier master, Set<Interaction> interactions) {

		if (interactions == null || interactions.isEmpty()) {
			return;
		}

		Set<Interaction> interactionsFromMaster = new HashSet<Interaction>();
		// The master groups its interactions in a map of lists, which are flattened into one set
		// for the comparison.
		for (List<Interaction> masterInteractions : master.getInteractions().values()) {
			interactionsFromMaster.addAll(masterInteractions);
		}

		// Look if master has not anymore some of the present interactions
		CollectionComparator<Interaction> comparator = new CollectionComparator<>(interactionsFromMaster, interactions);

		// remove not anymore present interactions
		for (Interaction interaction : comparator.getOnlyInFirstCollection()) {
			// remove interaction-participant
			Set<DbXref> participants = new HashSet<DbXref>(interaction.getDbXrefParticipants());// new HashSet to avoid concurent exception
			for (DbXref participant : participants)
				interaction.removeInteractionParticipant(participant);

			logger.info("REMOVING INTERACTION: [" + interaction.getDbXref().getAccession() + "] id [" + interaction.getId() + "]");

			// Participants are detached first, then the interaction is deleted by id.
			interactionDAO.remove(interaction.getId());
		}

		// Parsed interactions not found among the master's are only logged; nothing in this method
		// links them to the master.
		for (Interaction interaction : comparator.getOnlyInSecondCollection()) {
			logger.warn("Missing participant in interaction: " + interaction.getDbXref().getAccession() + "] id [" + interaction.getId() + "]");
		}
	}

}
