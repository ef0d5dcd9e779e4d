package com.alvirio.nextprot.tools.sequence;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.junit.rules.TemporaryFolder;

/**
 * The tiny data set of src/test/resources/seqtools: chromosome 1 holds gene ENSG00000000001 (+ strand,
 * exons 41..108 and 178..247, protein A), chromosome 2 gene ENSG00000000002 (- strand, exons 189..250 and
 * 52..119, protein B); Ensembl per-gene TSV files, GenoSplice files, one FASTA per UniProt isoform and the
 * isoform and gene lists of MapGeneIdAASequenceApp.
 */
public class SeqToolsFixture {

	public static final String A = "MSTLKPAMWQEVRDGHYFNCILPKTAWEGRSDLQFHVNYK";
	public static final String B = "MAEKRTFGWQPLSDHNICVYRKTMEGPLAWSDFNHQRK";

	public interface Main {
		void run() throws Exception;
	}

	/** A copy of the data set (the jobs rewrite the genome files and write .index files beside them). */
	public static File data(TemporaryFolder tmp) throws Exception {
		File dir = tmp.newFolder("seqtools");
		FileUtils.copyDirectory(new File(SeqToolsFixture.class.getResource("/seqtools").toURI()), dir);
		return dir;
	}

	/** A spaln home over Debian's install: bin/spaln -> /usr/bin/spaln, table -> /usr/share/spaln/table. */
	public static File spalnHome(TemporaryFolder tmp) throws Exception {
		File home = tmp.newFolder("spaln");
		new File(home, "bin").mkdir();
		Files.createSymbolicLink(home.toPath().resolve("bin/spaln"), Paths.get("/usr/bin/spaln"));
		Files.createSymbolicLink(home.toPath().resolve("table"), Paths.get("/usr/share/spaln/table"));
		return home;
	}

	/** The lines that main prints on standard output, reading stdin. */
	public static List<String> stdout(String stdin, Main main) throws Exception {
		InputStream in = System.in;
		PrintStream out = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		System.setIn(new ByteArrayInputStream(stdin.getBytes("UTF-8")));
		System.setOut(new PrintStream(buf, true, "UTF-8"));
		try {
			main.run();
		} finally {
			System.setIn(in);
			System.setOut(out);
		}
		return Arrays.asList(buf.toString("UTF-8").split("\n"));
	}

	/** The only line that starts with prefix. */
	public static String line(List<String> lines, String prefix) {
		String found = null;
		for (String l : lines)
			if (l.startsWith(prefix)) {
				if (found != null)
					throw new AssertionError("two lines start with " + prefix + ": " + lines);
				found = l;
			}
		if (found == null)
			throw new AssertionError("no line starts with " + prefix + ": " + lines);
		return found;
	}

	/** The arguments of MapGeneIdAASequenceApp for the data set in d, then more. */
	public static String[] mapArgs(File d, String... more) {
		String[] args = { "-fasta_genome_directory", d + "/genome", "-fasta_genome_filename_pattern", "chr_(\\w+)\\.mfa",
				"-uniprot_fasta_directory", d + "/uniprot", "-uniprot_isoform_file", d + "/isoforms.txt",
				"-uniprot_ensg_file", d + "/ensg.txt" };
		String[] all = Arrays.copyOf(args, args.length + more.length);
		System.arraycopy(more, 0, all, args.length, more.length);
		return all;
	}
}
