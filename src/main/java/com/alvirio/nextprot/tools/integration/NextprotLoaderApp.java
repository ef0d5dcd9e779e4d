/*
 * Command-line loader that reads input files named by options and hands each one to a
 * Spring-managed dispatcher. main parses the options with Commons CLI and copies the properties
 * file into the system properties. It then builds the app, whose constructor starts a Spring
 * context from three XML files and looks up every dispatcher by bean name. Next it copies each
 * given option into a field and calls execute. The fields are the only state passed between main
 * and execute: a null file name skips its step, and repositoryPath is set on each dispatcher just
 * before that dispatcher loads.
 */
package com.alvirio.nextprot.tools.integration;

import com.alvirio.nextprot.dataloader.annotation.AnnotationDispatcher;
import com.alvirio.nextprot.dataloader.context.ContextDispatcher;
import com.alvirio.nextprot.dataloader.cv.CvDispatcher;
import com.alvirio.nextprot.dataloader.cv.CvRelationshipFactory;
import com.alvirio.nextprot.dataloader.dbxref.DbXrefDispatcher;
import com.alvirio.nextprot.dataloader.ebi.EBIDispatcher;
import com.alvirio.nextprot.dataloader.embl.EmblDispatcher;
import com.alvirio.nextprot.dataloader.ensembl.EnsemblDispatcher;
import com.alvirio.nextprot.dataloader.expression.BgeeDispatcher;
import com.alvirio.nextprot.dataloader.expression.HPADispatcher;
import com.alvirio.nextprot.dataloader.partnership.PartnershipDispatcher;
import com.alvirio.nextprot.dataloader.proteomics.ProteomicsDispatcher;
import com.alvirio.nextprot.dataloader.publication.PublicationDispatcher;
import com.alvirio.nextprot.dataloader.swissprot.SwissprotEntryDispatcher;
import com.alvirio.nextprot.dataloader.tag.ObjectiveTagDispatcher;
import com.alvirio.nextprot.datamodel.type.cv.CvTermCategory;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import javax.annotation.Resource;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.CommandLineParser;
import org.apache.commons.cli.GnuParser;
import org.apache.commons.cli.Option;
import org.apache.commons.cli.OptionBuilder;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;
import org.apache.commons.logging.LogFactory;
import org.springframework.context.ApplicationContext;
import org.springframework.context.support.FileSystemXmlApplicationContext;

public class NextprotLoaderApp {

	/**
	 * Chooses which CvDispatcher method execute calls for -cvfilename. main upper-cases the
	 * -cvtype value and looks it up with valueOf, so "journal" becomes JOURNAL, and a name outside
	 * these five ends the run.
	 */
	private enum CvType {DEFAULT, DATABASE, JOURNAL, CVDATA, DATASOURCE};
	/**
	 * Sub-mode shared by three steps, each reading a different subset. The swissprot step treats
	 * null or ENTRY as a full load, and MAPPING, SYNONYM or ANNOTATION as a partial load.
	 * Identifiers use only XREF or SYNONYM. Peptides use only ENTRY or MAPPING.
	 */
	private enum DataType {XREF, SYNONYM, MAPPING, ANNOTATION, ENTRY};
	
	/**
	 * An object made with new gets no container injection, so these annotations are not what fills
	 * the fields here. The constructor looks up the same bean names and assigns them by hand.
	 */
	@Resource(name = "ensemblDispatcher")
	private EnsemblDispatcher ensemblDispatcher;

	@Resource(name = "cvDispatcher")
	private CvDispatcher cvDispatcher;

	@Resource(name = "dbXrefDispatcher")
	private DbXrefDispatcher dbXrefDispatcher;
	
	@Resource(name = "swissprotEntryDispatcher")
	private SwissprotEntryDispatcher swissprotEntryDispatcher;
	
	@Resource(name = "publicationDispatcher")
	private PublicationDispatcher publicationDispatcher;
	
	@Resource(name = "annotationDispatcher")
	private AnnotationDispatcher annotationDispatcher;
	
	@Resource(name = "emblDispatcher")
	private EmblDispatcher emblDispatcher;

	@Resource(name = "hpaDispatcher")
	private HPADispatcher hpaDispatcher;
	
	@Resource(name = "bgeeDispatcher")
	private BgeeDispatcher bgeeDispatcher;

	@Resource(name = "ebiDispatcher")
	private EBIDispatcher ebiDispatcher;

	@Resource(name = "proteomicsDispatcher")
	private ProteomicsDispatcher proteomicsDispatcher;

	/**
	 * Used only at the end of execute, to build ancestor relationships for one CvTermCategory or
	 * for all of them.
	 */
	@Resource(name = "cvRelationshipFactory")
	private CvRelationshipFactory cvrelationshipFactory;

	@Resource(name = "objectiveTagDispatcher")
	ObjectiveTagDispatcher objectiveTagDispatcher;

	@Resource(name = "partnershipDispatcher")
	PartnershipDispatcher partnershipDispatcher;

	@Resource(name = "contextDispatcher")
	ContextDispatcher contextDispatcher;

	/**
	 * Passed to most loads next to their input file, and passed as null when -datarelease is
	 * absent. The CVDATA, antibody and context steps never receive it.
	 */
	private String dataReleaseFileName;
	private String genesFileName;
	private String geneVariantsFileName;
	private String ensemblChipsFileName;
	private String cvFileName;
	/**
	 * Starts as DEFAULT, so -cvfilename without -cvtype runs the term load.
	 */
	private CvType cvType = CvType.DEFAULT;
	private String swissprotEntryFileName;
	/**
	 * Read only by the full swissprot load, the null or ENTRY data type branch.
	 */
	private boolean forceUpdate = false;
	private String publicationsFileName;
	/**
	 * Given only to the publication dispatcher, and set there even when it is null.
	 */
	private String datasource;
	private String emblFileName;
	private String hpaFileName;
	private String antibodyFileName;
	private String bgeeFileName;
	private String goaFileName;
	private String addrefFileName;
	private String identifierFileName;
	/**
	 * Stays null unless -datatype is given. The identifier and peptide steps load nothing
	 * without it.
	 */
	private DataType dataType;
	private String annotationFileName;
	private String peptidesFileName;
	private String partnershipFileName;
	private String cosmicFileName;
	private String clinvarFileName;
	private String contextFileName;
	/**
	 * Null means the inheritance build runs over every CvTermCategory value.
	 */
	private CvTermCategory cvTermCategory;
	private boolean buildCvTermInheritance = false;
	private boolean buildTags = false;
	/**
	 * Set from the required -repositorypath option. Every step sets it on its dispatcher before
	 * loading, even a dispatcher that another step has already used.
	 */
	private String repositoryPath;
	
	
	/**
	 * The three XML paths are relative and resolve against the JVM's working directory, so the app
	 * must be started from a sibling directory of those modules. main calls this only after
	 * loading the properties file into the system properties. A bean name missing from the context
	 * makes getBean throw, and a bean of another type makes the cast throw. Either way no option
	 * has been applied yet.
	 */
	public NextprotLoaderApp() {
		ApplicationContext context = new FileSystemXmlApplicationContext(new String[] {
			  "../com.alvirio.nextprot.dataloader/src/main/resources/spring-integration.xml"
			, "../com.alvirio.nextprot.commons/src/main/resources/hibernate-config.xml"
			, "../com.alvirio.nextprot.commons/src/main/resources/spring-service.xml"
		});
		
		// Fifteen beans are looked up below, one per dispatcher field plus the relationship
		// factory. Each field then holds the context's bean until one of the setters replaces it.
		System.out.println("loading spring by hand...");
		ensemblDispatcher = (EnsemblDispatcher) context.getBean("ensemblDispatcher");
		emblDispatcher = (EmblDispatcher) context.getBean("emblDispatcher");
		cvDispatcher = (CvDispatcher) context.getBean("cvDispatcher");
		swissprotEntryDispatcher = (SwissprotEntryDispatcher) context.getBean("swissprotEntryDispatcher");
		publicationDispatcher = (PublicationDispatcher) context.getBean("publicationDispatcher");
		hpaDispatcher = (HPADispatcher) context.getBean("hpaDispatcher");
		bgeeDispatcher = (BgeeDispatcher) context.getBean("bgeeDispatcher");
		ebiDispatcher = (EBIDispatcher) context.getBean("ebiDispatcher");
		dbXrefDispatcher = (DbXrefDispatcher) context.getBean("dbXrefDispatcher");
		annotationDispatcher = (AnnotationDispatcher) context.getBean("annotationDispatcher");
		proteomicsDispatcher = (ProteomicsDispatcher) context.getBean("proteomicsDispatcher");
		partnershipDispatcher = (PartnershipDispatcher) context.getBean("partnershipDispatcher");
		contextDispatcher = (ContextDispatcher) context.getBean("contextDispatcher");
		cvrelationshipFactory = (CvRelationshipFactory) context.getBean("cvRelationshipFactory");
		objectiveTagDispatcher = (ObjectiveTagDispatcher) context.getBean("objectiveTagDispatcher");
	}

	/**
	 * Runs every step whose input is set, in the order written, in the calling thread, so one call
	 * can perform several loads. Some dispatchers serve more than one step: ensembl has three,
	 * annotation three, hpa two and ebi two. Nothing here catches exceptions, so a failure in one
	 * step skips every later step, including the inheritance and tag builds.
	 */
	public void execute() {
		if (this.getCvFileName() != null) {
			cvDispatcher.setRepositoryPath(this.getRepositoryPath());
			// cvType cannot be null through main, since it starts as DEFAULT and valueOf never
			// returns null.
			switch (this.getCvType()) {
			case DEFAULT:
				cvDispatcher.dispatchCvTermLoad(this.getCvFileName(), this.getDataReleaseFileName(), true, true);
				break;
			case DATABASE:
				cvDispatcher.dispatchCvDatabaseLoad(this.getCvFileName(), this.getDataReleaseFileName());
				break;
			case JOURNAL:
				cvDispatcher.dispatchCvJournalLoad(this.getCvFileName(), this.getDataReleaseFileName());
				break;
			case CVDATA:
				// CVDATA is the only cv mode that receives the cv file alone, without the data
				// release file.
				cvDispatcher.dispatchCvDataReleaseLoad(this.getCvFileName());
				break;
			case DATASOURCE:
				cvDispatcher.dispatchCvDatasourceLoad(this.getCvFileName(), this.getDataReleaseFileName());
				break;
			default:
				break;
			}
		}
		
		if (this.getGenesFileName() != null) {
			ensemblDispatcher.setRepositoryPath(this.getRepositoryPath());
			ensemblDispatcher.dispatchLoad(this.getGenesFileName(), this.dataReleaseFileName);
		}
		if (this.getEmblFileName() != null) {
			emblDispatcher.setRepositoryPath(this.getRepositoryPath());
			emblDispatcher.dispatchLoad(this.getEmblFileName(), this.dataReleaseFileName);
		}
		// Variants and chips reuse the genes dispatcher and set the same repository path on it
		// again.
		if (this.geneVariantsFileName != null) {
			ensemblDispatcher.setRepositoryPath(this.getRepositoryPath());
			ensemblDispatcher.dispatchVariantLoad(this.geneVariantsFileName, this.dataReleaseFileName);
		}
		if (this.ensemblChipsFileName != null) {
			ensemblDispatcher.setRepositoryPath(this.getRepositoryPath());
			ensemblDispatcher.dispatchChipsReferencesLoad(this.ensemblChipsFileName, this.dataReleaseFileName);
		}
		if (this.swissprotEntryFileName != null) {
			// The entry parts that can be loaded on their own, without a full entry load.
			List<DataType> partialEntryDataTypes = Arrays.asList(DataType.MAPPING, DataType.SYNONYM, DataType.ANNOTATION);			
			swissprotEntryDispatcher.setRepositoryPath(this.getRepositoryPath());
			// With no -datatype, or -datatype entry, the whole entry file loads and forceUpdate is
			// honoured.
			if (dataType == null || dataType.equals(DataType.ENTRY)) {
				swissprotEntryDispatcher.dispatchLoad(this.swissprotEntryFileName, this.dataReleaseFileName, this.forceUpdate);
			} else if (partialEntryDataTypes.contains(dataType)) {
				// The dispatcher receives the enum's name as a string. For example, -datatype
				// mapping reaches it as "MAPPING".
				swissprotEntryDispatcher.dispatchLoadEntryPart(this.swissprotEntryFileName, dataType.name());
			} else {
				// Only XREF reaches this branch. It loads nothing, and the following steps still
				// run.
				System.err.println("Swissprot entry loader, datatype unknown ["+dataType+"]");
			}
		}
		if (this.publicationsFileName != null) {
			publicationDispatcher.setRepositoryPath(this.getRepositoryPath());
			// The datasource must be set before the load call, because the publication load takes
			// no datasource argument.
			publicationDispatcher.setDatasource(this.getDatasource());
			publicationDispatcher.dispatchPublicationLoad(this.publicationsFileName, this.dataReleaseFileName);
		}			
		if (this.hpaFileName != null) {
			hpaDispatcher.setRepositoryPath(this.getRepositoryPath());
			hpaDispatcher.dispatchAnnotationsLoad(this.hpaFileName, this.dataReleaseFileName);
		}			
		// The antibody load uses the same HPA dispatcher as the annotation load but gets no data
		// release file.
		if (this.antibodyFileName != null) {
			hpaDispatcher.setRepositoryPath(this.getRepositoryPath());
			hpaDispatcher.dispatchLoadAntibodies(this.antibodyFileName);
		}

		if (this.bgeeFileName != null) {
			bgeeDispatcher.setRepositoryPath(this.getRepositoryPath());
			bgeeDispatcher.dispatchLoad(this.bgeeFileName, this.dataReleaseFileName);
		}
		
		if (this.goaFileName != null) {
			ebiDispatcher.setRepositoryPath(this.getRepositoryPath());
			ebiDispatcher.dispatchGOALoad(this.goaFileName, this.dataReleaseFileName);
		}
		if (this.addrefFileName != null) {
			ebiDispatcher.setRepositoryPath(this.getRepositoryPath());
			ebiDispatcher.dispatchAddrefLoad(this.addrefFileName, this.dataReleaseFileName);
		}
		// The message goes to stderr whenever the file is given. If the data type is null or
		// anything other than XREF or SYNONYM, only the repository path is set and nothing loads.
		if (this.identifierFileName != null) {
			System.err.println("IDENTIFIERS: "+this.identifierFileName+", type = "+dataType);
			dbXrefDispatcher.setRepositoryPath(this.getRepositoryPath());
			if (DataType.XREF.equals(dataType)) {
				dbXrefDispatcher.dispatch(this.identifierFileName, this.dataReleaseFileName);
			} else if (DataType.SYNONYM.equals(dataType)) {
				dbXrefDispatcher.dispatchSynonyms(this.identifierFileName, this.dataReleaseFileName);
			}
		}
		if (this.annotationFileName != null) {
			annotationDispatcher.setRepositoryPath(this.getRepositoryPath());
			annotationDispatcher.dispatchAnnotationLoad(this.annotationFileName, this.dataReleaseFileName);
		}
		// Cosmic and ClinVar reuse the annotation dispatcher, and each sets the path again before
		// its own load.
		if (this.cosmicFileName != null) {
			annotationDispatcher.setRepositoryPath(this.getRepositoryPath());
			annotationDispatcher.dispatchCosmicLoad(this.cosmicFileName, this.dataReleaseFileName);
		}
		if (this.clinvarFileName != null) {
			annotationDispatcher.setRepositoryPath(this.getRepositoryPath());
			annotationDispatcher.dispatchClinvarLoad(this.clinvarFileName, this.dataReleaseFileName);
		}
		// The context load takes only its file, with no data release.
		if (this.contextFileName != null) {
			contextDispatcher.setRepositoryPath(this.getRepositoryPath());
			contextDispatcher.dispatchContextLoad(this.contextFileName);
		}
		// Like identifiers, peptides load only when -datatype names a supported mode. ENTRY loads
		// peptides, MAPPING loads their mappings, and any other value loads nothing.
		if (this.peptidesFileName != null) {
			proteomicsDispatcher.setRepositoryPath(this.getRepositoryPath());
			if (DataType.ENTRY.equals(dataType)) {
				proteomicsDispatcher.dispatch(this.peptidesFileName,this.dataReleaseFileName);
			} else if (DataType.MAPPING.equals(dataType)) {
				proteomicsDispatcher.dispatchMappings(this.peptidesFileName,this.dataReleaseFileName);
			}
		}
		if (this.partnershipFileName != null) {
			partnershipDispatcher.setRepositoryPath(this.getRepositoryPath());
			partnershipDispatcher.dispatch(this.partnershipFileName, this.dataReleaseFileName);
		}
		
		// Runs after every load step of this call. With -cvtermcategory it builds one category,
		// otherwise it loops over all CvTermCategory values in declaration order.
		if (this.isBuildCvTermInheritance()) {
			if (cvTermCategory != null) {
				cvrelationshipFactory.buildAllAncestorRelashionship(cvTermCategory);
			} else {
				for (CvTermCategory categ : CvTermCategory.values()) {
					cvrelationshipFactory.buildAllAncestorRelashionship(categ);
				}
			}
		}

		// Last step, with no input file. It runs only when -cvbuildtags is given.
		if (this.isBuildTags()) {
			objectiveTagDispatcher.dispatch();
		}
	}

	/**
	 * Parses the options, adds the properties file to the system properties, then builds the
	 * loader and runs it. A missing -repositorypath or -propertiesfile makes parse throw a
	 * ParseException. An unknown enum name, or a properties file that cannot be read, ends the run
	 * before any load starts.
	 */
	public static void main(String[] args) throws ParseException, IOException {
		LogFactory.getLog(NextprotLoaderApp.class);
		
		// OptionBuilder keeps its settings in static state, and each create call consumes and
		// resets them. Each withArgName, hasArg and describe group must therefore stay directly
		// before its own create call, or settings would leak into the wrong option.
		OptionBuilder.withArgName("repositorypath");
		OptionBuilder.hasArg();
		OptionBuilder.isRequired();
		OptionBuilder.withDescription("path to the directory where xml are to be downloaded from");
		// The two required options are kept aside and added after the others. parse checks them no
		// matter when they were added and throws MissingOptionException if either is absent.
		Option optReposPath = OptionBuilder.create("repositorypath");

		OptionBuilder.withArgName("propertiesfile");
		OptionBuilder.hasArg();
		OptionBuilder.isRequired();
		OptionBuilder.withDescription("path to the file where properties are to be read from");
		Option optPropFile = OptionBuilder.create("propertiesfile");

		Options options = new Options();

		OptionBuilder.withArgName("geneentries");
		OptionBuilder.hasArg();
		OptionBuilder.withDescription("ensembl genes xml file, with exons and transcripts wrapped-up");
		options.addOption(OptionBuilder.create("geneentries"));
		
		OptionBuilder.withArgName("genevariants");
		OptionBuilder.hasArg();
		OptionBuilder.withDescription("ensembl variants xml file, per gene");
		options.addOption(OptionBuilder.create("genevariants"));
		
		OptionBuilder.withArgName("ensemblchips");
		OptionBuilder.hasArg();
		OptionBuilder.withDescription("ensembl chips xml file, per transcript");
		options.addOption(OptionBuilder.create("ensemblchips"));
		
		OptionBuilder.withArgName("swissprotentries");
		OptionBuilder.hasArg();
		OptionBuilder.withDescription("swisprot entries xml file");
		options.addOption(OptionBuilder.create("swissprotentries"));
		
		// No hasArg, so this is a plain flag and only its presence is checked. The same holds for
		// cvbuildinheritance and cvbuildtags.
		OptionBuilder.withArgName("forceupdate");
		OptionBuilder.withDescription("force update of entry");
		options.addOption(OptionBuilder.create("forceupdate"));
		
		OptionBuilder.withArgName("emblentries");
		OptionBuilder.hasArg();
		OptionBuilder.withDescription("embl transcripts xml file");
		options.addOption(OptionBuilder.create("emblentries"));
		
		OptionBuilder.withArgName("cvfilename");
		OptionBuilder.hasArg();
		OptionBuilder.withDescription("cv file");
		options.addOption(OptionBuilder.create("cvfilename"));
		
		// Any CvType name is accepted in any letter case, for example "datasource" or "CVDATA".
		OptionBuilder.withArgName("cvtype");
		OptionBuilder.hasArg();
		OptionBuilder.withDescription("cv type (database,journal)");
		options.addOption(OptionBuilder.create("cvtype"));
		
		OptionBuilder.withArgName("cvbuildinheritance");
		OptionBuilder.withDescription("build cv terms inheritance relationships");
		options.addOption(OptionBuilder.create("cvbuildinheritance"));

		OptionBuilder.withArgName("cvtermcategory");
		OptionBuilder.hasArg();
		OptionBuilder.withDescription("build cv terms category");
		options.addOption(OptionBuilder.create("cvtermcategory"));
		
		OptionBuilder.withArgName("cvbuildtags");
		OptionBuilder.withDescription("build tag &  relationshship");
		options.addOption(OptionBuilder.create("cvbuildtags"));
		
		OptionBuilder.withArgName("publicationentries");
		OptionBuilder.hasArg();
		OptionBuilder.withDescription("publication entries xml file");
		options.addOption(OptionBuilder.create("publicationentries"));
		
		OptionBuilder.withArgName("datasource");
		OptionBuilder.hasArg();
		OptionBuilder.withDescription("datasource");
		options.addOption(OptionBuilder.create("datasource"));
		
		OptionBuilder.withArgName("hpaentries");
		OptionBuilder.hasArg();
		OptionBuilder.withDescription("hpa entries xml file");
		options.addOption(OptionBuilder.create("hpaentries"));
		
		OptionBuilder.withArgName("antibodyentries");
		OptionBuilder.hasArg();
		OptionBuilder.withDescription("antibody entries xml file");
		options.addOption(OptionBuilder.create("antibodyentries"));
		
		OptionBuilder.withArgName("bgeeentries");
		OptionBuilder.hasArg();
		OptionBuilder.withDescription("bgee entries xml file");
		options.addOption(OptionBuilder.create("bgeeentries"));
		
		OptionBuilder.withArgName("goaentries");
		OptionBuilder.hasArg();
		OptionBuilder.withDescription("goa entries xml file");
		options.addOption(OptionBuilder.create("goaentries"));
		
		OptionBuilder.withArgName("addrefentries");
		OptionBuilder.hasArg();
		OptionBuilder.withDescription("add ref entries xml file");
		options.addOption(OptionBuilder.create("addrefentries"));
		
		OptionBuilder.withArgName("addidentifiers");
		OptionBuilder.hasArg();
		OptionBuilder.withDescription("additional identifiers in the form of Xrefs entries xml file");
		options.addOption(OptionBuilder.create("addidentifiers"));
		
		OptionBuilder.withArgName("annotationentries");
		OptionBuilder.hasArg();
		OptionBuilder.withDescription("additional annotation entries xml file");
		options.addOption(OptionBuilder.create("annotationentries"));
		
		OptionBuilder.withArgName("peptideentries");
		OptionBuilder.hasArg();
		OptionBuilder.withDescription("peptide entries xml file");
		options.addOption(OptionBuilder.create("peptideentries"));
		
		OptionBuilder.withArgName("partnershipentries");
		OptionBuilder.hasArg();
		OptionBuilder.withDescription("partnership entries xml file");
		options.addOption(OptionBuilder.create("partnershipentries"));
		
		OptionBuilder.withArgName("cosmicentries");
		OptionBuilder.hasArg();
		OptionBuilder.withDescription("cosmic entries xml file");
		options.addOption(OptionBuilder.create("cosmicentries"));
		
		OptionBuilder.withArgName("clinvarentries");
		OptionBuilder.hasArg();
		OptionBuilder.withDescription("clinvar entries xml file");
		options.addOption(OptionBuilder.create("clinvarentries"));
		
		OptionBuilder.withArgName("contextentries");
		OptionBuilder.hasArg();
		OptionBuilder.withDescription("experimental context entries xml file");
		options.addOption(OptionBuilder.create("contextentries"));
		
		// Any DataType name is accepted in any letter case: xref, synonym, mapping, annotation or
		// entry.
		OptionBuilder.withArgName("datatype");
		OptionBuilder.hasArg();
		OptionBuilder.withDescription("data type (xref, synonym)");
		options.addOption(OptionBuilder.create("datatype"));
		
		OptionBuilder.withArgName("datarelease");
		OptionBuilder.hasArg();
		OptionBuilder.withDescription("add data release xml file");
		options.addOption(OptionBuilder.create("datarelease"));

		options.addOption(optReposPath);
		options.addOption(optPropFile);

		// GnuParser throws a ParseException for an option that was not declared above, so a
		// misspelt option stops the run before the properties file is read.
		CommandLineParser parser = new GnuParser();
		CommandLine cmd = parser.parse(options, args);

		// Never null here, because the option is required and parse has already succeeded.
		String filename = cmd.getOptionValue("propertiesfile");
		Properties props = new Properties();
	    // try-with-resources closes the stream even when load throws. A missing or unreadable file
	    // throws an IOException out of main.
	    try (FileInputStream in = new FileInputStream(filename)) {
	        props.load(in);
	    }
	    // This adds the file's keys to the system properties. It runs before the constructor, so
	    // anything the Spring context reads from system properties sees the file's values.
	    System.getProperties().putAll(props);
		
	    // Built only now, so the Spring context sees the system properties set just above.
	    NextprotLoaderApp app = new NextprotLoaderApp();
		app.setRepositoryPath(cmd.getOptionValue("repositorypath"));
		// Each option left out keeps its field at the default: null, false or DEFAULT. A null file
		// name means execute skips that step.
		if (cmd.hasOption("datarelease")) { app.setDataReleaseFileName(cmd.getOptionValue("datarelease")); }
		if (cmd.hasOption("geneentries")) { app.setGenesFileName(cmd.getOptionValue("geneentries")); }
		if (cmd.hasOption("genevariants")) { app.setGeneVariantsFileName(cmd.getOptionValue("genevariants")); }
		if (cmd.hasOption("ensemblchips")) { app.setEnsemblChipsFileName(cmd.getOptionValue("ensemblchips")); }
		if (cmd.hasOption("emblentries")) { app.setEmblFileName(cmd.getOptionValue("emblentries")); }
		if (cmd.hasOption("swissprotentries")) { app.setSwissprotEntryFileName(cmd.getOptionValue("swissprotentries")); }
		if (cmd.hasOption("forceupdate")) { app.setForceUpdate(true); }
		if (cmd.hasOption("cvfilename")) { app.setCvFileName(cmd.getOptionValue("cvfilename")); }
		// For example, "-cvtype Database" becomes DATABASE. An unknown name throws
		// IllegalArgumentException here, before execute runs.
		if (cmd.hasOption("cvtype")) { app.setCvType(CvType.valueOf(cmd.getOptionValue("cvtype").toUpperCase())); }
		if (cmd.hasOption("cvbuildinheritance")) { app.setBuildCvTermInheritance(true); }
		// The value must match a CvTermCategory constant name once upper-cased. Without this
		// option, the inheritance build covers every category.
		if (cmd.hasOption("cvtermcategory")) { app.setCvTermCategory(CvTermCategory.valueOf(cmd.getOptionValue("cvtermcategory").toUpperCase())); }
		if (cmd.hasOption("cvbuildtags")) { app.setBuildTags(true); }
		if (cmd.hasOption("publicationentries")) { app.setPublicationsFileName(cmd.getOptionValue("publicationentries")); }
		if (cmd.hasOption("datasource")) { app.setDatasource(cmd.getOptionValue("datasource")); }
		if (cmd.hasOption("hpaentries")) { app.setHpaFileName(cmd.getOptionValue("hpaentries")); }
		if (cmd.hasOption("antibodyentries")) { app.setAntibodyFileName(cmd.getOptionValue("antibodyentries")); }
		if (cmd.hasOption("bgeeentries")) { app.setBgeeFileName(cmd.getOptionValue("bgeeentries")); }
		if (cmd.hasOption("goaentries")) { app.setGoaFileName(cmd.getOptionValue("goaentries")); }
		if (cmd.hasOption("addrefentries")) { app.setAddrefFileName(cmd.getOptionValue("addrefentries")); }
		if (cmd.hasOption("addidentifiers")) { app.setIdentifierFileName(cmd.getOptionValue("addidentifiers")); }
		if (cmd.hasOption("annotationentries")) { app.setAnnotationFileName(cmd.getOptionValue("annotationentries")); }
		if (cmd.hasOption("peptideentries")) { app.setPeptidesFileName(cmd.getOptionValue("peptideentries")); }
		if (cmd.hasOption("partnershipentries")) { app.setPartnershipFileName(cmd.getOptionValue("partnershipentries")); }
		if (cmd.hasOption("cosmicentries")) { app.setCosmicFileName(cmd.getOptionValue("cosmicentries")); }
		if (cmd.hasOption("clinvarentries")) { app.setClinvarFileName(cmd.getOptionValue("clinvarentries")); }
		if (cmd.hasOption("contextentries")) { app.setContextFileName(cmd.getOptionValue("contextentries")); }
		// Applied last, but execute reads it only when it runs, so the order of these setters does
		// not matter.
		if (cmd.hasOption("datatype")) { app.setDataType(DataType.valueOf(cmd.getOptionValue("datatype").toUpperCase())); }
		
		// Runs every requested step in one pass. Any exception ends main.
		app.execute();
	}

	public String getSwissprotEntryFileName() {
		return swissprotEntryFileName;
	}

	public void setSwissprotEntryFileName(String swissprotEntryFileName) {
		this.swissprotEntryFileName = swissprotEntryFileName;
	}

	/**
	 * execute passes this value to each dispatcher before that dispatcher loads. If it is never
	 * set, null is passed.
	 */
	public void setRepositoryPath(String repositoryPath) {
		this.repositoryPath = repositoryPath;
	}

	public String getRepositoryPath() {
		return repositoryPath;
	}

	public String getPublicationssFileName() {
		return publicationsFileName;
	}

	public void setPublicationsFileName(String publicationsFileName) {
		this.publicationsFileName = publicationsFileName;
	}

	public String getCvFileName() {
		return cvFileName;
	}

	public void setCvFileName(String cvFileName) {
		this.cvFileName = cvFileName;
	}

	public CvType getCvType() {
		return cvType;
	}

	/**
	 * Only matters when a cv file name is also set. Passing null would make the switch in execute
	 * throw.
	 */
	public void setCvType(CvType cvType) {
		this.cvType = cvType;
	}

	public String getGenesFileName() {
		return genesFileName;
	}

	public void setGenesFileName(String genesFileName) {
		this.genesFileName = genesFileName;
	}

	public void setGeneVariantsFileName(String geneVariantsFileName) {
		this.geneVariantsFileName = geneVariantsFileName;
	}
	
	public void setEnsemblChipsFileName(String ensemblChipsFileName) {
		this.ensemblChipsFileName = ensemblChipsFileName;
	}	
	public String getDatasource() {
		return datasource;
	}

	public void setDatasource(String datasource) {
		this.datasource = datasource;
	}

	public void setHpaFileName(String hpaFileName) {
		this.hpaFileName = hpaFileName;
	}

	public void setAntibodyFileName(String antibodyFileName) {
		this.antibodyFileName = antibodyFileName;
	}

	public void setBgeeFileName(String bgeeFileName) {
		this.bgeeFileName = bgeeFileName;
	}

	public void setGoaFileName(String goaFileName) {
		this.goaFileName = goaFileName;
	}

	public void setAddrefFileName(String addrefFileName) {
		this.addrefFileName = addrefFileName;
	}

	public boolean isBuildCvTermInheritance() {
		return buildCvTermInheritance;
	}

	public void setBuildCvTermInheritance(boolean buildCvTermInheritance) {
		this.buildCvTermInheritance = buildCvTermInheritance;
	}

	public boolean isBuildTags() {
		return buildTags;
	}

	public void setBuildTags(boolean buildTags) {
		this.buildTags = buildTags;
	}

	public boolean isForceUpdate() {
		return forceUpdate;
	}

	public void setForceUpdate(boolean forceUpdate) {
		this.forceUpdate = forceUpdate;
	}

	public String getEmblFileName() {
		return emblFileName;
	}

	public void setEmblFileName(String emblFileName) {
		this.emblFileName = emblFileName;
	}

	public String getDataReleaseFileName() {
		return dataReleaseFileName;
	}

	public void setDataReleaseFileName(String dataReleaseFileName) {
		this.dataReleaseFileName = dataReleaseFileName;
	}

	public void setIdentifierFileName(String identifierFileName) {
		this.identifierFileName = identifierFileName;
	}

	/**
	 * Dispatcher setters replace the bean the constructor looked up. Calling one before execute
	 * changes which object performs that step.
	 */
	public void setDbXrefDispatcher(DbXrefDispatcher dbXrefDispatcher) {
		this.dbXrefDispatcher = dbXrefDispatcher;
	}

	public void setAnnotationFileName(String annotationFileName) {
		this.annotationFileName = annotationFileName;
	}

	public void setPeptidesFileName(String peptidesFileName) {
		this.peptidesFileName = peptidesFileName;
	}

	public void setPartnershipFileName(String partnershipFileName) {
		this.partnershipFileName = partnershipFileName;
	}

	public void setCosmicFileName(String cosmicFileName) {
		this.cosmicFileName = cosmicFileName;
	}

	public void setClinvarFileName(String fileName) {
		this.clinvarFileName = fileName;
	}

	public void setContextFileName(String contextFileName) {
		this.contextFileName = contextFileName;
	}

	public String getIdentifierFileName() {
		return identifierFileName;
	}

	public void setEnsemblDispatcher(EnsemblDispatcher ensemblDispatcher) {
		this.ensemblDispatcher = ensemblDispatcher;
	}

	public void setCvDispatcher(CvDispatcher cvDispatcher) {
		this.cvDispatcher = cvDispatcher;
	}

	public void setSwissprotEntryDispatcher(SwissprotEntryDispatcher swissprotEntryDispatcher) {
		this.swissprotEntryDispatcher = swissprotEntryDispatcher;
	}

	public void setPublicationDispatcher(PublicationDispatcher publicationDispatcher) {
		this.publicationDispatcher = publicationDispatcher;
	}

	public void setAnnotationDispatcher(AnnotationDispatcher annotationDispatcher) {
		this.annotationDispatcher = annotationDispatcher;
	}

	public void setEmblDispatcher(EmblDispatcher emblDispatcher) {
		this.emblDispatcher = emblDispatcher;
	}

	public void setHpaDispatcher(HPADispatcher hpaDispatcher) {
		this.hpaDispatcher = hpaDispatcher;
	}

	public void setBgeeDispatcher(BgeeDispatcher bgeeDispatcher) {
		this.bgeeDispatcher = bgeeDispatcher;
	}

	public void setEbiDispatcher(EBIDispatcher ebiDispatcher) {
		this.ebiDispatcher = ebiDispatcher;
	}

	public void setProteomicsDispatcher(ProteomicsDispatcher proteomicsDispatcher) {
		this.proteomicsDispatcher = proteomicsDispatcher;
	}

	public void setCvrelationshipFactory(CvRelationshipFactory cvrelationshipFactory) {
		this.cvrelationshipFactory = cvrelationshipFactory;
	}

	public void setObjectiveTagDispatcher(ObjectiveTagDispatcher objectiveTagDispatcher) {
		this.objectiveTagDispatcher = objectiveTagDispatcher;
	}

	public void setPartnershipDispatcher(PartnershipDispatcher partnershipDispatcher) {
		this.partnershipDispatcher = partnershipDispatcher;
	}

	public void setContextDispatcher(ContextDispatcher contextDispatcher) {
		this.contextDispatcher = contextDispatcher;
	}

	/**
	 * Setting null restores the behaviour without -datatype: a full swissprot load, and no
	 * identifier or peptide load.
	 */
	public void setDataType(DataType dataType) {
		this.dataType = dataType;
	}

	/**
	 * Null makes the inheritance build loop over all categories.
	 */
	public void setCvTermCategory(CvTermCategory cvTermCategory) {
		this.cvTermCategory = cvTermCategory;
	}
	
}
