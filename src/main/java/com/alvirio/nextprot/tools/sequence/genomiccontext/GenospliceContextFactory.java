package com.alvirio.nextprot.tools.sequence.genomiccontext;

import com.alvirio.nextprot.tools.sequence.SeqGene;
import com.alvirio.nextprot.tools.sequence.SeqTranscript;
import com.alvirio.nextprot.tools.sequence.align.GenomicContext;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Scanner;
import java.util.regex.Pattern;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Genes are loaded once from gene.tsv; exon.tsv and transcript.tsv are rescanned on every lookup.
 */
public class GenospliceContextFactory implements GenomicContextFactory {

	private final String tsvDirectory;

	// one exon read from the exon file
	private static class Exon {
		public String id;
		public long chrStart;
		public long chrEnd;
		public String sequence;
	}

	Log log = LogFactory.getLog(GenospliceContextFactory.class);
	private HashMap<String, GenomicContext> mapId2GC;
	/**
	 * Maps the stable id and every " // "-separated alternate id to the gene id of the first
	 * column.
	 */
	private HashMap<String, String> synonyms;


	public GenospliceContextFactory(String tsvDirectory) throws IOException {
		this.tsvDirectory = tsvDirectory;
		mapId2GC = new HashMap<String, GenomicContext>();
		synonyms = new HashMap<String, String>();
		parseDirectory(tsvDirectory);
	}

	private void parseDirectory(String tsvDirectory) throws IOException {
		readGenes(tsvDirectory+"/gene.tsv");
	}

	private void readGenes(String file) throws IOException {
		BufferedReader reader = new BufferedReader(new FileReader(file));
		try {
		String line = reader.readLine();
		while( (line=reader.readLine())!=null) {
			Scanner scanner = new Scanner(line);
			scanner.useDelimiter("\t");

			String id = scanner.next();
			String stableId = scanner.next();
			synonyms.put(stableId, id);

			Scanner scannerEnsg = new Scanner(scanner.next());
			scannerEnsg.useDelimiter(" // ");

			// Only the first "chr" is removed, e.g. "chr12" becomes "12".
			String chr = scanner.next().replaceFirst("chr", "");
			// Any value other than "+" counts as the minus strand.
			int strand = scanner.next().equals("+") ? 1 : -1;
			long chrStart = scanner.nextLong();
			long chrEnd = scanner.nextLong();

			// 1-based inclusive becomes 0-based half-open: 1..100 becomes [0, 100).
			SeqGene gene = new SeqGene(id, chr, null, (chrStart-1), chrEnd, strand);
			GenomicContext gcontext = new GenomicContext();
			gcontext.setGene(gene);
			mapId2GC.put(id, gcontext);

			while (scannerEnsg.hasNext()) {
				String syno = scannerEnsg.next();
				if (synonyms.get(syno)!=null)
					log.warn("duplicate synonym for "+ syno+": "+synonyms.get(syno)+" & "+id);
				synonyms.put(syno, id);
			}
		}
		} finally { reader.close(); }
	}

	private ArrayList<SeqTranscript> readTranscripts(String geneId, String exonFile, String transcriptFile) throws IOException {
		HashMap<String, Exon> id2exon = new HashMap<String, GenospliceContextFactory.Exon>();

		// open exon file and put exon into memory
		BufferedReader reader = new BufferedReader(new FileReader(exonFile));
		// Keeps rows whose third column is geneId; geneId goes into the pattern as is, not quoted.
		Pattern patGene = Pattern.compile("\\d+\\t\\w+\\t"+geneId+"\\t.*");
		String line;
		try {
		line = reader.readLine();

		while( (line=reader.readLine())!=null) {

			// exon file contain many genes, just keep the one we want
			if (!patGene.matcher(line).matches())
				continue;

			Scanner scanner = new Scanner(line);
			scanner.useDelimiter("\t");

			String id = scanner.next();
			scanner.next(); // not used when reading exons

			scanner.next(); // stableId ignored too
			scanner.next(); // gene id already know
			scanner.next(); // strand too
			long chrStart = scanner.nextLong();
			long chrEnd = scanner.nextLong();
			String sequence = scanner.next();

			Exon exon = new Exon();
			exon.id = id;
			exon.chrStart = chrStart - 1; // genosplce start at 1: 1 meand pos(1) in DALI refers, if it is done at 0 the genomic position is one less
			exon.chrEnd = chrEnd; // when chrEnd == chrStart : we have not the exact positions, NOTE: we are in genosplice mode
			// and chrEnd / chrStart makes sens, we take advantage of the definitions making a final range [ : [ a interval
			exon.sequence = sequence;

			// A repeated exon id keeps its last row.
			id2exon.put(id, exon);


		}


		} finally { reader.close(); }

		// open transcript file
		ArrayList<SeqTranscript> list = new ArrayList<SeqTranscript>();
		reader = new BufferedReader(new FileReader(transcriptFile));
		try {
		line = reader.readLine();

		while( (line=reader.readLine())!=null) {
			// transcript file contain many genes, just keep the one we want
			if (!patGene.matcher(line).matches())
				continue;

			Scanner scanner = new Scanner(line);
			scanner.useDelimiter("\t");

			scanner.next(); // not used here
			String id = scanner.next();

			scanner.next(); // ignored: stableId
			String exonIds = scanner.next();

			StringBuffer seq = new StringBuffer();
			StringBuffer splicer = new StringBuffer();
			// Never null here: getContextFromGeneId only calls this for ids found in mapId2GC.
			splicer.append(mapId2GC.get(geneId).getGene().getStrand()>0 ? "+" : "-");

			// Exon ids are taken in listed order; as in the Ensembl reader, minus-strand exons
			// write their end, so file range 101..200 gives ";100,100" on + and ";200,100" on -.
			for(String si:exonIds.split(",")) {
				Exon exon = id2exon.get(si);
				if (exon==null)
					throw new RuntimeException("geneID="+geneId+", no exon id="+si);
				// on alternative splicing different transcripts can have a same exon with the same id
				seq.append(exon.sequence);
				splicer.append(";");
				splicer.append(splicer.charAt(0)=='+' ? exon.chrStart : exon.chrEnd);
				splicer.append(",");
				splicer.append(exon.chrEnd - exon.chrStart);
			}
			list.add(new SeqTranscript(id, splicer.toString(), seq.toString()));
		}
		} finally { reader.close(); }
		return list;
	}

	@Override
	public GenomicContext getContextFromGeneId(String geneId) {
		try {
			// Synonyms are consulted only when geneId is not itself a gene id.
			if (mapId2GC.get(geneId)==null)
				if (synonyms.get(geneId)!=null)
					geneId = synonyms.get(geneId);
			GenomicContext context = mapId2GC.get(geneId);
			if (context==null)
				return null;
			// The cached context object is returned and its transcript list is replaced on every
			// call.
			context.setListTranscripts(readTranscripts(geneId, tsvDirectory+"/exon.tsv", tsvDirectory+"/transcript.tsv"));
			return context;
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	//TEST
	public static void main(String args[]) throws IOException {

		String tsvDirectory = "/home/example/data/genosplice";
		GenospliceContextFactory factory;
		factory = new GenospliceContextFactory(tsvDirectory);
		GenomicContext context = factory.getContextFromGeneId("ENSG00000196208");
		System.out.println(context);

	}

	public String getTsvDirectory() {
		return tsvDirectory;
	}

}
