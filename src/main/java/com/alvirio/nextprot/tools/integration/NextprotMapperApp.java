/*
 * Command-line tool that runs a mapper over a data file stored in a repository directory. `main`
 * requires four options: the properties file, repository path, file name and mapper type. It loads
 * the properties into the system properties, then builds the app, whose constructor starts a
 * Spring context and takes the `mapperDispatcher` bean. After the three values are set, `execute`
 * sends the repository path and file name to `processVariantMapper` when the type is `VARIANT`,
 * the only constant of `MapperType`.
 */
package com.alvirio.nextprot.tools.integration;

import com.alvirio.nextprot.dataloader.mapper.MapperDispatcher;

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
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.context.ApplicationContext;
import org.springframework.context.support.FileSystemXmlApplicationContext;

public class NextprotMapperApp {

    /**
     * Log output from this class appears under the `NextprotFileGeneratorApp` category, since that
     * class is passed here.
     */
    static Log logger = LogFactory.getLog(NextprotFileGeneratorApp.class);
    
    /**
     * Null until `setMapperType` runs. `execute` calls `equals` on it, so it must be set before
     * `execute`.
     */
    private MapperType mapperType;
    private MapperDispatcher mapperDispatcher;
    /**
     * `VARIANT` is the only constant, so `-mappertype` must be exactly the text `VARIANT`.
     */
    private enum MapperType {VARIANT};
    
    /**
     * Empty defaults. `main` overwrites both from the required options.
     */
    private String repositoryPath = "";
    private String filename = "";
    

    public NextprotMapperApp() {
        System.out.println("loading spring...");

        ApplicationContext context = new FileSystemXmlApplicationContext(new String[]{
            "../com.alvirio.nextprot.dataloader/src/main/resources/spring-integration.xml", 
            "../com.alvirio.nextprot.commons/src/main/resources/hibernate-config.xml",
            "../com.alvirio.nextprot.commons/src/main/resources/spring-service.xml"
        });
        
        mapperDispatcher = (MapperDispatcher) context.getBean("mapperDispatcher");
    }

    public void execute() {
        
        if(mapperType.equals(MapperType.VARIANT)) {
            // The combined `File` is only used for the debug print. The dispatcher receives the
            // repository path and file name separately. Example: `/data/xml` and `v.txt` print the
            // absolute form of `/data/xml/v.txt`.
            File mappingFile = new File(getRepositoryPath() + "/" + getFilename());
            System.err.println("DEBUG filename = "+mappingFile.getAbsolutePath());
            mapperDispatcher.processVariantMapper(getRepositoryPath(), filename);
        }
    }

    public static void main(String[] args) throws ParseException, FileNotFoundException, IOException {

        if (args != null && logger.isInfoEnabled()) {
            for (String arg : args) {
                logger.info("ARGUMENT: " + arg);
            }

        }

        /*
         * Obtenemos el objeto CLI a partir de los argumentos que recibe el metodo main
         */
        Options options = new Options();

        OptionBuilder.withArgName("propertiesfile");
        OptionBuilder.hasArg();
        OptionBuilder.isRequired();
        OptionBuilder.withDescription("path he file where properties are to be read from");
        options.addOption(OptionBuilder.create("propertiesfile"));

        OptionBuilder.withArgName("repositorypath");
        OptionBuilder.hasArg();
        OptionBuilder.isRequired();
        OptionBuilder.withDescription("path to the directory where xml are to be downloaded from");
        options.addOption(OptionBuilder.create("repositorypath"));

        OptionBuilder.withArgName("filename");
        OptionBuilder.hasArg();
        OptionBuilder.isRequired();
        OptionBuilder.withDescription("file name with data to be mapped");
        options.addOption(OptionBuilder.create("filename"));
        
        OptionBuilder.withArgName("mappertype");
        OptionBuilder.hasArg();
        OptionBuilder.isRequired();
        OptionBuilder.withDescription("type of mapper to be used");
        options.addOption(OptionBuilder.create("mappertype"));    
        
        
        CommandLineParser parser = new GnuParser();
        // All four options are required, so `parse` throws `MissingOptionException` if any of them
        // is missing.
        CommandLine cmd = parser.parse(options, args);

        String filename = cmd.getOptionValue("propertiesfile");
        Properties props = new Properties();
        try (FileInputStream in = new FileInputStream(filename)) {
            props.load(in);
        }
        // Must run before the constructor builds the Spring context.
        System.getProperties().putAll(props);

        NextprotMapperApp app = new NextprotMapperApp();

        app.setRepositoryPath(cmd.getOptionValue("repositorypath"));

        // Because `-filename` is required, a successful `parse` guarantees this test passes.
        if (cmd.hasOption("filename")) {
            app.setFilename(cmd.getOptionValue("filename"));
        }
        
        if (cmd.hasOption("mappertype")) {
            // `valueOf` is case-sensitive: `VARIANT` is accepted, while `variant` or any other
            // text throws `IllegalArgumentException` before `execute` runs.
            app.setMapperType(MapperType.valueOf(cmd.getOptionValue("mappertype")));
        }        

        app.execute();

        logger.info("mapper applied ok");
        // Forces the JVM to exit with status 0 once the mapper returns.
        System.exit(0);
    }    
    
    
    
    public String getRepositoryPath() {
        return repositoryPath;
    }

    public void setRepositoryPath(String repositoryPath) {
        this.repositoryPath = repositoryPath;
    }

    public MapperType getMapperType() {
        return mapperType;
    }

    public void setMapperType(MapperType mapperType) {
        this.mapperType = mapperType;
    }

    public String getFilename() {
        return filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }
}
