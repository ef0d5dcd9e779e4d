package com.alvirio.nextprot.datamodel;

import java.io.Serializable;
import java.util.Date;

/**
 * Component holding the internal creation and last modification dates of a Trackable bean. The
 * database fills both dates; the loaders never set them.
 */
public class InternalDateInfo implements Serializable {

	private static final long serialVersionUID = 3148507260915043722L;

	private Date createDate;
	private Date updateDate;

	public Date getCreateDate() {
		return createDate;
	}

	public void setCreateDate(Date createDate) {
		this.createDate = createDate;
	}

	public Date getUpdateDate() {
		return updateDate;
	}

	public void setUpdateDate(Date updateDate) {
		this.updateDate = updateDate;
	}
}
