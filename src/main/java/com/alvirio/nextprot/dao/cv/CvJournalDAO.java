/*
 * Adds lookups of one CvJournal by name, ISO or MED abbreviation, ISSN or ESSN to the generic DAO.
 */
package com.alvirio.nextprot.dao.cv;

import com.alvirio.nextprot.dao.DAO;
import com.alvirio.nextprot.datamodel.cv.CvJournal;

public interface CvJournalDAO extends DAO<CvJournal, Long> {

    CvJournal findByName(String name);

    CvJournal findByIsoAbbrev(String name);

    CvJournal findByMedAbbrev(String name);

    CvJournal findByISSN(String issn);

    CvJournal findByESSN(String essn);

}
