package com.alvirio.nextprot.dataloader.partnership;

import com.alvirio.nextprot.dao.partnership.PartnershipDAO;
import com.alvirio.nextprot.dataloader.AbstractBaseLoader;
import com.alvirio.nextprot.dataloader.CollectionComparator;
import com.alvirio.nextprot.dataloader.DbAction;
import com.alvirio.nextprot.dataloader.swissprot.BeanFactory;
import com.alvirio.nextprot.datamodel.cv.CvDatasource;
import com.alvirio.nextprot.datamodel.partnership.Partnership;
import com.alvirio.nextprot.datamodel.partnership.PartnershipPartnerAssoc;
import com.alvirio.nextprot.datamodel.partnership.PartnershipResourceAssoc;
import com.alvirio.nextprot.datamodel.partnership.PartnershipResourceAssocProperty;
import com.alvirio.nextprot.datamodel.resource.DbXref;
import com.alvirio.nextprot.datamodel.resource.ResourceProperty;
import com.alvirio.nextprot.datamodel.type.cv.Status;
import com.alvirio.nextprot.datamodel.visitor.helper.ResourceVisitorHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.Resource;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.orm.ObjectRetrievalFailureException;
import org.springframework.stereotype.Service;

/**
 * Matches each flat-file partnership to an existing row by MD5 and datasource, and inserts it when
 * none is found. It then synchronizes partner xrefs and resource associations, and sets existing
 * rows back to VALID.
 */
@Service("partnershipLoader")
public class PartnershipLoader extends AbstractBaseLoader<Partnership, PartnershipWrapper> {
  // These properties will be ignored by the loader.
  protected List<String> additionalPropertiesToIgnore = Arrays.asList("uniqueName", "datasource", "description",
      "md5");
  @Resource(name = "resourceFactory")
  protected BeanFactory<com.alvirio.nextprot.datamodel.resource.Resource, DbXref> resourceFactory;

  @Resource(name = "cvPropertyFactory")
  protected BeanFactory<PartnershipResourceAssocProperty, PartnershipResourceAssocProperty> propertyFactory;

  @Autowired
  protected PartnershipDAO partnershipDAO;

  protected Log logger = LogFactory.getLog(this.getClass());


  /**
   * Partners are processed before resource associations.
   */
  protected void processAssociations(Partnership dbPartnership, PartnershipWrapper wrapper) {
    processAssociationWithPartners(dbPartnership, wrapper);
    processAssociationWithResources(dbPartnership, wrapper);
  }

  private void processAssociationWithPartners(Partnership dbPartnership, PartnershipWrapper wrapper) {
    for (DbXref xref : wrapper.getPartnerXrefs()) {
      // Each partner xref is resolved to its database resource. Its properties are then merged
      // into the database xref, and properties already stored are never removed.
      com.alvirio.nextprot.datamodel.resource.Resource resource = resourceFactory.getBean(xref, false);
      DbXref dbXref = new ResourceVisitorHelper(resource).getDbXref();

      PartnershipPartnerAssoc assoc = new PartnershipPartnerAssoc(dbPartnership, dbXref, false);
      assoc.setIsSelfInteraction(wrapper.isSelfInteraction());

      this.updateXrefProperties(xref, dbXref);
    }
  }


  /**
   * Returns the database association with the same resolved resource id and the same assignedBy cv
   * name. It returns null when the partnership has no associations, or when the file resource did
   * not resolve in resources2Db.
   */
  private PartnershipResourceAssoc retrievePartnershipResourceAssoc(PartnershipResourceAssoc assoc,
      Map<com.alvirio.nextprot.datamodel.resource.Resource, com.alvirio.nextprot.datamodel.resource.Resource> resources2Db,
      Collection<PartnershipResourceAssoc> assocs) {
    if (assocs == null) {
      return null;
    }

    com.alvirio.nextprot.datamodel.resource.Resource resource = resources2Db.get(assoc.getResource());
    for (PartnershipResourceAssoc a : assocs) {
      if (resource != null && resource.getId().equals(a.getResource().getId())
          && assoc.getAssignedBy().getCvName().equals(a.getAssignedBy().getCvName())) {
        return a;
      }
    }

    return null;
  }

  /**
   * Will process the associations between the specified {@link Partnership} and
   * {@link PartnershipResourceAssoc}s.
   * 
   * @param dbPartnership
   *          the partnership
   * @param wrapper
   *          the wrapper from the flat file
   */
  private void processAssociationWithResources(Partnership dbPartnership, PartnershipWrapper wrapper) {

    // the common elements between the database and the flat file
    HashMap<PartnershipResourceAssoc, PartnershipResourceAssoc> commonElements =
        new HashMap<PartnershipResourceAssoc, PartnershipResourceAssoc>();

    // the elements only in the flat file
    List<PartnershipResourceAssoc> onlyInSecondCollection = new ArrayList<PartnershipResourceAssoc>();

    // the elements only in the database
    List<PartnershipResourceAssoc> onlyInFirstCollection = new ArrayList<PartnershipResourceAssoc>();

    // retrieve all resources from the database (used for updating the associations later)
    Map<com.alvirio.nextprot.datamodel.resource.Resource, com.alvirio.nextprot.datamodel.resource.Resource> resources2Db =
        this.getResourcesFromDb(wrapper.getResourceAssocs());

    // Example: file {A, B} against database {A', C}, where A matches A'. A' is updated from A, B
    // is inserted and C is removed.
    if (wrapper.getResourceAssocs() != null) {
      // find out which elements are common (that will need to be updated)
      // and which are found only in the flat file
      for (PartnershipResourceAssoc assoc : wrapper.getResourceAssocs()) {
        PartnershipResourceAssoc commonAssoc =
            this.retrievePartnershipResourceAssoc(assoc, resources2Db, dbPartnership.getPartnershipResourceAssocs());
        if (commonAssoc == null) {
          onlyInSecondCollection.add(assoc);
        } else {
          // The key is the database association, so the loop below can detect database-only
          // entries by key. If two file associations match the same database one, the later file
          // association wins.
          commonElements.put(commonAssoc, assoc);
        }
      }
    }

    // find out elements only in the database
    if (dbPartnership.getPartnershipResourceAssocs() != null) {
      for (PartnershipResourceAssoc dbAssoc : dbPartnership.getPartnershipResourceAssocs()) {
        if (!commonElements.containsKey(dbAssoc)) {
          onlyInFirstCollection.add(dbAssoc);
        }
      }
    }

    // remove all associations found only in the database
    for (PartnershipResourceAssoc assoc : onlyInFirstCollection) {
      // Removals run before insertions, so newly created associations are never candidates for
      // removal.
      dbPartnership.removeResourceAssoc(assoc, false);
    }

    // insert new associations
    for (PartnershipResourceAssoc assoc : onlyInSecondCollection) {
      CvDatasource assignedBy = this.getCvDatasourceFromDb(assoc.getAssignedBy().getCvName());
      com.alvirio.nextprot.datamodel.resource.Resource newResource = resources2Db.get(assoc.getResource());
      // A file association whose resource did not resolve is skipped rather than inserted.
      if (newResource == null) {
        continue;
      }
      PartnershipResourceAssoc dbAssoc =
          new PartnershipResourceAssoc(dbPartnership, newResource, assignedBy, false);
      this.updateResourceAssociation(dbAssoc, assoc);
    }

    // and update the existing ones
    PartnershipResourceAssoc dbAssoc;
    for (PartnershipResourceAssoc assoc : commonElements.keySet()) {
      dbAssoc = assoc;
      this.updateResourceAssociation(dbAssoc, commonElements.get(assoc));
    }
  }


  protected void updateResourceAssociation(PartnershipResourceAssoc dbAssoc, PartnershipResourceAssoc assoc) {
    dbAssoc.setType(assoc.getType());
    dbAssoc.setEvidenceCode(assoc.getEvidenceCode());
    dbAssoc.setQualityQualifier(assoc.getQualityQualifier());
    this.processAssociationWithResourceProperties(dbAssoc, assoc.getPartnershipResourceAssocProperties());
  }

  /**
   * Synchronizes the properties of the specified {@link PartnershipResourceAssoc} with the
   * specified properties.
   * 
   * @param dbAssoc
   *          the PartnershipResourceAssoc where to add properties to
   * @param properties
   *          the properties from the flat file
   */
  private void processAssociationWithResourceProperties(PartnershipResourceAssoc dbAssoc,
      Set<PartnershipResourceAssocProperty> properties) {

    // no properties? quit
    if (properties == null || properties.isEmpty()) {
      // Null or empty file properties leave the stored properties as they are; they are not
      // cleared.
      return;
    }

    CollectionComparator<PartnershipResourceAssocProperty> comparator =
        new CollectionComparator<PartnershipResourceAssocProperty>(
            dbAssoc.getPartnershipResourceAssocProperties(), properties);

    // remove elements only in the first collection (database)
    for (PartnershipResourceAssocProperty property : comparator.getOnlyInFirstCollection()) {
      // Properties present in both collections are left unchanged. Only database-only properties
      // are removed.
      dbAssoc.removeProperty(property);
    }

    // for new elements create and assign
    for (PartnershipResourceAssocProperty property : comparator.getOnlyInSecondCollection()) {
      // Properties found only in the file are created through the factory before being attached.
      dbAssoc.addProperty(this.propertyFactory.getBean(property));
    }
  }

  /**
   * Returns a map from flat file resource to db resources, based on the specified flat file
   * {@link PartnershipResourceAssoc}s.
   * 
   * @param assocs
   *          the resource associations
   * @return the db resources
   */
  private Map<com.alvirio.nextprot.datamodel.resource.Resource, com.alvirio.nextprot.datamodel.resource.Resource> getResourcesFromDb(
      List<PartnershipResourceAssoc> assocs) {
    Map<com.alvirio.nextprot.datamodel.resource.Resource, com.alvirio.nextprot.datamodel.resource.Resource> resources =
        new HashMap<com.alvirio.nextprot.datamodel.resource.Resource, com.alvirio.nextprot.datamodel.resource.Resource>();
    if (assocs == null) {
      return resources;
    }
    
    for (PartnershipResourceAssoc assoc : assocs) {
      DbXref xref = new ResourceVisitorHelper(assoc.getResource()).getDbXref();
      // Resources the factory returns null for are left out of the map. Their associations are
      // later skipped on insert and never matched as common.
      com.alvirio.nextprot.datamodel.resource.Resource resource = resourceFactory.getBean(xref, false);
      if (resource != null) {
        // The map is keyed by the file's resource object, so lookups must use that same object or
        // an equal one.
        resources.put(assoc.getResource(), resource);
      }
    }

    return resources;
  }


  /**
   * Updates the properties of the specified database {@link DbXref} using the values in the other
   * {@link DbXref}
   * <p>
   * Existing properties are never disassociated.
   * 
   * @param xref
   *          the xref that contains the new values
   * @param dbXref
   *          the xref whose properties have to be updated
   */
  private void updateXrefProperties(DbXref xref, DbXref dbXref) {
    if (xref.getResourceProperties() == null) {
      return;
    }
    boolean update = false;
    for (ResourceProperty property : xref.getResourceProperties()) {
      ResourceProperty dbProperty = dbXref.retrievePropertyByName(property.getPropertyName());
      // A value is rewritten only when it differs. Only the first stored property with that name
      // is touched.
      if (dbProperty != null && !dbProperty.getPropertyValue().equals(property.getPropertyValue())) {
        // update the value of the first found property with the same name
        dbProperty.setPropertyValue(property.getPropertyValue());
        update = true;
      } else {
        // insert a new property if none with that name exists
        if (dbProperty == null) {
          dbXref.addProperty(new ResourceProperty(property.getPropertyName(), property.getPropertyValue()));
          update = true;
        }
      }
    }

    // The xref is saved only when at least one property changed.
    if (update) {
      dbXrefDAO.save(dbXref);
    }

    this.updateDbAction(update);
  }


  @Override
  protected Partnership processLoad(PartnershipWrapper wrapper) {

    // The action is reset for every wrapper so that a result from the previous bean does not carry
    // over.
    dbAction.set(DbAction.IGNORE);

    Partnership dbPartnership = this.getBeanFromDb(wrapper);
    if (dbPartnership == null) {
      // With no stored match, the file bean itself becomes the row to insert.
      dbPartnership = wrapper.getWrappedBean();
      this.setDefaultValuesUponInsert(dbPartnership, wrapper);
      dbAction.set(DbAction.INSERT);
    }

    // add or update associations
    this.processAssociations(dbPartnership, wrapper);

    // finally update the rest
    if (dbAction.get().compareTo(DbAction.INSERT) > 0) {
      boolean modified = copyProperties(wrapper.getWrappedBean(), dbPartnership);
      dbPartnership.setStatus(Status.VALID);
      // The action is raised to UPDATE only when it currently ranks after UPDATE, so a stronger
      // action is never replaced.
      if (modified && dbAction.get().compareTo(DbAction.UPDATE) > 0) {
        dbAction.set(DbAction.UPDATE);
      }
    }

    this.flushBean(dbPartnership);

    return dbPartnership;
  }


  protected void setDefaultValuesUponInsert(Partnership partnership, PartnershipWrapper wrapper) {
    // The file's datasource is replaced by the stored cv entity, so the new row references the
    // existing datasource.
    CvDatasource dbDatasource = getCvDatasourceFromDb(partnership.getDatasource().getCvName());
    partnership.setDatasource(dbDatasource);
    partnership.setMd5(wrapper.getMd5());
    partnership.setStatus(Status.VALID);
  }


  private Partnership getBeanFromDb(PartnershipWrapper wrapper) {
    try {
      // ObjectRetrievalFailureException means no stored partnership has this MD5 and datasource,
      // and the caller then inserts a new one.
      return this.partnershipDAO.findByMd5AndDatasource(wrapper.getMd5(), wrapper.getDatasource());
    } catch (ObjectRetrievalFailureException e) {
      return null;
    }
  }
}
