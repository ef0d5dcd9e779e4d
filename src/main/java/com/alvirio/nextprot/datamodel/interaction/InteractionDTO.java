/*
 * Holds one display row for an interaction: the source sequence, the partner (a sequence
 * identifier and/or an xref), the partner's name and an isoform-specific flag. compareTo sorts
 * rows by source, then puts rows without a partner xref first, then sorts by name and finally by
 * partner identifier or accession. toString renders the row as text.
 */
package com.alvirio.nextprot.datamodel.interaction;

import com.alvirio.nextprot.datamodel.identifier.SequenceIdentifier;
import com.alvirio.nextprot.datamodel.resource.DbXref;

import java.io.Serializable;

public class InteractionDTO implements Serializable, Comparable<InteractionDTO> {

    private static final long serialVersionUID = -6855326175698734749L;

    // interaction
    private Interaction interaction;
    // interactant source
    private SequenceIdentifier interactantSource;
    // interactant
    private SequenceIdentifier interactant;
    // Ref xref
    private DbXref interactantXref;
    // interactant name
    private String interactantName;
    // is isoform specific
    private boolean isoSpecific = false;

    /**
     * Every field except isoSpecific is taken as given, with no null checks, so later compareTo
     * and toString calls need a non-null interactantSource.
     */
    public InteractionDTO(Interaction interaction, SequenceIdentifier interactantSource, SequenceIdentifier interactant, DbXref interactantXref, String interactantName) {
        this.interaction = interaction;
        this.interactant = interactant;
        this.interactantSource = interactantSource;
        this.interactantXref = interactantXref;
        this.interactantName = interactantName;
    }

    /**
     * Rows with the same source and both xrefs present are compared by interactantName, which must
     * then be non-null. On a name tie the comparison uses the interactant unique names when both
     * interactants exist, and otherwise the xref accessions.
     */
    @Override
    public int compareTo(InteractionDTO o) {
        int compare = this.getInteractantSource().getUniqueName().compareTo(o.getInteractantSource().getUniqueName());
        if (compare == 0 && (this.interactantXref == null || o.interactantXref == null))
            return (this.interactantXref == null ? 0 : 1) - (o.interactantXref == null ? 0 : 1);
        if (compare == 0) {
            compare = this.getInteractantName().compareTo(o.getInteractantName());
            if (compare == 0) {
                if (this.getInteractant() != null && o.getInteractant() != null)
                    compare = this.getInteractant().getUniqueName().compareTo(o.getInteractant().getUniqueName());
                else
                    compare = this.getInteractantXref().getAccession().compareTo(o.getInteractantXref().getAccession());
            }
        }
        return compare;
    }

    public Interaction getInteraction() {
        return interaction;
    }

    public void setInteraction(Interaction interaction) {
        this.interaction = interaction;
    }

    public SequenceIdentifier getInteractantSource() {
        return interactantSource;
    }

    public void setInteractantSource(SequenceIdentifier interactantSource) {
        this.interactantSource = interactantSource;
    }

    public SequenceIdentifier getInteractant() {
        return interactant;
    }

    public void setInteractant(SequenceIdentifier interactant) {
        this.interactant = interactant;
    }

    public DbXref getInteractantXref() {
        return interactantXref;
    }

    public void setInteractantXref(DbXref interactantXref) {
        this.interactantXref = interactantXref;
    }

    public String getInteractantName() {
        return interactantName;
    }

    public void setInteractantName(String interactantName) {
        this.interactantName = interactantName;
    }

    public boolean isIsoSpecific() {
        return isoSpecific;
    }

    public void setIsoSpecific(boolean isoSpecific) {
        this.isoSpecific = isoSpecific;
    }

    /**
     * Produces e.g. "SRC with PARTNER - NAME". The name is printed only when interactantXref is
     * set; otherwise the text ends with "itself", even if an interactant was printed.
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append(interactantSource.getUniqueName()).append(" with ");
        if (interactant != null)
            sb.append(interactant.getUniqueName()).append(" - ");
        if (interactantXref != null)
            sb.append(interactantName);
        else sb.append("itself");
        return sb.toString();
    }
}
