/*
 * Holds one author entry of a publication as protected fields behind getter and setter pairs that
 * store values unchanged and check nothing. The name parts are kept separately, and no full name
 * is built here. setPublication changes only this side of the link to the publication.
 */
package com.alvirio.nextprot.datamodel.resource.gen;

import com.alvirio.nextprot.datamodel.BaseBean;
import com.alvirio.nextprot.datamodel.resource.Publication;

/**
 * Base state of Pubauthor, an author (or editor) of a publication at a given rank.
 */
public abstract class PubauthorGen extends BaseBean {

	protected Long id;
	protected Integer hbnVersion;

	protected String lastName;
	protected String foreName;
	protected String initials;
	protected String suffix;
	/**
	 * Boxed Integer and may be null. Nothing here keeps ranks unique or contiguous among a
	 * publication's authors.
	 */
	protected Integer rank;
	/**
	 * Both flags are boxed Booleans, so unset means null, not false. Unboxing a null flag throws
	 * NullPointerException.
	 */
	protected Boolean isEditor;
	protected Boolean isPerson;

	/**
	 * Back-reference set by Publication.addAuthor / removeAuthor.
	 */
	protected Publication publication;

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

	public String getLastName() {
		return lastName;
	}

	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

	public String getForeName() {
		return foreName;
	}

	public void setForeName(String foreName) {
		this.foreName = foreName;
	}

	public String getInitials() {
		return initials;
	}

	public void setInitials(String initials) {
		this.initials = initials;
	}

	public String getSuffix() {
		return suffix;
	}

	public void setSuffix(String suffix) {
		this.suffix = suffix;
	}

	public Integer getRank() {
		return rank;
	}

	public void setRank(Integer rank) {
		this.rank = rank;
	}

	public Boolean getIsEditor() {
		return isEditor;
	}

	public void setIsEditor(Boolean isEditor) {
		this.isEditor = isEditor;
	}

	public Boolean getIsPerson() {
		return isPerson;
	}

	public void setIsPerson(Boolean isPerson) {
		this.isPerson = isPerson;
	}

	public Publication getPublication() {
		return publication;
	}

	public void setPublication(Publication publication) {
		this.publication = publication;
	}
}
