package com.alvirio.nextprot.datamodel.search;

/**
 * Query-time analyzer of the gene_name field. It must give the terms {@link GeneNameAnalyzer} indexed,
 * so it uses the same chain.
 */
public class GeneNameAnalyzerQuery extends GeneNameAnalyzer {
}
