package com.alvirio.nextprot.datamodel.tracking;

import com.alvirio.nextprot.datamodel.BaseBean;
import com.alvirio.nextprot.datamodel.InternalDateInfo;
import com.alvirio.nextprot.datamodel.Trackable;
import com.alvirio.nextprot.datamodel.cv.CvDataRelease;
import com.alvirio.nextprot.datamodel.type.cv.Status;
import com.alvirio.nextprot.datamodel.util.ProxyHelper;

/**
 * One loaded version of a CV data release. Only the latest load of a data release is VALID; the
 * loader marks the previous ones OBSOLETE.
 */
public class DataRelease extends BaseBean implements Trackable {

	private static final long serialVersionUID = 1862553590321148702L;

	protected Long id;
	protected Integer hbnVersion;
	protected CvDataRelease cvDataRelease;
	protected String releaseVersion;
	protected Status status;
	protected InternalDateInfo internalDateInfo;

	public DataRelease() {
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

	public CvDataRelease getCvDataRelease() {
		return cvDataRelease;
	}

	public void setCvDataRelease(CvDataRelease cvDataRelease) {
		this.cvDataRelease = cvDataRelease;
	}

	public String getReleaseVersion() {
		return releaseVersion;
	}

	public void setReleaseVersion(String releaseVersion) {
		this.releaseVersion = releaseVersion;
	}

	public Status getStatus() {
		return status;
	}

	public void setStatus(Status status) {
		this.status = status;
	}

	@Override
	public InternalDateInfo getInternalDateInfo() {
		return internalDateInfo;
	}

	@Override
	public void setInternalDateInfo(InternalDateInfo internalDateInfo) {
		this.internalDateInfo = internalDateInfo;
	}

	/**
	 * Identity is the (data release, version) pair, the same pair the loader looks releases up
	 * by. Both must be non-null on this object, or equals and hashCode throw.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || !ProxyHelper.getClassWithoutInitializingProxy(this).equals(ProxyHelper.getClassWithoutInitializingProxy(o)))
			return false;
		DataRelease release = (DataRelease) ProxyHelper.getObjectImplementation(o);
		if (!this.getCvDataRelease().equals(release.getCvDataRelease())) return false;
		if (!this.getReleaseVersion().equals(release.getReleaseVersion())) return false;
		return true;
	}

	@Override
	public int hashCode() {
		int result = 17;
		result = 37 * result + this.getCvDataRelease().hashCode();
		result = 37 * result + this.getReleaseVersion().hashCode();
		return result;
	}
}
