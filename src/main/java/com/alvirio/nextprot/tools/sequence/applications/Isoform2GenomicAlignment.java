package com.alvirio.nextprot.tools.sequence.applications;

import com.alvirio.nextprot.tools.sequence.align.Aligner;
import com.alvirio.nextprot.tools.sequence.align.AlignerTranscriptCDNA;
import com.alvirio.nextprot.tools.sequence.align.AlignerTranscriptDirect;
import com.alvirio.nextprot.tools.sequence.align.AlignerTranscriptSmithWatermann;
import com.alvirio.nextprot.tools.sequence.align.AlignerTranscriptWithVariants;
import com.alvirio.nextprot.tools.sequence.align.AlignerWithExecution;
import com.alvirio.nextprot.tools.sequence.align.GenomicContext;
import com.alvirio.nextprot.tools.sequence.align.SeqAlignement;

import java.io.Serializable;
import java.util.HashMap;

/**
 * a simple bean that embbed the uniprot isoform ID, gene id and alignement
 */
public class Isoform2GenomicAlignment implements Comparable<Isoform2GenomicAlignment>, Serializable {

	private static final long serialVersionUID = -1182301926910850071L;
	private String uniprotAc;
	private String geneId;
	private GenomicContext genomicContext;
	private SeqAlignement alignement;

	/**
	 * Ranks aligner classes for compareTo, and a lower number sorts first. The map is static and
	 * filled lazily, so it is never serialized with an instance.
	 */
	static HashMap<Class<? extends Aligner>, Integer> alignerClass2order = null;

	/**
	 * <p>Constructor for Isoform2GenomicAlignment.</p>
	 */
	public Isoform2GenomicAlignment() {
		// init
		if (alignerClass2order == null) {
			initAlignerClassesOrder();
		}
	}
	
	/**
	 * <p>Constructor for Isoform2GenomicAlignment.</p>
	 *
	 * @param uniproAC a {@link java.lang.String} object.
	 * @param geneId a {@link java.lang.String} object.
	 * @param genomicContext a {@link com.alvirio.nextprot.tools.sequence.align.GenomicContext} object.
	 * @param alignement a {@link com.alvirio.nextprot.tools.sequence.align.SeqAlignement} object.
	 */
	public Isoform2GenomicAlignment(String uniproAC, String geneId,
			GenomicContext genomicContext, SeqAlignement alignement) {
		// Calling this() makes sure the rank map exists before the object is used.
		this();
		this.uniprotAc = uniproAC;
		this.geneId = geneId;
		this.genomicContext = genomicContext;
		this.alignement = alignement;
	}

	/**
	 * Ranks 1 to 5 are all distinct, so equal ranks mean the same aligner class. The subtraction
	 * in compareTo cannot overflow. An aligner class missing here makes compareTo throw whenever
	 * the classes or diff counts differ.
	 */
	private static void initAlignerClassesOrder() {
		alignerClass2order = new HashMap<Class<? extends Aligner>, Integer>();
		alignerClass2order.put(AlignerTranscriptDirect.class, new Integer(1)); 
		alignerClass2order.put(AlignerTranscriptCDNA.class, new Integer(2));
		alignerClass2order.put(AlignerTranscriptWithVariants.class, new Integer(3));
		alignerClass2order.put(AlignerWithExecution.class, new Integer(4));
		alignerClass2order.put(AlignerTranscriptSmithWatermann.class, new Integer(5));
	}
	
	
	/**
	 * <p>Getter for the field <code>uniprotAc</code>.</p>
	 *
	 * @return a {@link java.lang.String} object.
	 */
	public String getUniprotAc() {
		return uniprotAc;
	}

	/**
	 * <p>Setter for the field <code>uniprotAc</code>.</p>
	 *
	 * @param uniprotAc a {@link java.lang.String} object.
	 */
	public void setUniprotAc(String uniprotAc) {
		this.uniprotAc = uniprotAc;
	}

	/**
	 * <p>Getter for the field <code>geneId</code>.</p>
	 *
	 * @return a {@link java.lang.String} object.
	 */
	public String getGeneId() {
		return geneId;
	}

	/**
	 * <p>Setter for the field <code>geneId</code>.</p>
	 *
	 * @param geneId a {@link java.lang.String} object.
	 */
	public void setGeneId(String geneId) {
		this.geneId = geneId;
	}

	/**
	 * <p>Getter for the field <code>genomicContext</code>.</p>
	 *
	 * @return a {@link com.alvirio.nextprot.tools.sequence.align.GenomicContext} object.
	 */
	public GenomicContext getGenomicContext() {
		return genomicContext;
	}

	/**
	 * <p>Setter for the field <code>genomicContext</code>.</p>
	 *
	 * @param genomicContext a {@link com.alvirio.nextprot.tools.sequence.align.GenomicContext} object.
	 */
	public void setGenomicContext(GenomicContext genomicContext) {
		this.genomicContext = genomicContext;
	}

	/**
	 * <p>Getter for the field <code>alignement</code>.</p>
	 *
	 * @return a {@link com.alvirio.nextprot.tools.sequence.align.SeqAlignement} object.
	 */
	public SeqAlignement getAlignement() {
		return alignement;
	}

	/**
	 * <p>Setter for the field <code>alignement</code>.</p>
	 *
	 * @param alignement a {@link com.alvirio.nextprot.tools.sequence.align.SeqAlignement} object.
	 */
	public void setAlignement(SeqAlignement alignement) {
		this.alignement = alignement;
	}

	/**
	 * {@inheritDoc}
	 */
	public int compareTo(Isoform2GenomicAlignment o) {

		// Deserialization does not run the constructor, so the map may still be null here.
		if (alignerClass2order == null) {
			initAlignerClassesOrder();
		}
		
		// Only alignments of the same isoform AC are comparable. A null AC on this side throws
		// NullPointerException.
		if (!this.getUniprotAc().equals(o.getUniprotAc())) {
			throw new IllegalArgumentException("comparison can only be done for matching woth th same uniprot AC [" + this.getUniprotAc() +"/" + o.getUniprotAc() + "]");
		}

		
		// The ACs are already equal, so two missing alignments compare as 0.
		if (o.getAlignement()==null && this.getAlignement()==null) {
			return this.getUniprotAc().compareTo(o.getUniprotAc());
		}
		// A missing alignment always sorts after a present one.
		if (this.getAlignement()==null) {
			return 1;
		}
		if (o.getAlignement()==null) {
			return -1;
		}
		
		if (o.getAlignement().getAlignerClass().equals(
				this.getAlignement().getAlignerClass()) && 
				this.getAlignement().getNbDiff() == o.getAlignement().getNbDiff()) {
			// same method and same number of differences: order by gene id
			return this.getGeneId().compareTo(o.getGeneId());
		} else if (alignerClass2order.get(this.getAlignement().getAlignerClass())==null) {
			// This is reached only when the classes or the diff counts differ. Within one class,
			// fewer differences sort first. Between classes, the lower rank sorts first.
			throw new IllegalArgumentException("alignement class not registered for comarison:"+this.getAlignement().getAlignerClass());
		} else if (alignerClass2order.get(o.getAlignement().getAlignerClass())==null) {
			throw new IllegalArgumentException("alignement class not registered for comarison:"+o.getAlignement().getAlignerClass());			
		} else if (alignerClass2order.get(this.getAlignement().getAlignerClass()) 
				.equals(alignerClass2order.get(o.getAlignement().getAlignerClass())) ) {
			// using the same alignement system and has diffrent number of miss-alignements
			return this.getAlignement().getNbDiff() - o.getAlignement().getNbDiff();		
		} else {
			// different alignement method but allows to define which one is better ...
			return alignerClass2order.get(this.getAlignement().getAlignerClass()) - 
				   alignerClass2order.get(o.getAlignement().getAlignerClass());
		}
	}

}
