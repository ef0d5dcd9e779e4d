package com.alvirio.nextprot.datamodel.search.topic;

import com.alvirio.nextprot.datamodel.search.QuickSearchTopic;
import com.alvirio.nextprot.datamodel.type.cv.QualityQualifier;
import com.alvirio.nextprot.exception.IndexException;

import java.io.Serializable;

/**
 * This class holds the topic content as String for indexing. Is used in conjunction with TopicContentClassBridge
 */
public class Content implements Serializable {

    private static final long  serialVersionUID = 7136259292043723792L;

    private final String       content;
    private final String       fieldName;
    private final QualityQualifier quality;

    /**
     * Initializes the class with a field name and a content to be be indexed. Also assign a default quality of: QualityQualifier.GOLD. Uses
     * checkFieldName to verify that the field is a valid QuickSearchTopic.
     * 
     * @param fieldName
     * @param content
     */
    public Content(String fieldName, String content) {
        this.content = content;
        this.fieldName = fieldName;
        quality = QualityQualifier.GOLD;
        // The check runs after the fields are set, so a label that is not a QuickSearchTopic
        // throws IndexException from the constructor and no instance is returned.
        checkFieldName(fieldName);
    }

    /**
     * Initializes the class with a field name, a content to be be indexed, plus a QualityQualifier. Uses checkFieldName to verify that
     * the field is a valid QuickSearchTopic.
     * 
     * @param fieldName
     * @param content
     * @param quality
     */
    public Content(String fieldName, String content, QualityQualifier quality) {
        this.content = content;
        this.fieldName = fieldName;
        this.quality = quality;
        checkFieldName(fieldName);
    }

    /**
     * Throws IndexException if the field is not a valid QuickSearchTopic
     * 
     * @param fieldName
     */
    private void checkFieldName(String fieldName) {

        QuickSearchTopic topic = QuickSearchTopic.getTypeByLabel(fieldName);
        if (topic == null) {
            throw new IndexException(fieldName + " is not a QuickSearchTopic");
        }
    }

    public String getContent() {
        return content;
    }

    public String getFieldName() {
        return fieldName;
    }

    public QualityQualifier getQuality() {
        return quality;
    }

    /**
     * Name of the Lucene field this content goes to. TopicContentClassBridge only writes a content
     * whose name equals the field it is filling.
     */
    public String getIndexFieldName() {

        // Needs a non-null quality. GOLD keeps the bare field name, and any other quality appends
        // "_" plus its label, so "X" with label "L" becomes "X_L".
        if (!quality.equals(QualityQualifier.GOLD)) {
            return fieldName + "_" + quality.getLabel();
        } else {
            return fieldName;
        }
    }

    @Override
    public String toString() {
        return getIndexFieldName() + ": [" + content + "]";
    }

}
