/*
 * Collects the gene names, synonyms, ORF names, gene ids, Ensembl gene id and datatypes parsed
 * from one Swiss-Prot entry header, alongside the MasterIdentifier it wraps. Gene names are the
 * keys of two maps: one maps each name to its synonyms and the other to its ORF names.
 * setGeneNamePrimary, addGeneSynonym and addGeneORF fill these maps. buildGeneNames later turns
 * them into IdentifierSynonym objects, linking each synonym and ORF to its gene name as parent.
 * Entries filed under the key UNKNOWN come out without a parent.
 */
package com.alvirio.nextprot.dataloader.swissprot;

import com.alvirio.nextprot.dataloader.Wrapper;
import com.alvirio.nextprot.datamodel.identifier.IdentifierSynonym;
import com.alvirio.nextprot.datamodel.identifier.MasterIdentifier;
import com.alvirio.nextprot.datamodel.type.cv.SynonymType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.springframework.util.StringUtils;

public class HeaderWrapper extends AbstractSwissProtEntryWrapper implements Wrapper<MasterIdentifier>{
	
	private String datasource;
		
	private List<String> datatypes;
	private MasterIdentifier wrappedBean;
	private String geneNamePrimary;
	private String ensemblGeneId;
	private Set<String> geneIds;
	/**
	 * Keyed by gene name; every key becomes a parent gene name in buildGeneNames, even when its
	 * list is empty.
	 */
	private HashMap<String, List<String>> geneNameSynonyms = new HashMap<>();
	/**
	 * ORF names per gene name; a list is read only when its key is also in geneNameSynonyms, or
	 * when the key is UNKNOWN.
	 */
	private HashMap<String, List<String>> geneORFs = new HashMap<>();
	
	
	public HeaderWrapper() {
		geneIds = new HashSet<>();
	}
	
	public MasterIdentifier getWrappedBean() {
		return wrappedBean;
	}
	
	public void setWrappedBean(MasterIdentifier wrappedBean) {
		this.wrappedBean = wrappedBean;
	}

	public String getGeneNamePrimary() {
		return geneNamePrimary;
	}
	
	public void setGeneNamePrimary(String geneNamePrimary) {
		this.geneNamePrimary = geneNamePrimary;
		// Registering the primary name as a key makes buildGeneNames emit it. Any synonym list
		// already stored under the same name is replaced by an empty one, so call this before
		// addGeneSynonym for that name.
		this.geneNameSynonyms.put(geneNamePrimary, new ArrayList<String>());
	}
	
	public HashMap<String,List<String>> getGeneNameSynonyms() {
		return geneNameSynonyms;
	}

	public HashMap<String,List<String>> getGeneORFS() {
		return geneORFs;
	}
	
	public Set<String> getGeneIds() {
		return geneIds;
	}

	
	/**
	 * Example: after addGeneSynonym("ABC", "XYZ") and addGeneORF("ABC", "orf1"), the result holds
	 * ABC as a GENE_NAME with flag true, XYZ as a GENE_NAME child of ABC, and orf1 as an ORF_NAME
	 * child of ABC.
	 */
	public Set<IdentifierSynonym> buildGeneNames() {
		
		
		Set<IdentifierSynonym> geneNames = new HashSet<IdentifierSynonym>();
		

		for (String geneName : geneNameSynonyms.keySet()) {
			geneNames.addAll(buildGeneSynonyms(geneName, SynonymType.GENE_NAME));
		}
		
		// Picks up ORF names filed under UNKNOWN even when UNKNOWN has no synonym entry, since the
		// loop above visits only synonym-map keys.
		geneNames.addAll(buildGeneSynonyms("UNKNOWN", SynonymType.GENE_NAME));
		
		return geneNames;
	}

	@Override
	public String getBeanId() {
		return getAc();
	}

	private Set<IdentifierSynonym> buildGeneSynonyms(String geneName, SynonymType type) {
		
		Set<IdentifierSynonym> geneSynonyms = new HashSet<IdentifierSynonym>();
		IdentifierSynonym parentSynonym = null;
		
		// Blank names and UNKNOWN get no parent entry, so their synonyms and ORFs keep a null
		// parent.
		if (StringUtils.hasText(geneName) && !geneName.equals("UNKNOWN")) {
			parentSynonym = new IdentifierSynonym(geneName, type, true);
			geneSynonyms.add(parentSynonym);
		}
		
		if(geneNameSynonyms != null) {
		
			if (geneNameSynonyms.containsKey(geneName)) {
				for (String name : geneNameSynonyms.get(geneName)) {
					IdentifierSynonym synonym = new IdentifierSynonym(name, type, false);
					synonym.setParentSynonym(parentSynonym);
					geneSynonyms.add(synonym);
				}
			}
		}

		if(geneORFs != null) {
		
			if (geneORFs.containsKey(geneName)) {
				for (String name : geneORFs.get(geneName)) {
					IdentifierSynonym synonym = new IdentifierSynonym(name, SynonymType.ORF_NAME, false);
					synonym.setParentSynonym(parentSynonym);
					geneSynonyms.add(synonym);
				}
			}
		}

		return geneSynonyms;
	}

	public String getDatasource() {
		return datasource;
	}
	
	public void setDatasource(String datasource) {
		this.datasource = datasource;
	}

	public void addGeneId(String geneId) {
		if (!geneIds.contains(geneId)) {
			geneIds.add(geneId);
		}
	}
	
	public void addGeneSynonym(String geneName, String synonym) {
		if (!geneNameSynonyms.containsKey(geneName)) {
			geneNameSynonyms.put(geneName, new ArrayList<String>());
		}		
		// A null synonym still registers the gene name as a key, which makes it a parent gene name
		// with no synonyms.
		if (synonym!=null) {
			geneNameSynonyms.get(geneName).add(synonym);
		}
	}

	public void addGeneORF(String geneName, String orf) {
		if (!geneORFs.containsKey(geneName)) {
			geneORFs.put(geneName, new ArrayList<String>());
		}		
		geneORFs.get(geneName).add(orf);
	}
	
	public String getEnsemblGeneId() {
		return ensemblGeneId;
	}
	
	public void setEnsemblGeneId(String ensemblGeneId) {
		this.ensemblGeneId = ensemblGeneId;
	}

	public List<String> getDatatypes() {
		return datatypes;
	}

	public void setDatatypes(List<String> datatypes) {
		this.datatypes = datatypes;
	}

	public void addDatatype(String datatype) {
		// The list is created lazily, so getDatatypes returns null until the first add or set.
		if (datatypes == null) {
			datatypes = new ArrayList<String>();
		}
		datatypes.add(datatype);
	}
}
