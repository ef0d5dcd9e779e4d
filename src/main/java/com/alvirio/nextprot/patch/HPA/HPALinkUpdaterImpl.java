/*
 * Implements the HPA link updates with Hibernate. A native SQL delete removes the existing
 * associations. Each insert then resolves or creates the antibody cross-reference, loads the
 * master identifier and saves a new association. The HPA CvDatabase is cached in a field after its
 * first lookup, and the Uniprot CvDatasource is cached once per thread, so repeated inserts avoid
 * repeating those lookups.
 */
package com.alvirio.nextprot.patch.HPA;

import com.alvirio.nextprot.dao.BeanDAO;
import com.alvirio.nextprot.dao.cv.CvDatabaseDAO;
import com.alvirio.nextprot.dao.identifier.MasterIdentifierDAO;
import com.alvirio.nextprot.dao.resource.DbXrefDAO;
import com.alvirio.nextprot.datamodel.cv.CvDatabase;
import com.alvirio.nextprot.datamodel.cv.CvDatasource;
import com.alvirio.nextprot.datamodel.identifier.IdentifierResourceAssoc;
import com.alvirio.nextprot.datamodel.identifier.MasterIdentifier;
import com.alvirio.nextprot.datamodel.resource.DbXref;

import org.hibernate.Query;
import org.hibernate.SessionFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.dao.DataRetrievalFailureException;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class HPALinkUpdaterImpl implements HPALinkUpdater {
    @Autowired
    SessionFactory factory;
    @Autowired
    DbXrefDAO xrefDAO;
    @Autowired
    CvDatabaseDAO cvDatabaseDAO;
    @Autowired
    MasterIdentifierDAO masterDAO;
    @Autowired
    BeanDAO beanDAO;
    private String DATABASE = "HPA";
    private CvDatabase hpa;
    /**
     * ThreadLocal keeps a separate cached datasource for each calling thread. By contrast, hpa is
     * a single field shared by all callers of this instance.
     */
    private ThreadLocal<CvDatasource> datasource = new ThreadLocal<CvDatasource>();

    @Transactional
    public Integer deleteLinkBetweenMasterAndAntiBody()
    {
        // Deletes only associations whose identifier has cv_type_id 1 and whose cross-reference
        // belongs to the database named HPA. executeUpdate returns the number of rows removed.
        String queryString = "delete from nextprot.identifier_resource_assoc " +
                "  where assoc_id in (select ira.assoc_id " +
                " from nextprot.identifier_resource_assoc ira " +
                " inner join nextprot.sequence_identifiers m on (ira.identifier_id = m.identifier_id and m.cv_type_id = 1) " +
                " inner join nextprot.db_xrefs x on (ira.resource_id= x.resource_id) " +
                " inner join nextprot.cv_databases db on (x.cv_database_id = db.cv_id and db.cv_name = 'HPA'));";


        Query query = factory.getCurrentSession().createSQLQuery(queryString);
        return query.executeUpdate();
    }

    @Transactional
    public IdentifierResourceAssoc insertLink(MappingSPToHPA mapping)
    {
        DbXref dbXref = getXrefFromDb(mapping.getAntibody());
        MasterIdentifier master = getMasterFromDb(mapping.getUniprotId());
        IdentifierResourceAssoc assoc = new IdentifierResourceAssoc(master, dbXref, getUniprotDatasource(),false);
        beanDAO.save(assoc);
        return assoc;
    }

    /**
     * A DataRetrievalFailureException from the lookup is treated as absence. In that case a new
     * DbXref for the accession is created under the HPA database, saved and returned, so the
     * exception does not abort the insert.
     */
    private DbXref getXrefFromDb(String accession) {
        try {
            return xrefDAO.findByAccessionAndDatabase(accession, DATABASE);
        } catch (DataRetrievalFailureException e) {
            CvDatabase cvDatabase = getCvDatabaseFromDb();
            DbXref dbXref = new DbXref(accession, cvDatabase);
            xrefDAO.save(dbXref);
            return dbXref;

        }
    }

    private CvDatabase getCvDatabaseFromDb()
    {
        if (hpa == null)
            hpa = cvDatabaseDAO.findByName(DATABASE);
        return hpa;
    }

    private CvDatasource getUniprotDatasource()
    {
        if (datasource.get() == null)
            datasource.set(beanDAO.findByExample(CvDatasource.class, new CvDatasource("Uniprot")));
        return datasource.get();
    }

    /**
     * Master identifiers are looked up by the UniProt accession with an NX_ prefix; for example,
     * P12345 becomes NX_P12345.
     */
    private MasterIdentifier getMasterFromDb(String uniprotId)
    {
        return masterDAO.findByUniqueName("NX_" + uniprotId);
    }
}
