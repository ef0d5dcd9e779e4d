package com.alvirio.nextprot.dao.cv;

import com.alvirio.nextprot.dao.DAO;
import com.alvirio.nextprot.datamodel.cv.CvTerm;
import com.alvirio.nextprot.datamodel.type.cv.CvTermCategory;
import com.alvirio.nextprot.datamodel.type.cv.Status;

import java.util.List;

public interface CvTermDAO extends DAO<CvTerm, Long> {

    /**
     * The trailing Status arguments are optional.
     */
    CvTerm findByNameAndCategory(String cvName, CvTermCategory cvTermCategory, Status... status);

    /**
     * Finds a CvTerm by its exact synonym name
     *
     * @param synonym
     */
    CvTerm findBySynonymAndCategory(String synonym, CvTermCategory category, Status... status);

    /**
     * Finds a CvTerm by its exact synonym name, optionally case-sensitively.
     *
     * @param synonym
     */
    CvTerm findBySynonymAndCategory(String synonym, CvTermCategory category, boolean synonymCaseSensitive, Status... status);

    /**
     * Finds a CvTerm by a synonym, related xref, and category.
     *
     * @param synonym
     * @param category
     */
    CvTerm findBySynonymRelatedXrefAndCategory(String synonym, CvTermCategory category, List<String> relatedXrefs, Status... status);

    /**
     * Finds a CvTerm by a secondary Xref, and category
     *
     * @param secondaryXref
     * @param category
     */
    CvTerm findBySecondaryXrefAndCategory(String secondaryXref, CvTermCategory category, Status... status);

    int countByCategory(CvTermCategory cvTermCategory);

    /**
     * Takes optional Status arguments, unlike findAllByAccessionNumber, which takes none.
     */
    CvTerm findByAccessionNumber(String accessionNumber, CvTermCategory cvTermCategory, Status... status);

    /**
     * Takes a single Status rather than varargs, unlike the single-term lookups.
     */
    List<CvTerm> findByAccessionNumbers(String[] accessionNumbers, CvTermCategory cvTermCategory, Status status);

    /**
     * Takes a single Status rather than varargs, like findByAccessionNumbers.
     */
    List<CvTerm> findByCvNames(String[] cvNames, CvTermCategory cvTermCategory, Status status);

    /**
     * Takes no Status argument, unlike findByAccessionNumber.
     */
    CvTerm findAllByAccessionNumber(String accessionNumber, CvTermCategory cvTermCategory);

    List<String> findAllAccessionsByCategory(CvTermCategory category);

    List<CvTerm> findAllByCategory(CvTermCategory category, Status... status);

    /**
     * Filters by category and by a property, whose value must be one of values.
     */
    List<CvTerm> findLinkedToIdentifierByCategoryAndProperty(String identifier, CvTermCategory category, String property, List<String> values);
}
