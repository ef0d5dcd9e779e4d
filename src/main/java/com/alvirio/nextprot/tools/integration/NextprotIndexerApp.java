/*
 * Command-line tool that runs indexing through `IndexService`, either for one named class or for
 * everything. `main` loads the required properties file into the system properties first. It then
 * constructs the app, which builds a Spring context from three XML files and takes the
 * `indexService` bean. The optional class name is copied in only when given. `execute` chooses
 * between `indexOneClass` and `indexAll` depending on whether a class name was set.
 */
package com.alvirio.nextprot.tools.integration;

import com.alvirio.nextprot.search.IndexService;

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

public class NextprotIndexerApp {

    static Log log = LogFactory.getLog(NextprotIndexerApp.class);


    @Resource(name = "indexService")
    private IndexService indexService;

    /**
     * Stays null unless `-classname` is given. Null selects indexing of everything.
     */
    String classname;

    public NextprotIndexerApp() {

        System.out.println("loading spring by hand...");

        // Paths are resolved against the working directory, so the tool must run from a folder
        // beside these module folders.
        ApplicationContext context = new FileSystemXmlApplicationContext(new String[]{
                "../com.alvirio.nextprot.dataloader/src/main/resources/spring-integration.xml", "../com.alvirio.nextprot.commons/src/main/resources/hibernate-config.xml", "../com.alvirio.nextprot.commons/src/main/resources/spring-service.xml"
        });
        indexService = (IndexService) context.getBean("indexService");

    }

    public void execute() {

        // Example: `-classname Publication` calls `indexOneClass("Publication")`, while leaving
        // the option out calls `indexAll()`.
        if (getClassname() != null) {
            indexService.indexOneClass(getClassname());

        } else {
            indexService.indexAll();
            
        }
    }

    public static void main(String[] args) throws ParseException, FileNotFoundException, IOException {

        /*
         * Obtenemos el objeto CLI a partir de los argumentos que recibe el metodo main
         */
        Options options = new Options();

        OptionBuilder.withArgName("propertiesfile");
        OptionBuilder.hasArg();
        OptionBuilder.isRequired();
        OptionBuilder.withDescription("path the file where properties are to be read from");
        options.addOption(OptionBuilder.create("propertiesfile"));

        OptionBuilder.withArgName("classname");
        OptionBuilder.hasArg();
        // The value is handed to `indexOneClass` as given; nothing here checks it against the
        // listed names.
        OptionBuilder.withDescription("class to index (CvTerm, MasterIdentifier, Publication");
        options.addOption(OptionBuilder.create("classname"));

        CommandLineParser parser = new GnuParser();
        // Throws `MissingOptionException` if `-propertiesfile` is absent.
        CommandLine cmd = parser.parse(options, args);

        String filename = cmd.getOptionValue("propertiesfile");
        Properties props = new Properties();
        try (FileInputStream in = new FileInputStream(filename)) {
            props.load(in);
        }
        // Must come before the constructor so the Spring context built there sees the loaded
        // properties.
        System.getProperties().putAll(props);

        NextprotIndexerApp app = new NextprotIndexerApp();
        // Only set when the option is present, so `classname` otherwise keeps its null default and
        // `execute` indexes everything.
        if (cmd.hasOption("classname")) {
            app.setClassname(cmd.getOptionValue("classname"));
        }
        app.execute();

        log.info("indexed ok");
        // Exits explicitly so the JVM stops even if the Spring context left threads running.
        System.exit(0);
    }

    public String getClassname() {
        return classname;
    }

    public void setClassname(String classname) {
        this.classname = classname;
    }
}
