package com.alvirio.nextprot.datamodel.view;

import com.alvirio.nextprot.datamodel.Taggable;
import com.alvirio.nextprot.datamodel.resource.Publication;

/**
 * View on publication.
 * 
 */
public class PublicationView implements Taggable {

    private Long id;

    private String uniqueName;

    /**
     * Flags and counts are boxed and stay null until set, so callers that unbox them must handle
     * null.
     */
    private Boolean largeScale;

    private Boolean nucleotideSequence;

    private Boolean annotated;
    
    private Boolean computed;
    
    private Integer linkedIdentifiers;
    
    private Integer linkedAnnotations;

    /**
     * Links this view to the Publication entity it represents.
     */
    public static Class<? extends Taggable> viewOf = Publication.class;

    public String getSummary() {
        // Always empty. Publications get no summary text from this view.
        return "";
    }

    public String getType() {
        // Fixed type label, independent of field values.
        return "Publication";
    }

    /**
     * @return the id
     */
    public Long getId() {
        return this.id;
    }

    /**
     * @param id
     *            the id to set
     */
    public void setId(Long id) {
        this.id = id;
    }

    /**
     * @return the uniqueName
     */
    public String getUniqueName() {
        return this.uniqueName;
    }

    /**
     * @param uniqueName
     *            the uniqueName to set
     */
    public void setUniqueName(String uniqueName) {
        this.uniqueName = uniqueName;
    }

    /**
     * @return the largeScale
     */
    public Boolean getLargeScale() {
        return this.largeScale;
    }

    /**
     * @param largeScale
     *            the largeScale to set
     */
    public void setLargeScale(Boolean largeScale) {
        this.largeScale = largeScale;
    }

    /**
     * @return the nucleotideSequence
     */
    public Boolean getNucleotideSequence() {
        return this.nucleotideSequence;
    }

    /**
     * @param nucleotideSequence
     *            the nucleotideSequence to set
     */
    public void setNucleotideSequence(Boolean nucleotideSequence) {
        this.nucleotideSequence = nucleotideSequence;
    }

    /**
     * @return the annotated
     */
    public Boolean getAnnotated() {
        return this.annotated;
    }

    /**
     * @param annotated
     *            the annotated to set
     */
    public void setAnnotated(Boolean annotated) {
        this.annotated = annotated;
    }

    /**
     * @return the computed
     */
    public Boolean getComputed() {
        return computed;
    }

    /**
     * @param detected the computed flag to set
     */
    public void setComputed(Boolean detected) {
        // The value passed in is stored as the computed flag.
        this.computed = detected;
    }

    /**
     * @return the linkedIdentifiers
     */
    public Integer getLinkedIdentifiers() {
        return linkedIdentifiers;
    }

    /**
     * @param computed the linkedIdentifiers to set
     */
    public void setLinkedIdentifiers(Integer computed) {
        // The value passed in is stored as the linked identifier count, not the computed flag.
        this.linkedIdentifiers = computed;
    }

    /**
     * @return the linkedAnnotations
     */
    public Integer getLinkedAnnotations() {
        return this.linkedAnnotations;
    }

    /**
     * @param linkedAnnotations
     *            the linkedAnnotations to set
     */
    public void setLinkedAnnotations(Integer linkedAnnotations) {
        this.linkedAnnotations = linkedAnnotations;
    }



}
