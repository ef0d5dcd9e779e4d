/*
 * Holds a transcript's id, its splicer and its DNA sequence, and translates that sequence to amino
 * acids with a new DNATranslator on each call to getSequenceAA. The chromosome and reading offset
 * are passed straight to the translator, and a single trailing stop '*' can be dropped.
 */
package com.alvirio.nextprot.tools.sequence;

import com.alvirio.nextprot.tools.sequence.splicer.DNA2AASequenceSplicer;
import com.alvirio.nextprot.tools.sequence.translation.DNATranslator;

import java.io.Serializable;

public class SeqTranscript implements Serializable {

	private static final long serialVersionUID = -3713419108891477250L;
	final String id;
	final DNA2AASequenceSplicer splicer;
	final String sequence;

	public SeqTranscript(String id, String splicer, String dnaSequence) {
		this.id = id;
		// The splicer text is parsed by DNA2AASequenceSplicer's constructor.
		this.splicer = new DNA2AASequenceSplicer(splicer);
		this.sequence = dnaSequence;
	}
	
	public SeqTranscript(String id, DNA2AASequenceSplicer splicer, String dnaSequence) {
		this.id = id;
		this.splicer = splicer;
		this.sequence = dnaSequence;
	}

	public String getSequenceAA(String chromosome) {
		// Defaults to offset 1 and to trimming the stop.
		return getSequenceAA(chromosome, 1, true);
	}

	public String getSequenceAA(String chromosome, int offset, boolean trimLastStop) {
		try {
			DNATranslator translator = new DNATranslator();
			String s = translator.translate(sequence, chromosome, offset);
			// Removes one '*' only: "MK*" becomes "MK", and "MK**" becomes "MK*".
			if (trimLastStop && s.endsWith("*"))
				s = s.substring(0, s.length()-1);
			return s;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	public String getId() {
		return id;
	}
	
	public DNA2AASequenceSplicer getSplicer() {
		return splicer;
	}
	
	public String getSequence() {
		return sequence;
	}

	@Override
	public String toString() {
		return getId() + "\tlen=" + getSplicer().lengthDNA() + "\tsplicer=" + getSplicer();
	}

}
