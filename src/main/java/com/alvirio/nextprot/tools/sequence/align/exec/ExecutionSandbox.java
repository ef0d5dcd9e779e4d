/*
 * Runs an external alignment program through a fixed cycle: a subclass writes its input files and
 * command line, execute runs that command with Apache Commons Exec, and the subclass then parses
 * the output file and removes its files. buildInput must run before execute, because execute reads
 * getCommandLine and getFileOutput, and parseOutput belongs after execute. The working directory
 * is optional state held here and applied only when set.
 */
package com.alvirio.nextprot.tools.sequence.align.exec;

import com.alvirio.nextprot.tools.sequence.align.GenomicContext;
import com.alvirio.nextprot.tools.sequence.align.SeqAlignement;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.apache.commons.exec.CommandLine;
import org.apache.commons.exec.DefaultExecutor;
import org.apache.commons.exec.ExecuteException;
import org.apache.commons.exec.ExecuteWatchdog;
import org.apache.commons.exec.PumpStreamHandler;

public abstract class ExecutionSandbox {

	private final GenomicContext context;
	private final String protSequence;

	public ExecutionSandbox(GenomicContext context, String protSequence) {
		this.context = context;
		this.protSequence = protSequence;
	}

	public abstract String getName();

	public abstract void buildInput() throws IOException;

	public abstract CommandLine getCommandLine();

	public abstract SeqAlignement parseOutput() throws IOException;

	public abstract void clean();

	public void execute() {
		// The watchdog stops the process after 60000 ms, one minute.
		ExecuteWatchdog watchdog = new ExecuteWatchdog(60000);
		DefaultExecutor executor = new DefaultExecutor();

		if (getWorkingDirectory() != null)
			executor.setWorkingDirectory(getWorkingDirectory());

		FileOutputStream fileOutputStream = null;
		try {
			// Without an output file the executor keeps its default stream handling; with one,
			// stdout goes to the file and stderr to this JVM's stderr.
			if (getFileOutput() != null) {
				fileOutputStream = new FileOutputStream(getFileOutput());
				PumpStreamHandler pumpStreamHandler = new PumpStreamHandler(fileOutputStream, System.err);
				executor.setStreamHandler(pumpStreamHandler);
			}
			executor.setWatchdog(watchdog);
			// Only exit code 0 counts as success; any other code makes execute throw
			// ExecuteException, rethrown unchecked with the command text.
			executor.setExitValue(0);
			executor.execute(getCommandLine());
		} catch (ExecuteException e) {
			throw (new RuntimeException(getCommandLine().toString(), e));
		} catch (IOException e) {
			throw (new RuntimeException(getCommandLine().toString(), e));
		} finally {
			if (fileOutputStream != null) {
				try {
					fileOutputStream.close();
				} catch (IOException e) {
					// A failure to close does not change the outcome of the run.
				}
			}
		}
	}

	public GenomicContext getContext() {
		return context;
	}

	public String getProtSequence() {
		return protSequence;
	}

	private File workingDirectory;

	public void setWorkingDirectory(File workingDirectory) {
		this.workingDirectory = workingDirectory;
	}

	public File getWorkingDirectory() {
		return workingDirectory;
	}

	public abstract File getFileOutput();
}
