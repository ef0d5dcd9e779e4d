/*
 * Accumulates elapsed time per named step with one shared stopwatch and prints the totals to
 * standard error. When disabled, every call does nothing. Each start must be followed by
 * stop(name) before the next start.
 */
package com.alvirio.nextprot.dataloader;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.time.StopWatch;

public class Watcher {

	StopWatch watch = new StopWatch();
	Map<String, Long> times = new HashMap<String, Long>();

	boolean doWatch = false;
	String label;

	public Watcher(String label, boolean doWatch) {
		setDoWatch(doWatch);
		setLabel(label);
	}

	public void setDoWatch(boolean doWatch) {
		this.doWatch = doWatch;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public void print() {

		if (!doWatch) {
			return;
		}

		for (String name : times.keySet()) {
			System.err.println(label + ":" + name + " - " + times.get(name));
		}
	}

	public void start() {
		if (doWatch) {
			watch.start();
		}
	}

	/**
	 * Adds the time since start to the step's running total, then resets the watch so start can be
	 * called again. Example: two 5 ms stops on "load" give a total of 10.
	 */
	public void stop(String name) {

		if (!doWatch) {
			return;
		}

		watch.stop();

		if (!times.containsKey(name)) {
			times.put(name, 0l);
		}

		times.put(name, times.get(name) + watch.getTime());
		this.watch.reset();
	}
}
