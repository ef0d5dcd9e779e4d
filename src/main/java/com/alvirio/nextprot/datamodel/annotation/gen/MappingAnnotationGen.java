/*
 * Describes a mapping between two sequences, a reference sequence identifier and a mapped one,
 * with the positions of the mapping held as a set of MappingPosition objects, each pointing back
 * here. It also holds a mapping type, a rank, a master flag, a source resource, a data source and
 * a quality qualifier. Fields are private, so subclasses reach them only through the accessors,
 * which assign and return with no checks.
 */
package com.alvirio.nextprot.datamodel.annotation.gen;

import com.alvirio.nextprot.datamodel.BaseBean;
import com.alvirio.nextprot.datamodel.annotation.MappingPosition;
import com.alvirio.nextprot.datamodel.cv.CvDatasource;
import com.alvirio.nextprot.datamodel.identifier.SequenceIdentifier;
import com.alvirio.nextprot.datamodel.resource.Resource;
import com.alvirio.nextprot.datamodel.type.cv.MappingAnnotationType;
import com.alvirio.nextprot.datamodel.type.cv.QualityQualifier;

import java.util.Set;

public abstract class MappingAnnotationGen extends BaseBean {
	
	private Long id;
	private Integer hbnVersion;
	
	private MappingAnnotationType mappingAnnotationType;	
	/**
	 * rank and isMaster are boxed Integer and Boolean, so either may be null, and unboxing an
	 * unset one throws NullPointerException.
	 */
	private Integer rank;
	private Boolean isMaster;
	
	private Resource resource;
		
	/**
	 * Both ends share the SequenceIdentifier type, so passing them to the wrong setters still
	 * compiles but reverses the direction of the mapping.
	 */
	private SequenceIdentifier referenceSequenceIdentifier;
	private SequenceIdentifier mappedSequenceIdentifier;
	
	/**
	 * Each MappingPosition keeps its own mappingAnnotation back-reference; setMappingPositions
	 * stores the set as given and does not set that field.
	 */
	private Set<MappingPosition> mappingPositions;
	
	private CvDatasource datasource;
	private QualityQualifier qualityQualifier;

   public Long getId() {
	   return id;
	}
	public void setId(Long id) {
		this.id = id;
	}
	
	public SequenceIdentifier getReferenceSequenceIdentifier() {
		return referenceSequenceIdentifier;
	}
	
	public void setReferenceSequenceIdentifier(SequenceIdentifier referenceSequenceIdentifier) {
		this.referenceSequenceIdentifier = referenceSequenceIdentifier;
	}
	
	public SequenceIdentifier getMappedSequenceIdentifier() {
		return mappedSequenceIdentifier;
	}
	
	public void setMappedSequenceIdentifier(SequenceIdentifier mappedSequenceIdentifier) {
		this.mappedSequenceIdentifier = mappedSequenceIdentifier;
	}
	
	public Integer getRank() {
		return rank;
	}
	public void setRank(Integer rank) {
		this.rank = rank;
	}	
	
	public MappingAnnotationType getMappingAnnotationType() {
		return mappingAnnotationType;
	}
	
	public void setMappingAnnotationType(MappingAnnotationType mappingAnnotationType) {
		this.mappingAnnotationType = mappingAnnotationType;
	}
	
	public Resource getResource() {
		return resource;
	}
	public void setResource(Resource resource) {
		this.resource = resource;
	}

	public Integer getHbnVersion() {
		return hbnVersion;
	}
	public void setHbnVersion(Integer version) {
		this.hbnVersion = version;
	}
	
	public Set<MappingPosition> getMappingPositions() {
		return mappingPositions;
	}
	
	public void setMappingPositions(Set<MappingPosition> mappingPositions) {
		this.mappingPositions = mappingPositions;
	}
	
	public QualityQualifier getQualityQualifier() {
		return qualityQualifier;
	}
	
	public void setQualityQualifier(QualityQualifier qualityQualifier) {
		this.qualityQualifier = qualityQualifier;
	}

	public CvDatasource getDatasource() {
		return datasource;
	}

	public void setDatasource(CvDatasource datasource) {
		this.datasource = datasource;
	}
	
	public Boolean getIsMaster() {
		return isMaster;
	}

	public void setIsMaster(Boolean isMaster) {
		this.isMaster = isMaster;
	}

	
}
