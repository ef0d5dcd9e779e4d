/*
 * Command-line entry point that spreads the master annotation integration over several child JVMs.
 * The constructor lets the system properties child.processes.count and child.processes.memory
 * override the static defaults. execute asks the inherited dispatcher for accession codes and
 * hands them, with a command line built by getBaseCommand, to a worker pool. A shutdown hook calls
 * the pool's clean when the JVM exits. Any other post-processing mode is refused with an
 * IllegalArgumentException.
 */
package com.alvirio.nextprot.tools.integration.concurrent;

import com.alvirio.nextprot.tools.integration.NextprotPostProcessorApp;
import com.alvirio.nextprot.tools.integration.NextprotPostProcessorAppBase;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.List;

import org.apache.commons.cli.MissingOptionException;
import org.apache.commons.cli.ParseException;

public class NextprotPostProcessorParallelApp extends NextprotPostProcessorAppBase {

	/**
	 * Static and rewritten by the constructor, so a value read by one instance applies to every
	 * later one.
	 */
	private static int CHILD_PROCESSES_COUNT = 4;
	private static String CHILD_PROCESSES_MEMORY = "512M";
	
	public NextprotPostProcessorParallelApp(String args[]) throws FileNotFoundException, IOException, ParseException {
		super(args);
		if (System.getProperty("child.processes.count") == null) {
			System.out.println("child.processes.count property not found. Using default " + CHILD_PROCESSES_COUNT + " to set this property use -Dchild.processes.count=8 for example");
		} else {
			// A non-numeric value throws NumberFormatException here and stops construction.
			CHILD_PROCESSES_COUNT = Integer.valueOf(System.getProperty("child.processes.count"));
			System.out.println("Setting number of processes = " + CHILD_PROCESSES_COUNT);
		}
		if (System.getProperty("child.processes.memory") == null) {
			System.out.println("child.processes.memory property not found. Using default " + CHILD_PROCESSES_MEMORY + " to set this property use -Dchild.processes.memory=512M for example");
		} else {
			// Used verbatim after -Xmx, so "2G" becomes -Xmx2G.
			CHILD_PROCESSES_MEMORY = System.getProperty("child.processes.memory");
			System.out.println("Setting memory of each child process = " + CHILD_PROCESSES_MEMORY);
		}
	}

	@Override
	public void execute() throws MissingOptionException {
		final NextprotIntegrationWorkerPool p = new NextprotIntegrationWorkerPool(CHILD_PROCESSES_COUNT);
		// Registered before dispatching, so clean also runs when execute throws or the JVM is
		// stopped during the run.
		registerShutdownHook(p);
		if (masterAnnotIntegration) {
			masterDispatcher.setRepositoryPath(repositoryPath);
			List<String> uniqueNames = masterDispatcher.getAccessionCodes(fileName);
			System.out.println("Unique names : " + uniqueNames.size());
			// The pool appends --nextprotentries with each batch file name and
			// --masterannotintegrator to the base command.
			p.execute(getBaseCommand(), repositoryPath, uniqueNames, "masterannotintegrator");
		} else {
			throw new IllegalArgumentException("The concurrent version for this post-processing has not been tested yet! Try it out first."
					+ "Allowed concurrent post processing > masterannotintegration");
		}
	}

	private String getBaseCommand() {
		StringBuilder baseCommand = new StringBuilder();
		// Yields e.g. "java -Xmx512M -classpath CP NextprotPostProcessorApp's fully qualified name
		// --repositorypath=R --propertiesfile=P", so each child runs the single-process app with
		// the same classes, repository and properties.
		baseCommand.append("java -Xmx" + CHILD_PROCESSES_MEMORY);
		baseCommand.append(" -classpath ");
		// The class path of this JVM.
		baseCommand.append(System.getProperty("java.class.path"));
		baseCommand.append(" " + NextprotPostProcessorApp.class.getName());
		baseCommand.append(" --repositorypath=" + repositoryPath);
		baseCommand.append(" --propertiesfile=" + propertiesFile);
		return baseCommand.toString();
	}

	private void registerShutdownHook(final NextprotIntegrationWorkerPool p) {
		Runtime.getRuntime().addShutdownHook(new Thread() {
			@Override
			public void run() {
				p.clean();
			}
		});
	}
	
	public static void main(String[] args) throws ParseException, FileNotFoundException, IOException {
		NextprotPostProcessorParallelApp app = new NextprotPostProcessorParallelApp(args);
		// run is inherited from the base class.
		app.run();

	}


}
