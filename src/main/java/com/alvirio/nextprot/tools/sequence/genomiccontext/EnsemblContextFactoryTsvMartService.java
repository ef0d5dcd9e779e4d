/*
 * Fetches a gene and its transcripts from the Ensembl BioMart service over HTTP. Two XML queries
 * are built once into static fields, and the gene id is swapped in for a placeholder. Each
 * tab-separated response, with header, goes to the shared readers. The gene request goes out
 * first, and the transcript request is sent only when the gene row is found.
 */
package com.alvirio.nextprot.tools.sequence.genomiccontext;

import com.alvirio.nextprot.tools.sequence.SeqGene;
import com.alvirio.nextprot.tools.sequence.align.GenomicContext;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.NameValuePair;
import org.apache.commons.httpclient.methods.GetMethod;

public class EnsemblContextFactoryTsvMartService extends EnsemblContextFactoryTsv {

	/**
	 * Static, so every instance shares the same two query templates, filled by initQueries.
	 */
	protected static String geneQueryXml = null;
	protected static String transcriptQueryXml = null;
	private static String ENSG_MASK = "__ENSG_GENE_ID__";

	// biomart service
	protected static String urlMartservice = "http://www.ensembl.org/biomart/martservice";

	/**
	 * The first construction builds both templates; later constructions reuse them.
	 */
	public EnsemblContextFactoryTsvMartService() {
		if (geneQueryXml == null)
			initQueries();
	}

	@Override
	public GenomicContext getContextFromGeneId(String geneId) {
		GenomicContext context = new GenomicContext();

		String xmlGene = customQuery(geneId, geneQueryXml);
		// Both query strings are prepared up front, but getStream sends the transcript one only
		// after readGene has returned a gene.
		String xmlTranscripts = customQuery(geneId, transcriptQueryXml);

		try {
			SeqGene gene = readGene(geneId, getStream(xmlGene));
			if (gene==null)
				return null;
			context.setGene(gene);
			context.setListTranscripts(readTranscripts(context.getGene().getStrand(), geneId, getStream(xmlTranscripts), true));
			return context;
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}


	/**
	 * The ampersand is replaced first so the entities added afterwards are not escaped again;
	 * "a&b'" becomes "a&amp;b&apos;".
	 */
	protected String customQuery(String geneId, String queryXml) {
		// the gene id is inserted into an XML attribute, so escape the XML special characters
		String safeId = geneId.replace("&", "&amp;").replace("'", "&apos;").replace("\"", "&quot;")
				.replace("<", "&lt;").replace(">", "&gt;");
		return queryXml.replace(ENSG_MASK, safeId);
	}


	/**
	 * Sends one GET request with the XML as the "query" parameter and returns the response body as
	 * a stream.
	 */
	public InputStream getStream(String xml) throws IOException {
		GetMethod method = new GetMethod(urlMartservice);
		NameValuePair vp = new NameValuePair("query", xml);
		method.setQueryString(new NameValuePair[] { vp });
		HttpClient client = new HttpClient();
		client.executeMethod(method);
		return method.getResponseBodyAsStream();
	}

	/**
	 * The transcript query asks for the gene, transcript, exon, rank, UTR and transcript bound
	 * columns that readTranscripts looks up. The gene query asks for id, chromosome, start, end
	 * and strand. header = '1' makes the first response line name the columns.
	 */
	private static void initQueries() {
		StringBuffer sb = new StringBuffer();

		sb.append("<?xml version='1.0' encoding='UTF-8'?>");
		sb.append("<!DOCTYPE Query>");
		sb.append(
				"<Query  virtualSchemaName = 'default' formatter = 'TSV' header = '1' uniqueRows = '1' count = '' datasetConfigVersion = '0.6' >");
		sb.append("<Dataset name = 'hsapiens_gene_ensembl' interface = 'default' >");
		// The placeholder sits inside a single-quoted attribute, which is why customQuery escapes
		// apostrophes.
		sb.append("<Filter name = 'ensembl_gene_id' value = '" + ENSG_MASK + "'/>");
		sb.append("<Attribute name = 'ensembl_gene_id' />");
		sb.append("<Attribute name = 'ensembl_transcript_id' />");
		sb.append("<Attribute name = 'coding' />");
		sb.append("<Attribute name = 'ensembl_exon_id' />");
		sb.append("<Attribute name = 'exon_chrom_start' />");
		sb.append("<Attribute name = 'exon_chrom_end' />");
		sb.append("<Attribute name = 'rank' />");
		sb.append("<Attribute name = '5_utr_start' />");
		sb.append("<Attribute name = '5_utr_end' />");
		sb.append("<Attribute name = '3_utr_start' />");
		sb.append("<Attribute name = '3_utr_end' />");
		sb.append("<Attribute name = 'transcript_start' />");
		sb.append("<Attribute name = 'transcript_end' />");
		sb.append("</Dataset>");
		sb.append("</Query>");

		transcriptQueryXml = sb.toString();

		sb = new StringBuffer();
		sb.append("<?xml version='1.0' encoding='UTF-8'?>");
		sb.append("<!DOCTYPE Query>");
		sb.append(
				"<Query  virtualSchemaName = 'default' formatter = 'TSV' header = '1' uniqueRows = '1' count = '' datasetConfigVersion = '0.6' >");
		sb.append("\t<Dataset name = 'hsapiens_gene_ensembl' interface = 'default' >");
		sb.append("\t\t<Filter name = 'ensembl_gene_id' value = '" + ENSG_MASK + "'/>");
		sb.append("\t\t<Attribute name = 'ensembl_gene_id' />");
		sb.append("\t\t<Attribute name = 'chromosome_name' />");
		sb.append("\t\t<Attribute name = 'start_position' />");
		sb.append("\t\t<Attribute name = 'end_position' />");
		sb.append("\t\t<Attribute name = 'strand' />");
		sb.append("\t</Dataset>");
		sb.append("</Query>");

		geneQueryXml = sb.toString();
	}


}
