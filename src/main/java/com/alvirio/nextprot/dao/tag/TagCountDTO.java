package com.alvirio.nextprot.dao.tag;

import java.io.Serializable;

/**
 * <p>
 * Number of tag relationships of one objective tag for one entity subtype.
 * </p>
 */
public class TagCountDTO implements Serializable {

  private static final long serialVersionUID = -2318746951364092475L;

  /**
   * Filled by an alias-to-bean result transformer through the setters, so field names must equal
   * the scalar aliases used in ObjectiveTagCountDAOImpl.
   */
  private Integer count;
  private Long tagId;
  private Integer entityTypeId;

  public TagCountDTO() {
  }

  public Integer getCount() {
    return count;
  }

  public void setCount(Integer count) {
    this.count = count;
  }

  public Long getTagId() {
    return tagId;
  }

  public void setTagId(Long tagId) {
    this.tagId = tagId;
  }

  public Integer getEntityTypeId() {
    return entityTypeId;
  }

  public void setEntityTypeId(Integer entityTypeId) {
    this.entityTypeId = entityTypeId;
  }

}
