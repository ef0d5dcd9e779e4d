/*
 * Holds one display row for a partnership: the source sequence, the partner sequence and/or xref,
 * the partner name and an optional source xref. compareTo sorts rows by source, then puts rows
 * without a partner xref first, then sorts by name and by partner identifier or accession.
 * toString renders the row as text.
 */
package com.alvirio.nextprot.datamodel.partnership;

import com.alvirio.nextprot.datamodel.identifier.SequenceIdentifier;
import com.alvirio.nextprot.datamodel.resource.DbXref;

import java.io.Serializable;

public class PartnershipDTO implements Serializable, Comparable<PartnershipDTO> {

    private static final long serialVersionUID = -6855326175698734749L;

    // partnership
    private Partnership partnership;
    // interactant source
    private SequenceIdentifier interactantSource;
    // interactant
    private SequenceIdentifier interactant;
    // Ref xref
    private DbXref interactantXref;
    // interactant name
    private String interactantName;
    // source xref for the partnership
    private DbXref sourceXref;

    public PartnershipDTO(Partnership partnership, SequenceIdentifier interactantSource, SequenceIdentifier interactant, DbXref interactantXref, String interactantName) {
        this.partnership = partnership;
        this.interactant = interactant;
        this.interactantSource = interactantSource;
        this.interactantXref = interactantXref;
        this.interactantName = interactantName;
    }

    /**
     * Same ordering as in the interaction row. Within one source, a missing partner xref sorts
     * first: this null vs other set → -1, this set vs other null → 1, both null → 0. After that
     * come the name, then the interactant unique names when both exist, else the xref accessions.
     */
    @Override
    public int compareTo(PartnershipDTO o) {
        int compare = this.getInteractantSource().getUniqueName().compareTo(o.getInteractantSource().getUniqueName());
        if (compare == 0 && this.interactantXref == null) return o.interactantXref == null ? 0 : -1;
        if (compare == 0 && o.interactantXref == null) return 1;
        if (compare == 0) {
            compare = this.getInteractantName().compareTo(o.getInteractantName());
            if (compare == 0) {
                if (this.getInteractant() != null && o.getInteractant() != null) compare = this.getInteractant().getUniqueName().compareTo(o.getInteractant().getUniqueName());
                else compare = this.getInteractantXref().getAccession().compareTo(o.getInteractantXref().getAccession());
            }
        }
        return compare;
    }

    public Partnership getPartnership() {
        return partnership;
    }

    public void setPartnership(Partnership partnership) {
        this.partnership = partnership;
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

    public DbXref getSourceXref() {
        return sourceXref;
    }

    public void setSourceXref(DbXref sourceXref) {
        this.sourceXref = sourceXref;
    }

    /**
     * Gives e.g. "SRC with PARTNER - NAME". The name appears only when interactantXref is set;
     * otherwise the text ends with "itself".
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
