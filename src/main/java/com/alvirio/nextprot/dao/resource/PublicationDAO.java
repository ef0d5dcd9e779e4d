package com.alvirio.nextprot.dao.resource;

import com.alvirio.nextprot.dao.DAO;
import com.alvirio.nextprot.datamodel.resource.Publication;
import com.alvirio.nextprot.datamodel.type.annotation.AnnotationCategory;
import com.alvirio.nextprot.datamodel.type.cv.PublicationType;
import com.alvirio.nextprot.datamodel.type.resource.PublicationXrefType;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Data access for Publication entities, keyed by Long ids. findByDbXref takes the database either
 * as a PublicationXrefType or as a free name. findPublicationAssocIdsByIdentifierAndDatasources
 * returns a LinkedHashMap, so callers get the keys in insertion order. The includeAssociations
 * varargs may be left out entirely, in which case implementations receive an empty array.
 */
public interface PublicationDAO extends DAO<Publication, Long> {

	/**
	 * @param xrefId The id of the query xref
	 * @param publicationXrefType The type of the publication database
	 * @return the publication with this xref
	 */
	public Publication findByDbXref(String xrefId, PublicationXrefType publicationXrefType);

	/**
	 * @param xrefId The id of the query xref
	 * @param databaseName The name of the database
	 * @return the publication
	 */
	public Publication findByDbXref(String xrefId, String databaseName);

	/**
	 * @param xrefIds The list of the xref ids
	 * @param databaseName The database name
	 * @return The list of publications
	 */
	public List<Publication> findPublicationsByDbXref(List<String> xrefIds, String databaseName);

	/**
	 * @return the unique publication
	 */
	public Publication findByTypeAndMd5(PublicationType publicationType, String md5);

	/**
	 * Returns evidences on master associated with a given master id
	 */
	public Map<Long, List<AnnotationCategory>> findAllEvidencesForMaster(Long masterId);

	/**
	 * Returns evidences associated to a given publication id
	 */
	public Map<Long, List<AnnotationCategory>> findAllEvidencesForPublication(Long publicationId);

	/**
	 * Returns the id of the publication associated to the given xref
	 */
	public Long findPublicationIdByXref(String accession, String xrefDbName);

	/**
	 * Returns the id of the document associated to the given xref
	 */
	public Long findDocumentIdByXref(String accession, String xrefDbName);

	/**
	 * Returns all publications associated with a given identifier Id and a datasource
	 *
	 * @return a map of publication ids according to the associations ids
	 */
	LinkedHashMap<Long, Long> findPublicationAssocIdsByIdentifierAndDatasources(Long identifierId, String datasource, String xrefDbName);

	/**
	 * Returns all publication ids for a given identifier id, sorted
	 *
	 * @return a list of sorted ids
	 */
	public List<Long> findSortedPublicationIdsByIdentifier(Long identifierId, List<PublicationType> types, List<String> filters, Boolean... includeAssociations);

}
