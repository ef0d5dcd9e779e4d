/*
 * A stand-in for the Ensembl BioMart martservice (http://www.ensembl.org/biomart/martservice), which
 * EnsemblContextFactoryTsvMartService asks for gene and transcript rows. Not the real service: it is for
 * tests and offline runs of MapGeneIdAASequenceApp without -ensembl_proxy_directory.
 *
 * It answers GET <any path>?query=<BioMart query XML> as the martservice does with formatter='TSV':
 * it reads the Filter and Attribute elements of the query, keeps the rows of its own data whose column
 * of each filter (e.g. ensembl_gene_id) holds the filter value (or one of a comma-separated list), and
 * returns the requested attributes in query order, as tab-separated text, under the column names that
 * the martservice prints (header='1'), without repeated rows (uniqueRows='1').
 *
 * Data: every *.tsv file of DATA_DIR, tab-separated, a header line of those column names; the per-gene
 * files <ENSG>.gene.tsv and <ENSG>.transcript.tsv of an -ensembl_proxy_directory fit as they are.
 *
 * Run (JDK 11+):  java stubs/MartServiceStub.java PORT DATA_DIR      (PORT 0 takes a free port)
 * It prints "MartServiceStub listening on port N" and serves until it is killed.
 */

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class MartServiceStub {

	/** attribute (and filter) names of the hsapiens_gene_ensembl dataset -> column names of the TSV output */
	static final Map<String, String> COLUMNS = new HashMap<String, String>();
	static {
		String[] names = { "ensembl_gene_id", "Ensembl Gene ID", "chromosome_name", "Chromosome Name",
				"start_position", "Gene Start (bp)", "end_position", "Gene End (bp)", "strand", "Strand",
				"ensembl_transcript_id", "Ensembl Transcript ID", "coding", "Coding sequence",
				"ensembl_exon_id", "Ensembl Exon ID", "exon_chrom_start", "Exon Chr Start (bp)",
				"exon_chrom_end", "Exon Chr End (bp)", "rank", "Exon Rank in Transcript",
				"5_utr_start", "5' UTR Start", "5_utr_end", "5' UTR End", "3_utr_start", "3' UTR Start",
				"3_utr_end", "3' UTR End", "transcript_start", "Transcript Start (bp)",
				"transcript_end", "Transcript End (bp)" };
		for (int i = 0; i < names.length; i += 2)
			COLUMNS.put(names[i], names[i + 1]);
	}

	/** one table per data file: its header, then its rows */
	static final List<List<String[]>> tables = new ArrayList<List<String[]>>();

	public static void main(String[] args) throws Exception {
		for (File f : new File(args[1]).listFiles()) {
			if (!f.getName().endsWith(".tsv"))
				continue;
			List<String[]> table = new ArrayList<String[]>();
			for (String line : Files.readAllLines(f.toPath(), StandardCharsets.UTF_8))
				if (line.length() > 0)
					table.add(line.split("\t", -1));
			tables.add(table);
		}
		HttpServer server = HttpServer.create(new InetSocketAddress(Integer.parseInt(args[0])), 0);
		server.createContext("/", MartServiceStub::handle);
		server.start();
		System.out.println("MartServiceStub listening on port " + server.getAddress().getPort());
	}

	static void handle(HttpExchange exchange) throws IOException {
		String body;
		try {
			body = answer(param(exchange.getRequestURI().getRawQuery(), "query"));
		} catch (Exception e) {
			body = "Query ERROR: " + e.getMessage() + "\n";
		}
		byte[] bytes = body.getBytes("UTF-8");
		exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
		exchange.sendResponseHeaders(200, bytes.length);
		OutputStream os = exchange.getResponseBody();
		os.write(bytes);
		os.close();
	}

	static String param(String rawQuery, String name) throws IOException {
		if (rawQuery != null)
			for (String pair : rawQuery.split("&"))
				if (pair.startsWith(name + "="))
					return URLDecoder.decode(pair.substring(name.length() + 1), "UTF-8");
		throw new IllegalArgumentException("no " + name + " parameter");
	}

	static String answer(String queryXml) throws Exception {
		Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new ByteArrayInputStream(queryXml.getBytes("UTF-8")));
		Element query = doc.getDocumentElement();
		List<String> filterColumns = new ArrayList<String>();
		List<List<String>> filterValues = new ArrayList<List<String>>();
		NodeList filters = query.getElementsByTagName("Filter");
		for (int i = 0; i < filters.getLength(); i++) {
			Element filter = (Element) filters.item(i);
			filterColumns.add(column(filter.getAttribute("name")));
			filterValues.add(Arrays.asList(filter.getAttribute("value").split(",")));
		}
		List<String> columns = new ArrayList<String>();
		NodeList attributes = query.getElementsByTagName("Attribute");
		for (int i = 0; i < attributes.getLength(); i++)
			columns.add(column(((Element) attributes.item(i)).getAttribute("name")));

		Set<String> rows = new LinkedHashSet<String>();
		List<String> out = new ArrayList<String>();
		for (List<String[]> table : tables) {
			List<String> header = Arrays.asList(table.get(0));
			if (!header.containsAll(columns) || !header.containsAll(filterColumns))
				continue;
			rows:
			for (String[] row : table.subList(1, table.size())) {
				for (int f = 0; f < filterColumns.size(); f++)
					if (!filterValues.get(f).contains(row[header.indexOf(filterColumns.get(f))]))
						continue rows;
				StringBuilder sb = new StringBuilder();
				for (String c : columns)
					sb.append(sb.length() == 0 ? "" : "\t").append(row[header.indexOf(c)]);
				if (rows.add(sb.toString()) || !"1".equals(query.getAttribute("uniqueRows")))
					out.add(sb.toString());
			}
		}
		StringBuilder sb = new StringBuilder();
		if ("1".equals(query.getAttribute("header")))
			sb.append(String.join("\t", columns)).append('\n');
		for (String row : out)
			sb.append(row).append('\n');
		return sb.toString();
	}

	static String column(String name) {
		String column = COLUMNS.get(name);
		if (column == null)
			throw new IllegalArgumentException("unknown attribute or filter " + name);
		return column;
	}
}
