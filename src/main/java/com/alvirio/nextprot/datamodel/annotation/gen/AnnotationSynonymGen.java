/*
 * Stores one alternative name for an annotation, with its type, qualifier, the resource it comes
 * from and a flag for the main name. Synonyms can nest: parentSynonym points up and childSynonyms
 * lists those below. As with the annotation reference, the setters only assign, so both directions
 * must be set together for the tree to agree.
 */
package com.alvirio.nextprot.datamodel.annotation.gen;

import com.alvirio.nextprot.datamodel.BaseBean;
import com.alvirio.nextprot.datamodel.annotation.Annotation;
import com.alvirio.nextprot.datamodel.annotation.AnnotationSynonym;
import com.alvirio.nextprot.datamodel.resource.Resource;
import com.alvirio.nextprot.datamodel.search.QuickSearchTopic;
import com.alvirio.nextprot.datamodel.search.Topic;
import com.alvirio.nextprot.datamodel.type.cv.SynonymQualifier;
import com.alvirio.nextprot.datamodel.type.cv.SynonymType;

import java.util.Set;

/**
 * @see AnnotationSynonym
 */
public abstract class AnnotationSynonymGen extends BaseBean {

  protected Long id;
  protected Integer hbnVersion;
  	
  @Topic(topicName=QuickSearchTopic.NAME_IDENTIFIER)
  protected String synonymName;
  protected SynonymType synonymType;
  protected SynonymQualifier synonymQualifier;
  /**
   * Boolean object, so null is possible besides true and false; unboxing an unset value throws
   * NullPointerException.
   */
  protected Boolean isMain;
	
  protected Annotation annotation;
  protected Resource source;
  
  /**
   * A synonym can be its own parent or appear in its own childSynonyms, since nothing here checks
   * for that; code that walks the tree must guard against it.
   */
  protected AnnotationSynonym parentSynonym;
  protected Set<AnnotationSynonym> childSynonyms;
	
  @Override
  public Long getId() {
    return id;
  }

  public void setId(Long id) {
  	this.id = id;
  }

  public String getSynonymName() {
  	return synonymName;
  }

  public void setSynonymName(String synonymName) {
    this.synonymName = synonymName;
  }

  public SynonymType getSynonymType() {
    return synonymType;
  }

  public void setSynonymType(SynonymType synonymType) {
  	this.synonymType = synonymType;
  }
  
  public SynonymQualifier getSynonymQualifier() {
  	return synonymQualifier;
  }

  public void setSynonymQualifier(SynonymQualifier synonymQualifier) {
  	this.synonymQualifier = synonymQualifier;
  }

  public Resource getSource() {
    return source;
  }

  public void setSource(Resource source) {
    this.source = source;
  }

  public Boolean getIsMain() {
    return isMain;
  }

  public void setIsMain(Boolean isMain) {
    this.isMain = isMain;
  }

  public Integer getHbnVersion() {
  	return hbnVersion;
  }

  public void setHbnVersion(Integer hbnVersion) {
  	this.hbnVersion = hbnVersion;
  }

  public Annotation getAnnotation() {
		return annotation;
	}

	public void setAnnotation(Annotation annotation) {
		this.annotation = annotation;
	}
	
	public AnnotationSynonym getParentSynonym() {
		return parentSynonym;
	}

	public void setParentSynonym(AnnotationSynonym parentSynonym) {
		this.parentSynonym = parentSynonym;
	}

	public Set<AnnotationSynonym> getChildSynonyms() {
		return childSynonyms;
	}
	
	public void setChildSynonyms(Set<AnnotationSynonym> childSynonyms) {
		this.childSynonyms = childSynonyms;
	}
	
}
