/*
 * Works out which master entries and which isoforms a sequence identifier is mapped onto.
 * Subclasses supply two sets of mapping annotations, one on masters and one on isoforms. Each
 * method wraps an annotation's reference sequence identifier in a SequenceIdentifierHelper to get
 * a master or protein identifier, then filters or collects the results. Isoform lookups filter on
 * the isoform's own master, and can also filter on the mapping rank. The isoform collections are
 * TreeSets, so they are sorted by ProteinIdentifier's natural order and have no duplicates.
 */
package com.alvirio.nextprot.datamodel.identifier;

import com.alvirio.nextprot.datamodel.annotation.MappingAnnotation;
import com.alvirio.nextprot.datamodel.visitor.helper.SequenceIdentifierHelper;

import java.util.HashSet;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

public abstract class IdentifierMappedOnMaster extends SequenceIdentifier {

	private static final long serialVersionUID = -1509459240160811777L;

	public abstract Set<MappingAnnotation> getMappingOnMasters();

	public abstract Set<MappingAnnotation> getMappingOnIsoforms();

	/**
	 * Returns the first mapping whose reference resolves to the given master, in the set's
	 * iteration order, so with several matches the one chosen depends on that order. It returns
	 * null when the set is null, empty or has no match; getMappingsOnMaster returns every match
	 * instead.
	 */
	public MappingAnnotation getMappingOnMaster(MasterIdentifier master) {

		Set<MappingAnnotation> mappings = getMappingOnMasters();

		if (mappings == null || mappings.isEmpty()) return null;

		for (MappingAnnotation mapping : mappings) {
			SequenceIdentifierHelper helper = new SequenceIdentifierHelper(mapping.getReferenceSequenceIdentifier());
			MasterIdentifier mappedMaster = helper.getMasterIdentifier();
			if (mappedMaster.equals(master)) return mapping;
		}
		return null;
	}

	/**
	 * Collects every master mapping whose reference resolves to the given master, returning an
	 * empty set when none match.
	 */
	public Set<MappingAnnotation> getMappingsOnMaster(MasterIdentifier master) {

		Set<MappingAnnotation> mappings = getMappingOnMasters();
		Set<MappingAnnotation> mappingList = new HashSet<MappingAnnotation>();

		for (MappingAnnotation mapping : mappings) {
			SequenceIdentifierHelper helper = new SequenceIdentifierHelper(mapping.getReferenceSequenceIdentifier());
			MasterIdentifier mappedMaster = helper.getMasterIdentifier();
			if (mappedMaster.equals(master)) mappingList.add(mapping);
		}
		return mappingList;
	}

	/**
	 * Returns null only when the subclass returns null, so callers can tell "no mapping data"
	 * apart from an empty result. Mappings onto the same master collapse into one entry.
	 */
	public Set<MasterIdentifier> getMasterIdentifiers() {
		Set<MappingAnnotation> mappings = getMappingOnMasters();
		if (mappings == null) return null;
		Set<MasterIdentifier> masters = new HashSet<MasterIdentifier>();
		for (MappingAnnotation mapping : mappings) {
			SequenceIdentifierHelper helper = new SequenceIdentifierHelper(mapping.getReferenceSequenceIdentifier());
			MasterIdentifier master = helper.getMasterIdentifier();
			masters.add(master);
		}
		return masters;
	}

	/**
	 * Matches on the master that owns each isoform, not on the mapping's reference itself, so
	 * every isoform of the given master qualifies.
	 */
	public Set<MappingAnnotation> getMappingOnIsoformsByMaster(MasterIdentifier master) {
		Set<MappingAnnotation> mappings = getMappingOnIsoforms();
		Set<MappingAnnotation> mappingsByMaster = new HashSet<MappingAnnotation>();
		for (MappingAnnotation mapping : mappings) {
			SequenceIdentifierHelper helper = new SequenceIdentifierHelper(mapping.getReferenceSequenceIdentifier());
			ProteinIdentifier isoform = helper.getProteinIdentifier();
			if (isoform.getMasterIdentifier().equals(master)) mappingsByMaster.add(mapping);
		}
		return mappingsByMaster;
	}

	/**
	 * A null rank turns off the rank test and gives the same result as
	 * getMappingOnIsoformsByMaster. With rank 2, only mappings whose getRank() equals 2 and whose
	 * isoform belongs to the master are kept.
	 */
	public Set<MappingAnnotation> getMappingOnIsoformsByMasterAndRank(MasterIdentifier master, Integer rank) {
		Set<MappingAnnotation> mappings = getMappingOnIsoforms();
		Set<MappingAnnotation> mappingsByMaster = new HashSet<MappingAnnotation>();
		for (MappingAnnotation mapping : mappings) {
			if (rank == null || mapping.getRank().equals(rank)) {
				SequenceIdentifierHelper helper = new SequenceIdentifierHelper(mapping.getReferenceSequenceIdentifier());
				ProteinIdentifier isoform = helper.getProteinIdentifier();
				if (isoform.getMasterIdentifier().equals(master)) mappingsByMaster.add(mapping);
			}
		}
		return mappingsByMaster;
	}

	/**
	 * The TreeSet drops isoforms that compare equal, so several mappings onto one isoform yield a
	 * single entry.
	 */
	public SortedSet<ProteinIdentifier> getIsoforms() {
		Set<MappingAnnotation> mappings = getMappingOnIsoforms();
		SortedSet<ProteinIdentifier> isoforms = new TreeSet<ProteinIdentifier>();
		for (MappingAnnotation mapping : mappings) {
			SequenceIdentifierHelper helper = new SequenceIdentifierHelper(mapping.getReferenceSequenceIdentifier());
			ProteinIdentifier isoform = helper.getProteinIdentifier();
			isoforms.add(isoform);
		}
		return isoforms;
	}

	/**
	 * Same collection as getIsoforms, but restricted first to isoforms of the given master.
	 */
	public SortedSet<ProteinIdentifier> getIsoformsByMaster(MasterIdentifier master) {
		Set<MappingAnnotation> mappings = getMappingOnIsoformsByMaster(master);
		SortedSet<ProteinIdentifier> isoforms = new TreeSet<ProteinIdentifier>();
		for (MappingAnnotation mapping : mappings) {
			SequenceIdentifierHelper helper = new SequenceIdentifierHelper(mapping.getReferenceSequenceIdentifier());
			ProteinIdentifier isoform = helper.getProteinIdentifier();
			isoforms.add(isoform);
		}
		return isoforms;
	}

	/**
	 * Passing a null rank gives the same result as getIsoformsByMaster.
	 */
	public SortedSet<ProteinIdentifier> getIsoformsByMasterAndRank(MasterIdentifier master, Integer rank) {
		Set<MappingAnnotation> mappings = getMappingOnIsoformsByMasterAndRank(master, rank);
		SortedSet<ProteinIdentifier> isoforms = new TreeSet<ProteinIdentifier>();
		for (MappingAnnotation mapping : mappings) {
			SequenceIdentifierHelper helper = new SequenceIdentifierHelper(mapping.getReferenceSequenceIdentifier());
			ProteinIdentifier isoform = helper.getProteinIdentifier();
			isoforms.add(isoform);
		}
		return isoforms;
	}
}
