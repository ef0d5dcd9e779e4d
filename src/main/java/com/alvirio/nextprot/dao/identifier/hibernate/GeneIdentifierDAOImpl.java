/*
 * Gene identifier DAO on the shared Hibernate lookups. It maps Ensembl ids to main-accession
 * lookups and filters synonym matches by chromosome. It also builds chromosome-location gene
 * objects from the rows of a named native SQL query. Those objects are constructed in memory from
 * the query columns, not loaded as persisted entities.
 */
package com.alvirio.nextprot.dao.identifier.hibernate;

import com.alvirio.nextprot.dao.identifier.GeneIdentifierDAO;
import com.alvirio.nextprot.datamodel.identifier.GeneIdentifier;
import com.alvirio.nextprot.datamodel.identifier.SequencePosition;

import java.util.ArrayList;
import java.util.List;

import org.hibernate.Criteria;
import org.hibernate.Hibernate;
import org.hibernate.SQLQuery;
import org.hibernate.Session;
import org.hibernate.criterion.Restrictions;
import org.springframework.orm.ObjectRetrievalFailureException;
import org.springframework.stereotype.Repository;

@Repository
public class GeneIdentifierDAOImpl extends AbstractSequenceIdentifierDAOImpl<GeneIdentifier> implements GeneIdentifierDAO {

    /**
     * Key of the named query that findChromosomeData runs as native SQL, binding the accession to
     * its "accession" parameter.
     */
    private final String SELECT_CHR_DATA_FROM_NP_MAPPINGS = "selectChrDataFromNpMappings";


    @Override
    public Class<GeneIdentifier> getPersistentClass() {
        return GeneIdentifier.class;
    }

    /**
     * Goes through findByMainAccession, so the id is upper-cased, may match a dbXref accession,
     * and throws when absent.
     */
    public GeneIdentifier findByEnsemblId(String ensemblId) {
        return findByMainAccession(ensemblId);
    }

    /**
     * The gene's chromosome and a synonym name must both match exactly, with any synonym type.
     * With isMain false, the main flag is simply not filtered, so main and non-main synonyms both
     * match.
     */
    public List<GeneIdentifier> findListBySynonymAndChromosome(String name, String chromosome, boolean isMain) {
        Criteria criteria = sessionFactory.getCurrentSession().createCriteria(getPersistentClass());
        criteria.add(Restrictions.eq("chromosome", chromosome));
        Criteria synC = criteria.createCriteria("identifierSynonyms");
        synC.add(Restrictions.eq("synonymName", name));
        if(isMain) synC.add(Restrictions.eq("isMain", true));

        List<GeneIdentifier> identifiers = (List<GeneIdentifier>) criteria.list();

        // Only a null list throws; a name or chromosome that matches nothing gives an empty list.
        if (identifiers == null) throw new ObjectRetrievalFailureException(getPersistentClass(), name);
        return identifiers;
    }

    public List<GeneIdentifier> findChromosomeData(String masterAccession) {
        Session session = sessionFactory.getCurrentSession();
        // The named query's SQL text is re-run as a native query so each output column can be
        // typed with addScalar.
        SQLQuery query = session.createSQLQuery(session.getNamedQuery(SELECT_CHR_DATA_FROM_NP_MAPPINGS).getQueryString());
        query.setParameter("accession", masterAccession);
        // The order of these addScalar calls fixes the Object[] layout read below: chromosome at 0
        // through haplotype at 5. Reordering them breaks the casts.
        query.addScalar("chromosome", Hibernate.STRING);
        query.addScalar("band", Hibernate.STRING);
        query.addScalar("strand", Hibernate.INTEGER);
        query.addScalar("first_pos", Hibernate.INTEGER);
        query.addScalar("last_pos", Hibernate.INTEGER);
        query.addScalar("haplotype", Hibernate.STRING);
        List<Object[]> results = (List<Object[]>) query.list();
        // No rows gives null rather than an empty list, so callers must check for null.
        if (results == null || results.isEmpty()) return null;
        List<GeneIdentifier> genes = new ArrayList<>();
        for (Object[] chrInfo : results) {
            String chromosome = (String) chrInfo[0];
            String band = (String) chrInfo[1];
            Integer strand = (Integer) chrInfo[2];
            Integer firstPos = (Integer) chrInfo[3];
            Integer lastPos = (Integer) chrInfo[4];
            String haplotype = (String) chrInfo[5];

            GeneIdentifier gene = new GeneIdentifier();
            // With a first position, the name encodes chromosome, start and length. For chromosome
            // "7", first 1000 and last 1500, the name is "NX_VG_7_1000_500" and the position is
            // 1000–1500. The subtraction unboxes both values, so lastPos must be non-null whenever
            // firstPos is.
            if (firstPos != null) {
                gene.setUniqueName("NX_VG_" + chromosome + "_" + firstPos + "_" + (lastPos-firstPos));
                gene.setPositionOnChromosome(new SequencePosition(firstPos, lastPos));
            } else {
                // Without a first position, the name falls back to the band and the position is
                // the 0–0 placeholder. A null band is concatenated as "null", because this line
                // runs before the "unknown" default below.
                gene.setUniqueName("NX_VG_" + chromosome + "_" + band);
                gene.setPositionOnChromosome(new SequencePosition(0, 0));
            }
            gene.setChromosome(chromosome);
            // The "unknown" band and strand 0 defaults apply only to these fields, not to the
            // unique name built above. Haplotype is kept as returned, including null.
            gene.setBand(band != null ? band : "unknown");
            gene.setStrand(strand != null ? strand : 0);
            gene.setHaplotype(haplotype);
            genes.add(gene);
        }
        return genes;
    }
}
