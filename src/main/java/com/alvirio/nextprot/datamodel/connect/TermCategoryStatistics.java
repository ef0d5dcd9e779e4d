/*
 * Serializable pair of a term category and the count of items connected to it, both fixed at
 * construction.
 */
package com.alvirio.nextprot.datamodel.connect;

import com.alvirio.nextprot.datamodel.type.cv.CvTermCategory;

import java.io.Serializable;

public class TermCategoryStatistics implements Serializable {

    private static final long serialVersionUID = 7371152116110180179L;

    private final CvTermCategory category;
    /**
     * Boxed, so it may be null; no range is enforced.
     */
    private final Integer connectedCount;

    public TermCategoryStatistics(CvTermCategory category, Integer connectedCount) {
        this.category = category;
        this.connectedCount = connectedCount;
    }

    public CvTermCategory getCategory() {
        return this.category;
    }

    public Integer getConnectedCount() {
        return this.connectedCount;
    }


}
