/*
 * Reads command-line options for a post-processing run, merges a properties file into the JVM
 * system properties, builds a Spring context from three XML files and copies six dispatcher beans
 * from it into protected fields, then records the entries file, flags and values that were asked
 * for. All of this happens in the constructor through initialize(), so it is done before run()
 * calls the subclass's execute(). The properties are merged before the context is built, so they
 * are already in the system property set while the context loads. initialize() only ever sets
 * flags to true; datatype, datasource and statusMaster stay null unless their options are given.
 */
package com.alvirio.nextprot.tools.integration;

import com.alvirio.nextprot.dataloader.expression.BgeeDispatcher;
import com.alvirio.nextprot.dataloader.expression.HPADispatcher;
import com.alvirio.nextprot.dataloader.processor.GenePostProcessingDispatcher;
import com.alvirio.nextprot.dataloader.processor.MasterPostProcessingDispatcher;
import com.alvirio.nextprot.dataloader.processor.PeptidePostProcessingDispatcher;
import com.alvirio.nextprot.dataloader.swissprot.SwissprotEntryDispatcher;
import com.alvirio.nextprot.datamodel.type.cv.Status;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Properties;

import javax.annotation.Resource;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.CommandLineParser;
import org.apache.commons.cli.GnuParser;
import org.apache.commons.cli.MissingOptionException;
import org.apache.commons.cli.Option;
import org.apache.commons.cli.OptionBuilder;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;
import org.apache.commons.logging.LogFactory;
import org.springframework.context.ApplicationContext;
import org.springframework.context.support.FileSystemXmlApplicationContext;

/**
 * Subclasses supply execute(). A caller constructs one with the raw arguments, which throws if a
 * required option is missing or the properties file cannot be read, and then calls run().
 */
public abstract class NextprotPostProcessorAppBase {

	/**
	 * Each dispatcher field is assigned in initializeApplicationContext(), which looks up the same
	 * bean name given in the field's annotation and casts it to the field's type.
	 */
	@Resource(name = "hpaDispatcher")
	protected HPADispatcher hpaDispatcher;
	@Resource(name = "bgeeDispatcher")
	protected BgeeDispatcher bgeeDispatcher;
	@Resource(name = "swissprotEntryDispatcher")
	protected SwissprotEntryDispatcher swissprotDispatcher;
	@Resource(name = "masterPostprocessingDispatcher")
	protected MasterPostProcessingDispatcher masterDispatcher;
	@Resource(name = "genePostprocessingDispatcher")
	protected GenePostProcessingDispatcher geneDispatcher;
	@Resource(name = "peptidePostprocessingDispatcher")
	protected PeptidePostProcessingDispatcher peptideDispatcher;

	/**
	 * Path given with -nextprotentries, or null when only -allentries was given; initialize()
	 * throws before returning if neither option is present.
	 */
	protected String fileName;
	protected String propertiesFile;
	/**
	 * initialize() switches each of these flags to true through its own command-line option, and
	 * no option turns a flag back off. The flags are independent, so any combination can be
	 * requested in one run.
	 */
	protected boolean hpaPostprocessing = false;
	protected boolean bgeePostprocessing = false;
	protected boolean maturatorPostprocessing = false;
	protected boolean masterAnnotProcessing = false;
	protected boolean masterAnnotIntegration = false;
	protected boolean geneAnnotIntegration = false;
	protected boolean evidenceScopeProcessing = false;
	protected boolean obsoleteMaster = false;
	protected boolean obsoleteGene = false;
	protected boolean masterAnnotQuality = false;
	protected boolean geneAnnotQuality = false;
	protected boolean geneVariantProcessor = false;
	protected boolean proteomicsPostprocessing = false;
	protected boolean peptidePropertiesProcessing = false;
	protected boolean mappingProcessing = false;
	protected boolean mappingPatch = false;
	/**
	 * Taken from -datatype and -datasource exactly as typed, with no check against the values
	 * listed in the option description.
	 */
	protected String datatype = null;
	protected String datasource = null;
	/**
	 * Set from -statusmaster via Status.valueOf, so the argument must match a constant name
	 * exactly.
	 */
	protected Status statusMaster = null;
	protected String repositoryPath;
	/**
	 * Kept from the constructor so initialize() can parse it.
	 */
	protected String[] args;

	/**
	 * Runs initialize() at once, so constructing the object already parses the arguments, reads
	 * the properties file and builds the Spring context. A missing required option surfaces here
	 * as MissingOptionException, a ParseException subclass.
	 */
	public NextprotPostProcessorAppBase(String[] args) throws FileNotFoundException, IOException, ParseException {
		this.args = args;
		initialize();
	}

	/**
	 * Subclass entry point, reached through run() after construction has filled the fields from
	 * the command line.
	 */
	public abstract void execute() throws MissingOptionException;

	/**
	 * The steps run in a fixed order: declare options, parse, merge the properties file into
	 * system properties, build the Spring context, then copy option values into fields. Because
	 * the context is built before the entries check, a command line that lacks both
	 * -nextprotentries and -allentries still loads Spring before it fails.
	 */
	private void initialize() throws FileNotFoundException, IOException, ParseException {
		LogFactory.getLog(NextprotPostProcessorAppBase.class);

		// creates the set of required options
		OptionBuilder.withArgName("repositorypath");
		OptionBuilder.hasArg();
		OptionBuilder.isRequired();
		OptionBuilder.withDescription("path to the directory where xml are to be downloaded from");
		Option optReposPath = OptionBuilder.create("repositorypath");
		// OptionBuilder keeps its settings in static fields that create() consumes and resets, so
		// each option's chain of calls must end in create() before the next chain starts.
		// Otherwise settings would leak from one option into another.
		OptionBuilder.withArgName("propertiesfile");
		OptionBuilder.hasArg();
		OptionBuilder.isRequired();
		OptionBuilder.withDescription("path he file where properties are to be read from");
		Option optPropFile = OptionBuilder.create("propertiesfile");

        // creates the set of optinal options
		Options options = new Options();
		// Optional options follow. hasArg() versus hasArg(false) decides which ones take a value,
		// and the parser reports a missing argument for those that need one.
		OptionBuilder.withArgName("nextprotentries");
		OptionBuilder.hasArg();
		OptionBuilder.withDescription("masters unique names file for postprocessing");
		options.addOption(OptionBuilder.create("nextprotentries"));
		OptionBuilder.withArgName("allentries");
		OptionBuilder.hasArg(false);
		OptionBuilder.withDescription("if set, all db entries must be post processed");
		options.addOption(OptionBuilder.create("allentries"));
        OptionBuilder.withArgName("hpa");
        OptionBuilder.hasArg(false);
        OptionBuilder.withDescription( "if set, hpa postprocessing" );
		options.addOption(OptionBuilder.create("hpa"));
        OptionBuilder.withArgName("bgee");
        OptionBuilder.hasArg(false);
        OptionBuilder.withDescription( "if set, bgee postprocessing" );
		options.addOption(OptionBuilder.create("bgee"));
        OptionBuilder.withArgName("maturator");
        OptionBuilder.hasArg(false);
        OptionBuilder.withDescription( "if set, mature protein postprocessing" );
        options.addOption(OptionBuilder.create("maturator"));
        OptionBuilder.withArgName("masterannotprocessor");
        OptionBuilder.hasArg(false);
        OptionBuilder.withDescription( "if set, master annotation postprocessing" );
		options.addOption(OptionBuilder.create("masterannotprocessor"));
        OptionBuilder.withArgName("masterannotintegrator");
        OptionBuilder.hasArg(false);
        OptionBuilder.withDescription( "if set, annotation integration postprocessing on master" );
		options.addOption(OptionBuilder.create("masterannotintegrator"));
        OptionBuilder.withArgName("evidencescope");
        OptionBuilder.hasArg(false);
        OptionBuilder.withDescription( "if set, evidence scope postprocessing on master" );
        options.addOption(OptionBuilder.create("evidencescope"));
        OptionBuilder.withArgName("geneannotintegrator");
        OptionBuilder.hasArg(false);
        OptionBuilder.withDescription( "if set, annotation integration postprocessing on gene" );
		options.addOption(OptionBuilder.create("geneannotintegrator"));
        OptionBuilder.withArgName("obsoletemaster");
        OptionBuilder.hasArg(false);
        OptionBuilder.withDescription( "if set, obsolete status master postprocessing" );
		options.addOption(OptionBuilder.create("obsoletemaster"));
        OptionBuilder.withArgName("obsoletegene");
        OptionBuilder.hasArg(false);
        OptionBuilder.withDescription( "if set, obsolete status gene postprocessing" );
        options.addOption(OptionBuilder.create("obsoletegene"));
        OptionBuilder.withArgName("masterannotquality");
        OptionBuilder.hasArg(false);
        OptionBuilder.withDescription( "if set, master annotations quality postprocessing" );
		options.addOption(OptionBuilder.create("masterannotquality"));
        OptionBuilder.withArgName("geneannotquality");
        OptionBuilder.hasArg(false);
        OptionBuilder.withDescription( "if set, gene annotations quality postprocessing" );
		options.addOption(OptionBuilder.create("geneannotquality"));
        OptionBuilder.withArgName("genevariantprocessor");
        OptionBuilder.hasArg(false);
        OptionBuilder.withDescription( "if set, gene variant postprocessing" );
		options.addOption(OptionBuilder.create("genevariantprocessor"));
        OptionBuilder.withArgName("statusmaster");
        OptionBuilder.hasArg();
        OptionBuilder.withDescription( "if set, status to set to the nextprotentries" );
        options.addOption(OptionBuilder.create("statusmaster"));
        OptionBuilder.withArgName("proteomicspostprocessing");
        OptionBuilder.hasArg(false);
        OptionBuilder.withDescription( "if set, master peptide data propagation postprocessing" );
		options.addOption(OptionBuilder.create("proteomicspostprocessing"));
        OptionBuilder.withArgName("mappingprocessing");
        OptionBuilder.hasArg(false);
        OptionBuilder.withDescription( "if set, sequence on master mapping processing" );
		options.addOption(OptionBuilder.create("mappingprocessing"));
        OptionBuilder.withArgName("peptideproperties");
        OptionBuilder.hasArg(false);
        OptionBuilder.withDescription( "if set, peptide properties processing" );
		options.addOption(OptionBuilder.create("peptideproperties"));
        OptionBuilder.withArgName("mappingpatch");
        OptionBuilder.hasArg(false);
        OptionBuilder.withDescription( "if set, sequence on master mapping patch" );
        options.addOption(OptionBuilder.create("mappingpatch"));
        OptionBuilder.withArgName("datasource");
        OptionBuilder.hasArg();
        OptionBuilder.withDescription( "if set, peptides datasource to postprocess" );
        options.addOption(OptionBuilder.create("datasource"));
        OptionBuilder.withArgName("datatype");
        OptionBuilder.hasArg();
        OptionBuilder.withDescription( "if set, datatype (proteomics: feature, keywords, PE; mapping: antibody, peptide) to postprocess" );
        options.addOption(OptionBuilder.create("datatype"));
        // The two required options are built first but added last. The order of addition does not
        // affect parsing, and isRequired() on them makes parse() throw MissingOptionException when
        // either is absent.
        options.addOption(optReposPath);
		options.addOption(optPropFile);

		CommandLineParser parser = new GnuParser();
		// Besides missing required options, an undeclared option also makes parse() throw, so a
		// mistyped switch aborts construction before any file or context is touched.
		CommandLine cmd = parser.parse(options, args);

        // get file with properties to load them into the system
		propertiesFile = cmd.getOptionValue("propertiesfile");
		Properties props = new Properties();
		// propertiesfile is required, so the path is non-null here. Try-with-resources closes the
		// stream whether or not load() succeeds, and a bad path throws FileNotFoundException out
		// of the constructor.
		try (FileInputStream propsStream = new FileInputStream(propertiesFile)) {
			props.load(propsStream);
		}
		// The file's keys are merged into the system property set; keys it defines override
		// existing ones, and JVM-provided keys it does not define stay visible.
		System.getProperties().putAll(props);

        // initialize the spring framework loading all beans
		initializeApplicationContext();
        // repositorypath is enforced as required by the parser, so this value is never null.
        setRepositoryPath(cmd.getOptionValue("repositorypath"));

		// -nextprotentries takes precedence: if both it and -allentries are given, the file name
		// is used and allentries has no effect.
		if (cmd.hasOption("nextprotentries"))
            setFileName(cmd.getOptionValue("nextprotentries"));
		else if (cmd.hasOption("allentries"))
			setFileName(null);
		else throw new MissingOptionException("the allentries or nextprotentries option must be defined");

        // Each flag check is independent. For example, -hpa -bgee sets both hpaPostprocessing and
        // bgeePostprocessing and leaves the rest false.
        if (cmd.hasOption("hpa"))
        	setHpaPostprocessing(true);
		if (cmd.hasOption("bgee"))
			setBgeePostprocessing(true);
        if (cmd.hasOption("maturator"))
            setMaturatorPostprocessing(true);
        if (cmd.hasOption("masterannotprocessor"))
            setMasterAnnotProcessing(true);
		if (cmd.hasOption("geneannotintegrator"))
		    setGeneAnnotIntegration(true);
		if (cmd.hasOption("masterannotintegrator"))
		    setMasterAnnotIntegration(true);
		if (cmd.hasOption("obsoletemaster"))
		    setObsoleteMaster(true);
		if (cmd.hasOption("obsoletegene"))
		    setObsoleteGene(true);
        if (cmd.hasOption("masterannotquality"))
		    setMasterAnnotQuality(true);
		if (cmd.hasOption("geneannotquality"))
		    setGeneAnnotQuality(true);
		if (cmd.hasOption("genevariantprocessor"))
		    setGeneVariantProcessor(true);
        if (cmd.hasOption("proteomicspostprocessing"))
            setProteomicsPostprocessing(true);
        if (cmd.hasOption("mappingprocessing"))
            setMappingProcessing(true);
        if (cmd.hasOption("peptideproperties"))
            setPeptidePropertiesProcessingProcessing(true);
        if (cmd.hasOption("mappingpatch"))
            setMappingPatch(true);
        // Valued options are stored only when present, so these fields otherwise keep their null
        // defaults.
        if (cmd.hasOption("datasource")) {
            String datasource = cmd.getOptionValue("datasource");
            setDatasource(datasource);
        }
        if (cmd.hasOption("datatype")) {
            String datatype = cmd.getOptionValue("datatype");
            setDatatype(datatype);
        }
        if (cmd.hasOption("statusmaster")) {
            String statusName = cmd.getOptionValue("statusmaster");
            // valueOf is case-sensitive and throws IllegalArgumentException for an unknown name,
            // and that unchecked exception propagates out of the constructor.
            setStatusMaster(Status.valueOf(statusName));
		}
        if (cmd.hasOption("evidencescope"))
            setEvidenceScopeProcessing(true);
	}

	/**
	 * The XML paths are relative, and FileSystemXmlApplicationContext resolves them against the
	 * process working directory, so the tool must be started from a directory that sits beside the
	 * named modules. Each bean is fetched by name and cast: a missing name throws
	 * NoSuchBeanDefinitionException, and a bean of another type throws ClassCastException.
	 */
	private void initializeApplicationContext() {
        ApplicationContext context = new FileSystemXmlApplicationContext(new String[]{
        		"../com.alvirio.nextprot.dataloader/src/main/resources/spring-integration.xml",
        		"../com.alvirio.nextprot.commons/src/main/resources/hibernate-config.xml",
        		"../com.alvirio.nextprot.commons/src/main/resources/spring-service.xml"});
        // Printed only after the context constructor has returned, so it follows a completed load.
        System.out.println("loading spring by hand...");

		hpaDispatcher = (HPADispatcher) context.getBean("hpaDispatcher");
		bgeeDispatcher = (BgeeDispatcher) context.getBean("bgeeDispatcher");
        swissprotDispatcher = (SwissprotEntryDispatcher) context.getBean("swissprotEntryDispatcher");
		masterDispatcher = (MasterPostProcessingDispatcher) context.getBean("masterPostprocessingDispatcher");
        geneDispatcher = (GenePostProcessingDispatcher) context.getBean("genePostprocessingDispatcher");
		peptideDispatcher = (PeptidePostProcessingDispatcher) context.getBean("peptidePostprocessingDispatcher");
	}

	/**
	 * Delegates straight to execute(); all setup already happened in the constructor.
	 */
	public void run() throws ParseException, FileNotFoundException,
            IOException {
        execute();
    }

    public void setRepositoryPath(String repositoryPath) { this.repositoryPath = repositoryPath; }
    public String getRepositoryPath() { return repositoryPath; }

    /**
     * initialize() passes null here for -allentries, meaning no entries file.
     */
    public void setFileName(String fileName) { this.fileName = fileName; }

    public void setMasterAnnotQuality(boolean masterAnnotQuality) { this.masterAnnotQuality = masterAnnotQuality;}

    public void setGeneAnnotQuality(boolean geneAnnotQuality) { this.geneAnnotQuality = geneAnnotQuality; }

    public void setHpaPostprocessing(boolean hpaPostprocessing) { this.hpaPostprocessing = hpaPostprocessing; }

    public void setBgeePostprocessing(boolean bgeePostprocessing) { this.bgeePostprocessing = bgeePostprocessing; }

    public void setMaturatorPostprocessing(boolean maturatorPostprocessing) {
        this.maturatorPostprocessing = maturatorPostprocessing;
    }

    public void setMasterAnnotProcessing(boolean masterAnnotProcessing) { this.masterAnnotProcessing = masterAnnotProcessing; }

    /**
     * getSwissprotEntryDispatcher, setSwissprotEntryDispatcher and setSwissprotDispatcher all read
     * or write the same swissprotDispatcher field.
     */
    public SwissprotEntryDispatcher getSwissprotEntryDispatcher() { return swissprotDispatcher; }

    public void setSwissprotEntryDispatcher(SwissprotEntryDispatcher swissprotEntryDispatcher) {
        this.swissprotDispatcher = swissprotEntryDispatcher;
    }

    public void setHpaDispatcher(HPADispatcher hpaDispatcher) {
        this.hpaDispatcher = hpaDispatcher;
    }

    public void setBgeeDispatcher(BgeeDispatcher bgeeDispatcher) {this.bgeeDispatcher = bgeeDispatcher;}

    public boolean isMasterAnnotIntegration() {
        return masterAnnotIntegration;
    }

    public void setMasterAnnotIntegration(boolean masterAnnotIntegration) {
        this.masterAnnotIntegration = masterAnnotIntegration;
    }

    public boolean isGeneAnnotIntegration() {
        return geneAnnotIntegration;
    }

    public void setGeneAnnotIntegration(boolean geneAnnotIntegration) {
        this.geneAnnotIntegration = geneAnnotIntegration;
    }

    public void setSwissprotDispatcher(SwissprotEntryDispatcher swissprotDispatcher) {
        this.swissprotDispatcher = swissprotDispatcher;
    }

    public void setGeneDispatcher(GenePostProcessingDispatcher geneDispatcher) {
        this.geneDispatcher = geneDispatcher;
    }

    public MasterPostProcessingDispatcher getMasterDispatcher() {
        return masterDispatcher;
    }

    public void setMasterDispatcher(MasterPostProcessingDispatcher masterDispatcher) {
        this.masterDispatcher = masterDispatcher;
    }

    public void setEvidenceScopeProcessing(boolean evidenceScopeProcessing) {this.evidenceScopeProcessing = evidenceScopeProcessing;}

    public void setObsoleteMaster(boolean obsoleteMaster) { this.obsoleteMaster = obsoleteMaster;}

    public void setObsoleteGene(boolean obsoleteGene) {this.obsoleteGene = obsoleteGene;}

    public void setStatusMaster(Status statusMaster) {this.statusMaster = statusMaster; }

    public void setProteomicsPostprocessing(boolean proteomicsPostprocessing) {this.proteomicsPostprocessing = proteomicsPostprocessing; }

    public void setMappingProcessing(boolean mappingProcessing) {this.mappingProcessing = mappingProcessing;}

    /**
     * Sets peptidePropertiesProcessing; initialize() calls it for -peptideproperties.
     */
    public void setPeptidePropertiesProcessingProcessing(boolean peptideproperties) {this.peptidePropertiesProcessing = peptideproperties; }

    public void setMappingPatch(boolean mappingPatch) { this.mappingPatch = mappingPatch; }

    public void setDatasource(String datasource) {this.datasource = datasource;}

    public void setDatatype(String datatype) {this.datatype = datatype;}

    /**
     * Called by initialize() for -genevariantprocessor. Like the other flag setters, it also
     * accepts false when called directly.
     */
    public void setGeneVariantProcessor(boolean geneVariantProcessor) {this.geneVariantProcessor = geneVariantProcessor;}
}
