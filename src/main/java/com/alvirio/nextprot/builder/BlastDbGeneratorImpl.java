/*
 * Builds a protein BLAST database by running the external makeblastdb tool on a FASTA file.
 * generateBlastDb makes sure the output directory exists and deletes earlier files for the same
 * name. It then builds the command line from the two configured directories and runs it, logging
 * its output and throwing GeneratorException on failure. Both directory fields must be set before
 * generating; a null one is joined into the paths as the text "null".
 */
package com.alvirio.nextprot.builder;

import com.alvirio.nextprot.GeneratorException;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.stereotype.Service;

@Service("blastDbGenerator")
public class BlastDbGeneratorImpl implements BlastDbGenerator {
	private Log logger = LogFactory.getLog(BlastDbGeneratorImpl.class);

	/**
	 * Receives the database files: both the -out prefix and the files cleanBlastDb deletes sit
	 * under it, e.g. "/data/blast" with name "np" gives /data/blast/np.psq.
	 */
	String dbDirectory;
	/**
	 * Root of the BLAST installation; the executable is expected at
	 * <installDirectory>/bin/makeblastdb.
	 */
	String installDirectory;

	@SuppressWarnings("unused")
	public void setDbDirectory(String dbDirectory) {
		this.dbDirectory = dbDirectory;
	}

	@SuppressWarnings("unused")
	public void setInstallDirectory(String installDirectory) {
		this.installDirectory = installDirectory;
	}

	@Override
	public void generateBlastDb(File fastaFile, String dbName) {
		createOutputDir(dbName);
		cleanBlastDb(dbName);
		List<String> command = getCommand(fastaFile.getAbsolutePath(), dbName);
		makeDb(command);
	}

	// Builds the makeblastdb invocation: makeblastdb -in <fasta> -dbtype prot -out <dbDirectory>/<dbName>
	private List<String> getCommand(String inPath, String dbName) {
		List<String> command = new ArrayList<String>();
		command.add(installDirectory + "/bin/makeblastdb");
		command.add("-in");
		command.add(inPath);
		// current makeblastdb requires the molecule type; the isoforms are protein sequences
		command.add("-dbtype");
		command.add("prot");
		command.add("-out");
		command.add(dbDirectory + "/" + dbName);

		return command;
	}

	private void makeDb(List<String> command) {
		ProcessBuilder probuilder = new ProcessBuilder(command);
		// Merging stderr into stdout lets the single reader below drain all output, so the child
		// process cannot stall on a full error pipe.
		probuilder.redirectErrorStream(true);
		logger.info("Blast db generation command: " + probuilder.command());
		try {
			Process process = probuilder.start();
			// Read out dir output
			InputStream is = process.getInputStream();
			InputStreamReader isr = new InputStreamReader(is);
			BufferedReader br = new BufferedReader(isr);
			String line;
			logger.info("Output of running : " + command.get(0));
			try {
				while ((line = br.readLine()) != null) {
					logger.info(line);
				}
			} finally {
				br.close();
			}

			// Wait to get exit value
			try {
				// The wait comes only after the output is fully read, and any non-zero status
				// becomes a GeneratorException.
				int exitValue = process.waitFor();
				logger.error("\n\nExit Value is " + exitValue);
				if (exitValue != 0)
					throw new GeneratorException("Error while generating blast db.", new IOException("makeblastdb exited with status " + exitValue));
			} catch (InterruptedException e) {
				throw new GeneratorException("Error while generating blast db.", e);
			}
		} catch (IOException e) {
			throw new GeneratorException("Error while generating blast db.", e);
		}
	}

	private void createOutputDir(String dbName) {
		File dbDir = new File(dbDirectory);
		// mkdir creates only the last path level, so the parent of dbDirectory must already exist.
		if (!dbDir.exists())
			dbDir.mkdir();
	}

	@Override
	public void cleanBlastDb(String dbName) {

		// These are the sequence, header and index files makeblastdb writes for a protein
		// database, removed so a rebuild starts empty.
		String[] extensions = new String[] { ".psq", ".phr", ".pin" };
		for (String extension : extensions) {
			File db = new File(dbDirectory + "/" + dbName + extension);
			if (db.exists())
				db.delete();
		}
	}
}
