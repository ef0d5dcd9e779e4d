/*
 * Pairs a search filter with the number of entities it matched in a set of results.
 */
package com.alvirio.nextprot.datamodel.search;

import java.io.Serializable;

public class SearchResultFilter implements Serializable{

    private static final long serialVersionUID = -8377031019371886586L;
    final SearchFilter searchFilter;
    final Integer numberOfEntity;

    public SearchResultFilter(SearchFilter searchFilter, Integer numberOfEntity){
        this.searchFilter = searchFilter;
        this.numberOfEntity = numberOfEntity;
    }

    public SearchFilter getSearchFilter() {
        return searchFilter;
    }

    public Integer getNumberOfEntity() {
        return numberOfEntity;
    }

    @Override
    public String toString() {
        // Label, a space, then the count; for example, HAS_DISEASE with 12 prints "hasDisease 12".
        return this.searchFilter.getLabel() + " " + this.numberOfEntity;
    }
}
