/*
 * Holds one entry's list of DbReference objects together with the settings that tell
 * DbReferenceLoader how to reconcile them with stored associations: the target datasource or
 * datasources, whether stored xref attributes are overwritten, which db names are open to
 * deletion, whether deletion happens at all, and whether every identifier of the accession is
 * processed. DbXrefDispatcher sets some of these after reading, and the loader reads them in
 * processLoad. getBeanId reuses the accession held by the base class.
 */
package com.alvirio.nextprot.dataloader.dbxref;

import com.alvirio.nextprot.dataloader.Wrapper;
import com.alvirio.nextprot.dataloader.dto.DbReference;
import com.alvirio.nextprot.dataloader.swissprot.AbstractSwissProtEntryWrapper;
import com.alvirio.nextprot.datamodel.type.cv.QualityQualifier;
import com.alvirio.nextprot.datamodel.type.cv.ResourceAssocType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DbReferenceListWrapper extends AbstractSwissProtEntryWrapper implements  Wrapper<List<DbReference>> {

	
	private String datasource;
	/**
	 * Maps datasource name to association type; when non-null and non-empty, the loader takes its
	 * multi-datasource path and the single datasource field is not read.
	 */
	private HashMap<String, ResourceAssocType> datasources;
	private String identifierUniqueName;
	/**
	 * The loader unboxes this into a boolean parameter, so it must be set before loading; the
	 * dispatcher sets it to true.
	 */
	private Boolean updateAllAttributes;
	/**
	 * Null counts as false in isMulti; true makes the loader fetch every identifier of the
	 * accession instead of one by unique name.
	 */
	private Boolean multi;
	/**
	 * Defaults to true, and the loader also treats null as true; false keeps stored associations
	 * that are no longer in the list.
	 */
	private Boolean remove = true;
	
	
	public QualityQualifier getQualityQualifier() {
		return qualityQualifier;
	}

	public void setQualityQualifier(QualityQualifier qualityQualifier) {
		this.qualityQualifier = qualityQualifier;
	}

	/**
	 * Only the multi-datasource path copies this onto associations.
	 */
	private QualityQualifier qualityQualifier;
	
	//Used in delete step, list of db names of Xref to update into DB, all others should be deleted
	private List<String> dbNamesToUpdate;
	
	
	
	/**
	 * getDbReferencesByType iterates this directly, so it must be set before that call.
	 */
	List<DbReference> wrappedBean;
	
	@Override
	public List<DbReference> getWrappedBean() {
	
		return wrappedBean;
	}
	
	@Override
	public void setWrappedBean(List<DbReference> dbReferences) {
	
		this.wrappedBean = dbReferences;
		
	}

	/**
	 * Builds a new list on each call with a case-insensitive type match, so "pubmed" selects a
	 * reference typed "PubMed"; when nothing matches, the result is empty rather than null.
	 */
	public List<DbReference> getDbReferencesByType(String type){
		
		List<DbReference> dbReferences = new ArrayList<DbReference>();
		for (DbReference dbReference : wrappedBean){
			if (dbReference.getType().equalsIgnoreCase(type)){
				dbReferences.add(dbReference);
			}
		}
		return dbReferences;
		
	}

	@Override
	public String getBeanId() {
		
		return this.getAc();
	}

	public Boolean isUpdateAllAttributes() {
		return updateAllAttributes;
	}

	public void setUpdateAllAttributes(Boolean updateAllAttributes) {
		this.updateAllAttributes = updateAllAttributes;
	}

	public List<String> getDbNamesToUpdate() {
		return dbNamesToUpdate;
	}

	public void setDbNamesToUpdate(List<String> dbNamesToUpdate) {
		this.dbNamesToUpdate = dbNamesToUpdate;
	}

	public String getDatasource() {
		return datasource;
	}

	public void setDatasource(String datasource) {
		this.datasource = datasource;
	}

	public Boolean isMulti() {
		return multi==null? false: this.multi.booleanValue();
	}

	public void setMulti(Boolean multi) {
		this.multi = multi;
	}

	public String getIdentifierUniqueName() {
		return identifierUniqueName;
	}

	public void setIdentifierUniqueName(String identifierUniqueName) {
		this.identifierUniqueName = identifierUniqueName;
	}

	public HashMap<String, ResourceAssocType> getDatasources() {
		return datasources;
	}

	public void setDatasources(HashMap<String, ResourceAssocType> datasources) {
		this.datasources = datasources;
	}

	public Boolean getRemove() {
		return remove;
	}

	public void setRemove(Boolean remove) {
		this.remove = remove;
	}
	
	
	
	
	

}
