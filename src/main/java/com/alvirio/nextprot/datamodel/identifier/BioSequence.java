/*
 * A sequence string with its type, whose MD5 hex digest is computed on first request and stored
 * through setMd5. equals and hashCode both use that digest, so two instances with the same
 * sequence text are equal whatever their id or type.
 */
package com.alvirio.nextprot.datamodel.identifier;

import com.alvirio.nextprot.datamodel.identifier.gen.BioSequenceGen;
import com.alvirio.nextprot.datamodel.type.cv.BioSequenceType;

import java.io.Serializable;

import org.apache.commons.codec.digest.DigestUtils;

public class BioSequence extends BioSequenceGen implements Serializable {

	private static final long serialVersionUID = -2115288982013589270L;

	public BioSequence() {
		// Do nothing
	}

	public BioSequence(Long id) {
		this.id = id;
	}

	public BioSequence(String sequence, BioSequenceType sequenceType) {
		this.bioSequence = sequence;
		this.bioSequenceType = sequenceType;
	}

	@Override
	public String getMd5() {
		// A digest already present, whether set or loaded, is returned without being recomputed.
		if (super.getMd5() != null) {
			return super.getMd5();
		}
		else {
			String md5 = DigestUtils.md5Hex(this.getBioSequence());
			this.setMd5(md5);
			return md5;
		}
	}

	public String extractSequence(SequencePosition position) {
		// String.substring treats the first position as a 0-based inclusive index and the last as
		// exclusive: on "ABCDEFG", positions 2 and 5 give "CDE".
		return getBioSequence().substring(position.getFirstPosition(), position.getLastPosition());
	}

	@Override
	public boolean equals(Object o) {

		if (this == o)
			return true;

		if (o != null && o instanceof BioSequence) {
			BioSequence bioSequence = (BioSequence) o;
			// Calling getMd5 on both sides computes and caches the digest of whichever side lacks
			// one.
			if (!this.getMd5().equals(bioSequence.getMd5())) {
				return false;
			} else {
				return true;
			}
		}
		return false;
	}

	@Override
	public int hashCode() {
		int result = 17;
		result = 37 * result + this.getMd5().hashCode();
		return result;
	}

}
