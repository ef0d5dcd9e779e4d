/*
 * Holds one search hit: the id and class of the matched bean, plus optional highlight fragments
 * that can be joined into one string.
 */
package com.alvirio.nextprot.datamodel.search;

import com.alvirio.nextprot.datamodel.BaseBean;

import java.io.Serializable;

public class SearchResult<T extends BaseBean> implements Serializable {

    private static final long serialVersionUID = -1148086253204087594L;
    final Class<T> objectClass;
    final Long id;
    String[] highlights;

    /**
     * Placed only between fragments, never before the first or after the last.
     */
    private String FRAGMENT_SEPARATOR = "...";

    public SearchResult(Long id, Class<T> clazz){
        this.id = id;
        this.objectClass = clazz;
    }

    public SearchResult(Long id, Class <T> clazz, String[] highlights){
        // Chains to the two-argument constructor so the final fields id and objectClass are set in
        // one place.
        this(id, clazz);
        this.highlights = highlights;
    }

    public SearchResult(Long id, Class <T> clazz, String highlight){
        this(id, clazz);
        this.highlights = new String[]{highlight};
    }

    public String getConcatenatedHighlights() {
        // Returns null when there are no fragments. For example, {"a","b","c"} becomes
        // "a...b...c", and a single fragment comes back unchanged.
        if(highlights==null || highlights.length==0)
             return null;

        StringBuilder sb = new StringBuilder();
        for(int i=0; i<highlights.length; i++) {
            if(i>0)
                sb.append(FRAGMENT_SEPARATOR);
            sb.append(highlights[i]);
        }
        return sb.toString();

    }

    public String[] getHighlights() {
        return highlights;
    }

    public void setHighlights(String[] highlights) {
        this.highlights = highlights;
    }

    public Class<T> getObjectClass() {
        return objectClass;
    }

    public Long getId() {
        return id;
    }

}
