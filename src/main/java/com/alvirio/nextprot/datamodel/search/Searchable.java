/*
 * Contract for beans that carry named filters and per-topic content; the class lists of
 * QuickSearchTopic are typed to it.
 */
package com.alvirio.nextprot.datamodel.search;

import com.alvirio.nextprot.datamodel.search.topic.Content;

import java.util.List;
import java.util.Map;

public interface Searchable {

    public List<FilterDTO> getFilters();

    public boolean addFilter(String filterName, Boolean active);

    public Map<QuickSearchTopic, List<Content>> getTopicContents() ;

    public boolean addContent(QuickSearchTopic topic, List<Content> contents);


}
