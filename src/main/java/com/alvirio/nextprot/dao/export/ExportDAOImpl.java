/*
 * Exports chromosome rows and master identifier ids by running named queries as native SQL with
 * typed scalar columns. exportChromosome reads 17 columns per row and turns each row into a
 * Chromosome in transformToChromosomes, which picks one gene name through determineGeneName. Both
 * public methods use sessionFactory.getCurrentSession, so a current session must exist when they
 * are called. Each uses only its first chromosome argument and binds "%" to parameter c when none
 * is given.
 */
package com.alvirio.nextprot.dao.export;

import com.alvirio.nextprot.datamodel.export.Chromosome;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.hibernate.Hibernate;
import org.hibernate.SQLQuery;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.dao.DataRetrievalFailureException;
import org.springframework.stereotype.Repository;

@Repository
public class ExportDAOImpl implements ExportDAO {

	/**
	 * Name of the named query whose text exportChromosome runs; it must bind parameter c and
	 * return every column alias that exportChromosome registers.
	 */
	private String CHROMOSOME_EXPORT = "exportChromosomes";

	/**
	 * Name of the named query whose text exportMasterIdentifierIdByChromosome runs; it must bind
	 * parameter c and return an identifierId column.
	 */
	private String EXPORT_MASTER_IDS_BY_CHROMOSOME = "exportMasterByChromosome";

	@Autowired
	private SessionFactory sessionFactory;

	public void setSessionFactory(SessionFactory sessionFactory) {
		this.sessionFactory = sessionFactory;
	}

	@SuppressWarnings("unchecked")
	public List<Chromosome> exportChromosome(String... chromosome) {
		// Only the first argument is used, so exportChromosome("1", "2") filters on "1" alone;
		// with no argument "%" is bound instead.
		String chr = chromosome.length > 0 ? chromosome[0] : "%";

		Session session = sessionFactory.getCurrentSession();

		// The named query's text is reused as a native SQL query so that each result column can be
		// given an explicit type through addScalar.
		SQLQuery query = session.createSQLQuery(session.getNamedQuery(CHROMOSOME_EXPORT).getQueryString());
		query.setParameter("c", chr);
		// The order of these addScalar calls sets the index of each value in the Object[] rows, so
		// transformToChromosomes reads geneUniqueName at 0 and ptms at 16; reordering these calls
		// means changing those indices too.
		query.addScalar("geneUniqueName", Hibernate.STRING);
		query.addScalar("geneName", Hibernate.STRING);
		query.addScalar("masterUniqueName", Hibernate.STRING);
		query.addScalar("masterGeneNames", Hibernate.STRING);
		query.addScalar("mainName", Hibernate.STRING);
		query.addScalar("chromosome", Hibernate.STRING);
		query.addScalar("chromosomeLocation", Hibernate.STRING);
		query.addScalar("startPosition", Hibernate.INTEGER);
		query.addScalar("endPosition", Hibernate.INTEGER);
		query.addScalar("proteinEvidence", Hibernate.STRING);
		query.addScalar("proteomic", Hibernate.BOOLEAN);
		query.addScalar("antibody", Hibernate.BOOLEAN);
		query.addScalar("structure", Hibernate.BOOLEAN);
		query.addScalar("disease", Hibernate.BOOLEAN);
		query.addScalar("isoforms", Hibernate.INTEGER);
		query.addScalar("variants", Hibernate.INTEGER);
		query.addScalar("ptms", Hibernate.INTEGER);

		List<Object[]> results = query.list();

		List<Chromosome> chrs = transformToChromosomes(results);

		return chrs;
	}

	private List<Chromosome> transformToChromosomes(List<Object[]> results) {
		List<Chromosome> chrs = new ArrayList<Chromosome>();

		for (Object[] res : results) {
			Chromosome chr = new Chromosome();

			// A gene unique name is kept only when it starts with "NX_ENSG"; any other value, or
			// null, leaves the field unset.
			if (res[0] != null && ((String) res[0]).startsWith("NX_ENSG")) {
				chr.setGeneUniqueName((String) res[0]);
			}

			// si més de un gen agafar aquell que coincideixi amb el master.
			// 1. mirar si hi ha més d'un gen name
			// 2. comprobar si algun dels elements és el geneName
			// 3. en cas afirmatiu agafar aquell, altrament el primer

			String geneName = determineGeneName((String) res[1], (String) res[3]);

			chr.setGeneName(geneName);
			chr.setMasterUniqueName((String) res[2]);
			chr.setMainName((String) res[4]);
			chr.setChromosome((String) res[5]);
			chr.setChromosomeLocation((String) res[6]);
			// Positions are copied only when start and end differ, so a row with start 100 and end
			// 100 leaves both unset.
			if (!((Integer) res[7]).equals((Integer) res[8])) {
				chr.setStartPosition((Integer) res[7]);
				chr.setEndPosition((Integer) res[8]);
			}
			chr.setProteinEvidence((String) res[9]);
			chr.setProteomic((Boolean) res[10]);
			chr.setAntibody((Boolean) res[11]);
			chr.setStructure((Boolean) res[12]);
			chr.setDisease((Boolean) res[13]);
			chr.setIsoforms((Integer) res[14]);
			chr.setVariants((Integer) res[15]);
			chr.setPtms((Integer) res[16]);

			chrs.add(chr);
		}

		return chrs;
	}

	/**
	 * Returns "-" when the master's gene names are null or empty, and returns them unchanged when
	 * they hold no ";". Otherwise it splits on ";" and returns the first master name that matches,
	 * ignoring case, the gene's name or any of its ";"-separated names, keeping the master's
	 * spelling. For example, master "A;B" with gene "b" returns "B". When nothing matches, or the
	 * gene name is null, it falls back to the first master name.
	 */
	private String determineGeneName(String geneNameFromGene, String geneNameFromMaster) {
		if (geneNameFromMaster == null || StringUtils.isEmpty(geneNameFromMaster)) 
			return "-";

		if (geneNameFromMaster.contains(";")) {
			String[] names = geneNameFromMaster.split(";");
			if (geneNameFromGene != null) {
				for (String name : names) {
					if (geneNameFromGene.contains(";")) {
						String[] gNames = geneNameFromGene.split(";");
						for (String gName : gNames) {
							if (name.equalsIgnoreCase(gName))
								return name;
						}
					} else {
						if (name.equalsIgnoreCase(geneNameFromGene))
							return name;
					}
				}
			}
			return names[0];
		} else {
			return geneNameFromMaster;
		}

	}

	@SuppressWarnings("unchecked")
	public List<Long> exportMasterIdentifierIdByChromosome(String... chromosome) {
		String chr = chromosome.length > 0 ? chromosome[0] : "%";
		Session session = sessionFactory.getCurrentSession();

		SQLQuery query = session.createSQLQuery(session.getNamedQuery(EXPORT_MASTER_IDS_BY_CHROMOSOME).getQueryString());
		query.setParameter("c", chr);
		query.addScalar("identifierId", Hibernate.LONG);

		List<Long> masterIds = query.list();

		// An empty or null id list is reported as a DataRetrievalFailureException naming the
		// chromosome value that was bound, so callers never receive an empty list.
		if (masterIds == null || masterIds.isEmpty())
			throw new DataRetrievalFailureException("No master linked to chromosome: " + chr);

		return masterIds;
	}

}
