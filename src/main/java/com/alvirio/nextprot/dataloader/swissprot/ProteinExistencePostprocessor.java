/*
 * Recomputes a master's protein existence level from its natural peptides. Both processBean
 * variants resolve the master from the database when it has no id, then hand it to the matching
 * postprocessing overload. The one-argument path resets IS_UNCONFIRMED_PE1_NP and raises a
 * non-protein-level entry to protein level when PA_NP_2015_12 passes, or flags it unconfirmed when
 * only NP_2015_04 passes. The labelled path applies the single rule named by the label. computePE1
 * counts peptides mapped to exactly one master above each rule's length thresholds and logs every
 * evaluation to standard error.
 */
package com.alvirio.nextprot.dataloader.swissprot;

import com.alvirio.nextprot.dataloader.processor.AbstractSequenceIdentifierPostprocessor;
import com.alvirio.nextprot.datamodel.identifier.IdentifierProperty;
import com.alvirio.nextprot.datamodel.identifier.MasterIdentifier;
import com.alvirio.nextprot.datamodel.identifier.PeptideIdentifier;
import com.alvirio.nextprot.datamodel.type.property.PropertyName;

import java.util.HashSet;
import java.util.Set;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/*
 * This class postprocesses the identifiers by updating neXtProt recomputed PE level
 * from the proteotypic natural peptides, according to the PE1Rules criteria.
 */
@Service("proteinExistencePostprocessor")
public class ProteinExistencePostprocessor extends AbstractSequenceIdentifierPostprocessor<MasterIdentifier> {

    @Resource(name = "cvPropertyFactory")
    protected BeanFactory<IdentifierProperty, IdentifierProperty> propertyFactory;

    /**
     * Each rule has two criteria, a count and length pair suffixed 1 and a second pair, and passes
     * if either enabled one (count above zero) is met. NP_2015_04 needs 1 proteotypic peptide of
     * length 9 or 2 of length 7; PA_2015_04 needs 2 of length 8; PA_NP_2015_12 needs 2
     * non-redundant ones of length 9.
     */
    protected enum PE1Rules {

        NP_2015_04(1, 9, 2, 7, false),
        PA_2015_04(0, 0, 2, 8, false),
        PA_NP_2015_12(0, 0, 2, 9, true);

        private final int minNbProteotypics1;
        private final int minProteotypicsLength1;
        private final int minNbProteotypics;
        private final int minProteotypicLength;
        private final boolean removeRedundancy;

        PE1Rules(int minNbProteotypics1, int minProteotypicsLength1, int minNbProteotypics, int minProteotypicLength, boolean removeRedundancy) {
            this.minNbProteotypics1 = minNbProteotypics1;
            this.minProteotypicsLength1 = minProteotypicsLength1;
            this.minNbProteotypics = minNbProteotypics;
            this.minProteotypicLength = minProteotypicLength;
            this.removeRedundancy = removeRedundancy;
        }

        public int getMinProteotypicsLength1() {
            return this.minProteotypicsLength1;
        }

        public int getMinNbProteotypics1() {
            return this.minNbProteotypics1;
        }

        public int getMinProteotypicLength() {
            return this.minProteotypicLength;
        }

        public int getMinNbProteotypics() {
            return this.minNbProteotypics;
        }

        public boolean getRemoveRedundancy() {
            return this.removeRedundancy;
        }
    }

    @Override
    @Transactional(propagation = Propagation.REQUIRED)
    public MasterIdentifier processBean(MasterIdentifier master) {
        MasterIdentifier dbMaster = (master.getId() == null) ? getBeanFromDb(master.getUniqueName()) : master;
        return postprocessing(dbMaster);
    }

    @Override
    @Transactional(propagation = Propagation.REQUIRED)
    public MasterIdentifier processBean(MasterIdentifier master, String label) {

        // The label is later passed to PE1Rules.valueOf, so it must exactly match a constant name
        // such as PA_2015_04; another string throws IllegalArgumentException and null throws
        // NullPointerException.
        MasterIdentifier dbMaster = (master.getId() == null) ? getBeanFromDb(master.getUniqueName()) : master;
        return postprocessing(dbMaster, label);
    }

    private MasterIdentifier postprocessing(MasterIdentifier master) {

        // get UniProt PE level
        IdentifierProperty property = master.retrievePropertyByName(PropertyName.PROTEIN_EXISTENCE);
        // The unconfirmed flag is reset to N on every run, before any early return, so a Y from an
        // earlier load does not survive, even for uncertain or peptide-less entries.
        IdentifierProperty unconfirmedPE1Property = master.retrievePropertyByName(PropertyName.IS_UNCONFIRMED_PE1_NP);

        if (unconfirmedPE1Property == null) {
            unconfirmedPE1Property = propertyFactory.getBean(new IdentifierProperty(PropertyName.IS_UNCONFIRMED_PE1_NP.getCvPropertyName(), "N"));
            master.addProperty(unconfirmedPE1Property);
        } else {
            unconfirmedPE1Property.setPropertyValue("N");
        }

        // no neXtProt recomputation for "uncertain"
        if (property.getCvPropertyValue().getCvValue().equals("uncertain")) {
            System.err.println("TRACE [" + master.getUniqueName() + " SP.PE5]");
            return master;
        }

        Set<PeptideIdentifier> naturalPeptides = master.getNaturalPeptides();
        // With no natural peptides the UniProt level stays as is and only the reset flag has
        // changed.
        if (naturalPeptides.isEmpty()) {
            System.err.println("TRACE [" + master.getUniqueName() + " SP.PE" + property.getCvPropertyValue().getRank() + "]: no natural peptides");
            return master;
        }

        // update neXtProt PE level
        if (property.getCvPropertyValue().getCvValue().equals("protein level")) {
            // For entries already at protein level the rule is only evaluated for the trace; its
            // result changes nothing.
            computePE1(master.getUniqueName() + " SP.PE1", naturalPeptides, PE1Rules.PA_NP_2015_12);
        } else {

            boolean isUnconfirmedNextprotPE1 = computePE1(master.getUniqueName(), naturalPeptides, PE1Rules.NP_2015_04);
            computePE1(master.getUniqueName(), naturalPeptides, PE1Rules.PA_2015_04);
            boolean isPE1 = computePE1(master.getUniqueName(), naturalPeptides, PE1Rules.PA_NP_2015_12);

            // PA_NP_2015_12 takes precedence. With proteotypic peptides of lengths 7, 7 and 10,
            // NP_2015_04 passes (one peptide of at least 9) but PA_NP_2015_12 fails (only one of
            // at least 9), so the flag becomes Y and the level is unchanged.
            if (isPE1) {
                property.setPropertyValue("protein level");
                // The attached property is changed in place; the factory's return value is not
                // used.
                propertyFactory.getBean(property);
            } else if (isUnconfirmedNextprotPE1) {
                unconfirmedPE1Property.setPropertyValue("Y");
            }
        }

        return master;
    }

    /**
     * Unlike the one-argument path, this path leaves IS_UNCONFIRMED_PE1_NP untouched and also
     * skips protein-level entries.
     */
    private MasterIdentifier postprocessing(MasterIdentifier master, String label) {

        // get UniProt PE level
        IdentifierProperty property = master.retrievePropertyByName(PropertyName.PROTEIN_EXISTENCE);

        // no neXtProt recomputation for "uncertain"
        if (property.getCvPropertyValue().getCvValue().equals("uncertain")) {
            return master;
        }

        // no neXtProt recomputation for "protein level"
        if (property.getCvPropertyValue().getCvValue().equals("protein level")) {
            return master;
        }

        Set<PeptideIdentifier> naturalPeptides = master.getNaturalPeptides();
        if (naturalPeptides.isEmpty()) {
            return master;
        }

        // update neXtProt PE level
        boolean isPE1 = computePE1(master.getUniqueName(), naturalPeptides, PE1Rules.valueOf(label));

        if (isPE1) {
            property.setPropertyValue("protein level");
            propertyFactory.getBean(property);
        }

        return master;
    }

    /**
     * Returns whether the peptides satisfy the rule. For example, under PA_NP_2015_12, proteotypic
     * peptides of lengths 9, 10 and 12 where the 9-mer lies inside the 12-mer leave two after
     * redundancy removal, so the rule passes.
     */
    protected boolean computePE1(String uniqueName, Set<PeptideIdentifier> peptides, PE1Rules rule) {

        int minProteotypicLength1 = rule.getMinProteotypicsLength1();
        int minNbProteotypics1 = rule.getMinNbProteotypics1();
        int minProteotypicLength = rule.getMinProteotypicLength();
        int minNbProteotypics = rule.getMinNbProteotypics();
        boolean removeRedundancy = rule.getRemoveRedundancy();
        Set<PeptideIdentifier> filteredProteotypicPeptides1 = new HashSet<>();
        Set<PeptideIdentifier> filteredProteotypicPeptides = new HashSet<>();

        for (PeptideIdentifier peptide : peptides) {

            // Only peptides linked to a single master count as proteotypic; shared peptides are
            // ignored by both criteria.
            if (peptide.getMasterIdentifiers().size() == 1) {
                if (peptide.getBioSequence().getBioSequence().length() >= minProteotypicLength) {
                    filteredProteotypicPeptides.add(peptide);
                }

                // With a length threshold of 0 every proteotypic peptide enters the first set, but
                // a count of 0 keeps that criterion disabled.
                if (peptide.getBioSequence().getBioSequence().length() >= minProteotypicLength1) {
                    filteredProteotypicPeptides1.add(peptide);
                }
            }

        }

        // Redundancy removal applies only to the second set, never to the first.
        if (removeRedundancy) {
            filteredProteotypicPeptides = removeRedundancy(filteredProteotypicPeptides);
        }

        boolean isPE1 = (minNbProteotypics1 > 0 && filteredProteotypicPeptides1.size() >= minNbProteotypics1) || (minNbProteotypics > 0 && filteredProteotypicPeptides.size() >= minNbProteotypics);
        System.err.println(String.format("TRACE [%s] %s criteria: nb filtered proteotypic peptides 1 [%d]; nb filtered proteotypic peptides [%d]; isPE1 [%s]", uniqueName, rule, filteredProteotypicPeptides1.size(), filteredProteotypicPeptides.size(), isPE1));
        return isPE1;
    }

    /**
     * Keeps only peptides whose sequence is not contained in another peptide's sequence. For
     * example, AAAK is dropped when AAAKLLM is present, and two distinct peptides with identical
     * sequences contain each other, so both are dropped.
     */
    protected Set<PeptideIdentifier> removeRedundancy(Set<PeptideIdentifier> dbPeptides) {

        Set<PeptideIdentifier> peptides = new HashSet<>();

        for (PeptideIdentifier peptide1 : dbPeptides) {

            boolean isUnique = true;

            for (PeptideIdentifier peptide2 : dbPeptides) {
                // Distinctness is decided by equals, not by sequence, so a peptide is never
                // compared with itself.
                if (!peptide1.equals(peptide2)) {
                    if (peptide2.getBioSequence().getBioSequence().contains(peptide1.getBioSequence().getBioSequence())) {
                        isUnique = false;
                    }
                }
            }

            if (isUnique) {
                peptides.add(peptide1);
            }
        }

        return peptides;
    }
}
