/*
 * Loads Interaction entities, either one at a time by accession and database name or as the full
 * set of interactions of a master protein. The single lookup is a Criteria query that joins dbXref
 * and then cvDatabase. The master lookup first fetches the master's isoform ids and then runs a
 * named query as native SQL over the isoforms plus the master. It turns each five-column row into
 * an InteractionDTO, using beans batch-loaded through beanDAO and keyed by id, and returns the
 * DTOs as a sorted set. Both finders throw a Spring data-access exception when nothing is found.
 */
package com.alvirio.nextprot.dao.interaction.hibernate;

import com.alvirio.nextprot.dao.AbstractDAO;
import com.alvirio.nextprot.dao.BeanDAO;
import com.alvirio.nextprot.dao.interaction.InteractionDAO;
import com.alvirio.nextprot.datamodel.BaseBean;
import com.alvirio.nextprot.datamodel.identifier.MasterIdentifier;
import com.alvirio.nextprot.datamodel.identifier.ProteinIdentifier;
import com.alvirio.nextprot.datamodel.identifier.SequenceIdentifier;
import com.alvirio.nextprot.datamodel.interaction.Interaction;
import com.alvirio.nextprot.datamodel.interaction.InteractionDTO;
import com.alvirio.nextprot.datamodel.resource.DbXref;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeSet;

import org.hibernate.Criteria;
import org.hibernate.Hibernate;
import org.hibernate.SQLQuery;
import org.hibernate.Session;
import org.hibernate.criterion.Criterion;
import org.hibernate.criterion.Restrictions;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.dao.DataRetrievalFailureException;
import org.springframework.orm.ObjectRetrievalFailureException;
import org.springframework.stereotype.Repository;

@Repository
public class InteractionDAOImpl extends AbstractDAO<Interaction, Long> implements InteractionDAO {

	private static final String SELECT_NON_ISO_SPEC_INTERACTIONS_BY_MASTER = Interaction.class.getName()
			+ ".selectNonIsoSpecificInteractionsByMasterId";
	private static final String SELECT_ISOFORM_IDS_BY_MASTER = Interaction.class.getName() + ".selectIsoformIdsForMasterId";
	@Autowired
	BeanDAO beanDAO;

	@Override
	public Class<Interaction> getPersistentClass() {
		return Interaction.class;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Interaction findByAccessionNumber(String accession, String dbName) {
		Criteria c = sessionFactory.getCurrentSession().createCriteria(getPersistentClass());

		// Lowering both sides makes the match case-insensitive, and because the operator is like,
		// any % or _ in the accession acts as a wildcard.
		Criterion ilikeAccCriterion = Restrictions.sqlRestriction("lower({alias}.accession) like lower(?)", accession,
				Hibernate.STRING);
		Criterion ilikeDbNameCriterion = Restrictions.sqlRestriction("lower({alias}.cv_name) like lower(?)", dbName,
				Hibernate.STRING);

		// The accession restriction applies to the dbXref alias and the cv_name restriction to its
		// nested cvDatabase alias, so both must match on the same cross-reference.
		c.createCriteria("dbXref").add(ilikeAccCriterion).createCriteria("cvDatabase").add(ilikeDbNameCriterion);

		// uniqueResult returns null for no row and throws Hibernate's NonUniqueResultException if
		// several interactions match.
		Interaction object = (Interaction) c.uniqueResult();

		// Only the accession goes into the message, not the database name.
		if (object == null)
			throw new ObjectRetrievalFailureException(getPersistentClass(), "accession :" + accession);

		return object;

	}

	@Override
	public SortedSet<InteractionDTO> findProteinsInteractingWithMaster(Long masterId) {

		Session session = sessionFactory.getCurrentSession();
		// The named query's text is re-run as native SQL so that addScalar can fix each column's
		// type.
		SQLQuery query = session
				.createSQLQuery(session.getNamedQuery(SELECT_NON_ISO_SPEC_INTERACTIONS_BY_MASTER).getQueryString());

		// The master id is appended to its isoform ids, so interactions stored against the master
		// or any isoform match. For example, master 10 with isoforms 11 and 12 gives ids [11, 12,
		// 10].
		List<Long> ids = getIsoformIds(masterId);
		ids.add(masterId);
		query.setParameterList("ids", ids);

		// The order of these scalars sets the Object[] indexes that transformResults reads: 0
		// master, 1 interactant, 2 interactant xref, 3 interaction, 4 name.
		query.addScalar("masterId", Hibernate.LONG);
		query.addScalar("interactantId", Hibernate.LONG);
		query.addScalar("interactantXrefId", Hibernate.LONG);
		query.addScalar("interactionId", Hibernate.LONG);
		query.addScalar("interactantName", Hibernate.STRING);

		@SuppressWarnings("unchecked")
		List<Object[]> result = query.list();

		if ((result != null) && !result.isEmpty()) {
			List<InteractionDTO> interactionDTOs = transformResults(result);
			// A TreeSet orders by InteractionDTO's natural ordering and keeps only one of any DTOs
			// that compare equal.
			return new TreeSet<InteractionDTO>(interactionDTOs);
		} else
			throw new DataRetrievalFailureException("No interactactions for [" + masterId + "]");
	}

	/**
	 * Runs the isoform named query for one master and returns its single Long column.
	 */
	private List<Long> getIsoformIds(Long masterId) {
		Session session = sessionFactory.getCurrentSession();
		SQLQuery query = session.createSQLQuery(session.getNamedQuery(SELECT_ISOFORM_IDS_BY_MASTER).getQueryString());

		query.setParameter("id", masterId);
		query.addScalar("isoformId", Hibernate.LONG);

		@SuppressWarnings("unchecked")
		List<Long> isoformIds = query.list();
		return isoformIds;
	}

	/**
	 * One batch lookup for all ids, keyed by bean id. If the lookup throws
	 * DataRetrievalFailureException, the map is empty and every later get for that type yields
	 * null.
	 */
	private <T extends BaseBean> Map<Long, T> getBeanObjects(Class<T> interactantClazz, List<Long> beanIds) {

		Map<Long, T> interactants = new LinkedHashMap<Long, T>();
		try {
			List<T> objs = beanDAO.getByIds(interactantClazz, beanIds);
			for (T obj : objs) {
				interactants.put(obj.getId(), obj);
			}
		} catch (DataRetrievalFailureException e) {
			// no beans found: return the empty map
		}
		return interactants;
	}

	private List<InteractionDTO> transformResults(List<Object[]> result) {

		// Column 0 may hold either a master or an isoform id, so the same ids are looked up as
		// both types. Column 1 is handled the same way below.
		Map<Long, MasterIdentifier> sourceMasters = getBeanObjects(MasterIdentifier.class,
				extractColumnFromQueryResult(Long.class, result, 0));
		Map<Long, ProteinIdentifier> sourceIsoforms = getBeanObjects(ProteinIdentifier.class,
				extractColumnFromQueryResult(Long.class, result, 0));
		Map<Long, MasterIdentifier> interactingMasters = getBeanObjects(MasterIdentifier.class,
				extractColumnFromQueryResult(Long.class, result, 1));
		Map<Long, ProteinIdentifier> interactingIsoforms = getBeanObjects(ProteinIdentifier.class,
				extractColumnFromQueryResult(Long.class, result, 1));
		Map<Long, DbXref> interactingDbXrefs = getBeanObjects(DbXref.class,
				extractColumnFromQueryResult(Long.class, result, 2));
		Map<Long, Interaction> interactions = getBeanObjects(Interaction.class,
				extractColumnFromQueryResult(Long.class, result, 3));

		List<InteractionDTO> interactionDTOs = new ArrayList<InteractionDTO>();

		for (Object[] resultLine : result) {

			Long sourceId = (Long) resultLine[0];
			// The master is preferred and the isoform is the fallback. If neither type has the id,
			// the source is null.
			SequenceIdentifier sourceIdentifier = sourceMasters.get(sourceId) != null ? sourceMasters.get(sourceId)
					: sourceIsoforms.get(sourceId);

			Long interactantId = (Long) resultLine[1];
			Long interactantXrefId = (Long) resultLine[2];
			Long interactionId = (Long) resultLine[3];
			String interactantName = (String) resultLine[4];

			SequenceIdentifier targetIdentifier = interactingMasters.get(interactantId) != null ? interactingMasters
					.get(interactantId) : interactingIsoforms.get(interactantId);

			// Any id missing from its map leaves the matching DTO field null.
			InteractionDTO dto = new InteractionDTO(interactions.get(interactionId), sourceIdentifier, targetIdentifier,
					interactingDbXrefs.get(interactantXrefId), interactantName);

			interactionDTOs.add(dto);
		}
		return interactionDTOs;
	}

}
