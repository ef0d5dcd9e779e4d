package com.alvirio.nextprot.datamodel.resource;

import com.alvirio.nextprot.datamodel.resource.gen.ExperimentalContextGen;
import com.alvirio.nextprot.datamodel.util.BeanUtils;

import org.apache.commons.codec.digest.DigestUtils;

/**
 * A context is characterized by a set a biological keys such as tissue, cell line, detection method etc.. 
 * 
 * The md5 is hashed on a string made of all the associated xrefs accessions concatenated.
 * Only the DbXref accessions are used, not their databases or database versions.
 */
public class ExperimentalContext extends ExperimentalContextGen {

	private static final long serialVersionUID = -6115027875446283174L;

	public ExperimentalContext() {
		
	}
	
	public ExperimentalContext(Long id) {
		this.id = id;
	}

	/**
	 * Must run after any change to the linked terms and before equals, hashCode or storage. Those
	 * read the stored md5, which is not recomputed on its own. Unset terms are skipped.
	 */
	public void computeMd5() {
		
		StringBuilder text = new StringBuilder();
		if (getTissue() != null) text.append(getTissue().getDbXref().getAccession());
		if (getDevelopmentalStage() != null) text.append(getDevelopmentalStage().getDbXref().getAccession());
		if (getCellLine() != null) text.append(getCellLine().getDbXref().getAccession());
		if (getDisease() != null) text.append(getDisease().getDbXref().getAccession());
		if (getOrganelle() != null) text.append(getOrganelle().getDbXref().getAccession());
		if (getDetectionMethod() != null) text.append(getDetectionMethod().getDbXref().getAccession());
		// Metadata contributes the accession of its getDbXrefMd5 xref, not of getDbXref.
		if (getMetadata() != null) text.append(getMetadata().getDbXrefMd5().getAccession());
		
		// Lowercasing and stripping every non-word character makes accessions that differ only in
		// case or punctuation hash alike. For example, "Ab-1" followed by "C:2" becomes "ab1c2".
		String md5 = DigestUtils.md5Hex(text.toString().toLowerCase().replaceAll("\\W", ""));
		setMd5(md5);
	}
	@Override
	public String getMd5() {
		return super.getMd5();
	}

	public boolean addSynonym(ExperimentalContextSynonym synonym) {
		return BeanUtils.addOneToManyAssociation(this, "contextSynonyms", synonym, "experimentalContext");
	}

	public boolean removeSynonym(ExperimentalContextSynonym synonym) {
		return BeanUtils.removeOneToManyAssociation(this, "contextSynonyms", synonym, "experimentalContext");
	}

	/**
	 * Identity is the md5 alone, so two contexts with the same accessions are equal even with
	 * different ids or synonyms.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || o instanceof ExperimentalContext == false) return false;
		
		ExperimentalContext property = (ExperimentalContext) o;
		if (!this.getMd5().equals(property.getMd5())) return false;
		return true;
	}

	@Override
	public int hashCode() {
		int result = 17;
		result = 37 * result + this.getMd5().hashCode();
		return result;
	}
}
