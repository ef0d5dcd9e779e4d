/*
 * Carries one row of a tag-match query: the matched tag, the entity it belongs to with its type,
 * subtype and name, the number of occurrences and the tag count. Instances are filled either by
 * the seven-argument constructor or by Hibernate's aliasToBean transformer, which uses the
 * no-argument constructor and calls the setters whose names match the query's scalar aliases.
 * score is not a query column: it stays 0 until a caller sets it after the query.
 */
package com.alvirio.nextprot.dao.tag;

import java.io.Serializable;

/**
 * <p>
 * Class to handle the data resulting from a query on object_tags_relationships.
 * </p>
 */
public class TagMatchDTO implements  Serializable {

  private static final long serialVersionUID = 6083280148259017664L;

  private Integer nbOccurences;
  private Long matchedTagId;

  private Long entityId;
  private Integer entityType;
  private Integer entitySubType;

  private String entityName;
  private Integer tagCount;
  /**
   * Defaults to 0.0 with either constructor; only setScore changes it.
   */
  private double score; // can be updated after query

  /**
   * default constructor
   */
  public TagMatchDTO() {
  }

  /**
   * Argument order matches the query's scalar order; score is reset to 0.
   */
  public TagMatchDTO(Integer nbOccurences, Long matchedTagId, Long entityId, Integer entityType, Integer entitySubType, String entityName, Integer tagCount) {
    this.nbOccurences = nbOccurences;
    this.matchedTagId = matchedTagId;
    this.entityId = entityId;
    this.entityType = entityType;
    this.entitySubType = entitySubType;
    this.entityName = entityName;
    this.tagCount = tagCount;
    score = 0d;
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append((new StringBuilder()).append("EntityName: ").append(entityName).toString());
    sb.append((new StringBuilder()).append("\nnbOccurences: ").append(nbOccurences).toString());
    sb.append((new StringBuilder()).append("\nmatchedTagId: ").append(matchedTagId).toString());
    sb.append((new StringBuilder()).append("\nentityId: ").append(entityId).toString());
    sb.append((new StringBuilder()).append("\nentityType: ").append(entityType).toString());
    sb.append((new StringBuilder()).append("\nentitySubType: ").append(entitySubType).toString());
    sb.append((new StringBuilder()).append("\ntagCount: ").append(tagCount).toString());
    return sb.toString();
  }

  public Integer getNbOccurences() {
    return nbOccurences;
  }

  public Long getMatchedTagId() {
    return matchedTagId;
  }

  public Long getEntityId() {
    return entityId;
  }

  public Integer getEntityType() {
    return entityType;
  }

  public Integer getEntitySubType() {
    return entitySubType;
  }

  public String getEntityName() {
    return entityName;
  }

  public Integer getTagCount() {
    return tagCount;
  }

  /**
   * These setters are what aliasToBean calls, so renaming one breaks the mapping for the matching
   * query alias.
   */
  public void setNbOccurences(Integer nbOccurences) {
    this.nbOccurences = nbOccurences;
  }

  public void setMatchedTagId(Long matchedTagId) {
    this.matchedTagId = matchedTagId;
  }

  public void setEntityId(Long entityId) {
    this.entityId = entityId;
  }

  public void setEntityType(Integer entityType) {
    this.entityType = entityType;
  }

  public void setEntitySubType(Integer entitySubType) {
    this.entitySubType = entitySubType;
  }

  public void setEntityName(String entityName) {
    this.entityName = entityName;
  }

  public void setTagCount(Integer tagCount) {
    this.tagCount = tagCount;
  }

  public void setScore(double score) {
    this.score = score;
  }

  public double getScore() {
    return score;
  }

}
