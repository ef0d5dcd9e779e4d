/*
 * Propagates the feature annotations of a master's peptides onto the master as protein features,
 * then links each protein feature back to the peptide features it came from. processBean filters
 * out masters with uncertain existence or no peptides, builds a map from each propagated peptide
 * feature to a new raw protein feature, and gives features with the same CV term and positions the
 * same isoform list. It then folds equal features into one wrapped annotation, hands the wrapper
 * to the master annotations loader, and reconciles DERIVED_INTO relationships. The datasource is
 * held per thread, so setDatasource must run on the calling thread before processBean.
 */
package com.alvirio.nextprot.dataloader.annotation;

import com.alvirio.nextprot.dao.identifier.SequenceIdentifierDAO;
import com.alvirio.nextprot.dataloader.CollectionComparator;
import com.alvirio.nextprot.dataloader.Loader;
import com.alvirio.nextprot.dataloader.dto.RawAnnotation;
import com.alvirio.nextprot.dataloader.processor.AbstractSequenceIdentifierPostprocessor;
import com.alvirio.nextprot.dataloader.swissprot.AnnotationListWrapper;
import com.alvirio.nextprot.datamodel.annotation.Annotation;
import com.alvirio.nextprot.datamodel.annotation.AnnotationRelationship;
import com.alvirio.nextprot.datamodel.annotation.AnnotationResourceAssoc;
import com.alvirio.nextprot.datamodel.annotation.AnnotationResourceAssocProperty;
import com.alvirio.nextprot.datamodel.annotation.Feature;
import com.alvirio.nextprot.datamodel.cv.CvDatasource;
import com.alvirio.nextprot.datamodel.identifier.MasterIdentifier;
import com.alvirio.nextprot.datamodel.identifier.PeptideIdentifier;
import com.alvirio.nextprot.datamodel.identifier.ProteinIdentifier;
import com.alvirio.nextprot.datamodel.identifier.SequencePosition;
import com.alvirio.nextprot.datamodel.resource.DbXref;
import com.alvirio.nextprot.datamodel.type.annotation.AnnotationCategory;
import com.alvirio.nextprot.datamodel.type.cv.CvTermRelationshipType;
import com.alvirio.nextprot.datamodel.type.property.PropertyName;
import com.alvirio.nextprot.datamodel.util.SequencePositionConverter;
import com.alvirio.nextprot.datamodel.visitor.helper.AnnotationVisitorHelper;
import com.alvirio.nextprot.datamodel.visitor.helper.ResourceVisitorHelper;
import com.alvirio.nextprot.exception.AssociationException;
import com.alvirio.nextprot.exception.LoaderException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;

import javax.annotation.Resource;

import org.apache.commons.codec.digest.DigestUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.StringUtils;

@Service("peptideFeaturePostprocessor")
public class PeptideFeaturePostprocessor extends AbstractSequenceIdentifierPostprocessor<MasterIdentifier> {

    /**
     * Persists the wrapper built in processBean; processFeaturesAssociation reads getDbAnnotation
     * from the same raw annotations afterwards, so it is only called after this load.
     */
    @Resource(name = "masterAnnotationsLoader")
    private Loader<MasterIdentifier, AnnotationListWrapper> masterAnnotationsLoader;
    
    @Autowired protected SequenceIdentifierDAO identifierDAO;
    
    /**
     * Each thread sees only the datasource it set itself; on a thread that never called
     * setDatasource, getDatasource returns null and processBean throws.
     */
    private ThreadLocal<CvDatasource> datasource = new ThreadLocal<CvDatasource>();
    
    @Override
    @Transactional(propagation = Propagation.REQUIRED)
    public MasterIdentifier processBean(MasterIdentifier master) {
        
        // Every later step filters or tags annotations by this datasource, so processing cannot go
        // on without it.
        if(getDatasource() == null) {
            throw new LoaderException("Peptide Feature Postprocessor, no datasource is defined: " + master.getUniqueName());
        }
        
        // For a master whose existence value is "uncertain", annotations earlier loaded from this
        // datasource are removed and nothing is propagated.
        if(master.retrievePropertyByName(PropertyName.PROTEIN_EXISTENCE).getPropertyValue().equals("uncertain")) {
            removeAllAnnotationsByDatasource(master);
            return master;
        }
        
        // Here the master's annotations from this datasource are also cleared, but null is
        // returned instead of the master.
        if(master.getPeptides() == null) {
            System.err.println("Peptide Feature Postprocessor, no peptide found for the master: " + master.getUniqueName());
            removeAllAnnotationsByDatasource(master);
            return null;
        }
        
        final Map<Feature, RawAnnotation> mapPeptideToProteinRawFeature = new HashMap<Feature, RawAnnotation>();
        
        // This check comes after the peptide check, so a master with no peptides never reaches it.
        if(master.getIsoforms() == null) {
            throw new AssociationException("No isoforms found for the master: " + master.getUniqueName());
        }
        
        for(PeptideIdentifier peptide : master.getPeptides()) {
            
            if(peptide.getMasterIdentifiers().size() > 1) {
                //if the peptide is matching several proteins then we can not pushdown the features from the peptide to those proteins
                System.err.println(String.format("Peptide [%s] is not proteotypic, no features propagation on [%s]", peptide.getUniqueName(), master.getUniqueName()));
                continue;
            }
            
            // Results from every proteotypic peptide are gathered into one map keyed by the
            // peptide feature.
            mapPeptideToProteinRawFeature.putAll(processFeaturePropagation(peptide, master));
        }
        
        //the peptide2protein features propagation is done: merging together all the isoforms linked to the new protein features.
        mergeIsoformNames(mapPeptideToProteinRawFeature);
        
        // The map is empty when no peptide was proteotypic or none carried a matching feature, and
        // the else branch then clears stale annotations from this datasource.
        if(mapPeptideToProteinRawFeature != null && mapPeptideToProteinRawFeature.size() > 0) {
            // The wrapper starts with an empty list, so addWrappedAnnotations fills it only with
            // distinct features.
            final AnnotationListWrapper wrapper = initAnnotationListWrapper(master);
            //all the new protein features are dumped/loaded through this wrapper
            this.addWrappedAnnotations(wrapper, mapPeptideToProteinRawFeature);
            
            masterAnnotationsLoader.load(wrapper);
            
            //the links between the peptide feature and all the protein features are identified
            this.processFeaturesAssociation(mapPeptideToProteinRawFeature);
        }
        
        else {
            removeAllAnnotationsByDatasource(master);
        }
        
        return master;
    }
    
    //synchronize the wrapper annotations with the features propagations
    //some features propagations may produce the same features that then clash when new data are loaded
    public void addWrappedAnnotations(AnnotationListWrapper wrapper, Map<Feature, RawAnnotation> mapPeptideToProteinRawFeature) {
        
        // For each peptide feature, the wrapper list is searched linearly for an equal annotation;
        // on a match the map value is swapped for the wrapped instance, so several peptide
        // features end up sharing one raw annotation, which is what processFeaturesAssociation
        // groups on.
        for(Feature feature : mapPeptideToProteinRawFeature.keySet()) {
            
            RawAnnotation rawAnnot = mapPeptideToProteinRawFeature.get(feature);
            
            boolean found = false;
            
            for(RawAnnotation annot : wrapper.getWrappedBean()) {
                
                if(areEqualAnnotations(annot, rawAnnot)) {
                    
                    //these features are equal so the already wrapped annotation is reused
                    found = true;
                    // Replacing the value of an existing key does not change the key set, so the
                    // outer loop over keySet can continue.
                    mapPeptideToProteinRawFeature.put(feature, annot);
                    break;
                }
            }
            
            if(!found) {
                // Only the first of a group of equal annotations is added; later equal ones are
                // found by the search above.
                wrapper.getWrappedBean().add(rawAnnot);
            }
        }
    }
    
    //propagation the peptide's features to the given master
    private Map<Feature, RawAnnotation> processFeaturePropagation(PeptideIdentifier peptide, MasterIdentifier master) {

        final Map<Feature, RawAnnotation> mapPeptideToProteinRawFeature = new HashMap<Feature, RawAnnotation>();
        
        // Only FEATURE annotations of the peptide are considered, and of these only those from the
        // current datasource.
        SortedSet<Annotation> annotations = peptide.retrieveAnnotationByCategory(AnnotationCategory.FEATURE);

        if(annotations != null) {

            for(Annotation annot : annotations) {
           
                if(annot.getDatasource().equals(getDatasource())) {

                    boolean hasReferenceAcc = false;
                    
                    // An annotation whose resource associations carry a "reference identifier acc"
                    // property is propagated only to the master named by it; hasReferenceAcc is
                    // set even when no value matches, so such an annotation is skipped for other
                    // masters.
                    for(AnnotationResourceAssoc ara : annot.getAnnotationResourceAssocs()) {
                     
                        Set<AnnotationResourceAssocProperty> properties = ara.retrievePropertiesByName("reference identifier acc");
                        
                        if(properties != null) {
                         
                            for(AnnotationResourceAssocProperty property : properties) {
                                
                                // The property holds a bare accession, so it is prefixed to
                                // compare with the master name; for example a value "P12345"
                                // matches master "NX_P12345".
                                if(master.getUniqueName().equals("NX_" + property.getPropertyValue())) {
                                    
                                    Feature peptideFeature = new AnnotationVisitorHelper(annot).getFeature();
                                    mapPeptideToProteinRawFeature.put(peptideFeature, processOneFeaturePropagation(peptideFeature, master, peptide));
                                }
                            }
                            
                            hasReferenceAcc = true;
                        }
                    }
                    
                    // Annotations with no reference accession at all are propagated to this master
                    // unconditionally.
                    if(!hasReferenceAcc) {
                     
                        Feature peptideFeature = new AnnotationVisitorHelper(annot).getFeature();
                        mapPeptideToProteinRawFeature.put(peptideFeature, processOneFeaturePropagation(peptideFeature, master, peptide));
                    }
                }
            }
        }
        
        return mapPeptideToProteinRawFeature;
    }
    
    private RawAnnotation processOneFeaturePropagation(Feature peptideFeature, MasterIdentifier master, PeptideIdentifier peptide) {

        // The peptide feature positions are first turned into sequence positions and then mapped
        // through the peptide onto the master's gene coordinates.
        SequencePositionConverter converter = new SequencePositionConverter();
        
        List<SequencePosition> positionsOnGene = converter.convertSequencePositionsFromPeptideToGene(converter.identifierFeaturePositions2SequencePositions(peptideFeature.getSortedFeaturePositions()), peptide, master);
        // The new feature is attached to every isoform the peptide has for this master, with a
        // null rank passed to the lookup.
        RawAnnotation proteinFeature = createProteinFeature(peptideFeature, peptide.getIsoformsByMasterAndRank(master, null));
        proteinFeature.setProcessedFeaturePositions(positionsOnGene);
        
        return proteinFeature;
    }
    
    public RawAnnotation createProteinFeature(Feature peptideFeature, SortedSet<ProteinIdentifier> isoforms) {

        // The new raw feature copies category label, description, datasource name, CV term name
        // and category, and quality from the peptide feature.
        RawAnnotation proteinFeature = new RawAnnotation(peptideFeature.getAnnotationCategory().getLabel(), peptideFeature.getDescription());
        proteinFeature.setDatasource(peptideFeature.getDatasource().getCvName());

        proteinFeature.setCvTermName(peptideFeature.getCvTerm().getCvName());
        proteinFeature.setCvTermCategory(peptideFeature.getCvTerm().getCvTermCategory().getLabel());
        proteinFeature.setQuality(peptideFeature.getQualityQualifier());
        
        // Each resource association is rebuilt around a DbXref: a DbXref resource is used as is,
        // while a publication gives its PubMed xref, else its submission xref, else the first
        // mapped xref.
        for(AnnotationResourceAssoc assoc : peptideFeature.getAnnotationResourceAssocs()) {
        
            ResourceVisitorHelper helper = new ResourceVisitorHelper(assoc.getResource());
            DbXref xref = null;

            if(helper.isDbXref()) {
                xref = helper.getDbXref();
            }

            else if(helper.isPublication()) {

                if(helper.getPublication().getPubmedDbXref() != null) {
                    xref = helper.getPublication().getPubmedDbXref();
                }

                else if(helper.getPublication().getSubmissionDbXref() != null) {
                    xref = helper.getPublication().getSubmissionDbXref();
                }
                
                else if(helper.getPublication().getMappedDbXrefs() != null && !helper.getPublication().getMappedDbXrefs().isEmpty()) {
                    xref = (DbXref) helper.getPublication().getMappedDbXrefs().iterator().next();
                }
                
                else {
                    // A publication with none of these xrefs is logged and its association is left
                    // out.
                    System.err.println("DEBUG PeptideFeaturePostprocessor, line 220 error: " + assoc.getResource().getId());
                    continue;
                }
            }

            AnnotationResourceAssoc newAssoc = new AnnotationResourceAssoc();
            newAssoc.setResource(xref);
            newAssoc.setEvidenceCode(assoc.getEvidenceCode());
            newAssoc.setType(assoc.getType());
            // Propagated evidence is always recorded as positive, whatever the source association
            // had.
            newAssoc.setIsNegativeEvidence(false);

            newAssoc.setAssignedBy(assoc.getAssignedBy());
            newAssoc.setQualityQualifier(assoc.getQualityQualifier());
            
            for(AnnotationResourceAssocProperty property : assoc.getAnnotationResourceAssocProperties()) {

                // The reference accession only chose the target master during propagation, so it
                // is not copied to the protein feature.
                if(property.getPropertyName().equals("reference identifier acc")) {
                    continue;
                }

                // A property with a CV term value keeps that term; otherwise its plain value is
                // copied.
                if(property.getCvTermValue() != null) {
                    newAssoc.addProperty(new AnnotationResourceAssocProperty(property.getPropertyName(), property.getCvTermValue()));
                }

                else {
                    newAssoc.addProperty(new AnnotationResourceAssocProperty(property.getPropertyName(), property.getPropertyValue()));
                }
            }

            proteinFeature.addResource(newAssoc);
        }

        //this blindly place this new protein feature on all isoform of the given master
        for(ProteinIdentifier isoform : isoforms) { 
            proteinFeature.addIsoformName(isoform.getUniqueName());
        }
        
        return proteinFeature;
    }
    
    private AnnotationListWrapper initAnnotationListWrapper(MasterIdentifier master) {
       
        // Marks the list as category FEATURE from this datasource with precomputed features, under
        // the accession of the master's DbXref.
        AnnotationListWrapper proteinFeatures = new AnnotationListWrapper();
        proteinFeatures.setWrappedBean(new ArrayList<RawAnnotation>());
        proteinFeatures.setAc(master.getDbXref().getAccession());
        
        proteinFeatures.setAnnotationCategory(AnnotationCategory.FEATURE);
        proteinFeatures.setDatasource(getDatasource().getCvName());
        proteinFeatures.setPreComputedFeatures(true);
        
        return proteinFeatures;
    }
    
    //links are manage between the protein features and the peptide features
    protected void processFeaturesAssociation(Map<Feature, RawAnnotation> mapPeptideToProteinRawFeature) {
        
        // Inverts the map so each loaded protein annotation gets the set of peptide features
        // behind it; if peptides A and B yielded equal features sharing one raw annotation, that
        // annotation maps to {A, B}.
        Map<Annotation, Set<Annotation>> proteinAnnotToPeptideFeatures = new HashMap<Annotation, Set<Annotation>>();
        
        for(Feature peptideFeature : mapPeptideToProteinRawFeature.keySet()) {
            
            Annotation proteinFeature = mapPeptideToProteinRawFeature.get(peptideFeature).getDbAnnotation();
            
            if(!proteinAnnotToPeptideFeatures.containsKey(proteinFeature)) {
                proteinAnnotToPeptideFeatures.put(proteinFeature, new HashSet<Annotation>());
            }
            
            proteinAnnotToPeptideFeatures.get(proteinFeature).add(peptideFeature);
        }
        
        for(Annotation proteinFeature : proteinAnnotToPeptideFeatures.keySet()) {
            processFeatureAssociation(proteinFeature, proteinAnnotToPeptideFeatures.get(proteinFeature));
        }
    }

    protected void processFeatureAssociation(Annotation proteinFeatureSubject, Set<Annotation> peptideFeatureObjects) {
        
        // Compares the protein feature's currently linked annotations with the set of peptide
        // features it should now be linked to.
        CollectionComparator<Annotation> comparator = new CollectionComparator<Annotation>(proteinFeatureSubject.retrieveLinkedObjectAnnotations(), peptideFeatureObjects);

        // Links to annotations no longer in the set have their relationship detached.
        for(Annotation annot : comparator.getOnlyInFirstCollection()) {
            final AnnotationRelationship assoc = proteinFeatureSubject.retrieveAnnotationRelationship(annot);
            assoc.detach();
        }

        for(Annotation annot : comparator.getOnlyInSecondCollection()) {
            
            // For each newly required peptide feature, a DERIVED_INTO relationship is built with
            // the peptide feature first and the protein feature second, tagged with this thread's
            // datasource.
            final AnnotationRelationship relationship = new AnnotationRelationship(annot, proteinFeatureSubject, CvTermRelationshipType.DERIVED_INTO);
            relationship.setDatasource(getDatasource());
        }        
    }
    
    private void mergeIsoformNames(Map<Feature, RawAnnotation> mapPeptideToProteinRawFeature) {
        
        // Two passes: the first unions the isoform names of all features with the same MD5, and
        // the second replaces each feature's names with that union.
        Map<String, Set<String>> md5ToUniqueNames = new HashMap<String, Set<String>>();
        
        for(Feature feature : mapPeptideToProteinRawFeature.keySet()) {

            RawAnnotation rawAnnot = mapPeptideToProteinRawFeature.get(feature);
            String md5 = computeFeatureMd5(rawAnnot);
            
            // For example, features on iso-1 and on iso-2 with the same CV term and positions both
            // end up with {iso-1, iso-2}.
            if(!md5ToUniqueNames.containsKey(md5)) {
                md5ToUniqueNames.put(md5, new HashSet<String>());
            }
            
            if(rawAnnot.getIsoformNames() != null) {
                md5ToUniqueNames.get(md5).addAll(rawAnnot.getIsoformNames());
            }
        }
        
        for(Feature feature : mapPeptideToProteinRawFeature.keySet()) {
            
            RawAnnotation rawAnnot = mapPeptideToProteinRawFeature.get(feature);
            String md5 = computeFeatureMd5(rawAnnot);
            
            if(md5ToUniqueNames.containsKey(md5)) {
             
                if(rawAnnot.getIsoformNames() != null) {
                    // Names are cleared before the union is added back, so the result holds no
                    // names outside the union.
                    rawAnnot.getIsoformNames().clear();
                }
                
                rawAnnot.addAllIsoformNames(md5ToUniqueNames.get(md5));
            }
        }
    }
    
    private String computeFeatureMd5(RawAnnotation feature) {
        
        // The hash covers only CV term name and positions, not the description that
        // areEqualAnnotations also compares.
        StringBuffer txt = new StringBuffer();

        txt.append(feature.getCvTermName());
        
        for(SequencePosition position : feature.getProcessedFeaturePositions()) {
            // Ranges are appended in sorted order as first:last; a term T with ranges 10-20 and
            // 30-35 hashes the text T10:2030:35.
            txt.append(position.getFirstPosition() + ":" + position.getLastPosition());
        }
        
        return DigestUtils.md5Hex(txt.toString());
    }
    
    private void removeAllAnnotationsByDatasource(MasterIdentifier master) {
        
        // Matches are gathered first and removed afterwards, so the annotation collection being
        // looped over is not changed during the loop.
        Set<Annotation> annotations = new HashSet<Annotation>();
        
        for(Annotation annot : master.getAnnotations()) {
            
            if(annot.getDatasource().equals(datasource.get())) {
                annotations.add(annot);
            }
        }
        
        for(Annotation annot : annotations) {
            master.removeAnnotation(annot);
        }
    }
    
    public boolean areEqualAnnotations(RawAnnotation annot1, RawAnnotation annot2) {
        
        // The CV term name is compared, or the CV term accession when the name has no text.
        String cv1 = StringUtils.hasText(annot1.getCvTermName()) ? annot1.getCvTermName() : annot1.getCvTermAcc();
        String cv2 = StringUtils.hasText(annot2.getCvTermName()) ? annot2.getCvTermName() : annot2.getCvTermAcc();

        if(!areEqualStrings(cv1 , cv2)) {
            return false;
        }
        
        if(!areEqualStrings(annot1.getDescription() , annot2.getDescription())) {
            return false;
        }
        
        // Positions are compared through their list toString, with a null list treated like an
        // empty string.
        String positions1 = annot1.getProcessedFeaturePositions() == null? "" : annot1.getProcessedFeaturePositions().toString();
        String positions2 = annot2.getProcessedFeaturePositions() == null? "" : annot2.getProcessedFeaturePositions().toString();

        if(!areEqualStrings(positions1 , positions2)) {
            return false;
        }

        return true;
    }
    
    public boolean areEqualStrings(String first, String second) {
      
        // Null and an empty string compare as equal here.
        if(first == null) {
            first = "";
        }
        
        if(second == null) {
            second = "";
        }
        
        return first.equals(second);
    }
    
    public CvDatasource getDatasource() {
        return datasource.get();
    }

    @Override
    public void setDatasource(String datasource) {
        // Resolves the datasource name through getCvDatasourceFromDb and stores the result for the
        // calling thread only.
        this.datasource.set(getCvDatasourceFromDb(datasource));
    }
    
}
