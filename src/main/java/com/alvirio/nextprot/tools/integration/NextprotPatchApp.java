/*
 * Command-line tool that applies up to three data patches, each chosen by its own option. The
 * constructor builds a Spring context and takes the three `DataPatch` beans. `main` loads the
 * properties file into the system properties, sets the required repository path, and copies in
 * whichever optional patch settings were given. `execute` then runs the chosen patches in a fixed
 * order: antibody accession from a file in the repository, isoform mapping with no file, then
 * peptide IUPAC from a file in the repository. If none is chosen, nothing is patched, yet the run
 * still logs success and exits 0.
 */
package com.alvirio.nextprot.tools.integration;

import com.alvirio.nextprot.patch.DataPatch;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Properties;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.CommandLineParser;
import org.apache.commons.cli.GnuParser;
import org.apache.commons.cli.OptionBuilder;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.context.ApplicationContext;
import org.springframework.context.support.FileSystemXmlApplicationContext;

public class NextprotPatchApp {

	/**
	 * Log output appears under the `NextprotFileGeneratorApp` category, since that class is passed
	 * here.
	 */
	static Log logger = LogFactory.getLog(NextprotFileGeneratorApp.class);

	private DataPatch hpaAntibodyAccessionPatch;
	private DataPatch hpaMappingPatch;
	private DataPatch peptideIupacPatch;

	/**
	 * An empty string means the matching patch is not selected. `execute` tests these with
	 * `StringUtils.isEmpty`, which treats null and empty alike.
	 */
	String repositoryPath = "";
	String hpaAccessionMapping = "";
	String peptideIupacFilename = "";
	/**
	 * Set only by the `-hpaIsoformMappingPatch` flag. It selects the patch that takes no input
	 * file.
	 */
	boolean hpaIsoformMappingPatch = false;

	public NextprotPatchApp() {

		System.out.println("loading spring...");

		ApplicationContext context = new FileSystemXmlApplicationContext(
				new String[] {
						"../com.alvirio.nextprot.dataloader/src/main/resources/spring-integration.xml",
						"../com.alvirio.nextprot.commons/src/main/resources/hibernate-config.xml",
						"../com.alvirio.nextprot.commons/src/main/resources/spring-service.xml" });

		hpaAntibodyAccessionPatch = (DataPatch) context
				.getBean("hpaAntibodyAccessionPatch");
		hpaMappingPatch = (DataPatch) context.getBean("hpaMappingPatch");
		// The bean name `peptideIupacUpdatePatch` differs from the field name, so a rename in the
		// Spring XML has to be matched here.
		peptideIupacPatch = (DataPatch) context.getBean("peptideIupacUpdatePatch");
	}

	public void execute() {
		// Example: repository path `/data/hpa` with mapping name `ab.txt` gives the file
		// `/data/hpa/ab.txt`.
		if (!StringUtils.isEmpty(hpaAccessionMapping)) {
			File mappingFile = new File(getRepositoryPath() + "/"
					+ getHpaAccessionMapping());

			hpaAntibodyAccessionPatch.executePatch(mappingFile);

		}

		if (hpaIsoformMappingPatch) {
			// This patch receives null instead of a file.
			hpaMappingPatch.executePatch(null);
		}
		
		if (!StringUtils.isEmpty(peptideIupacFilename)) {
			// Built the same way as the mapping file: repository path, a slash, then the name.
			File peptideFile = new File(getRepositoryPath() + "/" + getPeptideIupacFilename());
			System.err.println(peptideFile);
			peptideIupacPatch.executePatch(peptideFile);
		}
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

		OptionBuilder.withArgName("propertiesfile");
		OptionBuilder.hasArg();
		OptionBuilder.isRequired();
		OptionBuilder
				.withDescription("path he file where properties are to be read from");
		options.addOption(OptionBuilder.create("propertiesfile"));

		OptionBuilder.withArgName("repositorypath");
		OptionBuilder.hasArg();
		OptionBuilder.isRequired();
		OptionBuilder
				.withDescription("path to the directory where xml are to be downloaded from");
		options.addOption(OptionBuilder.create("repositorypath"));

		OptionBuilder.withArgName("hpaAccessionMapping");
		OptionBuilder.hasArg();
		OptionBuilder
				.withDescription("file name with HPA antibody to Uniprot mapping");
		options.addOption(OptionBuilder.create("hpaAccessionMapping"));

		OptionBuilder.withArgName("hpaIsoformMappingPatch");
		// `hasArg(false)` makes this a plain flag, so only its presence is checked.
		OptionBuilder.hasArg(false);
		OptionBuilder
				.withDescription("if set, hpa isoform mapping patch");
		options.addOption(OptionBuilder.create("hpaIsoformMappingPatch"));

		OptionBuilder.withArgName("peptideIupac");
		OptionBuilder.hasArg();
		OptionBuilder
				.withDescription("file name with peptide IUPAC");
		options.addOption(OptionBuilder.create("peptideIupac"));

		CommandLineParser parser = new GnuParser();
		// `parse` fails with `MissingOptionException` unless both `-propertiesfile` and
		// `-repositorypath` are present.
		CommandLine cmd = parser.parse(options, args);

		String filename = cmd.getOptionValue("propertiesfile");
		Properties props = new Properties();
		try (FileInputStream in = new FileInputStream(filename)) {
			props.load(in);
		}
		// Must come before the constructor so the Spring context sees the loaded properties.
		System.getProperties().putAll(props);

		NextprotPatchApp app = new NextprotPatchApp();

		// Never null here, because the option is required.
		app.setRepositoryPath(cmd.getOptionValue("repositorypath"));

		if (cmd.hasOption("hpaAccessionMapping")) {
			app.setHpaAccessionMapping(cmd.getOptionValue("hpaAccessionMapping"));
		}

		// Presence alone turns the patch on; the flag carries no value.
		if (cmd.hasOption("hpaIsoformMappingPatch")) {
			app.setHpaIsoformMappingPatch(true);
		}
		
		if (cmd.hasOption("peptideIupac")) {
			app.setPeptideIupacFilename(cmd.getOptionValue("peptideIupac"));
		}

		app.execute();

		logger.info("patch applied ok");
		System.exit(0);
	}

	public String getRepositoryPath() {
		return repositoryPath;
	}

	public void setRepositoryPath(String repositoryPath) {
		this.repositoryPath = repositoryPath;
	}

	public String getHpaAccessionMapping() {
		return hpaAccessionMapping;
	}

	public void setHpaAccessionMapping(String hpaAccessionMapping) {
		this.hpaAccessionMapping = hpaAccessionMapping;
	}

	public boolean isHpaIsoformMappingPatch() {
		return hpaIsoformMappingPatch;
	}

	public void setHpaIsoformMappingPatch(boolean hpaIsoformMappingPatch) {
		this.hpaIsoformMappingPatch = hpaIsoformMappingPatch;
	}

	public String getPeptideIupacFilename() {
		return peptideIupacFilename;
	}

	public void setPeptideIupacFilename(String peptideIupacFilename) {
		this.peptideIupacFilename = peptideIupacFilename;
	}

}
