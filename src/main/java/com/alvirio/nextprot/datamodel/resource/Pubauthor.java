/*
 * Publication author bean that builds two display forms of the name. Both are indexed for search
 * under one field named "author". Authors sort by rank. Equality uses case-insensitive last name,
 * rank and suffix. The hash uses a matching case-folded last-name hash, so authors that differ
 * only in letter case collide as equals requires.
 */
package com.alvirio.nextprot.datamodel.resource;

import com.alvirio.nextprot.datamodel.resource.gen.PubauthorGen;
import com.alvirio.nextprot.datamodel.search.CustomAnalyzer;
import com.alvirio.nextprot.datamodel.search.QuickSearchTopic;
import com.alvirio.nextprot.datamodel.search.Topic;

import org.hibernate.search.annotations.Analyzer;
import org.hibernate.search.annotations.Field;
import org.hibernate.search.annotations.Index;
import org.hibernate.search.annotations.Store;
import org.springframework.util.StringUtils;

public class Pubauthor extends PubauthorGen implements Comparable<Pubauthor> {
	
	private static final long serialVersionUID = 2740031358448665540L;
	
	/**
	 * Both name forms share the field name "author", so one author query matches either the full
	 * or the initials-based form.
	 */
	@Field(name = "author", index = Index.TOKENIZED, store = Store.NO, analyzer = @Analyzer(impl = CustomAnalyzer.class))
	@Topic(topicName = QuickSearchTopic.PUBLICATION)
	private String fullName;
	
	@Field(name = "author", index = Index.TOKENIZED, store = Store.NO, analyzer = @Analyzer(impl = CustomAnalyzer.class))
	@Topic(topicName = QuickSearchTopic.PUBLICATION)
	private String indexedName;
	
	public Pubauthor() {
	}
	
	public Pubauthor(Long id) {
		this.id = id;
	}
	
	/**
	 * Authors built this way are marked as persons and not editors.
	 */
	public Pubauthor(String lastName, String foreName, String initials, Integer rank) {
		this.lastName = lastName;
		this.foreName = foreName;
		this.initials = initials;
		this.rank = rank;
		this.isEditor = Boolean.FALSE;
		this.isPerson = Boolean.TRUE;
	}
	
	/**
	 * Orders by rank alone; a null rank on either side throws NullPointerException.
	 */
	public int compareTo(Pubauthor o) {
		return this.getRank().compareTo(o.getRank());
	}
	
	/**
	 * Fore name (or the initials when there is no fore name), last name and suffix, separated by spaces.
	 */
	public String getFullName() {
		
		// Computed once and cached; later changes to fore name, initials, last name or suffix are
		// not reflected. Example: fore name "John", last name "Smith", suffix "Jr" gives "John
		// Smith Jr". With no fore name and initials "JA" it gives "JA Smith Jr".
		if (this.fullName == null) {
			StringBuilder sb = new StringBuilder();
			
			if (StringUtils.hasText(this.getForeName())) {
				sb.append(this.getForeName()).append(" ");
			}
			else if (StringUtils.hasText(this.getInitials())) {
				sb.append(this.getInitials()).append(" ");
			}
			sb.append(this.getLastName());
			if (StringUtils.hasText(this.getSuffix())) {
				sb.append(' ').append(this.getSuffix());
			}
			this.fullName = sb.toString();
		}
		
		return this.fullName;
	}
	
	/**
	 * Indexed name in the form
	 * 
	 * [Initials] Last Name [Initials]
	 */
	public String getIndexedName() {
		if (this.indexedName == null) {
			StringBuilder sb = new StringBuilder();
			
			// Tests only for null, not for text, and puts the initials on both sides of the last
			// name. Example: initials "JA", last name "Smith" gives "JA Smith JA". The result is
			// cached like the full name.
			if (this.getInitials() != null) {
				sb.append(this.getInitials()).append(" ");
			}
			sb.append(this.getLastName());
			
			if (this.getInitials() != null) {
				sb.append(" ").append(this.getInitials());
			}
			
			this.indexedName = sb.toString();
		}
		return this.indexedName;
		
	}

	/**
	 * Built fresh on each call, never cached. Every initial gets a trailing dot through the regex.
	 * Example: last name "Smith", fore name "John", initials "JA" gives "Smith John J.A.".
	 */
	public String getNameForNP2() {
		
		StringBuilder sb = new StringBuilder(this.lastName);
		if (foreName != null && foreName.length() > 0) {
			sb.append(" ").append(this.foreName);
		}
		if (initials != null && initials.length() > 0) {
			sb.append(" ").append(this.initials.replaceAll("(.)", "$1\\."));
		}
		return sb.toString();
	}
		
	/**
	 * Fore name and initials are ignored. Suffixes must both be null or be equal strings, so a
	 * null suffix never equals an empty one.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (o == null || o instanceof Pubauthor == false)
			return false;
		
		Pubauthor author = (Pubauthor) o;
		// there shouldn't be any case distinction
		if (!this.getLastName().equalsIgnoreCase(author.getLastName()))
			return false;
		if (!this.getRank().equals(author.getRank()))
			return false;
		if (this.getSuffix() != null && !this.getSuffix().equals(author.getSuffix()))
			return false;
		if (this.getSuffix() == null && author.getSuffix() != null)
			return false;
		return true;
	}
	
	@Override
	public int hashCode() {
		int result = 17;
		result = 37 * result + caseInsensitiveHash(this.getLastName());
		// An empty or blank suffix contributes 0, the same as null. Equal authors still hash
		// alike, since equals demands matching suffixes.
		result = 37 * result + (StringUtils.hasText(this.getSuffix()) ? this.getSuffix().hashCode() : 0);
		result = 37 * result + this.getRank().hashCode();
		return result;
	}
	
	/**
	 * Each char is folded upper then lower, as String.equalsIgnoreCase compares them, so "Smith"
	 * and "SMITH" give the same hash.
	 */
	private static int caseInsensitiveHash(String s) {
		int h = 0;
		for (int i = 0; i < s.length(); i++) {
			h = 31 * h + Character.toLowerCase(Character.toUpperCase(s.charAt(i)));
		}
		return h;
	}
}
