package com.alvirio.nextprot.datamodel.tag;

import com.alvirio.nextprot.datamodel.tag.gen.ObjectiveTagCountGen;
import com.alvirio.nextprot.datamodel.util.ProxyHelper;

/**
 * Number of facts an ObjectiveTag is associated to, for one entity subtype.
 */
public class ObjectiveTagCount extends ObjectiveTagCountGen {

	private static final long serialVersionUID = -5837071163490745122L;

	public ObjectiveTagCount() {
	}

	/**
	 * Identity is the (tag, subtype) pair; the count itself is left out.
	 */
	@Override
	public boolean equals(Object o) {
		if (o == null) return false;
		if (!ProxyHelper.getClassWithoutInitializingProxy(this).equals(ProxyHelper.getClassWithoutInitializingProxy(o))) return false;

		ObjectiveTagCount count = (ObjectiveTagCount) ProxyHelper.getObjectImplementation(o);
		if (!this.getObjectiveTag().equals(count.getObjectiveTag())) return false;
		if (!this.getEntitySubtype().equals(count.getEntitySubtype())) return false;
		return true;
	}

	@Override
	public int hashCode() {
		int result = 17;
		result = 37 * result + this.getObjectiveTag().hashCode();
		result = 37 * result + this.getEntitySubtype().hashCode();
		return result;
	}
}
