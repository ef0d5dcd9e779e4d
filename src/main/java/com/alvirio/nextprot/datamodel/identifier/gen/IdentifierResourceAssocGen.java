/*
 * Abstract bean that links one SequenceIdentifier to one Resource. The link is qualified by a
 * datasource, an association type, a quality qualifier and an experimental context, and a set of
 * IdentifierResourceAssocProperty records can be attached to it. The fields are private, so
 * subclasses reach them only through the accessors. Each setter stores the reference it is given
 * without copying or checking it.
 */
package com.alvirio.nextprot.datamodel.identifier.gen;

import com.alvirio.nextprot.datamodel.BaseBean;
import com.alvirio.nextprot.datamodel.cv.CvDatasource;
import com.alvirio.nextprot.datamodel.identifier.IdentifierResourceAssocProperty;
import com.alvirio.nextprot.datamodel.identifier.SequenceIdentifier;
import com.alvirio.nextprot.datamodel.resource.ExperimentalContext;
import com.alvirio.nextprot.datamodel.resource.Resource;
import com.alvirio.nextprot.datamodel.type.cv.QualityQualifier;
import com.alvirio.nextprot.datamodel.type.cv.ResourceAssocType;

import java.util.Set;

public abstract class IdentifierResourceAssocGen extends BaseBean{
	private Long id;
	private Integer hbnVersion;

	private CvDatasource datasource;
	private ResourceAssocType type;
	private QualityQualifier qualityQualifier;
	private ExperimentalContext experimentalContext;

	private SequenceIdentifier sequenceIdentifier;
	private Resource resource;

	/**
	 * The setter keeps the caller's set itself, so later changes to that set are visible here, and
	 * the field stays null until it is set. Putting a property in this set does not set that
	 * property's identifierResourceAssoc back-reference.
	 */
	private Set<IdentifierResourceAssocProperty> identifierResourceAssocProperties;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public SequenceIdentifier getSequenceIdentifier() {
		return sequenceIdentifier;
	}

	/**
	 * The parameter is named identifier but fills sequenceIdentifier. This does not add the
	 * association to the identifier's identifierResourceAssocs set, so both sides must be set
	 * separately.
	 */
	public void setSequenceIdentifier(SequenceIdentifier identifier) {
		this.sequenceIdentifier = identifier;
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

	public void setHbnVersion(Integer hbnVersion) {
		this.hbnVersion = hbnVersion;
	}

	public Set<IdentifierResourceAssocProperty> getIdentifierResourceAssocProperties() {
		return identifierResourceAssocProperties;
	}

	public void setIdentifierResourceAssocProperties(
			Set<IdentifierResourceAssocProperty> identifierResourceAssocProperties) {
		this.identifierResourceAssocProperties = identifierResourceAssocProperties;
	}

	public CvDatasource getDatasource() {
		return datasource;
	}

	public void setDatasource(CvDatasource datasource) {
		this.datasource = datasource;
	}

	/**
	 * Returns the ResourceAssocType value, not a Java Class.
	 */
	public ResourceAssocType getType() {
		return type;
	}

	public void setType(ResourceAssocType type) {
		this.type = type;
	}

	public ExperimentalContext getExperimentalContext() {
		return experimentalContext;
	}

	public void setExperimentalContext(ExperimentalContext experimentalContext) {
		this.experimentalContext = experimentalContext;
	}

	public QualityQualifier getQualityQualifier() {
		return qualityQualifier;
	}

	public void setQualityQualifier(QualityQualifier qualityQualifier) {
		this.qualityQualifier = qualityQualifier;
	}

}
