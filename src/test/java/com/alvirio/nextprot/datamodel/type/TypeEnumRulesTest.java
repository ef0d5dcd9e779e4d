/*
 * Checks, without a database, properties of the persisted enums that other code depends on.
 * AnnotationCategory is walked as a tree through getParent and isChildOf. Its integer values
 * decide the root used to pick an annotation class, and isIntegrable and categoriesToProcessFirst
 * are compared with that tree. Thirteen enums are round-tripped through IntegerEnumReflect by
 * integer value and by label. MappingAnnotationType names are parsed against IdentifierType names,
 * and the two-level EntityType hierarchy is checked against CvTermCategory ids.
 */
package com.alvirio.nextprot.datamodel.type;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.alvirio.nextprot.datamodel.type.annotation.AnnotationCategory;
import com.alvirio.nextprot.datamodel.type.cv.BioSequenceType;
import com.alvirio.nextprot.datamodel.type.cv.CvDatabaseCategory;
import com.alvirio.nextprot.datamodel.type.cv.CvTermCategory;
import com.alvirio.nextprot.datamodel.type.cv.CvTermRelationshipType;
import com.alvirio.nextprot.datamodel.type.cv.DatePrecision;
import com.alvirio.nextprot.datamodel.type.cv.IdentifierType;
import com.alvirio.nextprot.datamodel.type.cv.IntegratedAnnotationType;
import com.alvirio.nextprot.datamodel.type.cv.MappingAnnotationType;
import com.alvirio.nextprot.datamodel.type.cv.PositionQualifier;
import com.alvirio.nextprot.datamodel.type.cv.ProgramType;
import com.alvirio.nextprot.datamodel.type.cv.PublicationType;
import com.alvirio.nextprot.datamodel.type.resource.EvidenceScope;
import com.alvirio.nextprot.datamodel.type.tag.EntityType;

import java.util.Arrays;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;

/**
 * The rules the loaders and the tag/search jobs rely on in the persisted enums: the annotation
 * category tree, the integer/label look-ups and the entity type hierarchy.
 */
public class TypeEnumRulesTest {

	/**
	 * These are the seven categories that a FEATURE descendant may resolve to when walking up to
	 * the first id of at most 100.
	 */
	private static final EnumSet<AnnotationCategory> FEATURE_ROOTS = EnumSet.of(AnnotationCategory.MOLECULE_PROCESSING,
			AnnotationCategory.REGION_OF_INTEREST, AnnotationCategory.SITE, AnnotationCategory.AMINO_ACID_MODIF,
			AnnotationCategory.SECONDARY_STRUCTURE, AnnotationCategory.VARIANT, AnnotationCategory.MISDEFINED_REGION);

	@Test
	public void isChildOfIncludesTheCategoryItselfAndItsAncestors() {
		// Wrappers of category FEATURE must pass the feature preprocessing.
		assertTrue(AnnotationCategory.FEATURE.isChildOf(AnnotationCategory.FEATURE));
		assertTrue(AnnotationCategory.SIGNAL_PEPTIDE.isChildOf(AnnotationCategory.MOLECULE_PROCESSING));
		assertTrue(AnnotationCategory.SEQ_VARIANT.isChildOf(AnnotationCategory.FEATURE));
		assertTrue(AnnotationCategory.CROSS_LINK.isChildOf(AnnotationCategory.AMINO_ACID_MODIF));
		assertFalse(AnnotationCategory.AMINO_ACID_MODIF.isChildOf(AnnotationCategory.CROSS_LINK));
		assertFalse(AnnotationCategory.GO_FUNCTION.isChildOf(AnnotationCategory.FEATURE));
		// isChildOf goes upward only: a descendant is a child of its ancestors, never the reverse,
		// and unrelated branches stay apart.
		assertFalse(AnnotationCategory.EC.isChildOf(AnnotationCategory.CATALIYTIC_ACTIVITY));
		assertNull(AnnotationCategory.ANNOTATION.getParent());
		// ANNOTATION has no parent and every category, itself included, descends from it, so any
		// upward walk ends there.
		for (AnnotationCategory category : AnnotationCategory.values()) {
			assertTrue(category.name(), category.isChildOf(AnnotationCategory.ANNOTATION));
		}
	}

	@Test
	public void rootTermIdsSelectTheAnnotationClass() {
		// AnnotationFactory walks up to the first id <= 100 and picks the bean class from it.
		for (AnnotationCategory category : AnnotationCategory.values()) {
			AnnotationCategory root = category;
			// If a chain never reached an id of 100 or less, getParent would run out past
			// ANNOTATION and the walk would fail, so the loop also requires every chain to reach
			// such an id.
			while (root.getIntegerValue() > 100) {
				root = root.getParent();
			}
			// FEATURE itself is skipped; only its descendants must land on one of FEATURE_ROOTS.
			if (category.isChildOf(AnnotationCategory.FEATURE) && category != AnnotationCategory.FEATURE) {
				assertTrue(category.name(), FEATURE_ROOTS.contains(root));
			} else if (category.getParent() == AnnotationCategory.ONTOLOGY_ANNOTATION) {
				// A direct child resolving to its parent means the child's id is above 100 and the
				// parent's id is at most 100.
				assertSame(category.name(), AnnotationCategory.ONTOLOGY_ANNOTATION, root);
			} else if (category.getParent() == AnnotationCategory.GENERAL_ANNOTATION) {
				assertSame(category.name(), AnnotationCategory.GENERAL_ANNOTATION, root);
			}
		}
		// The three feature categories of selectPtmAndIsoformByMaster are roots themselves.
		for (AnnotationCategory disc : Arrays.asList(AnnotationCategory.AMINO_ACID_MODIF,
				AnnotationCategory.REGION_OF_INTEREST, AnnotationCategory.MOLECULE_PROCESSING)) {
			assertTrue(disc.name(), disc.getIntegerValue() <= 100);
		}
		// The label look-up gives a category directly under ONTOLOGY_ANNOTATION.
		assertSame(AnnotationCategory.ONTOLOGY_ANNOTATION, AnnotationCategory.getTypeByLabel("uniprot keyword").getParent());
	}

	@Test
	public void modificationsAndSequenceVariantsAreNotIntegrated() {
		for (AnnotationCategory category : AnnotationCategory.values()) {
			// isChildOf counts the category itself, so AMINO_ACID_MODIF and all its descendants,
			// plus SEQ_VARIANT, must be the only non-integrable categories.
			boolean excluded = category.isChildOf(AnnotationCategory.AMINO_ACID_MODIF)
					|| category == AnnotationCategory.SEQ_VARIANT;
			assertEquals(category.name(), !excluded, category.isIntegrable());
		}
		// Propagated first: what the mature-protein step and the PTM propagation read on isoforms.
		List<AnnotationCategory> first = AnnotationCategory.categoriesToProcessFirst();
		// Only membership is checked, not the order or whether other categories are also present.
		assertTrue(first.containsAll(Arrays.asList(AnnotationCategory.MATURE_PROTEIN, AnnotationCategory.MATURATION_PEPTIDE,
				AnnotationCategory.SIGNAL_PEPTIDE, AnnotationCategory.TRANSIT_PEPTIDE, AnnotationCategory.TRANSMEMBRANE,
				AnnotationCategory.TOPO_DOMAIN)));
		assertFalse(first.contains(AnnotationCategory.AMINO_ACID_MODIF));
	}

	@Test
	public void integerValuesAndLabelsResolveBackToTheirConstant() {
		List<Class<? extends Enum<?>>> types = Arrays.<Class<? extends Enum<?>>>asList(AnnotationCategory.class,
				BioSequenceType.class, CvDatabaseCategory.class, CvTermCategory.class, CvTermRelationshipType.class,
				DatePrecision.class, IdentifierType.class, IntegratedAnnotationType.class, MappingAnnotationType.class,
				PositionQualifier.class, ProgramType.class, PublicationType.class, EntityType.class);
		for (Class<? extends Enum<?>> type : types) {
			for (Enum<?> constant : type.getEnumConstants()) {
				// Each listed enum must implement IntegerEnum, or this cast fails.
				IntegerEnum<?> value = (IntegerEnum<?>) constant;
				// assertSame needs integer values and labels to be unique within each enum; a
				// duplicate would resolve to another constant and fail.
				assertSame(constant, lookUpByInteger(type, value.getIntegerValue()));
				assertSame(constant, lookUpByLabel(type, value.getLabel()));
			}
		}
		// Unknown labels give null rather than an exception.
		assertNull(AnnotationCategory.getTypeByLabel("no such category"));
		assertNull(CvDatabaseCategory.getTypeByLabelValue("no such category"));
		assertSame(CvTermCategory.UNIPROT_KW, CvTermCategory.getTypeByLabel("Uniprot keywords"));
		assertSame(AnnotationCategory.SEQ_VARIANT, AnnotationCategory.getTypeByLabel("sequence variant"));
		// Native SQL selects masters with cv_type_id = 1.
		assertSame(IdentifierType.MASTER_SEQUENCE, IdentifierType.getTypeByIntegerValue(1));
	}

	/**
	 * The raw Class lets the wildcard-typed classes of the loop reach IntegerEnumReflect, and the
	 * suppressions cover the unchecked and raw-type warnings this causes.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	private static Object lookUpByInteger(Class type, Integer value) {
		return IntegerEnumReflect.getEnumFromIntegerValue(type, value);
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	private static Object lookUpByLabel(Class type, String label) {
		return IntegerEnumReflect.getEnumFromLabel(type, label);
	}

	@Test
	public void mappingTypeNamesAreMappedThenReferenceIdentifierType() {
		// MappingAnnotation looks the type up with valueOf(mapped + "_" + reference).
		Set<String> identifierTypes = new HashSet<String>();
		for (IdentifierType type : IdentifierType.values()) {
			identifierTypes.add(type.name());
		}
		for (MappingAnnotationType type : MappingAnnotationType.values()) {
			boolean found = false;
			for (String mapped : identifierTypes) {
				// Every candidate prefix is tried, rather than splitting at the first underscore,
				// so names whose parts contain underscores still parse: A_B passes only when A and
				// B are both IdentifierType names.
				found |= type.name().startsWith(mapped + "_")
						&& identifierTypes.contains(type.name().substring(mapped.length() + 1));
			}
			assertTrue(type.name(), found);
		}
	}

	@Test
	public void entitySubtypesCarryTheirParentAndCvIds() {
		for (EntityType type : EntityType.values()) {
			// Top-level entity types carry no cv type ids.
			if (type.getParent() == null) {
				assertTrue(type.getCvTypeIds().isEmpty());
				continue;
			}
			// A subtype's parent has no parent of its own, so the hierarchy has two levels.
			assertNull(type.getParent().getParent());
			assertFalse(type.name(), type.getCvTypeIds().isEmpty());
			if (type.getParent() == EntityType.CV_TERM) {
				// The identifier/cv term relationship query takes the identifier type from the
				// lower-valued type of the pair.
				assertTrue(type.name(), EntityType.MASTER.getIntegerValue() < type.getIntegerValue());
				// Each cv id of a CV_TERM subtype must be a known CvTermCategory integer value.
				for (Integer id : type.getCvTypeIds()) {
					assertNotNull(CvTermCategory.getTypeByIntegerValue(id));
				}
			}
		}
		// MASTER maps to exactly one cv type, the integer value of MASTER_SEQUENCE.
		assertEquals(Arrays.asList(IdentifierType.MASTER_SEQUENCE.getIntegerValue()), EntityType.MASTER.getCvTypeIds());
		// MASTER's integer value resolves back to MASTER, whose parent is SEQUENCE_IDENTIFIER.
		assertSame(EntityType.SEQUENCE_IDENTIFIER, EntityType.getTypeByIntegerValue(EntityType.MASTER.getIntegerValue()).getParent());
	}

	/** The evidence scopes find the controlled terms of their modifications. */
	@Test
	public void modificationScopesMatchTheirControlledTerms() {
		// String.matches needs the pattern to cover the whole term, not just a part of it.
		assertTrue("S-nitrosocysteine".matches(EvidenceScope.S_NITROSYLATION.getCvtermRegexp()));
		assertTrue("N-myristoyl glycine".matches(EvidenceScope.MYRISTOYLATION.getCvtermRegexp()));
	}
}
