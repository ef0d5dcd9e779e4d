package com.alvirio.nextprot.datamodel.type.tag;

import com.alvirio.nextprot.datamodel.type.IntegerEnum;
import com.alvirio.nextprot.datamodel.type.IntegerEnumReflect;
import com.alvirio.nextprot.datamodel.type.cv.CvTermCategory;
import com.alvirio.nextprot.datamodel.type.cv.IdentifierType;
import com.alvirio.nextprot.datamodel.type.cv.ResourceType;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Type of the entities that carry objective tags.
 * <p>
 * SEQUENCE_IDENTIFIER, CV_TERM and RESOURCE are the entity types and have no parent; every other
 * constant is a subtype of one of them. Tags are generated per subtype: a sequence identifier
 * subtype covers the identifiers of the IdentifierType in getCvTypeIds(), a cv term subtype the
 * terms of the CvTermCategory ids in getCvTypeIds(), a resource subtype its ResourceType.
 * </p>
 * <p>
 * Tag relationships are generated for pairs with the lower integer value as subject, and the
 * identifier-to-cv-term query reads the identifier type from the subject: MASTER must have a lower
 * integer value than every CV_TERM subtype.
 * </p>
 */
public enum EntityType implements IntegerEnum<EntityType> {

	/**
	 * The integers are stored in the database: keep each one unique and unchanged.
	 */
	SEQUENCE_IDENTIFIER(1, "sequence identifier", null),
	CV_TERM(2, "cv term", null),
	RESOURCE(3, "resource", null),

	MASTER(4, "master", SEQUENCE_IDENTIFIER, IdentifierType.MASTER_SEQUENCE.getIntegerValue()),
	PUBLICATION(5, "publication", RESOURCE, ResourceType.PUBLICATION.getIntegerValue()),

	// One subtype per vocabulary that has a search filter on cv terms
	ENZYME(6, "enzyme", CV_TERM, CvTermCategory.ENZYME.getIntegerValue()),
	GO(7, "go", CV_TERM, CvTermCategory.GO_MOLECULAR_FUNCTION.getIntegerValue(),
			CvTermCategory.GO_BIOLOGICAL_PROCESS.getIntegerValue(), CvTermCategory.GO_CELLULAR_COMPONENT.getIntegerValue()),
	MESH(8, "mesh", CV_TERM, CvTermCategory.MESH.getIntegerValue()),
	CELL_LINE(9, "cell line", CV_TERM, CvTermCategory.UNIPROT_CELL_LINE.getIntegerValue()),
	DOMAIN(10, "domain", CV_TERM, CvTermCategory.UNIPROT_DOMAIN.getIntegerValue()),
	FAMILY(11, "family", CV_TERM, CvTermCategory.NEXTPROT_FAMILY.getIntegerValue()),
	TISSUE(12, "tissue", CV_TERM, CvTermCategory.NEXTPROT_TISSUE.getIntegerValue()),
	METAL(13, "metal", CV_TERM, CvTermCategory.UNIPROT_METAL.getIntegerValue()),
	PATHWAY(14, "pathway", CV_TERM, CvTermCategory.UNIPROT_PW.getIntegerValue()),
	DISEASE(15, "disease", CV_TERM, CvTermCategory.UNIPROT_DISEASE.getIntegerValue()),
	KEYWORD(16, "keyword", CV_TERM, CvTermCategory.UNIPROT_KW.getIntegerValue()),
	PTM(17, "ptm", CV_TERM, CvTermCategory.UNIPROT_PTM.getIntegerValue()),
	SUBCELLULAR_LOCATION(18, "subcellular location", CV_TERM, CvTermCategory.UNIPROT_SUBCELL_LOC.getIntegerValue());

	private final Integer integerValue;
	private final String label;
	private final EntityType parent;
	private final List<Integer> cvTypeIds;

	EntityType(Integer integerValue, String label, EntityType parent, Integer... cvTypeIds) {
		this.integerValue = integerValue;
		this.label = label;
		this.parent = parent;
		this.cvTypeIds = Collections.unmodifiableList(Arrays.asList(cvTypeIds));
	}

	@Override
	public Integer getIntegerValue() {
		return integerValue;
	}

	public String getLabel() {
		return label;
	}

	/**
	 * The entity type of a subtype; null for the entity types themselves.
	 */
	public EntityType getParent() {
		return parent;
	}

	/**
	 * Ids of the CV values (IdentifierType, CvTermCategory or ResourceType) the subtype covers;
	 * empty for the entity types.
	 */
	public List<Integer> getCvTypeIds() {
		return cvTypeIds;
	}

	public static EntityType getTypeByIntegerValue(Integer integerValue) {
		return IntegerEnumReflect.getEnumFromIntegerValue(EntityType.class, integerValue);
	}
}
