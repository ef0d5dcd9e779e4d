/*
 * A peptide identifier whose mappings are read from its mapping annotations of the
 * peptide-on-master and peptide-on-isoform types. Where a peptide maps onto one master more than
 * once, the mapping with the lowest rank is the default. The peptide's links to resources are
 * turned into a list of experimental evidences. That list is built once and cached, and is also
 * split into synthetic evidences (the SRMAtlas datasource) and natural evidences (all other
 * datasources). The PeptideAtlas and SRMAtlas cross-references are looked up among the same links
 * and cached in separate fields.
 */
package com.alvirio.nextprot.datamodel.identifier;

import com.alvirio.nextprot.datamodel.annotation.MappingAnnotation;
import com.alvirio.nextprot.datamodel.cv.CvDatasource;
import com.alvirio.nextprot.datamodel.resource.DbXref;
import com.alvirio.nextprot.datamodel.resource.Evidence;
import com.alvirio.nextprot.datamodel.resource.Publication;
import com.alvirio.nextprot.datamodel.resource.Resource;
import com.alvirio.nextprot.datamodel.type.cv.CvDatabaseCategory;
import com.alvirio.nextprot.datamodel.type.cv.IdentifierType;
import com.alvirio.nextprot.datamodel.type.cv.MappingAnnotationType;
import com.alvirio.nextprot.datamodel.type.cv.PublicationType;
import com.alvirio.nextprot.datamodel.type.cv.QualifierType;
import com.alvirio.nextprot.datamodel.type.property.PropertyName;
import com.alvirio.nextprot.datamodel.visitor.SequenceIdentifierVisitor;
import com.alvirio.nextprot.datamodel.visitor.helper.ResourceVisitorHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.SortedSet;

public class PeptideIdentifier extends IdentifierMappedOnMaster {

	private static final long serialVersionUID = -3954892041338913468L;

	/**
	 * Null until getEvidences builds it. The natural and synthetic lists are filled in the same
	 * pass, and each link's evidences go into exactly one of them.
	 */
	private List<Evidence> evidences;
	private List<Evidence> naturalEvidences;
	private List<Evidence> syntheticEvidences;
	/**
	 * Caches for getPeptideAtlasDbXref, one per category. A miss is not cached, so the links are
	 * scanned again on the next call.
	 */
	private DbXref peptideAtlasDbXref;
	private DbXref peptideSRMAtlasDbXref;

	/**
	 * Every peptide is created with the PEPTIDE identifier type, including through the other
	 * constructors, which call this one.
	 */
	public PeptideIdentifier() {
		super();
		super.setIdentifierType(IdentifierType.PEPTIDE);
	}

	public PeptideIdentifier(Long id) {
		this();
		this.setId(id);
	}

	public PeptideIdentifier(String uniqueName) {
		this();
		this.setUniqueName(uniqueName);
	}

	@Override
	public void accept(SequenceIdentifierVisitor visitor) {
		visitor.visit(this);
	}

	


	@Override
	public Set<MappingAnnotation> getMappingOnMasters() {
		return this.retrieveMappingAnnotationByType(MappingAnnotationType.PEPTIDE_MASTER_SEQUENCE, MappingRole.IS_MAPPED);
	}
	
	
	
	/**
	 * Picks the mapping with the lowest rank on the given master. With ranks {3, 1, 2}, the first
	 * loop settles on 1 and the second loop returns the mapping whose rank is 1. It returns null
	 * when there is no mapping on that master.
	 */
	@Override
	@Deprecated
	public MappingAnnotation getMappingOnMaster(MasterIdentifier master) {

		Set<MappingAnnotation> mappings = this.getMappingsOnMaster(master);

		if (mappings == null || mappings.isEmpty()) return null;
		
		int rank = mappings.iterator().next().getRank();
        
		for (MappingAnnotation mapping : mappings) {
            if (mapping.getRank() < rank) rank = mapping.getRank();
		}
		
        for (MappingAnnotation mapping : mappings) {
            if (mapping.getRank() == rank) return mapping;
        }
        return null;
	}
	
	/**
	 * Objects.equals makes a null rank match only a mapping whose rank is also null, unlike the
	 * isoform filter, where a null rank matches any rank.
	 */
	public MappingAnnotation getMappingOnMaster(MasterIdentifier master, Integer rank) {

        Set<MappingAnnotation> mappings = this.getMappingsOnMaster(master);

        if (mappings == null || mappings.isEmpty()) return null;
		
        for (MappingAnnotation mapping : mappings) {
            if (Objects.equals(mapping.getRank(), rank)) return mapping;
        }
        return null;
	}
	
	
	@Override
	public Set<MappingAnnotation> getMappingOnIsoforms() {
		return this.retrieveMappingAnnotationByType(MappingAnnotationType.PEPTIDE_PROTEIN_ISOFORM, MappingRole.IS_MAPPED);
	}

	/**
	 * Returns null, rather than the empty set the base class gives, when the peptide has no
	 * mapping on the master. Otherwise it returns the isoforms at the rank of the lowest-ranked
	 * master mapping.
	 */
	@Override
	@Deprecated
	public SortedSet<ProteinIdentifier> getIsoformsByMaster(MasterIdentifier master) {

		MappingAnnotation mappingOnMaster = this.getMappingOnMaster(master);
		return (mappingOnMaster == null)? null 
		: this.getIsoformsByMasterAndRank(master, mappingOnMaster.getRank());
	}


	/**
	 * True only when the property value is exactly "Y". Any other value counts as false.
	 */
	public boolean isProteotypic() {
		IdentifierProperty property = this.retrievePropertyByName(PropertyName.IS_PROTEOTYPIC);
		return "Y".equals(property.getPropertyValue());
	}

	public boolean isNatural() {
		IdentifierProperty property = this.retrievePropertyByName(PropertyName.IS_NATURAL);
		return "Y".equals(property.getPropertyValue());
	}

	public boolean isSynthetic() {
		IdentifierProperty property = this.retrievePropertyByName(PropertyName.IS_SYNTHETIC);
		return "Y".equals(property.getPropertyValue());
	}

	/**
	 * Calls getEvidences first so that the split lists exist before they are returned.
	 */
	public List<Evidence> getSyntheticEvidences() {
		if (this.evidences == null) this.getEvidences();
		return this.syntheticEvidences;
	}

	public List<Evidence> getNaturalEvidences() {
		if (this.evidences == null) this.getEvidences();
		return this.naturalEvidences;
	}

	/**
	 * The checks below use the datasource name and the database category to decide three things
	 * for each link: the evidence resource, the assigned-by label and whether the evidences are
	 * natural or synthetic.
	 */
	public List<Evidence> getEvidences() {

		if (this.evidences != null) {
			return this.evidences;
		}
		this.evidences = new ArrayList<Evidence>();
		this.naturalEvidences = new ArrayList<Evidence>();
		this.syntheticEvidences = new ArrayList<Evidence>();

		Set<IdentifierResourceAssoc> resourceAssocs = this.getIdentifierResourceAssocs();

		for (IdentifierResourceAssoc assoc : resourceAssocs) {

			CvDatasource datasource = assoc.getDatasource();

			// Links from the datasource named exactly "PeptideAtlas" produce no evidence, and
			// datasources whose names only begin with that text still do.
			if (datasource.getCvName().equals("PeptideAtlas")) {
				continue;
			}

			ResourceVisitorHelper helper = new ResourceVisitorHelper(assoc.getResource());
			DbXref xref;
			// A publication resource is replaced by its submission cross-reference when it is a
			// submission, and by its PubMed cross-reference otherwise.
			if (helper.isPublication()) {
				Publication publi = helper.getPublication();
				xref = publi.getPublicationType().equals(PublicationType.SUBMISSION) ? publi.getSubmissionDbXref() : publi.getPubmedDbXref();
			} else {
				xref = helper.getDbXref();
			}

			boolean isPubliXref = xref.getCvDatabase().getCategory().equals(CvDatabaseCategory.PUBLICATION_DBS);
			String assignedBy;

			// Publication cross-references get the fixed label, unless the datasource name begins
			// with "PeptideAtlas", in which case the datasource's display label is kept, as it is
			// for all other cross-references.
			if (isPubliXref && !datasource.getCvName().startsWith("PeptideAtlas")) {
				assignedBy = "neXtProt";
			} else {
				assignedBy = datasource.getDisplayLabel();
			}

			Resource resource;
			if (isPubliXref) {
				// For publication cross-references, the evidence points at the first publication
				// attached to that cross-reference, not at the link's own resource.
				resource = xref.getPublications().iterator().next();
			} else {
				resource = assoc.getResource();
			}

			List<Evidence> evidences = null;

			Set<IdentifierResourceAssocProperty> metadataProperties = assoc.retrievePropertiesByName("Metadata");

			// Without "Metadata" properties, a link gives exactly one evidence; with them, it
			// gives one evidence per property.
			if (metadataProperties == null || metadataProperties.isEmpty()) {
				evidences = this.buildEvidencesFromDatasource(resource, datasource, assignedBy);
			}
			else {
				evidences = this.buildEvidencesFromMetadata(resource, metadataProperties, assignedBy);
			}

			this.evidences.addAll(evidences);

			if (datasource.getCvName().equals("SRMAtlas")) {
				syntheticEvidences.addAll(evidences);
			} else {
				naturalEvidences.addAll(evidences);
			}
		}
		return this.evidences;
	}

	/**
	 * Always returns one EXP evidence. Its metadata is the datasource document's publication, and
	 * is left unset when the datasource has no document.
	 */
	public List<Evidence> buildEvidencesFromDatasource(Resource resource, CvDatasource datasource, String assignedBy) {

		List<Evidence> evidences = new ArrayList<Evidence>();
		Evidence evidence = new Evidence();

		if (datasource.getDocument() != null) {

			Publication doc = datasource.getDocument().getPublication();
			evidence.setEvidenceQualifier(QualifierType.EXP);
			evidence.setAssignedBy(assignedBy);
			evidence.setResource(resource);
			evidence.setMetadata(doc);
			evidences.add(evidence);
		}
		else {

			evidence.setEvidenceQualifier(QualifierType.EXP);
			evidence.setAssignedBy(assignedBy);
			evidence.setResource(resource);
			evidences.add(evidence);
		}
		return evidences;
	}

	/**
	 * Each property becomes its own EXP evidence. When the new evidence exposes a publication, the
	 * property value selects metadata from that publication's submission or PubMed
	 * cross-reference; otherwise the resource's own metadata is used and the property value is
	 * ignored.
	 */
	public List<Evidence> buildEvidencesFromMetadata(Resource resource, Set<IdentifierResourceAssocProperty> metadataProperties, String assignedBy) {

		List<Evidence> evidences = new ArrayList<Evidence>();
		for (IdentifierResourceAssocProperty property : metadataProperties) {
			Evidence evidence = new Evidence();
			evidence.setEvidenceQualifier(QualifierType.EXP);
			evidence.setAssignedBy(assignedBy);
			evidence.setResource(resource);
			Publication doc = null;
			if (evidence.getPublication() != null) {
				Publication publi = evidence.getPublication();
				if (publi.getPublicationType().equals(PublicationType.SUBMISSION)) {
					doc = publi.getSubmissionDbXref().getMetadata(property.getPropertyValue());
				} else {
					doc = publi.getPubmedDbXref().getMetadata(property.getPropertyValue());
				}
			} else {
				doc = resource.getMetadata();
			}
			evidence.setMetadata(doc);
			evidences.add(evidence);
		}
		return evidences;
	}

	/**
	 * Only the categories "Peptide" and "SRM Peptide" are recognised, matching database names
	 * "peptideatlas" and "srmatlas" ignoring case. Any other category scans every link and returns
	 * null.
	 */
	public DbXref getPeptideAtlasDbXref(String category) {

		if (category.equals("Peptide") && this.peptideAtlasDbXref != null) return this.peptideAtlasDbXref;
		if (category.equals("SRM Peptide") && this.peptideSRMAtlasDbXref != null) return this.peptideSRMAtlasDbXref;

		for (IdentifierResourceAssoc assoc : this.getIdentifierResourceAssocs()) {
			ResourceVisitorHelper helper = new ResourceVisitorHelper(assoc.getResource());
			if (!helper.isDbXref()) continue;
			if (category.equals("Peptide")) {
				if (helper.getDbXref().getCvDatabase().getCvName().equalsIgnoreCase("peptideatlas")) {
					this.peptideAtlasDbXref = helper.getDbXref();
					return helper.getDbXref();
				}
			} else if (category.equals("SRM Peptide")) {
				if (helper.getDbXref().getCvDatabase().getCvName().equalsIgnoreCase("srmatlas")) {
					this.peptideSRMAtlasDbXref = helper.getDbXref();
					return helper.getDbXref();
				}
			}

		}
		return null;
	}
	/**
	 * Replaces only the combined list, so the natural and synthetic lists keep their earlier
	 * contents. Setting it to null makes the next getter rebuild all three lists.
	 */
	public void setEvidences(List<Evidence> evidences) {
		this.evidences = evidences;
	}

	@Override
	public boolean equals(Object obj) {
		return super.equals(obj);
	}

	@Override
	public int hashCode() {
		return super.hashCode();
	}
}
