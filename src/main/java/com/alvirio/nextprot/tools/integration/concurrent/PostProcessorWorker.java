package com.alvirio.nextprot.tools.integration.concurrent;

import java.io.File;
import java.io.IOException;

import org.apache.commons.exec.CommandLine;
import org.apache.commons.exec.DefaultExecuteResultHandler;
import org.apache.commons.exec.DefaultExecutor;

/**
 * One child process running a post-processing command on the entries of one batch file. The
 * child's stdout and stderr go to this process's stdout and stderr.
 */
public class PostProcessorWorker {

	private final String command;
	private final File file;
	private final DefaultExecuteResultHandler resultHandler = new DefaultExecuteResultHandler();

	public PostProcessorWorker(String command, File file) {
		this.command = command;
		this.file = file;
	}

	/**
	 * Launches the command without waiting for it. The command is split on blanks.
	 */
	public void start() throws IOException {
		new DefaultExecutor().execute(CommandLine.parse(command), resultHandler);
	}

	/**
	 * Blocks until the child has ended and returns its exit value.
	 */
	public int waitFor() throws InterruptedException {
		resultHandler.waitFor();
		return resultHandler.getExitValue();
	}

	/**
	 * True only once the child has ended with exit value 0.
	 */
	public boolean hasSucceed() {
		return resultHandler.hasResult() && resultHandler.getExitValue() == 0;
	}

	public File getFile() {
		return file;
	}

	@Override
	public String toString() {
		return "[" + file.getName() + "] " + command;
	}
}
