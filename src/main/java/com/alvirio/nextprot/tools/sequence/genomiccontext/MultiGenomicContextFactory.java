/*
 * Combines several GenomicContextFactory instances. Each one is asked in list order, and the first
 * non-null context becomes the result. Transcripts from later non-null contexts are appended to
 * it, and null is returned when every factory returns null or the list is empty.
 */
package com.alvirio.nextprot.tools.sequence.genomiccontext;

import com.alvirio.nextprot.tools.sequence.SeqTranscript;
import com.alvirio.nextprot.tools.sequence.align.GenomicContext;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class MultiGenomicContextFactory implements GenomicContextFactory {


	/**
	 * The getter returns this same list, so callers can add factories to it directly.
	 */
	private ArrayList<GenomicContextFactory> factories;
	Log log = LogFactory.getLog(MultiGenomicContextFactory.class);


	public MultiGenomicContextFactory() throws IOException {
		factories = new ArrayList<GenomicContextFactory>();
	}

	@Override
	public GenomicContext getContextFromGeneId(String geneId) {
		GenomicContext gc = null;
		for (GenomicContextFactory f:factories) {
			GenomicContext tmpGc = f.getContextFromGeneId(geneId);
			if (tmpGc!=null) {
				if (gc==null)
					gc = tmpGc;
				else {
					// merge the transcripts of the other factories into the first context found
					for (SeqTranscript t:tmpGc.getListTranscripts())
						gc.getListTranscripts().add(t);
				}
			}
		}
		return gc;
	}

	public ArrayList<GenomicContextFactory> getFactories() {
		return factories;
	}

	public void setFactories(ArrayList<GenomicContextFactory> factories) {
		this.factories = factories;
	}

}
