/*
 * Persistent journal record whose equality and hash code depend only on the NLM id; the other
 * fields are plain data, and the journal name is indexed for full-text sorting.
 */
package com.alvirio.nextprot.datamodel.cv;

import com.alvirio.nextprot.datamodel.BaseBean;
import com.alvirio.nextprot.datamodel.util.ProxyHelper;

import org.hibernate.search.annotations.Field;
import org.hibernate.search.annotations.Index;
import org.hibernate.search.annotations.Store;

/**
 * Journal of the NLM catalogue, identified by its NLM id.
 */
public class CvJournal extends BaseBean {

	private static final long serialVersionUID = -1520871496257731403L;

	protected Long id;
	protected Integer hbnVersion;

	/**
	 * The only identity field, so it must be set before the journal is compared or put in a hash
	 * set.
	 */
	protected String nlmid;
	/**
	 * Indexed untokenized so that publications can be sorted on the embedded "journal.journalName".
	 */
	@Field(index = Index.UN_TOKENIZED, store = Store.NO)
	protected String journalName;
	protected String isoAbbrev;
	protected String medAbbrev;
	protected String issn;
	protected String essn;

	public CvJournal() {
	}

	@Override
	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Integer getHbnVersion() {
		return hbnVersion;
	}

	public void setHbnVersion(Integer hbnVersion) {
		this.hbnVersion = hbnVersion;
	}

	public String getNlmid() {
		return nlmid;
	}

	public void setNlmid(String nlmid) {
		this.nlmid = nlmid;
	}

	public String getJournalName() {
		return journalName;
	}

	public void setJournalName(String journalName) {
		this.journalName = journalName;
	}

	public String getIsoAbbrev() {
		return isoAbbrev;
	}

	public void setIsoAbbrev(String isoAbbrev) {
		this.isoAbbrev = isoAbbrev;
	}

	public String getMedAbbrev() {
		return medAbbrev;
	}

	public void setMedAbbrev(String medAbbrev) {
		this.medAbbrev = medAbbrev;
	}

	public String getIssn() {
		return issn;
	}

	public void setIssn(String issn) {
		this.issn = issn;
	}

	public String getEssn() {
		return essn;
	}

	public void setEssn(String essn) {
		this.essn = essn;
	}

	/**
	 * Journals are identified by their NLM id, the key the loader matches on. A null NLM id on
	 * this object throws.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		// Classes are compared through ProxyHelper so that a proxy and a loaded instance of the
		// same journal can be equal, while an instance of another class never is.
		if (o != null && ProxyHelper.getClassWithoutInitializingProxy(this).equals(ProxyHelper.getClassWithoutInitializingProxy(o))) {
			CvJournal journal = (CvJournal) ProxyHelper.getObjectImplementation(o);
			// A null NLM id on the other journal gives false here rather than an exception.
			return this.getNlmid().equals(journal.getNlmid());
		}
		return false;
	}

	@Override
	public int hashCode() {
		int result = 17;
		// Uses the same field as equals, so equal journals hash alike; changing the NLM id while
		// the journal sits in a hash set strands it under its old hash.
		result = 37 * result + this.getNlmid().hashCode();
		return result;
	}
}
