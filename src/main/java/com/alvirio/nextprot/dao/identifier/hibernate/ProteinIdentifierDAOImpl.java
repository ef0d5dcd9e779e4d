/*
 * Loads protein isoform identifiers by UniProt accession or by unique names, maps isoforms to
 * transcripts for a master, gene and quality, and collects FASTA fields for a set of masters.
 * Named native queries return bare id columns or flat rows. Id rows are turned into entities
 * through the inherited batch lookup by ids, and flat rows become DTOs by column position. Empty
 * results throw DataRetrievalFailureException.
 */
package com.alvirio.nextprot.dao.identifier.hibernate;

import com.alvirio.nextprot.dao.identifier.ProteinIdentifierDAO;
import com.alvirio.nextprot.datamodel.identifier.ProteinIdentifier;
import com.alvirio.nextprot.datamodel.identifier.TranscriptIdentifier;
import com.alvirio.nextprot.datamodel.identifier.dto.IsoformFastaDTO;
import com.alvirio.nextprot.datamodel.type.cv.QualityQualifier;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.hibernate.Criteria;
import org.hibernate.Hibernate;
import org.hibernate.SQLQuery;
import org.hibernate.Session;
import org.hibernate.criterion.Restrictions;
import org.springframework.dao.DataRetrievalFailureException;
import org.springframework.stereotype.Repository;

@Repository
public class ProteinIdentifierDAOImpl extends AbstractSequenceIdentifierDAOImpl<ProteinIdentifier> 
implements ProteinIdentifierDAO {
	
	@Override
	public Class<ProteinIdentifier> getPersistentClass() {
		return ProteinIdentifier.class;
	}

    private final String SELECT_ISOFORM_TRANSCRIPT = ProteinIdentifier.class.getName() + ".selectIsoformTranscript";
    private final String SELECT_FASTA = ProteinIdentifier.class.getName() + ".selectFasta";

    @SuppressWarnings("unchecked")
    @Override
	public ProteinIdentifier findByUniprotId(String uniprotId) {
		// Delegates to the inherited main-accession lookup and casts its result to
		// ProteinIdentifier.
		return (ProteinIdentifier) findByMainAccession(uniprotId);
	}
	
    @SuppressWarnings("unchecked")

    @Override
    public List<ProteinIdentifier> findByUniqueNames(List<String> uniqueNames) {
        Criteria c = sessionFactory.getCurrentSession().createCriteria(getPersistentClass());
        // Fetches all isoforms whose unique name is in the list; the query sets no order, so they
        // are reordered afterwards.
        c.add(Restrictions.in("uniqueName", uniqueNames));
        List<ProteinIdentifier> isoforms = c.list();

        if (isoforms == null || isoforms.isEmpty()) {
            throw new DataRetrievalFailureException("No isoforms for " + uniqueNames);
        } else {
            return sortIsoformsByUniqueNames(isoforms, uniqueNames);
        }
    }

    /**
     * Rebuilds the list in the caller's name order by scanning the isoforms for each name and
     * taking the first match. Names ["B", "A", "B"] with isoforms for A and B give [B, A, B], and
     * names with no isoform are skipped.
     */
    private List<ProteinIdentifier> sortIsoformsByUniqueNames(List<ProteinIdentifier> isoforms, List<String> uniqueNames) {
        List<ProteinIdentifier> sortedIsoforms = new ArrayList<ProteinIdentifier>();
        for (String uniqueName : uniqueNames) {
            for (ProteinIdentifier isoform : isoforms) {
                if (isoform.getUniqueName().equals(uniqueName)) {
                    sortedIsoforms.add(isoform);
                    break;
                }
            }
        }
        return sortedIsoforms;
    }

    @SuppressWarnings("unchecked")
    @Override
    public Map<ProteinIdentifier, List<TranscriptIdentifier>> getIsoformTranscriptMapping(String masterUniqueName, String geneUniqueName, QualityQualifier quality) {
        Session session = sessionFactory.getCurrentSession();
        SQLQuery query = session.createSQLQuery(session.getNamedQuery(SELECT_ISOFORM_TRANSCRIPT).getQueryString());
        query.setParameter("name", masterUniqueName);
        query.setParameter("geneName", geneUniqueName);

        // Quality is bound through its integer value rather than the enum object.
        query.setParameter("quality", quality.getIntegerValue());
        query.addScalar("isoformId", Hibernate.LONG);
        query.addScalar("transcriptId", Hibernate.LONG);

        // Each row holds one isoform id and one transcript id, in that order.
        List<Object[]> results = (List<Object[]>) query.list();

        if (results == null || results.isEmpty()) {
            throw new DataRetrievalFailureException("no mapping of isoform on transcripts [" + masterUniqueName + "]");
        } else {
            return transformToProteinTranscriptMap(results);
        }
    }

    /**
     * Transform a list of isoformId and transcriptId in a map onto their corresponding object
     *
     * @param results list of isoformId and transcriptId
     * @return map between isoform and list of transcripts
     */
    private Map<ProteinIdentifier, List<TranscriptIdentifier>> transformToProteinTranscriptMap(List<Object[]> results) {
        Map<ProteinIdentifier, List<TranscriptIdentifier>> isoformTranscripts = new HashMap<ProteinIdentifier, List<TranscriptIdentifier>>();

        // Collects the isoform and transcript id columns so that each entity type is loaded in one
        // batch and then looked up by id while walking the rows.
        List<Long> isoformIds = extractColumnFromQueryResult(Long.class, results, 0);
        List<Long> transcriptIds = extractColumnFromQueryResult(Long.class, results, 1);

        Map<Long, ProteinIdentifier> isoforms = list2Map(findByIds(ProteinIdentifier.class, isoformIds));
        Map<Long, TranscriptIdentifier> transcripts = list2Map(findByIds(TranscriptIdentifier.class, transcriptIds));

        // Groups transcripts under their isoform in row order. Rows (5,100), (5,101), (6,100) give
        // isoform 5 → [transcript 100, transcript 101] and isoform 6 → [transcript 100], so one
        // transcript can appear under several isoforms.
        for (Object[] result : results) {

            Long isoformId = (Long) result[0];
            Long transcriptId = (Long) result[1];

            if (isoformTranscripts.get(isoforms.get(isoformId)) == null)
                isoformTranscripts.put(isoforms.get(isoformId), new ArrayList<TranscriptIdentifier>());

            isoformTranscripts.get(isoforms.get(isoformId)).add(transcripts.get(transcriptId));

        }

        return isoformTranscripts;
    }

    @SuppressWarnings("unchecked")
    @Override
    public List<IsoformFastaDTO> getFastaByMasterIds(List<Long> masterIds) {
        Session session = sessionFactory.getCurrentSession();
        SQLQuery query = session.createSQLQuery(session.getNamedQuery(SELECT_FASTA).getQueryString());
        // setParameterList expands the master ids into the query's :masterIds list.
        query.setParameterList("masterIds", masterIds);
        // The declared scalars fix the column order that transformToFastaDTO reads by index, so
        // adding or reordering a scalar here must be matched there.
        query.addScalar("isoId", Hibernate.LONG);
        query.addScalar("isoUniqueName", Hibernate.STRING);
        query.addScalar("isoMainName", Hibernate.STRING);
        query.addScalar("geneName", Hibernate.STRING);
        query.addScalar("masterId", Hibernate.LONG);
        query.addScalar("masterUniqueName", Hibernate.STRING);
        query.addScalar("masterName", Hibernate.STRING);
        query.addScalar("aaSequence", Hibernate.STRING);
        query.addScalar("md5", Hibernate.STRING);


        List<Object[]> results = (List<Object[]>) query.list();

        if (results == null || results.isEmpty()) {
            throw new DataRetrievalFailureException("no fasta sequence");
        } else {
            return transformToFastaDTO(results);
        }
    }

    @SuppressWarnings("unchecked")
    private List<IsoformFastaDTO> transformToFastaDTO(List<Object[]> results) {
        List<IsoformFastaDTO> dtos = new ArrayList<IsoformFastaDTO>();
        for (Object[] result : results) {
            // Each row maps by position: isoform id, unique name, main name, gene name, master id,
            // master unique name, master name, amino-acid sequence and md5.
            dtos.add(new IsoformFastaDTO(
                            (Long) result[0],
                            (String) result[1],
                            (String) result[2],
                            (String) result[3],
                            (Long) result[4],
                            (String) result[5],
                            (String) result[6],
                            (String) result[7],
                            (String) result[8]
                    )
            );
        }
        return dtos;
    }
}
