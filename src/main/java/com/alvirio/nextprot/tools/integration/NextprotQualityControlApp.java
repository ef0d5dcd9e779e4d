/*
 * Standalone quality-control tool: the constructor builds a Spring context from the same three XML
 * files and fetches qualityControlDispatcher. main() then parses a required -propertiesfile and an
 * optional -outputfile, merges the properties into system properties and calls execute(). The
 * context is created when the app object is made, before the command line is parsed or the
 * properties file is read.
 */
package com.alvirio.nextprot.tools.integration;

import com.alvirio.nextprot.qc.QualityControlDispatcher;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Properties;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.CommandLineParser;
import org.apache.commons.cli.GnuParser;
import org.apache.commons.cli.Option;
import org.apache.commons.cli.OptionBuilder;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.context.ApplicationContext;
import org.springframework.context.support.FileSystemXmlApplicationContext;

public class NextprotQualityControlApp {

    private static Log logger = LogFactory.getLog(NextprotQualityControlApp.class);
    private QualityControlDispatcher qualityControlDispatcher;
    /**
     * Null unless -outputfile is given; execute() uses it to choose which dispatch overload to
     * call.
     */
    private String outputFile;

    public NextprotQualityControlApp() {
        ApplicationContext context = new FileSystemXmlApplicationContext(new String[]{
        		"../com.alvirio.nextprot.dataloader/src/main/resources/spring-integration.xml",
        		"../com.alvirio.nextprot.commons/src/main/resources/hibernate-config.xml",
				"../com.alvirio.nextprot.commons/src/main/resources/spring-service.xml"});
        System.out.println("loading spring...");
        // The relative XML paths resolve against the working directory, and a missing bean name
        // throws NoSuchBeanDefinitionException.
        qualityControlDispatcher = (QualityControlDispatcher) context.getBean("qualityControlDispatcher");

    }

    /**
     * With an output file set, this calls the one-argument dispatchQualityControl with that path;
     * otherwise it calls the no-argument overload.
     */
    public void execute(){
        if (outputFile != null)
            qualityControlDispatcher.dispatchQualityControl(outputFile);
        else
            qualityControlDispatcher.dispatchQualityControl();
    }

    public static void main(String[] args) throws ParseException, FileNotFoundException, IOException {
        NextprotQualityControlApp app = new NextprotQualityControlApp();
        // creates the set of required options
        Option optPropFile;
        OptionBuilder.withArgName("propertiesfile");
        OptionBuilder.hasArg();
        OptionBuilder.isRequired();
        OptionBuilder.withDescription("path he file where properties are to be read from");
        optPropFile = OptionBuilder.create("propertiesfile");
        // creates the set of optinal options
        Options options = new Options();
        OptionBuilder.withArgName("outputfile");
        OptionBuilder.hasArg();
        OptionBuilder.withDescription("output file name, where all query reports will be written");
        options.addOption(OptionBuilder.create("outputfile"));
        options.addOption(optPropFile);

        // parse the command line arguments
        CommandLineParser parser = new GnuParser();
        // Throws MissingOptionException when -propertiesfile is absent; because the app was
        // already constructed, Spring has loaded by then.
        CommandLine cmd = parser.parse(options, args);
        // get file with properties to load them into the system
        String propertyFile = cmd.getOptionValue("propertiesfile");
        Properties props = new Properties();
        // Try-with-resources closes the stream, and a bad path throws FileNotFoundException out of
        // main().
        try (FileInputStream propsIn = new FileInputStream(propertyFile)) {
            props.load(propsIn);
        }
        // This adds the file's keys to the system properties.
        System.getProperties().putAll(props);
        if (cmd.hasOption("outputfile"))
        	app.setOutputFile(cmd.getOptionValue("outputfile"));
        // Reached only after parsing and the properties merge have succeeded; any earlier
        // exception ends main() before dispatch.
        app.execute();
    }

	public String getOutputFile() {
		return outputFile;
	}

	public void setOutputFile(String outputFile) {
		this.outputFile = outputFile;
	}
}
