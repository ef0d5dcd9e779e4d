package com.alvirio.nextprot.datamodel.search;

/**
 * Query-time analyzer of the topic fields. It must give the terms {@link CustomAnalyzer} indexed, so
 * it uses the same chain.
 */
public class CustomAnalyzerQuery extends CustomAnalyzer {
}
