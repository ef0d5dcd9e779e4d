/*
 * Hands out Spaln-based execution sandboxes and provides a small command-line driver around them.
 * The two string fields are copied into each new SpalnSandbox when buildSandbox runs, so the
 * setters must be called first; changing them later does not touch sandboxes already built. main
 * builds the options, fills the factory from them and attaches it to an AlignerWithExecution, plus
 * a RandomFastaAccess when a genome file is given. It then turns each record read from standard
 * input into a one-gene GenomicContext and prints the alignment that comes back.
 */
package com.alvirio.nextprot.tools.sequence.align.exec;

import com.alvirio.nextprot.tools.sequence.ProgramInfo;
import com.alvirio.nextprot.tools.sequence.SeqGene;
import com.alvirio.nextprot.tools.sequence.access.RandomFastaAccess;
import com.alvirio.nextprot.tools.sequence.align.AlignerWithExecution;
import com.alvirio.nextprot.tools.sequence.align.GenomicContext;
import com.alvirio.nextprot.tools.sequence.align.SeqAlignement;

import java.io.IOException;
import java.util.Scanner;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.CommandLineParser;
import org.apache.commons.cli.GnuParser;
import org.apache.commons.cli.Option;
import org.apache.commons.cli.OptionBuilder;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;

public class SpalnSandboxFactory implements ExecutionSandboxFactory {

	/**
	 * Filled from the spalndir option in main and passed unchanged to every sandbox built
	 * afterwards.
	 */
	private String prefix;
	private String dirFastas;
	/**
	 * One fixed name/version pair; getSandboxInfo returns this same instance on every call.
	 */
	final private ProgramInfo programInfo = new ProgramInfo("SpalnAligner", "1.0");
	
	
	@Override
	public ProgramInfo getSandboxInfo() {
		return programInfo;
	}

	@Override
	public ExecutionSandbox buildSandbox(GenomicContext context, String protSequence) {
		
		// A new sandbox per call, so concurrent alignments do not share one; prefix and FASTA
		// directory are read at this moment.
		SpalnSandbox sandbox = new SpalnSandbox(context, protSequence);
		sandbox.setPrefix(getPrefix());
		sandbox.setDirFastas(getDirFastas());
		return sandbox;
	}

	public String getDirFastas() {
		return dirFastas;
	}

	public void setDirFastas(String dirFastas) {
		this.dirFastas = dirFastas;
	}

	/**
	 * <p>main method.</p>
	 *
	 * @param args an array of {@link java.lang.String} objects.
	 * @throws org.apache.commons.cli.ParseException if any.
	 * @throws java.io.IOException if any.
	 */
	public static void main(String[] args) throws ParseException, IOException {

		// OptionBuilder keeps static state: each create call consumes the settings given since the
		// previous create, so each option's calls must stay grouped before its own create.
		// fastadir and spalndir are required, so parse throws a ParseException when either is
		// missing.
		OptionBuilder.withArgName("fastadir");
		OptionBuilder.hasArg();
		OptionBuilder.isRequired();
		OptionBuilder.withDescription("path to the fasta file");
		Option optFasta = OptionBuilder.create("fastadir");

		OptionBuilder.withArgName("fastagenome");
		OptionBuilder.hasArg();
		OptionBuilder.withDescription("path to the full genome fasta file");
		Option optFastaFull = OptionBuilder.create("fastagenome");
	
		OptionBuilder.withArgName("spalndir");
		OptionBuilder.hasArg();
		OptionBuilder.isRequired();
		OptionBuilder.withDescription("path to the spaln binaries dir");
		Option optSpaln = OptionBuilder.create("spalndir");
	
		
		Options options = new Options();
		options.addOption(optFasta);
		options.addOption(optFastaFull);
		options.addOption(optSpaln);

		GenomicContext gc;
		
		CommandLineParser parser = new GnuParser();
		CommandLine cmd = parser.parse(options, args);
		
		SpalnSandboxFactory factory = new SpalnSandboxFactory();
		factory.setDirFastas(cmd.getOptionValue("fastadir"));
		factory.setPrefix(cmd.getOptionValue("spalndir"));

		AlignerWithExecution aligner = new AlignerWithExecution();
		aligner.setSandboxFactory(factory);
		
		// Without fastagenome no RandomFastaAccess is set on the aligner.
		if (cmd.hasOption("fastagenome")) {
			RandomFastaAccess rfa = new RandomFastaAccess(cmd.getOptionValue("fastagenome"));
			aligner.setRandomFastaAccess(rfa);
		}
		
		Scanner sc = new Scanner(System.in);
		System.err.println("reading from STDIN: chr +1/-1 start stop seq");
		// Each record is five whitespace-separated tokens, e.g. "chr1 -1 1000 2000 MKV...":
		// chromosome chr1, strand -1, positions 1000 to 2000, gene id CMD_LINE. A non-numeric
		// strand or position throws InputMismatchException, and a truncated last record throws
		// NoSuchElementException. The sequence must hold no whitespace because it is read as one
		// token.
		while (sc.hasNext()) {
			String chr = sc.next();
			int strand = sc.nextInt();
			long pstart = sc.nextLong();
			long pend = sc.nextLong();
			SeqGene gene = new SeqGene("CMD_LINE", chr, null, pstart, pend, strand);
			// A fresh context per record, so nothing from the previous record carries over.
			gc = new GenomicContext();
			gc.setGene(gene);
			String seq = sc.next();
			SeqAlignement alg = aligner.align(gc, seq);
			// Printed through toString; a null result prints "null".
			System.out.println(alg);
		}
		
		
	}

	/**
	 * <p>Setter for the field <code>prefix</code>.</p>
	 *
	 * @param prefix a {@link java.lang.String} object.
	 */
	public void setPrefix(String prefix) {
		this.prefix = prefix;
	}

	/**
	 * <p>Getter for the field <code>prefix</code>.</p>
	 *
	 * @return a {@link java.lang.String} object.
	 */
	public String getPrefix() {
		return prefix;
	}

}
