/*
 * Serializable result of an alignment. It holds the extracted genomic region, the transcript ids
 * used, variants against the protein with their count, and descriptive fields naming the producing
 * aligner and program. Aligners fill it through the setters, and toString renders it as
 * tab-separated labelled lines.
 */
package com.alvirio.nextprot.tools.sequence.align;

import com.alvirio.nextprot.tools.sequence.ProgramInfo;
import com.alvirio.nextprot.tools.sequence.access.ExtractedSequence;
import com.alvirio.nextprot.tools.sequence.splicer.DNA2AASequenceSplicer;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/*
 * Alignment results
 */
public class SeqAlignement implements Serializable {
    private static final long serialVersionUID = -1044145558944178932L;

    private DNA2AASequenceSplicer sequenceSplicer;
    /**
     * Adding the same transcript id twice keeps one entry, and iteration order is not fixed.
     */
    private Set<String> listTranscriptId = new HashSet<String>();		// can be more than one to get full cover

    private ExtractedSequence extractedSequence;

    //sequence variants
    private List<SequenceVariant> variants = new ArrayList<SequenceVariant>();
    /**
     * nbDiff is stored apart from variants and matches its size only where an aligner sets both;
     * setVariants stores its argument as given.
     */
    private int nbDiff = 0;

    // information
    private boolean exactCDS;
    private Class<? extends Aligner> alignerClass;
    private String summaryTxt;
    /**
     * Defaults to 0 and changes only through setNbGaps.
     */
    private int nbGaps;

    private ProgramInfo programInfo;

    public DNA2AASequenceSplicer getSequenceSplicer() {
        return sequenceSplicer;
    }

    public void setSequenceSplicer(DNA2AASequenceSplicer sequenceSplicer) {
        this.sequenceSplicer = sequenceSplicer;
    }

    public String toString() {
        StringBuffer sb = new StringBuffer();
        // A null aligner class prints as "null".
        sb.append("aligner\t" + (getAlignerClass()==null?"null":getAlignerClass().toString()) + "\n");
        sb.append("summary\t"+getSummaryTxt()+"\n");
        sb.append("transcripts\t"+getListTranscriptId().toString()+"\n");
        // Appending the splicer uses its string form, or "null" when unset.
        sb.append(sequenceSplicer);

        if (getExtractedSequence()!=null) {
            sb.append("\n");
            sb.append(getExtractedSequence());
        }
        // The variants block appears only when the list is non-empty.
        if (getVariants().size() > 0) {
            sb.append("variants\n");
            for (SequenceVariant var : getVariants()) {
                sb.append(var + "\n");
            }
        }
        return sb.toString();
    }

    public Set<String> getListTranscriptId() {
        return listTranscriptId;
    }

    public void setListTranscriptId(Set<String> listTranscriptId) {
        this.listTranscriptId = listTranscriptId;
    }

    public ExtractedSequence getExtractedSequence() {
        return extractedSequence;
    }

    public void setExtractedSequence(ExtractedSequence extractedSequence) {
        this.extractedSequence = extractedSequence;
    }

    public List<SequenceVariant> getVariants() {
        return variants;
    }

    public void setVariants(List<SequenceVariant> variants) {
        this.variants = variants;
    }

    public Class<? extends Aligner> getAlignerClass() {
        return alignerClass;
    }

    public void setAlignerClass(Class<? extends Aligner> alignerClass) {
        this.alignerClass = alignerClass;
    }

    public String getSummaryTxt() {
        return summaryTxt;
    }
    public void setSummaryTxt(String summaryTxt) {
        this.summaryTxt = summaryTxt;
    }
    public int getNbDiff() {
        return nbDiff;
    }
    public void setNbDiff(int nbDiff) {
        this.nbDiff = nbDiff;
    }

    public boolean isExactCDS() {
        return exactCDS;
    }
    public void setExactCDS(boolean exactCDS) {
        this.exactCDS = exactCDS;
    }

    public ProgramInfo getProgramInfo() {
        return programInfo;
    }

    public void setProgramInfo(ProgramInfo programInfo) {
        this.programInfo = programInfo;
    }

    public int getNbGaps() {
        return nbGaps;
    }

    public void setNbGaps(int nbGaps) {
        this.nbGaps = nbGaps;
    }
}
