/*
 * Reads annotation data through the current Hibernate session in two ways: Criteria queries that
 * load Annotation entities, and named native SQL queries whose rows are turned into DTOs. For the
 * native queries, each finder declares the column types with addScalar, and a private transform
 * method reads each row array by position in that same order. Most finders throw
 * DataRetrievalFailureException when nothing matches instead of returning an empty list. The
 * COSMIC finder reuses the variant query, keeps only COSMIC-tagged rows, and then runs one
 * evidence query per distinct variant id. All calls use getCurrentSession, so a session must
 * already be bound to the calling context.
 */
package com.alvirio.nextprot.dao.annotation.hibernate;

import com.alvirio.nextprot.dao.AbstractDAO;
import com.alvirio.nextprot.dao.annotation.AnnotationDAO;
import com.alvirio.nextprot.datamodel.annotation.Annotation;
import com.alvirio.nextprot.datamodel.annotation.dto.BiologicalModelDTO;
import com.alvirio.nextprot.datamodel.annotation.dto.CosmicVariantDTO;
import com.alvirio.nextprot.datamodel.annotation.dto.CvTermDTO;
import com.alvirio.nextprot.datamodel.annotation.dto.ExpressionDTO;
import com.alvirio.nextprot.datamodel.annotation.dto.FeatureDTO;
import com.alvirio.nextprot.datamodel.annotation.dto.Result;
import com.alvirio.nextprot.datamodel.annotation.dto.SubcellularLocationDTO;
import com.alvirio.nextprot.datamodel.annotation.dto.VariantDTO;
import com.alvirio.nextprot.datamodel.identifier.SequenceIdentifier;
import com.alvirio.nextprot.datamodel.identifier.SequencePosition;
import com.alvirio.nextprot.datamodel.type.annotation.AnnotationCategory;
import com.alvirio.nextprot.datamodel.type.cv.QualityQualifier;
import com.alvirio.nextprot.datamodel.type.cv.SynonymType;
import com.alvirio.nextprot.datamodel.type.experiment.ExperimentType;
import com.alvirio.nextprot.exception.MappingException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.hibernate.Criteria;
import org.hibernate.Hibernate;
import org.hibernate.SQLQuery;
import org.hibernate.Session;
import org.hibernate.criterion.Restrictions;
import org.springframework.dao.DataRetrievalFailureException;
import org.springframework.orm.ObjectRetrievalFailureException;
import org.springframework.stereotype.Repository;

@Repository
public class AnnotationDAOImpl extends AbstractDAO<Annotation, Long> implements AnnotationDAO {

	/**
	 * Each constant names a named query. Only its SQL text is read through getNamedQuery, and that
	 * text is wrapped in a new SQLQuery so the scalar column types can be declared here.
	 */
	private static final String SELECT_ANNOTATIONS_BY_TYPE_AND_ISOFORM = "selectAnnotationIdsByTypeMasterAndIsoforms";
	private static final String SELECT_PTM_ISOFORM_BY_MASTER = "selectPtmAndIsoformByMaster";
	private static final String SELECT_VARIANT_ISOFORM_BY_MASTER = "selectVariantAndIsoformByMaster";
	private static final String SELECT_SUBCELLULAR_ISOFORM_BY_MASTER = "selectSubcellularAndIsoformByMaster";
	private static final String SELECT_EXPRESSION_BY_MASTER = "selectExpressionByMaster";
	private static final String SELECT_COSMIC_EVIDENCE_BY_VARIANT = "selectCosmicEvidenceByVariant";

	@Override
	public Class<Annotation> getPersistentClass() {
		return Annotation.class;
	}

	/**
	 * Turns the null returned by findBySynonym into ObjectRetrievalFailureException, which carries
	 * the entity class and the searched string.
	 */
	@Override
	public Annotation findByIdentifier(String identifier) {
		Annotation annotation = findBySynonym(identifier, SynonymType.IDENTIFIER);
		if (annotation == null) {
			throw new ObjectRetrievalFailureException(getPersistentClass(), identifier);
		}
		return annotation;
	}

	/**
	 * Works like findByIdentifier but matches synonyms of type ACCESSION_CODE.
	 */
	@Override
	public Annotation findByAccessionNumber(String accession) {
		Annotation annotation = findBySynonym(accession, SynonymType.ACCESSION_CODE);
		if (annotation == null) {
			throw new ObjectRetrievalFailureException(getPersistentClass(), accession);
		}
		return annotation;
	}

	/**
	 * Both restrictions sit on the joined annotationSynonyms criteria, so name and type must match
	 * the same synonym row. uniqueResult gives null when nothing matches and throws when more than
	 * one result comes back.
	 */
	private Annotation findBySynonym(String name, SynonymType synonymType) {

		Criteria criteria = sessionFactory.getCurrentSession().createCriteria(getPersistentClass());
		Criteria synC = criteria.createCriteria("annotationSynonyms");
		synC.add(Restrictions.eq("synonymName", name)).add(Restrictions.eq("synonymType", synonymType));
		return (Annotation) criteria.uniqueResult();
	}

	/**
	 * Works in two steps: a native query selects matching annotation ids, then a Criteria query
	 * loads the full entities with an IN restriction on those ids. The isoform list must be
	 * non-empty and the master name non-null; categories is passed on unchecked.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public List<Annotation> findMasterAnnotationsByCategoryAndIsoformUniqueNames(String masterUniqueName, final List<String> isoformUniqueNames,
	        List<Long> categories) {

		if (isoformUniqueNames == null || isoformUniqueNames.isEmpty())
			throw new IllegalArgumentException("Specify isoforms uniqueNames");

		if (masterUniqueName == null)
			throw new IllegalArgumentException("Specify a master uniqueName");

		Session session = sessionFactory.getCurrentSession();

		// Declaring "id" as LONG makes query.list() return Long values, not Object arrays, which
		// is why the unchecked cast to List<Long> holds.
		SQLQuery query = session.createSQLQuery(session.getNamedQuery(SELECT_ANNOTATIONS_BY_TYPE_AND_ISOFORM).getQueryString());
		query.setParameterList("typeIds", categories);
		query.setParameter("uniqueName", masterUniqueName);
		query.setParameterList("isoUniqueNames", isoformUniqueNames);
		query.addScalar("id", Hibernate.LONG);

		List<Long> annotationIds = query.list();

		// The entity load runs only when ids exist. Otherwise the method throws rather than
		// returning an empty list.
		if (annotationIds != null && !annotationIds.isEmpty()) {

			final Criteria c = getCurrentSession().createCriteria(getPersistentClass());
			c.add(Restrictions.in("id", annotationIds));

			List<Annotation> annotations = c.list();
			return annotations;
		}

		throw new DataRetrievalFailureException("No annotations of the given category found for [" + masterUniqueName + "]");
	}

	/**
	 * The PTM, region and processing finders differ only in the AnnotationCategory passed to
	 * findFeaturesByType.
	 */
	@Override
	public List<FeatureDTO> findPtmByIsoform(String masterUniqueName) {
		return findFeaturesByType(masterUniqueName, AnnotationCategory.AMINO_ACID_MODIF);
	}

	@Override
	public List<FeatureDTO> findRegionByIsoform(String masterUniqueName) {
		return findFeaturesByType(masterUniqueName, AnnotationCategory.REGION_OF_INTEREST);
	}
	
	@Override
    public List<FeatureDTO> findProcessedByIsoform(String masterUniqueName) {
        return findFeaturesByType(masterUniqueName, AnnotationCategory.MOLECULE_PROCESSING);
    }

	/**
	 * Every category runs the same named query, with the category's integer value bound as "disc".
	 * The nine scalars define positions 0 to 8 that transformToFeature reads. No row for the
	 * category ends in DataRetrievalFailureException.
	 */
	@SuppressWarnings("unchecked")
	private List<FeatureDTO> findFeaturesByType(String masterUniqueName, AnnotationCategory category) {

		if (masterUniqueName == null)
			throw new IllegalArgumentException("Specify a master uniqueName");

		Session session = sessionFactory.getCurrentSession();

		SQLQuery query = session.createSQLQuery(session.getNamedQuery(SELECT_PTM_ISOFORM_BY_MASTER).getQueryString());
		query.setParameter("masterId", masterUniqueName);
		query.setParameter("disc", category.getIntegerValue());
		query.addScalar("unique_name", Hibernate.STRING);
		query.addScalar("type", Hibernate.STRING);
		query.addScalar("accession", Hibernate.STRING);
		query.addScalar("cv_name", Hibernate.STRING);
		query.addScalar("quality", Hibernate.INTEGER);
		query.addScalar("description", Hibernate.STRING);
		query.addScalar("first_pos", Hibernate.INTEGER);
		query.addScalar("last_pos", Hibernate.INTEGER);
		query.addScalar("evidence_codes", Hibernate.STRING);

		List<Object[]> results = query.list();

		if (results != null && !results.isEmpty()) {
			return transformToFeature(results);
		}

		throw new DataRetrievalFailureException("No isoforms for master id " + masterUniqueName); //no feature of this category found
	}

	/**
	 * Row layout follows the addScalar order in findFeaturesByType: 0 unique_name, 1 type, 2
	 * accession, 3 cv_name, 4 quality, 5 description, 6 first_pos, 7 last_pos, 8 evidence_codes.
	 */
	private List<FeatureDTO> transformToFeature(List<Object[]> results) {

		List<FeatureDTO> features = new ArrayList<FeatureDTO>();

		for (Object[] res : results) {

			FeatureDTO f = new FeatureDTO();
			f.setIsoformAccession((String) res[0]);

			// With no accession, the term name comes from the type column and the accession is
			// empty. Otherwise the name comes from cv_name and the accession from column 2.
			if (res[2] == null) {
				// some modifications do not have accession numbers (ex : acetylation) but they all have names
				CvTermDTO modif = new CvTermDTO((String) res[1], "");
				f.setModification(modif);
			} else {
				CvTermDTO modif = new CvTermDTO((String) res[3], (String) res[2]); //name, accession
				f.setModification(modif);
			}

			f.setQuality(QualityQualifier.getTypeByIntegerValue((Integer) res[4]));
			f.setDescription((String) res[5]);
			f.setPosition(new SequencePosition((Integer) res[6], (Integer) res[7]));

			//Evidence codes come concatenated with commas, so we need to split
			final String evidenceCodes = (String) res[8];
			// The split needs evidence_codes to be non-null. For example, "a,b" adds two evidence
			// codes in that order.
			for (final String eco : evidenceCodes.split(",")) {
				f.addEvidenceCode(eco);
			}

			features.add(f);
		}

		return features;
	}

	/**
	 * Returns the raw ten-column rows that both variant finders share, with annotation_id last so
	 * transformToVariant can set the DTO id. An empty result throws.
	 */
	@SuppressWarnings("unchecked")
	public List<Object[]> findVariantDataByIsoform(String masterUniqueName) {

		Session session = sessionFactory.getCurrentSession();

		final SQLQuery query = session.createSQLQuery(session.getNamedQuery(SELECT_VARIANT_ISOFORM_BY_MASTER).getQueryString());
		query.setParameter("masterId", masterUniqueName);
		query.addScalar("unique_name", Hibernate.STRING);
		query.addScalar("description", Hibernate.STRING);
		query.addScalar("quality", Hibernate.INTEGER);
		query.addScalar("synonyms", Hibernate.STRING);
		query.addScalar("original_sequence", Hibernate.STRING);
		query.addScalar("variant_sequence", Hibernate.STRING);
		query.addScalar("first_pos", Hibernate.INTEGER);
		query.addScalar("last_pos", Hibernate.INTEGER);
		query.addScalar("evidence_codes", Hibernate.STRING);
		query.addScalar("annotation_id", Hibernate.LONG);

		final List<Object[]> results = query.list();

		if (results != null && !results.isEmpty()) {
			return results;
		}

		throw new DataRetrievalFailureException("No variants for master id " + masterUniqueName);
	}

	/**
	 * A null filter keeps every row, so this returns all variants as plain VariantDTO objects.
	 */
	@Override
	public List<VariantDTO> findVariantByIsoform(String masterUniqueName) {

		final List<Object[]> results = findVariantDataByIsoform(masterUniqueName);
		return transformToVariant(results, VariantDTO.class, null);

	}

	@Override
	public List<CosmicVariantDTO> findCosmicVariantByIsoform(String masterUniqueName) {

		final List<Object[]> results = findVariantDataByIsoform(masterUniqueName);
		// The "cosmic" filter keeps only rows whose concatenated synonyms contain that substring.
		final List<CosmicVariantDTO> variants = transformToVariant(results, CosmicVariantDTO.class, "cosmic");

		//To avoid querying the same variant twice, we first create a lookup table of the evidence per variant id (several variants could share the same id)
		final Map<Long, List<BiologicalModelDTO>> variantIdToBiologicalModel = new HashMap<Long, List<BiologicalModelDTO>>();

		//In the business object, the biological model is a list. In the database, we have one row per biological model so we will have duplicates!
		// 1. pick only distinct ids
		// 2. for each id, call cosmic evidence : store the biological models list in the lookup table
		// 3. loop on all variants and match each variant id with the id from the lookup table
		for (final CosmicVariantDTO dto : variants) {

			final Long dtoId = dto.getId();
			// Distinct ids are queried once each. For example, variants with ids 5, 5 and 7 cause
			// two evidence queries. If any id has no evidence, findCosmicEvidenceByVariant throws
			// and the whole call fails.
			if (!variantIdToBiologicalModel.containsKey(dtoId)) {

				variantIdToBiologicalModel.put(dtoId, findCosmicEvidenceByVariant(dtoId));
			}
		}

		// The second pass gives every DTO that shares an id the same list instance taken from the
		// lookup table.
		for (final CosmicVariantDTO dto : variants) {

			final Long dtoId = dto.getId();
			dto.setBiologicalModels(variantIdToBiologicalModel.get(dtoId));
		}

		return variants;
	}

	/**
	 * Columns 0 and 1 (annotation_id, resource_id) are selected but not read by
	 * transformToBiologicalModel. It reads positions 2 to 12 in the addScalar order below.
	 */
	@SuppressWarnings("unchecked")
	private List<BiologicalModelDTO> findCosmicEvidenceByVariant(Long variantId) {

		Session session = sessionFactory.getCurrentSession();

		SQLQuery query = session.createSQLQuery(session.getNamedQuery(SELECT_COSMIC_EVIDENCE_BY_VARIANT).getQueryString());
		query.setParameter("annotationId", variantId);
		query.addScalar("annotation_id", Hibernate.LONG);
		query.addScalar("resource_id", Hibernate.LONG);
		query.addScalar("sample_id", Hibernate.STRING);
		query.addScalar("pubmed", Hibernate.STRING);
		query.addScalar("note", Hibernate.STRING);
		query.addScalar("histologyType", Hibernate.STRING);
		query.addScalar("histologySubtype", Hibernate.STRING);
		query.addScalar("anatomyType", Hibernate.STRING);
		query.addScalar("anatomyTypeAcc", Hibernate.STRING);
		query.addScalar("anatomySubtype", Hibernate.STRING);
		query.addScalar("anatomySubtypeAcc", Hibernate.STRING);
		query.addScalar("cellLine", Hibernate.STRING);
		query.addScalar("cellLineAcc", Hibernate.STRING);

		List<Object[]> results = query.list();

		if (results != null && !results.isEmpty()) {
			return transformToBiologicalModel(results);
		}

		throw new DataRetrievalFailureException("No cosmic evidence for variant id " + variantId);
	}

	/**
	 * Each row becomes one BiologicalModelDTO. Each optional CV term is set only when its name
	 * column is non-null.
	 */
	private List<BiologicalModelDTO> transformToBiologicalModel(List<Object[]> results) {

		List<BiologicalModelDTO> models = new ArrayList<BiologicalModelDTO>();

		for (Object[] res : results) {

			BiologicalModelDTO dto = new BiologicalModelDTO();

			dto.setSampleId((String) res[2]);
			dto.setPubmedId((String) res[3]);
			dto.setNote((String) res[4]);

			// Histology values are colon-separated with at least three parts: part 2 is the name
			// and part 1 the accession, and part 0 is ignored. For example, "a:b:c" gives name c
			// and accession b. Fewer than three parts throws ArrayIndexOutOfBoundsException.
			if (res[5] != null) {

				final String[] items = ((String) res[5]).split(":");
				dto.setCvHistologyType(new CvTermDTO(items[2], items[1]));
			}

			if (res[6] != null) {

				final String[] items = ((String) res[6]).split(":");
				dto.setCvHistologySubtype(new CvTermDTO(items[2], items[1]));
			}

			// Anatomy and cell-line terms come as adjacent name/accession column pairs (7/8, 9/10,
			// 11/12), unlike the colon-packed histology columns.
			if (res[7] != null) {
				dto.setCvAnatomyType(new CvTermDTO((String) res[7], (String) res[8]));
			}

			if (res[9] != null) {
				dto.setCvAnatomySubtype(new CvTermDTO((String) res[9], (String) res[10]));
			}

			if (res[11] != null) {
				dto.setCvCellLine(new CvTermDTO((String) res[11], (String) res[12]));
			}

			models.add(dto);
		}

		return models;
	}

	/**
	 * Builds DTOs of the requested subtype through its public no-argument constructor. Reflection
	 * failures are rethrown as RuntimeException. Row positions follow the addScalar order in
	 * findVariantDataByIsoform.
	 */
	private <T extends VariantDTO> List<T> transformToVariant(List<Object[]> results, final Class<T> clazz, final String filterOnSynonyms) {

		List<T> variants = new ArrayList<T>();

		for (Object[] res : results) {

			T v = null;
			try {
				v = clazz.getConstructor().newInstance();
			} catch (Exception e) {
				throw new RuntimeException(e);
			}

			v.setIsoformAccession((String) res[0]);
			v.setDescription((String) res[1]);
			v.setQuality(QualityQualifier.getTypeByIntegerValue((Integer) res[2]));

			final String synConcat = (String) res[3];

			// Synonyms are joined with ";", and a blank or null value adds no identifier.
			if (!StringUtils.isBlank(synConcat)) {

				String[] syns = synConcat.split(";");
				for (String syn : syns) {
					v.addIdentifier(syn);
				}
			}

			v.setOriginal((String) res[4]);
			v.setVariant((String) res[5]);
			v.setPosition(new SequencePosition((Integer) res[6], (Integer) res[7]));

			// As in transformToFeature, evidence_codes must be non-null and is split on commas.
			final String evidenceCodes = (String) res[8];
			for (final String eco : evidenceCodes.split(",")) {
				v.addEvidenceCode(eco);
			}

			v.setId((Long) res[9]);

			// The filter is applied after the DTO is built. With a filter, a row whose synonyms
			// are null or lack the substring is skipped. For example, "x;cosmic_1" passes the
			// "cosmic" filter and "x;y" does not.
			if (filterOnSynonyms != null && (synConcat == null || !synConcat.contains(filterOnSynonyms))) {
				continue;
			}

			variants.add(v);
		}

		return variants;
	}

	/**
	 * Reads six columns per row: isoform, location name and accession, optional topology name and
	 * accession, and quality. An empty result throws.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public List<SubcellularLocationDTO> findSubcellularByIsoform(String masterUniqueName) {

		Session session = sessionFactory.getCurrentSession();

		SQLQuery query = session.createSQLQuery(session.getNamedQuery(SELECT_SUBCELLULAR_ISOFORM_BY_MASTER).getQueryString());

		query.setParameter("masterId", masterUniqueName);
		query.addScalar("unique_name", Hibernate.STRING);
		query.addScalar("location", Hibernate.STRING);
		query.addScalar("loc_ac", Hibernate.STRING);
		query.addScalar("topology", Hibernate.STRING);
		query.addScalar("topo_ac", Hibernate.STRING);
		query.addScalar("quality", Hibernate.INTEGER);

		List<Object[]> results = query.list();

		if (results != null && !results.isEmpty()) {
			return transformToSubcellLocation(results);
		}

		throw new DataRetrievalFailureException("No subcellular locations for master id " + masterUniqueName);
	}

	private List<SubcellularLocationDTO> transformToSubcellLocation(List<Object[]> results) {

		List<SubcellularLocationDTO> locations = new ArrayList<SubcellularLocationDTO>();

		for (Object[] res : results) {

			SubcellularLocationDTO sub = new SubcellularLocationDTO();
			sub.setIsoformAccession((String) res[0]);

			// The location term is always created, even when its columns are null.
			CvTermDTO loc = new CvTermDTO((String) res[1], (String) res[2]);
			sub.setLocation(loc);

			// Topology is attached only when its name column is non-null. A null topology leaves
			// the DTO's topology unset.
			if (res[3] != null) {
				CvTermDTO topo = new CvTermDTO((String) res[3], (String) res[4]);
				sub.setTopology(topo);
			}

			sub.setQuality(QualityQualifier.getTypeByIntegerValue((Integer) res[5]));
			locations.add(sub);
		}

		return locations;
	}

	/**
	 * Each row becomes one ExpressionDTO carrying exactly one experimental evidence, made from the
	 * ECO name and the expression level. An empty result throws.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public List<ExpressionDTO> findExpression(String masterUniqueName) {

		Session session = sessionFactory.getCurrentSession();

		SQLQuery query = session.createSQLQuery(session.getNamedQuery(SELECT_EXPRESSION_BY_MASTER).getQueryString());
		query.setParameter("masterId", masterUniqueName);
		query.addScalar("cv_tissue_name", Hibernate.STRING);
		query.addScalar("cv_tissue_acc", Hibernate.STRING);
		query.addScalar("cv_stage_name", Hibernate.STRING);
		query.addScalar("cv_quality_qualifier_id", Hibernate.INTEGER);
		query.addScalar("expression_level", Hibernate.STRING);
		query.addScalar("cv_eco_name", Hibernate.STRING);

		List<Object[]> results = query.list();

		if (results != null && !results.isEmpty()) {
			return transformToExpression(results);
		}

		throw new DataRetrievalFailureException("No expression data for master id " + masterUniqueName);
	}

	private List<ExpressionDTO> transformToExpression(List<Object[]> results) {

		List<ExpressionDTO> expressions = new ArrayList<ExpressionDTO>();

		for (Object[] res : results) {

			ExpressionDTO exp = new ExpressionDTO();

			final CvTermDTO tissue = new CvTermDTO((String) res[0], (String) res[1]);
			exp.setTissue(tissue);

			// A missing developmental stage is stored as the literal "Unknown".
			if (res[2] != null) {
				exp.setStage((String) res[2]);
			} else {
				exp.setStage("Unknown");
			}

			exp.setQuality(QualityQualifier.getTypeByIntegerValue((Integer) res[3]));

			// The level text is trimmed before lookup. A level that Result.findByLevel does not
			// recognise throws MappingException and fails the whole call.
			final Result expLevel = Result.findByLevel(((String) res[4]).trim());
			if (expLevel == null) {
				throw new MappingException("Expression result not found [" + ((String) res[4]).trim() + "]");
			}

			final ExperimentType expType = ExperimentType.getTypeByEco((String) res[5]);
			exp.addExperimentalEvidence(expType, expLevel);

			expressions.add(exp);
		}

		return expressions;
	}

	/**
	 * Unlike the other finders, this returns the Criteria result as is, possibly an empty list,
	 * without throwing.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public List<Annotation> findAnnotationsByIdentifierAndTypes(SequenceIdentifier identifier, List<AnnotationCategory> annotationCategories) {

		// Puts all the categories type in a list of names to restrict the criteria query on the type table
		List<String> typeNames = new ArrayList<String>();

		for (AnnotationCategory cat : annotationCategories) {
			typeNames.add(cat.getLabel());
		}

		Criteria criteria = sessionFactory.getCurrentSession().createCriteria(getPersistentClass());
		criteria.add(Restrictions.eq("sequenceIdentifier", identifier));
		// Restricts on the joined cvAnnotationType, matching its cvName against the categories'
		// labels.
		criteria.createCriteria("cvAnnotationType").add(Restrictions.in("cvName", typeNames));
		List<Annotation> allAnnotations = criteria.list();
		return allAnnotations;
	}
}
