package com.alvirio.nextprot.dataloader.partnership;

import com.alvirio.nextprot.dataloader.Wrapper;
import com.alvirio.nextprot.datamodel.partnership.Partnership;
import com.alvirio.nextprot.datamodel.partnership.PartnershipResourceAssoc;
import com.alvirio.nextprot.datamodel.resource.DbXref;

import java.util.List;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

import org.apache.commons.codec.digest.DigestUtils;

/**
 * Wrapper that represents a {@link Partnership} bean from the flat file. A Partnership
 * holds additional information that are stored in the {@link PartnershipResourceAssoc}.
 * 
 * <p>
 * The class implements all required methods needed by the PartnershipLoader, ie computing
 * the MD5 hash code for the Partnership.
 * 
 */
public class PartnershipWrapper implements Wrapper<Partnership> {

  /** The name of the datasource that is the source of the wrapped bean */
  private String datasource;
 
  /** The wrapped bean */
  private Partnership wrappedBean;

  /**
   * The partnership resource associations (insert or update the wrapper bean with the specified
   * associations)
   */
  private List<PartnershipResourceAssoc> resourceAssocs;

  /** The partners xref in this partnership */
  private Set<DbXref> partnerXrefs;

  /** The MD5 hash computed from the accession codes of the xrefPartners */
  private String md5;

  /** Indicates if the partnership is a self-interaction. */
  private boolean isSelfInteraction;

  /**
   * {@inheritDoc}
   */
  public Partnership getWrappedBean() {
    return wrappedBean;
  }

  /**
   * {@inheritDoc}
   */
  public void setWrappedBean(Partnership bean) {
    wrappedBean = bean;
  }

  /**
   * {@inheritDoc}
   */
  public String getBeanId() {
    // The bean id is the MD5, which the loader uses together with the datasource to find existing
    // rows.
    return getMd5();
  }

  /**
   * computes the md5 hash from a concatenated list of (sorted) accession codes
   */
  public String computeMd5() {
    // fill a sorted set with accession codes
    SortedSet<String> accessionCodes = new TreeSet<String>();
    // partnerXrefs must be set before hashing. A TreeSet makes the hash independent of partner
    // order and counts a duplicate accession only once.
    for (DbXref xref : partnerXrefs) {
      accessionCodes.add(xref.getAccession());  
    }

    // generate the MD5 hash with all accession codes
    StringBuffer accBuffer = new StringBuffer();
    // Accessions are joined without a separator. Example: partners {"P2", "P1"} hash the string
    // "P1P2", so the same pair of partners in either order gives the same MD5.
    for (String acc : accessionCodes) {
      accBuffer.append(acc);
    }
    // md5Hex returns the digest as 32 lowercase hexadecimal characters.
    String md5 = DigestUtils.md5Hex(accBuffer.toString());
    return md5;
  }


  /**
   * Returns the md5 hash, computing it on first access if it was not set.
   */
  public String getMd5() {
    // Once computed, the hash is cached. Later changes to partnerXrefs do not alter it unless
    // setMd5(null) is called first.
    if (this.md5 == null) {
      md5 = computeMd5();
    }
    return md5;
  }
  
  
  /**
   * Sets a precomputed md5 hash, so that it is not computed again.
   * 
   * @param md5
   */
  public void setMd5(String md5) {
    // A null value makes the next getMd5 call recompute the hash from the partners.
    this.md5 = md5;
  }

  /**
   * Returns the name of the datasource that is the source of the wrapped bean.
   */
  public String getDatasource() {
    return datasource;
  }

  /**
   * Returns the partnership resource associations (insert or update the wrapper bean with the
   * specified associations)
   */
  public List<PartnershipResourceAssoc> getResourceAssocs() {
    return resourceAssocs;
  }

  /**
   * Sets the partnership resource associations (insert or update the wrapper bean with the
   * specified associations)
   */
  public void setResourceAssocs(List<PartnershipResourceAssoc> resourceAssoc) {
    this.resourceAssocs = resourceAssoc;
  }

  /** Returns the partners xref in this partnership */
  public Set<DbXref> getPartnerXrefs() {
    return partnerXrefs;
  }

  /** Sets the partners xref in this partnership */
  public void setPartnerXrefs(Set<DbXref> partnerXrefs) {
    this.partnerXrefs = partnerXrefs;
  }

  /**
   * Whether or not the partnership represents a protein interacting with itself.
   */
  public boolean isSelfInteraction() {
    return isSelfInteraction;
  }

  /**
   * Whether or not the partnership represents a protein interacting with itself.
   */
  public void setSelfInteraction(boolean isSelfInteraction) {
    this.isSelfInteraction = isSelfInteraction;
  }
}
