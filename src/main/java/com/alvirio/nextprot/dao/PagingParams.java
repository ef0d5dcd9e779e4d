package com.alvirio.nextprot.dao;

import java.io.Serializable;

/**
 * Use this class to pass parameters to DAOs and services.
 * The main usage is to gives parameters for paging the result, i.e. not getting all the list and display them
 * but the ones paged, for instance the 1st 10 items from the list.
 *
 */
public class PagingParams implements Serializable {

	private static final long serialVersionUID = -5807993755463725966L;
	
    private Integer offset; //i.e. the first result
    private Integer maxResults; // i.e. the number of results

    /**
     * Private so instances come only from the public constructor or getDefaultPaging.
     */
    @SuppressWarnings("unused")
    private PagingParams() {
    }

    public PagingParams(Integer offset, Integer limit) {
        this();
        this.offset = offset;
        this.maxResults = limit;
    }

    public static PagingParams getDefaultPaging() {
        // First page of ten: offset 0, maxResults 10.
        return new PagingParams(0, 10);
    }

    public Integer getOffset() {
        return offset;
    }

    public Integer getMaxResults() {
        return maxResults;
    }

    public boolean equals(final Object o) {

        if (this == o) {
            return true;
        }
        if (o == null || !(o instanceof PagingParams)) {
            return false;
        }

        final PagingParams params = (PagingParams) o;

        // Both fields are dereferenced here and in hashCode; a null offset or maxResults, which
        // the constructor accepts, throws NullPointerException.
        if (!this.getOffset().equals(params.getOffset())) {
            return false;
        }

        if (!this.getMaxResults().equals(params.getMaxResults())) {
            return false;
        }
        return true;
    }

    public int hashCode() {

        // Worked example: (0, 10) gives 37 * (37 * 17 + 0) + 10 = 23283.
        int result = 17;
        result = 37 * result + this.getOffset().hashCode();
        result = 37 * result + this.getMaxResults().hashCode();
        return result;
    }
}
