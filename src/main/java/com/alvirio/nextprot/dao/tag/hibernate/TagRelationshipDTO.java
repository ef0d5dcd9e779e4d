/*
 * Holds one row of the relationship-generating SQL, the subject and object tag ids, which
 * Hibernate's alias-to-bean transformer fills through the setters.
 */
package com.alvirio.nextprot.dao.tag.hibernate;

public class TagRelationshipDTO {

    Long tagSubjectId;
    Long tagObjectId;

    public Long getTagSubjectId() {
        return tagSubjectId;
    }

    public void setTagSubjectId(Long tagSubjectId) {
        this.tagSubjectId = tagSubjectId;
    }

    public Long getTagObjectId() {
        return tagObjectId;
    }

    public void setTagObjectId(Long tagObjectId) {
        this.tagObjectId = tagObjectId;
    }
}
