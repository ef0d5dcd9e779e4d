/*
 * Splits a client query into a leading quote, a body and a trailing quote or proximity suffix, so
 * the body can be handled on its own. When concatenate is set, the caller can rebuild the query as
 * start + body + end. All splitting happens once, in the constructor, and a null query throws
 * NullPointerException there.
 */
package com.alvirio.nextprot.dao.search;

import java.io.Serializable;

public class StartEndQueryString implements Serializable {

    private static final long serialVersionUID = -162360692704054287L;
    
    private String end = "";
    private String start = "";
    private boolean concatenate = false;
    private String processedQuery;
    
    public StartEndQueryString(String clientQuery) {	
        processString(clientQuery);
    }

    private void processString(String clientQuery) {
	
    	// A lone quote character is removed here, which leaves an empty body and an empty end.
    	if (clientQuery.startsWith("\"")) {
    		this.start = "\"";
    		clientQuery = clientQuery.substring(1);
    		this.concatenate = true;
    	}
    	if (clientQuery.endsWith("\"")) {
    		this.end = "\"";
    		clientQuery = clientQuery.substring(0, clientQuery.length() - 1);
    		this.concatenate = true;
    	} else if (clientQuery.matches(".*\"~\\d+")) {
    		this.end = clientQuery.substring(clientQuery.lastIndexOf('\"'));
    		clientQuery = clientQuery.substring(0, clientQuery.lastIndexOf('\"'));
    		this.concatenate = true;
    	}
        this.processedQuery = clientQuery;
    }

    public String getEnd() {
        return end;
    }

    public String getStart() {
        return start;
    }

    public boolean isConcatenate() {
        return concatenate;
    }

    public String getProcessedQuery() {
        return processedQuery;
    }

    @Override
    public String toString() {
    	return "Start: [" + start + "] query: [" + processedQuery + "] End: [" + end + "]";
    }
}
