/*
 * Models an interaction whose identity is the accession of its own dbXref. Two interactions are
 * equal when their accessions match ignoring case, or when both are EBI pairs of the form
 * "EBI-n,EBI-m" with the two halves in opposite order. hashCode sums the two uppercased halves, so
 * it agrees with that order-free equality. Participants are linked in two directions through
 * BeanUtils: the xref goes into this interaction's dbXrefParticipants, and this interaction goes
 * into the xref's interactions. A failure on the second side undoes the first side when adding.
 */
package com.alvirio.nextprot.datamodel.interaction;

import com.alvirio.nextprot.datamodel.Trackable;
import com.alvirio.nextprot.datamodel.interaction.gen.InteractionGen;
import com.alvirio.nextprot.datamodel.resource.DbXref;
import com.alvirio.nextprot.datamodel.util.BeanUtils;
import com.alvirio.nextprot.exception.AssociationException;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Interaction extends InteractionGen implements Trackable {

    private static final long serialVersionUID = -6622750065482905879L;

    /**
     * Compiled on the first call to getAccessionPattern and then reused by that instance; the
     * pattern is case-sensitive, so callers uppercase the input first.
     */
    private Pattern accessionPattern = null;

    public Interaction() {
    }

    public Interaction(Long id) {
        this();
        this.id = id;
    }

    public Interaction(DbXref dbXref) {
        this();
        this.dbXref = dbXref;
    }

    public Pattern getAccessionPattern() {
        if (accessionPattern == null) {
            accessionPattern = Pattern.compile("EBI-\\d+,EBI-\\d+");
        }
        return accessionPattern;
    }

    /**
     * The pattern check uses find(), so the pair may appear anywhere in the string; the swap then
     * splits on commas and keeps only the first two parts, e.g. "EBI-1,EBI-2" gives "EBI-2,EBI-1"
     * and "EBI-1,EBI-2,EBI-3" also gives "EBI-2,EBI-1". Input with no pair throws
     * IllegalArgumentException.
     */
    public String swapEBIAccessions(String accession) {
        Matcher matcher = getAccessionPattern().matcher(accession);
        if (!matcher.find()) {
            throw new IllegalArgumentException("Not a valid accession for an interaction: [" + accession + "]");
        }
        String[] accessions = accession.split(",");
        String alternateAccession = accessions[1] + "," + accessions[0];

        return alternateAccession;
    }

    /**
     * Returns true or throws AssociationException, never false. If the reverse link cannot be
     * added, the first link is removed before throwing, so neither side is left half-linked.
     */
    public boolean addInteractionParticipant(DbXref dbXref) {
        boolean added = BeanUtils.addToSet(this, "dbXrefParticipants", dbXref);
        if (!added) {
            throw new AssociationException("Unable to add dbXref as participant. Accession " + dbXref.getAccession());
        }
        added = BeanUtils.addToSet(dbXref, "interactions", this);
        if (!added) {
            BeanUtils.removeFromSet(this, "dbXrefParticipants", dbXref);
            throw new AssociationException("Unable to add interaction to the participant, the xref is not added to interactions.dbXrefParticipants. Xref accession [" + getDbXref().getAccession() + "]");
        }
        return added;
    }

    /**
     * Returns false and leaves the xref untouched when the xref was not a participant. If the
     * reverse removal fails, the forward removal has already happened when the exception is
     * thrown.
     */
    public boolean removeInteractionParticipant(DbXref dbXref) {
        boolean removed = BeanUtils.removeFromSet(this, "dbXrefParticipants", dbXref);
        if (removed) {
            removed = BeanUtils.removeFromSet(dbXref, "interactions", this);
            if (!removed) {
                throw new AssociationException("Unable to remove interaction [" + getDbXref().getAccession() +
                        "] from dbXref.interactions");
            }
        }
        return removed;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || !(o instanceof Interaction)) return false;

        Interaction interaction = (Interaction) o;

        // Also matches when the pair is in the other order, ignoring case. An other accession
        // without an EBI pair only matches when equal ignoring case.
        if (!this.equalsInteractionAccession(interaction.getDbXref().getAccession())) {
            return false;
        }
        return true;
    }

    /**
     * Case-insensitive direct match comes first. Otherwise the other accession is uppercased with
     * Locale.ROOT so that "ebi" matches the case-sensitive pattern, then swapped and compared,
     * e.g. this "EBI-1,EBI-2" vs "ebi-2,ebi-1" → "EBI-2,EBI-1" → swapped "EBI-1,EBI-2" → equal.
     */
    private boolean equalsInteractionAccession(String accession) {
        if (this.getDbXref().getAccession().equalsIgnoreCase(accession)) {
            return true;
        }
        String upperAccession = accession.toUpperCase(Locale.ROOT);
        if (!getAccessionPattern().matcher(upperAccession).find()) {
            return false;
        }
        return this.getDbXref().getAccession().equalsIgnoreCase(swapEBIAccessions(upperAccession));
    }

    /**
     * Addition makes the hash order-free, e.g. "EBI-1,EBI-2" and "ebi-2,ebi-1" both give 37*17 +
     * hash("EBI-1") + hash("EBI-2"), matching equals. A null accession hashes to 17; split with -1
     * keeps trailing empty parts, so "EBI-1," has two parts.
     */
    @Override
    public int hashCode() {
        int result = 17;
        String accession = getDbXref().getAccession();
        if (accession != null) {
            String[] parts = accession.toUpperCase(Locale.ROOT).split(",", -1);
            result = 37 * result + (parts.length < 2 ? parts[0].hashCode() : parts[0].hashCode() + parts[1].hashCode());
        }
        return result;
    }
}
