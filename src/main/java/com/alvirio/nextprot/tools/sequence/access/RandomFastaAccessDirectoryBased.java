/*
 * Maps each file under a directory whose name fully matches a regex to its own RandomFastaAccess,
 * keyed by the regex's first capture group, and sends sequence requests to the file for the
 * requested key. The constructor stores the directory and pattern and calls open. open closes the
 * raf handles of any earlier map, rebuilds the map from a scan that descends into every
 * subdirectory, and opens each entry. install runs linearizeFile on every entry and then calls
 * open again, so the map holds entries freshly opened on the rewritten files. main either installs
 * and exits, or answers queries read from standard input.
 */
package com.alvirio.nextprot.tools.sequence.access;

import com.alvirio.nextprot.tools.sequence.splicer.DNA2AASequenceSplicer;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.CommandLineParser;
import org.apache.commons.cli.GnuParser;
import org.apache.commons.cli.Option;
import org.apache.commons.cli.OptionBuilder;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;
import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.filefilter.IOFileFilter;

public class RandomFastaAccessDirectoryBased extends RandomFastaAccess {
	private final File directory;
	private final String filenamePattern;

	/**
	 * Key (group 1 of the filename pattern) to the access object for that one file; replaced
	 * wholesale by each open call.
	 */
	private HashMap<String, RandomFastaAccess> ac2rfa;

	public RandomFastaAccessDirectoryBased(String directory, String filenamePattern) throws IOException {
		this.directory=new File(directory);
		this.filenamePattern=filenamePattern;
		open();
	}
	
	public void open()  throws IOException {
		// Handles from a previous open are closed before the map is replaced, so that reopening
		// does not leave earlier files open.
		if (ac2rfa != null)
			for (RandomFastaAccess rfa : ac2rfa.values())
				if (rfa.raf != null) rfa.raf.close();
		ac2rfa=new HashMap<String, RandomFastaAccess>();
		Iterator<File> it = FileUtils.iterateFiles(getDirectory(), new IOFileFilter() {
			@Override
			public boolean accept(File dir, String name) {
				return accept(new File(dir.getAbsolutePath() + File.separatorChar + name));
			}

			@Override
			public boolean accept(File file) {
				// Only the bare file name is tested, and String.matches requires the whole name to
				// match, not just part of it.
				return FilenameUtils.getName(file.getAbsolutePath()).matches(getFilenamePattern());
			}
		}, new IOFileFilter() {
			// Directory filter that accepts every directory, so files in nested subdirectories are
			// picked up as well.
			@Override
			public boolean accept(File dir, String name) {
				return true;
			}

			@Override
			public boolean accept(File file) {
				return true;
			}
		});

		// The pattern must contain at least one capture group, because group 1 becomes the key;
		// for example "chr_(.*)\.mfa" turns "chr_7.mfa" into key "7".
		Pattern pat=Pattern.compile(getFilenamePattern());
		
		while (it.hasNext()) {
			File f=it.next();
			String name = FilenameUtils.getName(f.getAbsolutePath());
			Matcher matcher = pat.matcher(name);
			if(!matcher.matches()) {
				throw new RuntimeException("file name ["+name+"]  does not match /"+getFilenamePattern()
						+ "/ where it should have");
			}

			String ac=matcher.group(1);
			// Two files yielding the same key abort the whole open with an exception instead of
			// one silently replacing the other.
			if(ac2rfa.get(ac)!=null) {
				throw new RuntimeException("duplicate file for ac ["+ac+"]");
			}
			ac2rfa.put(ac, new RandomFastaAccess(f));
			ac2rfa.get(ac).open();
		}
	}

	public void install() throws IOException {
		for(RandomFastaAccess rfa:ac2rfa.values())
			rfa.linearizeFile();
		open();
	}
	
	public int size() {
		return ac2rfa.size();
	}
	
	/**
	 * Unknown keys raise a RuntimeException; the key itself is passed on unchanged to the per-file
	 * access.
	 */
	public byte[] sequence(String ac, long shift, int len) throws IOException {
		if(ac2rfa.get(ac)==null) {
			throw new RuntimeException("no available ["+ac+"] in "+this);
		}
		return ac2rfa.get(ac).sequence(ac, shift, len); 
	}
	
	/**
	 * Delegates to the inherited three-argument overload, passing 0 as the third argument.
	 */
	public ExtractedSequence extractedSequence(String ac, DNA2AASequenceSplicer splicer) {
		return extractedSequence(ac, splicer, 0);
	}
	
	public File getDirectory() {
		return directory;
	}

	public HashMap<String, RandomFastaAccess> getAc2rfa() {
		return ac2rfa;
	}

	public void setAc2rfa(HashMap<String, RandomFastaAccess> ac2rfa) {
		this.ac2rfa = ac2rfa;
	}

	public String getFilenamePattern() {
		return filenamePattern;
	}


	public static void main(String[] args) throws ParseException, IOException {
		OptionBuilder.withArgName("fastadir");
		OptionBuilder.hasArg();
		OptionBuilder.isRequired();
		OptionBuilder.withDescription( "path to the fasta files directory" );
		Option optFasta = OptionBuilder.create("fastadir");

		OptionBuilder.withArgName("fastafilepattern");
		OptionBuilder.hasArg();
		OptionBuilder.isRequired();
		OptionBuilder.withDescription( "fasta file pattern (chr_*.mfa)" );
		Option optFastaPattern = OptionBuilder.create("fastafilepattern");

		
		OptionBuilder.withArgName("init");
		OptionBuilder.withDescription( "initialize the file (remove spaces in sequences, build index...)" );
		Option optInit = OptionBuilder.create("init");

		Options options = new Options();
		options.addOption(optFasta);
		options.addOption(optInit);
		options.addOption(optFastaPattern);
		
		CommandLineParser parser = new GnuParser();
		CommandLine cmd = parser.parse( options, args);
		
		RandomFastaAccessDirectoryBased rfa=new RandomFastaAccessDirectoryBased(
				cmd.getOptionValue("fastadir"),
				cmd.getOptionValue("fastafilepattern")
				);
		// With -init the files are installed and the program exits without reading any queries.
		if(cmd.hasOption("init")) {
			rfa.install();
			System.exit(0);
		}

		rfa.open();
		Scanner sc=new Scanner(System.in);
		String ac="";
		// Each query is three whitespace-separated tokens, key, position and length, such as "7
		// 1000 60"; a non-numeric position or length makes nextLong or nextInt throw.
		while(sc.hasNext()) {
			ac=sc.next();
			long pos=sc.nextLong();
			int len=sc.nextInt();
			System.out.println("["+ac+"]["+pos+"]["+len+"]");
			
			System.out.println(new String(rfa.sequence(ac, pos, len)));
		}
	}
}
