/*
 * Loads transcript identifiers by Ensembl accession, or by master unique name when they have clone
 * names, and maps a gene's transcripts to their exons. Named native queries return only ids and
 * exon positions, and entities are then loaded by id through Criteria or the inherited batch
 * lookup. The exon mapping runs in two steps: adjacent rows repeating the same transcript and exon
 * span are dropped, then the remaining rows are grouped into a map.
 */
package com.alvirio.nextprot.dao.identifier.hibernate;

import com.alvirio.nextprot.dao.identifier.TranscriptIdentifierDAO;
import com.alvirio.nextprot.datamodel.identifier.ExonIdentifier;
import com.alvirio.nextprot.datamodel.identifier.TranscriptIdentifier;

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
public class TranscriptIdentifierDAOImpl extends AbstractSequenceIdentifierDAOImpl<TranscriptIdentifier> 
implements TranscriptIdentifierDAO {
	
	@Override
	public Class<TranscriptIdentifier> getPersistentClass() {
		return TranscriptIdentifier.class;
	}

    private final String SELECT_TRANSCRIPT_WITH_CLONE_NAME_BY_MASTER_UNIQUE_NAME = TranscriptIdentifier.class.getName() + ".selectTranscriptIdWithCloneNamesByMasterUniqueName";
    private final String SELECT_EXON_COMPOSITION_FOR_TRANSCRIPT = TranscriptIdentifier.class.getName() + ".selectExonCompositionForTranscriptByGeneName";

    @SuppressWarnings("unchecked")
    @Override
    public TranscriptIdentifier findByEnsemblId(String ensemblId) {
        // Delegates to the inherited main-accession lookup, treating the Ensembl id as the main
        // accession.
        return (TranscriptIdentifier) findByMainAccession(ensemblId);
    }

    public List<TranscriptIdentifier> findWithCloneNamesAndByMasterUniqueName(String uniqueName) {

        Session session = sessionFactory.getCurrentSession();
        // The first step yields only transcript ids. The second query loads the entities with no
        // ordering requested, so the list order is not tied to the id order.
        SQLQuery query = session.createSQLQuery(session.getNamedQuery(SELECT_TRANSCRIPT_WITH_CLONE_NAME_BY_MASTER_UNIQUE_NAME).getQueryString());
        query.setParameter("uniqueName", uniqueName);
        query.addScalar("id", Hibernate.LONG);

        @SuppressWarnings("unchecked")
        List<Long> transcriptIds = query.list();

        // An empty id list throws here, so the in restriction below is never built from an empty
        // list.
        if (transcriptIds == null || transcriptIds.isEmpty())
            throw new DataRetrievalFailureException("no transcripts with clone names linked to master [" + uniqueName + "]");
        else {
            Criteria c = sessionFactory.getCurrentSession().createCriteria(getPersistentClass());
            c.add(Restrictions.in("id", transcriptIds));
            @SuppressWarnings("unchecked")
            List<TranscriptIdentifier> transcripts = c.list();
            return transcripts;
        }
    }

    @SuppressWarnings("unchecked")
    public Map<TranscriptIdentifier, List<ExonIdentifier>> getTranscriptExonsMapping(String geneUniqueName) {

        Session session = sessionFactory.getCurrentSession();
        SQLQuery query = session.createSQLQuery(session.getNamedQuery(SELECT_EXON_COMPOSITION_FOR_TRANSCRIPT).getQueryString());
        query.setParameter("name", geneUniqueName);
        query.addScalar("transcriptId", Hibernate.LONG);
        query.addScalar("exonId", Hibernate.LONG);
        // The two position columns are read only by removeRedundantExons; the grouping step uses
        // just the two id columns.
        query.addScalar("f_pos", Hibernate.INTEGER);
        query.addScalar("l_pos", Hibernate.INTEGER);

        List<Object[]> results = (List<Object[]>) query.list();

        if (results == null || results.isEmpty()) {
            throw new DataRetrievalFailureException("no transcripts linked to gene [" + geneUniqueName + "]");
        } else {
            results = removeRedundantExons(results);
            return transformToTranscriptExonMap(results);
        }
    }

    /**
     * Drops a row when its transcript id and first and last positions equal those of the last kept
     * row. Only consecutive repeats are removed, so the query's row order must keep such rows
     * together. For example, (7,1,100,200), (7,2,100,200), (7,3,300,400) keeps exons 1 and 3.
     */
    private List<Object[]> removeRedundantExons(List<Object[]> results) {

        int firstPosition = 0;
        int lastPosition = 0;
        Long transcriptId = 0L;
        List<Object[]> filteredList = new ArrayList<>();

        for (Object[] result : results) {
            if (!(((Integer) result[2]).equals(firstPosition) && ((Integer) result[3]).equals(lastPosition) && transcriptId.equals(((Long) result[0])))) {
                filteredList.add(result);
                firstPosition = (Integer) result[2];
                lastPosition = (Integer) result[3];
                transcriptId = (Long) result[0];
            }
        }
        return filteredList;
    }

    /**
     * Transform a list of transcriptId and exonId in a map onto their corresponding object
     *
     * @param results list of transcriptId and exonId
     * @return map between transcript and list of exons
     */
    private Map<TranscriptIdentifier, List<ExonIdentifier>> transformToTranscriptExonMap(List<Object[]> results) {
        Map<TranscriptIdentifier, List<ExonIdentifier>> transcriptExons = new HashMap<TranscriptIdentifier, List<ExonIdentifier>>();

        // Ids are gathered so that transcripts and exons are each loaded in one batch and then
        // looked up per row.
        List<Long> transcriptIds = extractColumnFromQueryResult(Long.class, results, 0);
        List<Long> exonIds = extractColumnFromQueryResult(Long.class, results, 1);

        Map<Long, TranscriptIdentifier> transcripts = list2Map(findByIds(TranscriptIdentifier.class, transcriptIds));
        Map<Long, ExonIdentifier> exons = list2Map(findByIds(ExonIdentifier.class, exonIds));

        // Appends exons to their transcript's list in row order, creating the list on first sight,
        // so each transcript keeps its exons in the filtered query order.
        for (Object[] result : results) {
            Long transcriptId = (Long) result[0];
            Long exonId = (Long) result[1];

            if (transcriptExons.get(transcripts.get(transcriptId)) == null)
                transcriptExons.put(transcripts.get(transcriptId), new ArrayList<ExonIdentifier>());

            transcriptExons.get(transcripts.get(transcriptId)).add(exons.get(exonId));
        }

        return transcriptExons;
    }

}
