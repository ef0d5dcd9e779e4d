/*
 * Splits a list of names into contiguous batches, writes each batch as one name per line to a file
 * in a given directory, and runs one worker per file. Each worker's command is extended by that
 * file's name and an action flag. execute starts every worker before waiting on any, so they run
 * side by side. The workers list is filled by execute and read by clean, so clean has nothing to
 * act on until execute has built it.
 */
package com.alvirio.nextprot.tools.integration.concurrent;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

public class NextprotIntegrationWorkerPool {
	private int n;
	private List<PostProcessorWorker> workers = new ArrayList<PostProcessorWorker>();

	public NextprotIntegrationWorkerPool(int n) {
		this.n = n;
	}

	public List<File> createWorkersFileList(List<String> uniqueNames, int batchSize, String path) {
		List<File> files = new ArrayList<File>();
		int uniqueNamesCount = uniqueNames.size();
		for (int fromOffset = 0; fromOffset < uniqueNamesCount; fromOffset += batchSize) {
			int toOffset = fromOffset + batchSize;
			if (toOffset > uniqueNamesCount)
				toOffset = uniqueNamesCount;
			// The timestamp is read per batch; the two offsets keep names distinct within a run,
			// e.g. "...-0-3.subentries".
			String sampleFileName = System.currentTimeMillis() + "-" + fromOffset + "-" + toOffset + ".subentries";
			try {
				PrintWriter writer = new PrintWriter(path + "/" + sampleFileName);
				for (int i = fromOffset; i < toOffset; i++)
					writer.append(uniqueNames.get(i) + "\n");
				writer.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				// Exits the JVM; no worker has been created yet at this point.
				System.exit(1);
			}
			// The child command passes only getName(), resolved by the child against the repository path.
			files.add(new File(path, sampleFileName));
		}
		return files;
	}

	public void execute(String baseCommand, String repositoryPath, List<String> uniqueNames, String action) {
		// Rounded up so the batches cover every name: 10 names with n=4 gives 3, and batches 0-3,
		// 3-6, 6-9, 9-10. 9 names with n=4 also gives 3, but only three batches.
		final int batchSize = (int) Math.ceil((double) uniqueNames.size() / n);
		System.out.println("Dispatching " + uniqueNames.size()+ " entries through " + n + " processes in a subset of " + batchSize + " entries");
		List<File> files = createWorkersFileList(uniqueNames, batchSize, repositoryPath);
		for (File file : files) {
			String specificCommand = baseCommand;
			specificCommand += " --nextprotentries=" + file.getName();
			specificCommand += " --" + action;
			PostProcessorWorker p = new PostProcessorWorker(specificCommand, file);
			workers.add(p);
		}
		System.out.println("Launching " + workers.size() + " processes ...");
		// A worker that fails to start is only reported; the rest still start, and it is still
		// waited on below.
		for (PostProcessorWorker worker : workers) {
			try {
				worker.start();
				System.out.println("Launching:");
				System.out.println(worker);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// Waiting begins only after every worker has been started.
		for (PostProcessorWorker worker : workers) { 
			try {
				worker.waitFor();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	public void clean() {
		for (PostProcessorWorker worker : workers) {
			// Files of successful workers are deleted; failed ones keep their batch file on disk
			// and are printed to standard error.
			if (worker.hasSucceed()) {
				System.out.println("Deleting file " + worker.getFile().getName());
				worker.getFile().delete();

			} else {
				System.err.println("ERROR worker with file " + worker.getFile().getName() + " failed !!!!!!!");
				System.err.println(worker);
			}
		}
	}

}
