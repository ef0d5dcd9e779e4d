package com.alvirio.nextprot.datamodel.cv;

import com.alvirio.nextprot.datamodel.BaseBean;
import com.alvirio.nextprot.datamodel.type.IntegerEnum;
import com.alvirio.nextprot.datamodel.type.IntegerEnumReflect;
import com.alvirio.nextprot.datamodel.type.cv.CvTermCategory;
import com.alvirio.nextprot.datamodel.util.ProxyHelper;

/**
 * Controlled name of a property (see type.property.PropertyName). The property type tells what
 * the values of such a property are: free text, a controlled value (CvPropertyValue) or a CV term
 * of the category cvTermCategory.
 */
public class CvPropertyName extends BaseBean {

	private static final long serialVersionUID = 4727718590641325960L;

	/**
	 * Kind of value a property takes. Integer values are persisted: keep them stable.
	 */
	public enum PropertyType implements IntegerEnum<PropertyType> {

		STRING(1, "string"),
		CV_VALUE(2, "cv value"),
		CV_TERM(3, "cv term");

		private final Integer integerValue;
		private final String label;

		PropertyType(Integer integerValue, String label) {
			this.integerValue = integerValue;
			this.label = label;
		}

		@Override
		public Integer getIntegerValue() {
			return integerValue;
		}

		@Override
		public String getLabel() {
			return label;
		}

		public static PropertyType getTypeByIntegerValue(Integer integerValue) {
			return IntegerEnumReflect.getEnumFromIntegerValue(PropertyType.class, integerValue);
		}
	}

	protected Long id;
	protected Integer hbnVersion;
	protected String cvName;
	protected PropertyType propertyType;
	protected CvTermCategory cvTermCategory;

	public CvPropertyName() {
	}

	public CvPropertyName(String name) {
		this.cvName = name;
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

	public String getCvName() {
		return cvName;
	}

	public void setCvName(String cvName) {
		this.cvName = cvName;
	}

	public PropertyType getPropertyType() {
		return propertyType;
	}

	public void setPropertyType(PropertyType propertyType) {
		this.propertyType = propertyType;
	}

	/**
	 * Category of the CV terms that are values of this property; only meaningful for CV_TERM.
	 */
	public CvTermCategory getCvTermCategory() {
		return cvTermCategory;
	}

	public void setCvTermCategory(CvTermCategory cvTermCategory) {
		this.cvTermCategory = cvTermCategory;
	}

	/**
	 * Only cvName is compared, so a name built from a PropertyName label equals the stored one. A
	 * null name on this object throws.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o != null && ProxyHelper.getClassWithoutInitializingProxy(this).equals(ProxyHelper.getClassWithoutInitializingProxy(o))) {
			CvPropertyName name = (CvPropertyName) ProxyHelper.getObjectImplementation(o);
			return this.getCvName().equals(name.getCvName());
		}
		return false;
	}

	@Override
	public int hashCode() {
		int result = 17;
		result = 37 * result + this.getCvName().hashCode();
		return result;
	}
}
