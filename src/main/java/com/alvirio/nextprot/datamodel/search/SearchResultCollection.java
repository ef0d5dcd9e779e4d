/*
 * Gathers the results of one search for a bean type, together with filters paired with their
 * entity counts.
 */
package com.alvirio.nextprot.datamodel.search;

import com.alvirio.nextprot.datamodel.BaseBean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SearchResultCollection<T extends  BaseBean> implements Serializable{

    private static final long serialVersionUID = -7651180914983235649L;
    List<SearchResult<T>> searchResults = new ArrayList<SearchResult<T>>();
    List<SearchResultFilter> filters = new ArrayList<SearchResultFilter>();


    public SearchResultCollection(){

    }

    /**
     * Adds one result per id in list order, each with no highlights; ids must not be null, since
     * the loop iterates over it.
     */
    public SearchResultCollection(Class<T> clazz, List<Long> ids){
        this();
        for(Long id:ids){
            addSearchResults(id, clazz, null);
        }
    }

    public SearchResultCollection(List<SearchResult<T>> searchResults){
        this();
        // Copies the references into this collection's own list, so later changes to the caller's
        // list do not show here.
        this.searchResults.addAll(searchResults);
    }

    public boolean addFilter(SearchFilter filter, Integer numberOfPositiveEntity){
        // Wraps the filter with its count; the filters list keeps the order of insertion.
        SearchResultFilter f = new SearchResultFilter(filter, numberOfPositiveEntity);
        return this.filters.add(f);
    }

     public boolean addSearchResults(Long id, Class<T> clazz, String[] highlights){
        SearchResult<T> res = new SearchResult<T>(id, clazz, highlights);
        return this.searchResults.add(res);
    }

    /**
     * Ids come in result order, and duplicates are kept.
     */
    public List<Long> getEntityIds(){
        List<Long> ids = new ArrayList<Long>();
        for(SearchResult<T> res: searchResults){
            ids.add(res.getId());
        }
        return ids;
    }


    public Class<T> getResultClass(){
        // Read from the first result because the type parameter is not available at runtime;
        // returns null when there are no results.
        if(searchResults.isEmpty()){
            return null;
        }
        return searchResults.get(0).getObjectClass();
    }

    public List<SearchResult<T>> getSearchResults() {
        return searchResults;
    }

    public List<SearchResultFilter> getFilters() {
        return filters;
    }

}
