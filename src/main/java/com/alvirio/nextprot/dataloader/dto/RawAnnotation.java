/*
 * Collects the raw data of one annotation while it is being loaded: type, description, CV term
 * name, accession and category, qualifiers, properties, positions, resource associations, evidence
 * tags, synonyms and isoform names. Every list is created on its first add, so each getter returns
 * null until something has been added or set. Some adders drop duplicates and others keep them,
 * and each method below says which. merge folds a second annotation's properties and resource
 * associations into this one, using those same dedupe rules, and keeps the lower quality value
 * when both sides have one. getRelatedXrefsAccession reads the resource associations back to list
 * related database accessions.
 */
package com.alvirio.nextprot.dataloader.dto;

import com.alvirio.nextprot.dataloader.swissprot.AbstractSwissProtEntryWrapper;
import com.alvirio.nextprot.datamodel.annotation.Annotation;
import com.alvirio.nextprot.datamodel.annotation.AnnotationProperty;
import com.alvirio.nextprot.datamodel.annotation.AnnotationResourceAssoc;
import com.alvirio.nextprot.datamodel.annotation.AnnotationSynonym;
import com.alvirio.nextprot.datamodel.cv.CvTerm;
import com.alvirio.nextprot.datamodel.identifier.SequencePosition;
import com.alvirio.nextprot.datamodel.resource.DbXref;
import com.alvirio.nextprot.datamodel.resource.Resource;
import com.alvirio.nextprot.datamodel.type.cv.CvTermCategory;
import com.alvirio.nextprot.datamodel.type.cv.QualifierType;
import com.alvirio.nextprot.datamodel.type.cv.QualityQualifier;
import com.alvirio.nextprot.datamodel.type.cv.ResourceAssocType;
import com.alvirio.nextprot.datamodel.type.cv.ResourceType;
import com.alvirio.nextprot.datamodel.type.cv.SpecificityQualifierType;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.springframework.util.StringUtils;

public class RawAnnotation extends AbstractSwissProtEntryWrapper implements Serializable {

    private static final long serialVersionUID = -4166251995676752280L;

    private String datasource;

    private Annotation dbAnnotation;

    /**
     * Kept apart from processedProperties; merge and getProperty read only this list.
     */
    List<AnnotationProperty> properties;
    List<AnnotationProperty> processedProperties;
    /**
     * One of three position lists; only this one has an add method, and the other two are replaced
     * through their setters.
     */
    List<SequencePosition> featurePositions;
    List<AnnotationResourceAssoc> resourceAssocs;
    List<Integer> evidenceTags;
    List<AnnotationSynonym> synonyms;
    List<String> isoformNames;
    /**
     * Starts false until setPropagableByDefault changes it.
     */
    boolean isPropagableByDefault = false;
    SpecificityQualifierType specificityQualifierType;

    String cvTermName;
    String cvTermAcc;
    String cvTermCategory;

    String type;
    String description;
    String refIsoform;

    QualifierType qualifierType;
    QualityQualifier quality;
    List<SequencePosition> processedFeaturePositions;

    List<SequencePosition> featurePositionsOnGenome;

    /**
     * Returns null when there are no associations at all, but an empty list when associations
     * exist and none qualify. Only associations of type RELATIVE whose resource type is DATABASE
     * are kept, and each such resource is cast to DbXref to read its accession.
     */
    public List<String> getRelatedXrefsAccession() {
        if (getResourceAssocs() != null && !getResourceAssocs().isEmpty()) {
            List<String> relatedXrefAcs = new ArrayList<String>();
            for (AnnotationResourceAssoc assoc : getResourceAssocs()) {
                if (assoc.getType().equals(ResourceAssocType.RELATIVE) && assoc.getResource().getResourceType().equals(ResourceType.DATABASE)) {
                    relatedXrefAcs.add(((DbXref) assoc.getResource()).getAccession());
                }
            }
            return relatedXrefAcs;
        }
        return null;
    }

    public RawAnnotation(String type) {
        this.type = type;
    }

    public RawAnnotation(String type, String description, QualifierType qualifierType) {
        this.type = type;
        this.description = description;
        this.qualifierType = qualifierType;
    }

    public RawAnnotation(String type, String description) {
        this.type = type;
        this.description = description;
    }

    /**
     * Positions, evidence tags, synonyms and isoform names are not merged. Properties and
     * associations go through addProperty and addResource(AnnotationResourceAssoc), so entries
     * already present by equals are skipped.
     */
    public void merge(RawAnnotation annot) {
        if (annot.getProperties() != null) {
            for (AnnotationProperty property : annot.getProperties()) {
                addProperty(property);
            }
        }
        if (annot.getResourceAssocs() != null) {
            for (AnnotationResourceAssoc assoc : annot.getResourceAssocs()) {
                addResource(assoc);
            }
        }
        // Quality changes only when both sides have one, so a null quality here is never filled
        // from the other annotation. For example, values 1 from the other annotation and 2 here
        // leave this annotation with the value 1.
        if (annot.getQuality() != null && getQuality() != null) {
            if (annot.getQuality().getIntegerValue() < getQuality().getIntegerValue()) {
                setQuality(annot.getQuality());
            }
        }
    }

    public List<AnnotationProperty> getProperties() {
        return properties;
    }

    public void setProperties(List<AnnotationProperty> properties) {
        this.properties = properties;
    }

    public List<SequencePosition> getFeaturePositions() {
        return featurePositions;
    }

    public void setFeaturePositions(List<SequencePosition> positions) {
        this.featurePositions = positions;
    }

    public List<AnnotationSynonym> getSynonyms() {
        return synonyms;
    }

    public void setSynonyms(List<AnnotationSynonym> synonyms) {
        this.synonyms = synonyms;
    }

    public List<Integer> getEvidenceTags() {
        return evidenceTags;
    }

    /**
     * Keeps duplicate tags.
     */
    public void addEvidenceTag(Integer tag) {
        if (evidenceTags == null) {
            evidenceTags = new ArrayList<Integer>();

        }
        evidenceTags.add(tag);
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getRefIsoform() {
        return refIsoform;
    }

    public void setRefIsoform(String refIsoform) {
        this.refIsoform = refIsoform;
    }

    /**
     * A blank name such as "  " reads as null, so callers see null rather than whitespace. The
     * accession getter below does the same.
     */
    public String getCvTermName() {
        if (cvTermName != null && cvTermName.trim().length() == 0) return null;
        return cvTermName;
    }

    public void setCvTermName(String cvTermName) {
        this.cvTermName = cvTermName;
    }

    public String getCvTermAcc() {
        if (cvTermAcc != null && cvTermAcc.trim().length() == 0) return null;
        return cvTermAcc;
    }

    public void setCvTermAcc(String cvTermAcc) {
        this.cvTermAcc = cvTermAcc;
    }

    public String getCvTermCategory() {
        return cvTermCategory;
    }

    public void setCvTermCategory(String cvTermCategory) {
        this.cvTermCategory = cvTermCategory;
    }

    /**
     * Resolves the stored label through CvTermCategory.getTypeByLabel on each call; the raw label
     * stays available from getCvTermCategory.
     */
    public CvTermCategory getResolvedCvTermCategory() {
        return CvTermCategory.getTypeByLabel(cvTermCategory);
    }

    public QualifierType getQualifierType() {
        return qualifierType;
    }

    public void setQualifierType(QualifierType qualifierType) {
        this.qualifierType = qualifierType;
    }

    /**
     * An existing equal property makes this return true without adding, so the result cannot tell
     * a new entry from a duplicate.
     */
    public boolean addProperty(AnnotationProperty property) {
        if (properties == null) {
            properties = new ArrayList<AnnotationProperty>();
        }
        if (properties.contains(property)) return true;
        return properties.add(property);
    }

    /**
     * When the resource is already associated, the existing association is returned and its
     * evidence code, type and negative flag are overwritten. For example, adding the same resource
     * twice with different types leaves one association carrying the second type.
     */
    public AnnotationResourceAssoc addResource(Resource resource, CvTerm evidenceCode, ResourceAssocType type) {
        AnnotationResourceAssoc resourceAssoc = addResource(resource);
        resourceAssoc.setEvidenceCode(evidenceCode);
        resourceAssoc.setType(type);
        resourceAssoc.setIsNegativeEvidence(false);
        return resourceAssoc;
    }

    /**
     * Same overwrite rule as above, without touching the evidence code.
     */
    public AnnotationResourceAssoc addResource(Resource resource, ResourceAssocType type) {
        AnnotationResourceAssoc resourceAssoc = addResource(resource);
        resourceAssoc.setType(type);
        resourceAssoc.setIsNegativeEvidence(false);
        return resourceAssoc;
    }

    /**
     * Matches by equals on the resource, not on the association, so each resource appears at most
     * once through this path. A new association is created bare, and the two overloads above fill
     * in its type.
     */
    public AnnotationResourceAssoc addResource(Resource resource) {
        if (resourceAssocs == null) {
            resourceAssocs = new ArrayList<AnnotationResourceAssoc>();
        }
        for (AnnotationResourceAssoc assoc : resourceAssocs) {
            if (assoc.getResource().equals(resource)) {
                return assoc;
            }
        }

        AnnotationResourceAssoc resourceAssoc = new AnnotationResourceAssoc();
        resourceAssoc.setResource(resource);
        resourceAssocs.add(resourceAssoc);
        return resourceAssoc;
    }

    /**
     * Dedupes by equals on the association itself. The argument is returned even when an equal
     * association was already stored, so the returned object may not be the instance held in the
     * list.
     */
    public AnnotationResourceAssoc addResource(AnnotationResourceAssoc resourceAssoc) {
        if (resourceAssocs == null) {
            resourceAssocs = new ArrayList<AnnotationResourceAssoc>();
        }
        if (!resourceAssocs.contains(resourceAssoc)) {
            resourceAssocs.add(resourceAssoc);
        }
        return resourceAssoc;
    }


    /**
     * Compares names exactly and case-sensitively, and returns the first match or null.
     */
    public AnnotationProperty getProperty(String name) {
        if (properties == null) return null;
        for (AnnotationProperty property : properties) {
            if (property.getPropertyName().equals(name)) {
                return property;
            }
        }
        return null;
    }

    /**
     * Keeps duplicates, unlike addProperty.
     */
    public boolean addProcessedProperty(AnnotationProperty property) {
        if (processedProperties == null) {
            processedProperties = new ArrayList<AnnotationProperty>();
        }
        return processedProperties.add(property);
    }

    /**
     * Keeps duplicates.
     */
    public boolean addSynonym(AnnotationSynonym synonym) {
        if (synonyms == null) {
            synonyms = new ArrayList<AnnotationSynonym>();
        }
        return synonyms.add(synonym);
    }

    /**
     * Returns true both when the name is added and when it is already present.
     */
    public boolean addIsoformName(String isoformName) {
        if (isoformNames == null) {
            isoformNames = new ArrayList<String>();
        }
        if (isoformNames.contains(isoformName)) return true;
        return isoformNames.add(isoformName);
    }

    /**
     * The collection must be non-null, since the for-each loop dereferences it. Duplicates inside
     * it are dropped one by one through addIsoformName.
     */
    public void addAllIsoformNames(Collection<String> isoformNames) {
        for (String isoformName : isoformNames) {
            addIsoformName(isoformName);
        }
    }
    
    /**
     * Keeps duplicate positions.
     */
    public boolean addFeaturePosition(SequencePosition pos) {
        if (featurePositions == null) {
            featurePositions = new ArrayList<SequencePosition>();
        }
        return featurePositions.add(pos);
    }

    public List<SequencePosition> getProcessedFeaturePositions() {
        return processedFeaturePositions;
    }

    public void setProcessedFeaturePositions(List<SequencePosition> processedFeaturePositions) {
        this.processedFeaturePositions = processedFeaturePositions;
    }

    public String getDatasource() {
        return datasource;
    }

    public void setDatasource(String datasource) {
        this.datasource = datasource;
    }

  

    public List<String> getIsoformNames() {
        return isoformNames;
    }

    public void setIsoformNames(List<String> isoformNames) {
        this.isoformNames = isoformNames;
    }

    public List<AnnotationProperty> getProcessedProperties() {
        return processedProperties;
    }

    public void setProcessedProperties(List<AnnotationProperty> processedProperties) {
        this.processedProperties = processedProperties;
    }

    /**
     * A null specificity reads as UNKNOWN, so callers never see null here.
     */
    public SpecificityQualifierType getSpecificityQualifierType(){
        return specificityQualifierType == null ? SpecificityQualifierType.UNKNOWN : this.specificityQualifierType;
    }

    public void setSpecificityQualifierType(SpecificityQualifierType specificityQualifierType) {
        this.specificityQualifierType = specificityQualifierType;
    }

    public Annotation getDbAnnotation() {
        return dbAnnotation;
    }

    public void setDbAnnotation(Annotation annotation) {
        this.dbAnnotation = annotation;
    }

    public List<AnnotationResourceAssoc> getResourceAssocs() {
        return resourceAssocs;
    }

    public void setResourceAssocs(List<AnnotationResourceAssoc> resourceAssocs) {
        this.resourceAssocs = resourceAssocs;
    }


    public boolean isPropagableByDefault() {
        return isPropagableByDefault;
    }

    public void setPropagableByDefault(boolean isPropagableByDefault) {
        this.isPropagableByDefault = isPropagableByDefault;
    }

    public QualityQualifier getQuality() {
        return quality;
    }

    public void setQuality(QualityQualifier quality) {
        this.quality = quality;
    }

    public List<SequencePosition> getFeaturePositionsOnGenome() {
        return featurePositionsOnGenome;
    }

    public void setFeaturePositionsOnGenome(List<SequencePosition> featurePositionsOnGenome) {
        this.featurePositionsOnGenome = featurePositionsOnGenome;
    }

    /**
     * Reads the raw fields rather than the getters. A name with no text, such as "  ", falls back
     * to the accession, and a null accession prints as "null".
     */
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("description: " + description + "\n");
        String cvTermValue = StringUtils.hasText(cvTermName) ? cvTermName : cvTermAcc;
        sb.append("cvTerm : " + cvTermValue + "\n");

        return sb.toString();
    }
}
