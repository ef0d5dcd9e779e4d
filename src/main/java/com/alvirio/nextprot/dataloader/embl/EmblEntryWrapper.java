/*
 * Carries one parsed EMBL transcript identifier along with its synonym and property sets and a
 * datasource name. The dispatcher sets the datasource and the loader reads the synonyms.
 */
package com.alvirio.nextprot.dataloader.embl;

import com.alvirio.nextprot.dataloader.Wrapper;
import com.alvirio.nextprot.datamodel.identifier.IdentifierProperty;
import com.alvirio.nextprot.datamodel.identifier.IdentifierSynonym;
import com.alvirio.nextprot.datamodel.identifier.TranscriptIdentifier;

import java.util.Set;

public class EmblEntryWrapper implements Wrapper<TranscriptIdentifier> {
	
	private String datasource;
	private TranscriptIdentifier wrappedBean;
	private Set<IdentifierSynonym> synonyms;
	private Set<IdentifierProperty> properties;

	/**
	 * Taken from the wrapped transcript's DbXref accession, so it fails with NullPointerException
	 * until setWrappedBean has supplied a transcript that has a DbXref.
	 */
	@Override
	public String getBeanId() {
		return wrappedBean.getDbXref().getAccession();
	}

	@Override
	public TranscriptIdentifier getWrappedBean() {
		return wrappedBean;
	}

	public Set<IdentifierSynonym> getSynonyms() {
		return synonyms;
	}

	public Set<IdentifierProperty> getProperties() {
		return properties;
	}

	public void setSynonyms(Set<IdentifierSynonym> synonyms) {
		this.synonyms = synonyms;
	}

	public void setProperties(Set<IdentifierProperty> properties) {
		this.properties = properties;
	}

	public void setWrappedBean(TranscriptIdentifier wrappedBean) {
		this.wrappedBean = wrappedBean;
	}

	public String getDatasource() {
		return datasource;
	}

	/**
	 * EmblDispatcher overwrites this value on every wrapper before it is loaded.
	 */
	public void setDatasource(String datasource) {
		this.datasource = datasource;
	}
	
}
