/*
 * Reads Partnership entities in three ways: a single one by md5 and datasource name, all ids of a
 * datasource, and the partners of a master protein. The partner lookup runs a named query as
 * native SQL with only the master id. It batch-loads the partnership, source, target and xref
 * beans behind each column through beanDAO. For each row it resolves a target identifier and a
 * display name, and rows whose target cannot be resolved are dropped unless the row is xeno. The
 * remaining PartnershipDTOs, each given a source xref, are returned as a sorted set. Every finder
 * throws a Spring data-access exception when nothing is found.
 */
package com.alvirio.nextprot.dao.partnership.hibernate;

import com.alvirio.nextprot.dao.AbstractDAO;
import com.alvirio.nextprot.dao.BeanDAO;
import com.alvirio.nextprot.dao.partnership.PartnershipDAO;
import com.alvirio.nextprot.datamodel.BaseBean;
import com.alvirio.nextprot.datamodel.identifier.MasterIdentifier;
import com.alvirio.nextprot.datamodel.identifier.ProteinIdentifier;
import com.alvirio.nextprot.datamodel.identifier.SequenceIdentifier;
import com.alvirio.nextprot.datamodel.partnership.Partnership;
import com.alvirio.nextprot.datamodel.partnership.PartnershipDTO;
import com.alvirio.nextprot.datamodel.resource.DbXref;
import com.alvirio.nextprot.datamodel.resource.ResourceProperty;
import com.alvirio.nextprot.datamodel.visitor.helper.ResourceVisitorHelper;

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
import org.hibernate.criterion.Projections;
import org.hibernate.criterion.Restrictions;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.dao.DataRetrievalFailureException;
import org.springframework.orm.ObjectRetrievalFailureException;
import org.springframework.stereotype.Repository;

@Repository
public class PartnershipDAOImpl extends AbstractDAO<Partnership, Long> implements PartnershipDAO {

	private static final String SELECT_PARTNERSHIPS_BY_MASTER = Partnership.class.getName()
			+ ".selectPartnershipsByMasterId";
	@Autowired
	BeanDAO beanDAO;

	@Override
	public Class<Partnership> getPersistentClass() {
		return Partnership.class;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Partnership findByMd5AndDatasource(String md5, String datasource) {

		// Unlike a like match, this is an exact comparison that ignores only case.
		Criterion ilikeDatasourceCriterion = Restrictions.sqlRestriction("lower({alias}.cv_name) = lower(?)", datasource,
				Hibernate.STRING);

		Criteria criteria = sessionFactory.getCurrentSession().createCriteria(getPersistentClass());
		// The md5 must match exactly, including case.
		criteria.add(Restrictions.eq("md5", md5));
		criteria.createCriteria("datasource").add(ilikeDatasourceCriterion);

		// uniqueResult returns null for no row and throws if one md5 appears twice within the same
		// datasource.
		Partnership partnership = (Partnership) criteria.uniqueResult();

		if (partnership == null) {
			throw new ObjectRetrievalFailureException(getPersistentClass(), datasource + ":" + md5);
		}
		return partnership;

	}

	@Override
	public List<Long> findAllIdsByDatasource(String datasource) {
		Criterion ilikeDatasourceCriterion = Restrictions.sqlRestriction("lower({alias}.cv_name) = lower(?)", datasource,
				Hibernate.STRING);

		Criteria criteria = sessionFactory.getCurrentSession().createCriteria(getPersistentClass());
		criteria.createCriteria("datasource").add(ilikeDatasourceCriterion);
		// The id projection makes list() return the ids alone instead of full entities.
		criteria.setProjection(Projections.property("id"));

		List<Long> ids = criteria.list();
		if ((ids != null) && !ids.isEmpty())
			return ids;
		else
			throw new DataRetrievalFailureException("No partnership for datasource: " + datasource);
	}

	@Override
	public SortedSet<PartnershipDTO> findProteinsInteractingWithMaster(Long masterId) {
		Session session = sessionFactory.getCurrentSession();
		SQLQuery query = session.createSQLQuery(session.getNamedQuery(SELECT_PARTNERSHIPS_BY_MASTER).getQueryString());

		// Only the master id is bound here; isoform ids are not added.
		query.setParameter("id", masterId);

		// Scalar order sets the row indexes: 0 partnership, 1 source, 2 target, 3 target xref, 4
		// xeno flag.
		query.addScalar("partnershipId", Hibernate.LONG);
		query.addScalar("partnerId1", Hibernate.LONG);
		query.addScalar("partnerId2", Hibernate.LONG);
		query.addScalar("partnerXrefId2", Hibernate.LONG);
		query.addScalar("isXeno", Hibernate.BOOLEAN);

		@SuppressWarnings("unchecked")
		List<Object[]> result = query.list();

		if ((result != null) && !result.isEmpty()) {
			List<PartnershipDTO> partnershipDTOs = transformResults(result);
			// The TreeSet sorts by PartnershipDTO's natural ordering and keeps only one of any
			// DTOs that compare equal.
			return new TreeSet<PartnershipDTO>(partnershipDTOs);
		} else
			throw new DataRetrievalFailureException("No partnerships for [" + masterId + "]");
	}

	/**
	 * Batch-loads beans into a map keyed by id. If the lookup throws
	 * DataRetrievalFailureException, the map stays empty, so later gets return null.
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

	private List<PartnershipDTO> transformResults(List<Object[]> result) {

		Map<Long, Partnership> partnerships = getBeanObjects(Partnership.class,
				extractColumnFromQueryResult(Long.class, result, 0));
		// Sources are loaded through the common SequenceIdentifier type in one lookup, while
		// targets are looked up separately as isoforms and as masters.
		Map<Long, SequenceIdentifier> sourceIdentifiers = getBeanObjects(SequenceIdentifier.class,
				extractColumnFromQueryResult(Long.class, result, 1));
		Map<Long, ProteinIdentifier> targetIsoforms = getBeanObjects(ProteinIdentifier.class,
				extractColumnFromQueryResult(Long.class, result, 2));
		Map<Long, MasterIdentifier> targetMasters = getBeanObjects(MasterIdentifier.class,
				extractColumnFromQueryResult(Long.class, result, 2));
		Map<Long, DbXref> targetDbXrefs = getBeanObjects(DbXref.class,
				extractColumnFromQueryResult(Long.class, result, 3));

		List<PartnershipDTO> partnershipsDTOs = new ArrayList<PartnershipDTO>();

		for (Object[] resultLine : result) {

			Long partnershipId = (Long) resultLine[0];
			Long sourceId = (Long) resultLine[1];

			Long targetId = (Long) resultLine[2];
			Long targetXrefId = (Long) resultLine[3];
			Boolean isXeno = (Boolean) resultLine[4];

			// This default name stays in place only when the row has no target xref.
			String targetName = "AAAAA"; // start with A for a better ordering
											// into partnerships

			SequenceIdentifier targetIdentifier = targetMasters.get(targetId);

			// The target name is resolved, and the row may be skipped, only when a target xref
			// exists.
			if (targetXrefId != null) {
				MasterIdentifier targetMaster = targetMasters.get(targetId);
				// If the target id is an isoform rather than a master, that isoform becomes the
				// target and its master supplies the gene name.
				if ((targetMaster == null) && (targetIsoforms.get(targetId) != null)) {
					targetIdentifier = targetIsoforms.get(targetId);
					targetMaster = targetIsoforms.get(targetId).getMasterIdentifier();
				}
				if ((targetMaster != null) && (targetMaster.getGeneName() != null)) {
					targetName = targetMaster.getGeneName().getSynonymName();
				} else {
					// Without a gene name, the xref's gene designation property is used. Failing
					// that, the accession is prefixed with ZZZ, so that under plain string
					// comparison such names sort after most real names.
					DbXref targetXref = targetDbXrefs.get(targetXrefId);
					ResourceProperty property = targetXref.retrievePropertyByName("gene designation"); // TODO magic
																										// strings
					if (property != null)
						targetName = property.getPropertyValue();
					else
						targetName = "ZZZ" + targetXref.getAccession();

				}
				// Non-xeno rows whose target is neither a known master nor a known isoform are
				// skipped. For example, target id 42 with no bean and isXeno false is dropped.
				if ((!isXeno) && (targetIdentifier == null))
					continue;
			}

			PartnershipDTO dto = new PartnershipDTO(partnerships.get(partnershipId), sourceIdentifiers.get(sourceId),
					targetIdentifier, targetDbXrefs.get(targetXrefId), targetName);
			// The source xref is not a constructor argument; it is set afterwards from the
			// resource behind the partnership's source association.
			dto.setSourceXref(
					new ResourceVisitorHelper(dto.getPartnership().retrieveSourceResourceAssoc().getResource())
							.getDbXref());
			partnershipsDTOs.add(dto);

		}
		return partnershipsDTOs;
	}

}
