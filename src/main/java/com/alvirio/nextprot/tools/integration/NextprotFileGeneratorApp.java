/*
 * Command-line tool that writes a FASTA file and then passes it to
 * `blastDbGenerator.generateBlastDb`. `main` parses the options and loads the required properties
 * file into the JVM system properties. It then builds the app, whose constructor starts a Spring
 * context and takes both generator beans from it. Next it sets the FASTA path and database name
 * and calls `execute`, which feeds the `File` returned by the FASTA step into the database step.
 * The process ends with exit status 0.
 */
package com.alvirio.nextprot.tools.integration;

import com.alvirio.nextprot.builder.BlastDbGenerator;
import com.alvirio.nextprot.builder.FastaGenerator;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Properties;

import javax.annotation.Resource;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.CommandLineParser;
import org.apache.commons.cli.GnuParser;
import org.apache.commons.cli.OptionBuilder;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.context.ApplicationContext;
import org.springframework.context.support.FileSystemXmlApplicationContext;

public class NextprotFileGeneratorApp {

	static Log logger = LogFactory.getLog(NextprotFileGeneratorApp.class);

	/**
	 * The app is created with new, not by Spring, so these fields get their values from the
	 * constructor's `getBean` calls, not from the annotations.
	 */
	@Resource(name = "fastaGenerator")
	private FastaGenerator fastaGenerator;

	@Resource(name = "blastDbGenerator")
	private BlastDbGenerator blastDbGenerator;

	/**
	 * Both names start empty and are replaced by `main` through the setters before `execute` runs.
	 */
	String fastaFileName = "";
	String blastDbName = "";

	public NextprotFileGeneratorApp() {
		System.out.println("loading spring by hand...");

		// The XML paths are relative to the working directory, so the tool has to be started from
		// a folder that sits beside these module folders.
		ApplicationContext context = new FileSystemXmlApplicationContext(
				new String[] {
						"../com.alvirio.nextprot.dataloader/src/main/resources/spring-integration.xml",
						"../com.alvirio.nextprot.commons/src/main/resources/hibernate-config.xml",
						"../com.alvirio.nextprot.commons/src/main/resources/spring-service.xml" });
		fastaGenerator = (FastaGenerator) context.getBean("fastaGenerator");
		blastDbGenerator = (BlastDbGenerator) context
				.getBean("blastDbGenerator");
	}

	public void execute() {

		// The FASTA step must run first because its returned `File` is the input for the database
		// step.
		File fastaFile = fastaGenerator.buildFastaFile(fastaFileName);

		blastDbGenerator.generateBlastDb(fastaFile, blastDbName);
	}

	public static void main(String[] args) throws ParseException,
			FileNotFoundException, IOException {

		if (args != null && logger.isInfoEnabled()) {
			for (String arg : args)
				logger.info("ARGUMENT: " + arg);

		}

		/*
		 * Obtenemos el objeto CLI a partir de los argumentos que recibe el
		 * metodo main
		 */
		Options options = new Options();

		// `OptionBuilder` keeps its settings in static state until `create` consumes and resets
		// them, so each group of calls has to end in `create` before the next option starts.
		OptionBuilder.withArgName("propertiesfile");
		OptionBuilder.hasArg();
		OptionBuilder.isRequired();
		OptionBuilder
				.withDescription("path he file where properties are to be read from");
		options.addOption(OptionBuilder.create("propertiesfile"));

		OptionBuilder.withArgName("fastafilename");
		OptionBuilder.hasArg();
		OptionBuilder
				.withDescription("file name to write fasta file to");
		// This option is not required. If it is absent, `getOptionValue` returns null.
		options.addOption(OptionBuilder.create("fastafilename"));

		OptionBuilder.withArgName("dbname");
		OptionBuilder.hasArg();
		OptionBuilder
				.withDescription("file name to write fasta file to");
		options.addOption(OptionBuilder.create("dbname"));

		// `parse` throws a `ParseException` (`MissingOptionException`) when `-propertiesfile` is
		// missing, before any file is read.
		CommandLineParser parser = new GnuParser();
		CommandLine cmd = parser.parse(options, args);

		String filename = cmd.getOptionValue("propertiesfile");
		Properties props = new Properties();
		// try-with-resources closes the stream even if `load` fails. A missing file raises
		// `FileNotFoundException` out of `main`.
		try (FileInputStream in = new FileInputStream(filename)) {
			props.load(in);
		}
		// Adds the file's contents to the JVM system properties. This must run before the
		// constructor so the Spring context built there sees them.
		System.getProperties().putAll(props);

		NextprotFileGeneratorApp app = new NextprotFileGeneratorApp();

		// Example: `fasta.prot.dir=/data/fasta` with `-fastafilename all.fasta` gives
		// `/data/fasta/all.fasta`. A missing value is concatenated as the text null.
		String fastaFullPath = props.getProperty("fasta.prot.dir") + "/" + cmd.getOptionValue("fastafilename");
		
		logger.info("FASTA FULL PATH: " + fastaFullPath);
		
		app.setFastaFileName(fastaFullPath);
		app.setBlastDbName(cmd.getOptionValue("dbname"));

		app.execute();

		logger.info("files generated ok");
		// Ends the JVM explicitly, whatever threads the Spring context may still hold.
		System.exit(0);
	}

	public void setFastaFileName(String fastaFileName) {
		this.fastaFileName = fastaFileName;
	}

	public void setBlastDbName(String blastDbName) {
		this.blastDbName = blastDbName;
	}

}
