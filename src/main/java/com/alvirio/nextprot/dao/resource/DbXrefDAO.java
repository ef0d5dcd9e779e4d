package com.alvirio.nextprot.dao.resource;

import com.alvirio.nextprot.dao.DAO;
import com.alvirio.nextprot.datamodel.cv.CvDatasource;
import com.alvirio.nextprot.datamodel.resource.DbXref;

import java.util.List;
import java.util.Map;

/**
 * Data access for DbXref entities, keyed by Long ids.
 */
public interface DbXrefDAO extends DAO<DbXref, Long> {

    public List<DbXref> findOrCreateDBXrefs(final List<DbXref> xrefs);

    /**
     * All accessions in the list are looked up under the one database named by dbName, unlike the
     * overload above.
     */
    public List<DbXref> findOrCreateDBXrefs(final List<String> xrefIds, final String dbName);

    /**
     * Returns a DbXref for given accession and database values.
     */
    public DbXref findByAccessionAndDatabase(final String accession, final String cvDbName);

    public DbXref findByCvTermNameAndDatabase(final String cvTermName, final String cvDbName);

    /**
     * @return A list of DbXref linked to the given object
     */
    public List<DbXref> findLinkedToIdentifierAndByCvDatabases(String objectUniqueName, List<String> xrefDbNames);

    public List<DbXref> findArrayProbesForMasterIdentifier(String uniqueName);

    public List<DbXref> findEnsemblXrefByMasterIdentifier(String uniqueName);

    /**
     * @return Returns Dbxrefs linked to an identifier and given a list of xrefDb Databases
     */
    public Map<DbXref, Long> findDbXrefsByIdentifierAndDbNames(String uniqueName, List<String> xrefDbNames, String xrefUniqueName);

    /**
     * Same lookup as findDbXrefsByIdentifierAndDbNames, but keys are ids rather than DbXref
     * entities.
     */
    public Map<Long,Long> findDbXrefIdsByIdentifierAndDbNames(String uniqueName, List<String> xrefDbNames, String xrefUniqueName);

    /**
     * Each key maps to a list of ids, so one xref may carry several values.
     */
    public Map<Long,List<Long>> findDbXrefIdsByIdentifierAndDbNamesAndDatasources(String uniqueName, List<String> xrefDbNames, List<CvDatasource> datasources);

    public List<DbXref> findDbXrefLinkedToAnnotationsByIdentifierId(Long identifierId);

}
