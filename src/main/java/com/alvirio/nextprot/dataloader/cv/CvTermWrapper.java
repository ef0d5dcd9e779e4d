/*
 * Holds a CvTerm bean together with the raw data parsed alongside it: relationships, three lists
 * of cross-references, secondary accessions and a category label. Loaders can use these after the
 * term itself is built. The bean id prefers the term's cross-reference accession and falls back to
 * its name. The category label becomes a CvTermCategory only when asked for.
 */
package com.alvirio.nextprot.dataloader.cv;

import com.alvirio.nextprot.dataloader.Wrapper;
import com.alvirio.nextprot.datamodel.cv.CvTerm;
import com.alvirio.nextprot.datamodel.type.cv.CvTermCategory;

import java.util.List;

public class CvTermWrapper implements Wrapper<CvTerm> {

	List<Relationship> relationships;
	List<CvXref> cvXrefs;
	List<CvXref> externalDbXrefs;
	List<CvXref> documentDbXrefs;
	List<String> secondaryAcs;
	/**
	 * Raw label; getCvTermCategory converts it to the enum type on every call and nothing is
	 * cached.
	 */
	String termCategory;

	CvTerm wrappedBean;

	@Override
	public String getBeanId() {
		if (wrappedBean.getDbXref() != null && wrappedBean.getDbXref().getAccession() != null)
			return wrappedBean.getDbXref().getAccession();
		return wrappedBean.getCvName();
	}

	public CvTermCategory getCvTermCategory() {
		return CvTermCategory.getTypeByLabel(termCategory);
	}

	@Override
	public CvTerm getWrappedBean() {
		return wrappedBean;
	}

	@Override
	public void setWrappedBean(CvTerm wrappedBean) {
		this.wrappedBean = wrappedBean;
	}

	public List<Relationship> getRelationships() {
		return relationships;
	}

	public void setRelationships(List<Relationship> relationships) {
		this.relationships = relationships;
	}

	public List<String> getSecondaryAcs() {
		return secondaryAcs;
	}

	public void setSecondaryAcs(List<String> secondaryAcs) {
		this.secondaryAcs = secondaryAcs;
	}

	public String getTermCategory() {
		return termCategory;
	}

	public void setTermCategory(String termCategory) {
		this.termCategory = termCategory;
	}

	public List<CvXref> getCvXrefs() {
		return cvXrefs;
	}

	public void setCvXrefs(List<CvXref> cvXrefs) {
		this.cvXrefs = cvXrefs;
	}

	public List<CvXref> getExternalDbXrefs() {
		return externalDbXrefs;
	}

	public void setExternalDbXrefs(List<CvXref> externalDbXrefs) {
		this.externalDbXrefs = externalDbXrefs;
	}

	public List<CvXref> getDocumentDbXrefs() {
		return documentDbXrefs;
	}

	public void setDocumentDbXrefs(List<CvXref> documentDbXrefs) {
		this.documentDbXrefs = documentDbXrefs;
	}

	@Override
	public String getDatasource() {
		return null;
	}
}
