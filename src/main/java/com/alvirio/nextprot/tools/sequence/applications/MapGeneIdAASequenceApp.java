/*
 * Aligns UniProt isoform protein sequences to the genes listed for their main accession, as a
 * batch command-line job. Two tab-separated files map each main AC to its isoform ACs and to its
 * gene IDs. For each isoform, the sequence is loaded from a per-AC fasta file, a GenomicContext is
 * fetched per gene from a MultiGenomicContextFactory, and a MultiAligner is run. One tab-separated
 * status line is printed per outcome. The resulting per-isoform lists can be cached as
 * Java-serialized files and reused on later runs. They can also be sorted and written to an
 * XStream object stream, gzipped when the name ends in .gz, as pairs of isoform AC followed by its
 * list.
 */
package com.alvirio.nextprot.tools.sequence.applications;

import com.alvirio.nextprot.tools.sequence.access.RandomFastaAccess;
import com.alvirio.nextprot.tools.sequence.access.RandomFastaAccessDirectoryBased;
import com.alvirio.nextprot.tools.sequence.align.AlignerTranscriptCDNA;
import com.alvirio.nextprot.tools.sequence.align.AlignerTranscriptDirect;
import com.alvirio.nextprot.tools.sequence.align.AlignerTranscriptSmithWatermann;
import com.alvirio.nextprot.tools.sequence.align.AlignerTranscriptWithVariants;
import com.alvirio.nextprot.tools.sequence.align.AlignerWithExecution;
import com.alvirio.nextprot.tools.sequence.align.GenomicContext;
import com.alvirio.nextprot.tools.sequence.align.MultiAligner;
import com.alvirio.nextprot.tools.sequence.align.SeqAlignement;
import com.alvirio.nextprot.tools.sequence.align.exec.SpalnSandboxFactory;
import com.alvirio.nextprot.tools.sequence.genomiccontext.EnsemblContextFactoryTsvLocalDirectoryProxy;
import com.alvirio.nextprot.tools.sequence.genomiccontext.EnsemblContextFactoryTsvMartService;
import com.alvirio.nextprot.tools.sequence.genomiccontext.GenospliceContextFactory;
import com.alvirio.nextprot.tools.sequence.genomiccontext.MultiGenomicContextFactory;
import com.alvirio.nextprot.tools.sequence.utils.BeanIdToTextDir;
import com.thoughtworks.xstream.XStream;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Scanner;
import java.util.zip.GZIPOutputStream;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.CommandLineParser;
import org.apache.commons.cli.GnuParser;
import org.apache.commons.cli.Option;
import org.apache.commons.cli.OptionBuilder;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.biojava.bio.BioException;

public class MapGeneIdAASequenceApp {
	
	static Log log = LogFactory.getLog(MapGeneIdAASequenceApp.class);
	
	public static void main(String [] args) throws ParseException, IOException, NoSuchElementException, BioException, ClassNotFoundException {
	
		
		// The calls for each option must stay grouped before its create, because OptionBuilder
		// keeps static state that each create consumes; the options marked isRequired make parse
		// throw ParseException when absent.
		OptionBuilder.withArgName("fasta_genome_directory");
		OptionBuilder.hasArg();
		OptionBuilder.isRequired();
		OptionBuilder.withDescription("path to the directory containing fasta files");
		Option optFasta = OptionBuilder.create("fasta_genome_directory");

		OptionBuilder.withArgName("fasta_genome_filename_pattern");
		OptionBuilder.hasArg();
		OptionBuilder.isRequired();
		OptionBuilder.withDescription("fasta filename pattern");
		Option optFastaFilenamePattern = OptionBuilder.create("fasta_genome_filename_pattern");
		
		OptionBuilder.withArgName("uniprot_fasta_directory");
		OptionBuilder.hasArg();
		OptionBuilder.isRequired();
		OptionBuilder.withDescription("directory where to find the uniprot fasta files (one per AC)");
		Option optUniprotFastaDir = OptionBuilder.create("uniprot_fasta_directory");
		
		OptionBuilder.withArgName("alignments_proxy_directory");
		OptionBuilder.hasArg();
		OptionBuilder.withDescription("directory where to find/store alignment depends on isoform AC");
		Option optAlignmentProxy = OptionBuilder.create("alignments_proxy_directory");

		OptionBuilder.withArgName("ensembl_proxy_directory");
		OptionBuilder.hasArg();
		OptionBuilder.withDescription("directory where to find ensembl proxy");
		Option optEnsemblTsvDir = OptionBuilder.create("ensembl_proxy_directory");
		
		// init and unique_ensembl_id take no argument: they are plain flags tested with hasOption.
		OptionBuilder.withArgName("init");
		OptionBuilder.withDescription("initialize the file (remove spaces in sequences, build index...)");
		Option optInit = OptionBuilder.create("init");

		OptionBuilder.withArgName("genosplice");
		OptionBuilder.hasArg();
		OptionBuilder.withDescription("set the directory with genosplice tsv files");
		Option optGenosplice = OptionBuilder.create("genosplice");

		OptionBuilder.withArgName("spaln_home");
		OptionBuilder.hasArg();
		OptionBuilder.withDescription("path to the spaln home directory");
		Option optSpaln = OptionBuilder.create("spaln_home");

		OptionBuilder.withArgName("outxml");
		OptionBuilder.hasArg();
		OptionBuilder.withDescription("path to the output file xml");
		Option optOutXml = OptionBuilder.create("outxml");
		
		OptionBuilder.withArgName("unique_ensembl_id");
		OptionBuilder.withDescription("only align with unique ENSG");
		Option optUniqueEnsemblId = OptionBuilder.create("unique_ensembl_id");

		OptionBuilder.withArgName("uniprot_isoform_file");
		OptionBuilder.isRequired();
		OptionBuilder.hasArg();
		OptionBuilder.withDescription("text file with uniprot isoforms");
		Option optIsoformList = OptionBuilder.create("uniprot_isoform_file");

		OptionBuilder.withArgName("uniprot_ensg_file");
		OptionBuilder.isRequired();
		OptionBuilder.hasArg();
		OptionBuilder.withDescription("text file with uniprot/ensg");
		Option optUniprotEnsg = OptionBuilder.create("uniprot_ensg_file");
		
		Options options = new Options();
		options.addOption(optFasta);
		options.addOption(optUniprotFastaDir);
		options.addOption(optAlignmentProxy);
		options.addOption(optSpaln);
		options.addOption(optFastaFilenamePattern);
		options.addOption(optInit);
		options.addOption(optGenosplice);
		options.addOption(optEnsemblTsvDir);
		options.addOption(optOutXml);
		options.addOption(optUniqueEnsemblId);
		options.addOption(optIsoformList);
		options.addOption(optUniprotEnsg);
		
		CommandLineParser parser = new GnuParser();
		CommandLine cmd = parser.parse(options, args);

		RandomFastaAccess rfa = null;
		
		MultiGenomicContextFactory gcFactory = new MultiGenomicContextFactory();
		BeanIdToTextDir alignmentProxy = null;

		// Cache files are named by isoform AC with suffix .ser under the given root; without this
		// option every isoform is realigned and nothing is stored.
		if (cmd.hasOption("alignments_proxy_directory")) {
			alignmentProxy = new BeanIdToTextDir();
			alignmentProxy.setRootPath(cmd.getOptionValue("alignments_proxy_directory"));
			alignmentProxy.setSuffix(".ser");
		}

		boolean isOnlyUniqueEnsemblId = false; 
		if (cmd.hasOption("unique_ensembl_id")) {
			isOnlyUniqueEnsemblId = true;
		}

		// Only one Ensembl source is used, the local TSV directory if given and otherwise the Mart
		// web service; the GenoSplice factory, when present, is added after it in the list.
		if (cmd.hasOption("ensembl_proxy_directory")) {
			gcFactory.getFactories().add(new 
					EnsemblContextFactoryTsvLocalDirectoryProxy(
							cmd.getOptionValue("ensembl_proxy_directory")));
			log.info("reading ensembl tsv from "+cmd.getOptionValue("ensembl_proxy_directory"));
		} else {
			gcFactory.getFactories().add(new EnsemblContextFactoryTsvMartService());
			log.info("reading ensembl tsv fromthe web");
		}
		
		if (cmd.hasOption("genosplice")) {
			gcFactory.getFactories().add(new GenospliceContextFactory(cmd.getOptionValue("genosplice")));
		}
		
		// fasta files
		rfa = new RandomFastaAccessDirectoryBased(
					cmd.getOptionValue("fasta_genome_directory"), 
					cmd.getOptionValue("fasta_genome_filename_pattern"));
		
		// install runs only with -init and comes before open, which runs on every execution.
		if (cmd.hasOption("init")) {
			rfa.install();			
		}
		
		rfa.open();

		String uniprotFastaDir = cmd.getOptionValue("uniprot_fasta_directory");
	

		ObjectOutputStream outXml = null;
		
		// The suffix picks the compression, e.g. "out.xml.gz" is gzipped and "out.xml" is written
		// plain.
		if (cmd.hasOption("outxml")) {
			XStream xstream = new XStream();
			if (cmd.getOptionValue("outxml").endsWith(".gz")) {
				outXml = xstream.createObjectOutputStream( new GZIPOutputStream(new FileOutputStream(cmd.getOptionValue("outxml"))) );				
			} else {
				outXml = xstream.createObjectOutputStream( new FileOutputStream(cmd.getOptionValue("outxml")) );
			}
		}
		
		// Aligners are added as direct, cDNA, with variants, Smith-Waterman, then the Spaln
		// execution aligner only when spaln_home is set. Isoform2GenomicAlignment.compareTo ranks
		// these classes 1, 2, 3, 5 and 4 respectively when results are sorted.
		MultiAligner aligner = new MultiAligner();
		AlignerTranscriptDirect aligner1 = new AlignerTranscriptDirect();		
		aligner.getAligners().add(aligner1);
		AlignerTranscriptCDNA aligner2 = new AlignerTranscriptCDNA();
		aligner.getAligners().add(aligner2);
		AlignerTranscriptWithVariants aligner3 = new AlignerTranscriptWithVariants();
		aligner.getAligners().add(aligner3);
		AlignerTranscriptSmithWatermann aligner4 = new AlignerTranscriptSmithWatermann();
		aligner.getAligners().add(aligner4);
		
		if (cmd.hasOption("spaln_home")) {
			SpalnSandboxFactory factory = new SpalnSandboxFactory();
			// Spaln is pointed at the same genome FASTA directory that backs rfa.
			factory.setDirFastas(cmd.getOptionValue("fasta_genome_directory"));
			factory.setPrefix(cmd.getOptionValue("spaln_home"));
			AlignerWithExecution aligner5 = new AlignerWithExecution();
			aligner5.setSandboxFactory(factory);
			aligner.getAligners().add(aligner5);
			
		}
				
		// Set after all aligners have been added to the MultiAligner.
		aligner.setRandomFastaAccess(rfa);
		
		// the reading
		HashMap<String, ArrayList<String>> ac2isoforms = ac2hashList(cmd.getOptionValue("uniprot_isoform_file"));
		// Both maps come from ac2hashList: key is the main AC, values are isoform ACs or gene IDs.
		HashMap<String, ArrayList<String>> ac2ensg = ac2hashList(cmd.getOptionValue("uniprot_ensg_file"));
		
		BeanIdToTextDir proxyUniprotFasta = new BeanIdToTextDir();
		proxyUniprotFasta.setSuffix(".fasta");
		proxyUniprotFasta.setRootPath(uniprotFastaDir);
		
		for (Map.Entry<String, ArrayList<String>> ac2isoformEntry : ac2isoforms.entrySet()) {

			// The context survives across isoforms of one main AC and is refetched only when the
			// gene id differs. With genes [G1, G2], the first isoform fetches G1 then G2, and the
			// next isoform fetches G1 and G2 again; with a single gene it is fetched once per main
			// AC.
			GenomicContext context = null;
			String acMain = ac2isoformEntry.getKey();

			for (String ac : ac2isoformEntry.getValue()) {
						
				// A new list per isoform, so results never mix between isoforms.
				ArrayList<Isoform2GenomicAlignment> listAlignements = new ArrayList<Isoform2GenomicAlignment>();

				// A cached list is used as is: the gene checks, alignment and re-caching are all
				// skipped for that isoform.
				if (alignmentProxy!=null && alignmentProxy.exists(ac)) {
					InputStream is = alignmentProxy.openInputStream(ac);
					listAlignements = (ArrayList<Isoform2GenomicAlignment>) (new ObjectInputStream(is).readObject());
					is.close();
					System.out.println(ac+"\tread from serilization");
				} else {
					// continue skips both caching and XML output for this isoform, so it is
					// retried on the next run.
					if (ac2ensg.get(acMain) == null || ac2ensg.get(acMain).size() == 0) {
						System.out.println(ac+"\tNO_GENE");
						continue;
					}
					// With the flag set, only accessions mapped to exactly one gene id are
					// aligned.
					if (isOnlyUniqueEnsemblId && ac2ensg.get(acMain).size() != 1) {
						System.out.print(ac+"\tMULTIPLE_ENSG\n");
						continue;
					}
					for (String geneId : ac2ensg.get(acMain)) {
						try {
							if (context == null || !context.getGene().getId().equals(geneId)) {
								context = gcFactory.getContextFromGeneId(geneId);					
							}
							String seq = uniprotSeq(ac, proxyUniprotFasta);
							SeqAlignement alignement = aligner.align(context, seq);
							System.out.print(ac+"\t"+geneId+"\t"+context.getGene()+"\t");
							// A null alignment is reported but not kept; continue just moves on to
							// the next gene.
							if (alignement==null) {
								System.out.println("null");
								continue;
							} else { 
								listAlignements.add(new Isoform2GenomicAlignment(ac, geneId, context,
										alignement));
								System.out.println(alignement.getAlignerClass().getName()+"\t"+
										alignement.getListTranscriptId()+"\t"+alignement.getSummaryTxt());
							}
						} catch (Exception e) {
							e.printStackTrace();
							System.out.println(ac+"\t"+geneId+"\tERROR");
						} 
					}	
					// The list is cached even when it is empty, so later runs read it back instead
					// of realigning.
					if (alignmentProxy!=null) {
						OutputStream os = alignmentProxy.openOutputStream(ac);
						ObjectOutputStream out = new ObjectOutputStream(os);
						out.writeObject(listAlignements);
						os.close();
					}
				}
				
				// Nulls are removed backwards so removal does not shift the indices still to
				// visit. The sort then puts entries without an alignment last, otherwise orders by
				// aligner rank, then by number of differences, then by gene id.
				if (outXml != null && listAlignements != null) {
					for (int i = listAlignements.size()-1; i >=0; i--) {
						if (listAlignements.get(i)==null) {
							listAlignements.remove(i);
						}
					}
					Collections.sort(listAlignements);
					outXml.writeObject(ac);
					outXml.writeObject(listAlignements);
				}
			}
		}

		// close ends the XStream object stream and, for .gz output, writes the gzip trailer; an
		// unclosed file is left incomplete.
		if (outXml!=null) {
			outXml.close(); 
		}
	}

	/**
	 * Drops everything up to and including the first newline (the fasta header), then every
	 * whitespace character: ">x\nMKT\nLLV\n" becomes "MKTLLV". With no newline, indexOf gives -1
	 * and the whole text, header included, is kept.
	 */
	protected static String uniprotSeq(String ac, BeanIdToTextDir proxyUniprotFasta) {
		String fasta = proxyUniprotFasta.load(ac);
		int i = fasta.indexOf("\n");
		fasta = fasta.substring(i +1);
		fasta = fasta.replaceAll("\\s", "");
		return fasta;
	}

	/**
	 * Splits the file on "\n" and skips blank lines; the first tab field is the key and the rest
	 * are its values. "P1\tP1-1\tP1-2" maps P1 to [P1-1, P1-2], and a line holding only "P1" maps
	 * it to an empty list. A repeated key replaces the earlier list because put stores a new one.
	 */
	private static HashMap<String, ArrayList<String>> ac2hashList(String filename) throws FileNotFoundException {

		HashMap<String, ArrayList<String>> ac2list = new HashMap<String, ArrayList<String>>();
		Scanner sc = new Scanner(new File(filename)).useDelimiter("\n");
		while (sc.hasNext()) {
			String line = sc.next();
			if (line.trim().length()==0) continue;
			Scanner scLine = new Scanner(line).useDelimiter("\t");
			String ac = scLine.next();
			ac2list.put(ac, new ArrayList<String>());
			while (scLine.hasNext()) {
				ac2list.get(ac).add(scLine.next());
			}
		}
		sc.close();
		return ac2list;
	}
}
