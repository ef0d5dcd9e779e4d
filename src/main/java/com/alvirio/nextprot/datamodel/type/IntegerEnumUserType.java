/*
 * Maps an enum implementing IntegerEnum to an SQL INTEGER column. On read, the integer is turned
 * back into the constant of the configured enum class; on write, the constant's getIntegerValue is
 * bound, and SQL NULL maps to null both ways. setParameterValues must run before any read, because
 * returnedClass and nullSafeGet depend on the class it loads from the enumClass parameter. Values
 * are treated as immutable, so copying, caching and merging pass the same instance through, and
 * equality is identity.
 */
package com.alvirio.nextprot.datamodel.type;

import java.io.Serializable;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Properties;

import org.hibernate.HibernateException;
import org.hibernate.usertype.ParameterizedType;
import org.hibernate.usertype.UserType;

/**
 * Stores an enum implementing {@link IntegerEnum} as its integer value.
 * <p>
 * The mapping names the enum with the parameter <code>enumClass</code>.
 * </p>
 */
@SuppressWarnings({ "rawtypes", "unchecked" })
public class IntegerEnumUserType implements UserType, ParameterizedType {

  private Class enumClass;

  public void setParameterValues(Properties parameters) {
    String className = parameters.getProperty("enumClass");
    try {
      enumClass = Class.forName(className);
    } catch (ClassNotFoundException e) {
      throw new HibernateException("Enum class not found: " + className, e);
    }
  }

  public int[] sqlTypes() {
    return new int[] { Types.INTEGER };
  }

  public Class returnedClass() {
    return enumClass;
  }

  public Object nullSafeGet(ResultSet rs, String[] names, Object owner) throws SQLException {
    // getInt returns 0 for SQL NULL, so wasNull must be checked right after it to tell a stored 0
    // from a missing value.
    int value = rs.getInt(names[0]);
    if (rs.wasNull()) {
      return null;
    }
    return IntegerEnumReflect.getEnumFromIntegerValue(enumClass, value);
  }

  public void nullSafeSet(PreparedStatement st, Object value, int index) throws SQLException {
    if (value == null) {
      st.setNull(index, Types.INTEGER);
    } else {
      st.setInt(index, ((IntegerEnum) value).getIntegerValue());
    }
  }

  public boolean equals(Object x, Object y) {
    return x == y;
  }

  public int hashCode(Object x) {
    return x.hashCode();
  }

  public Object deepCopy(Object value) {
    return value;
  }

  public boolean isMutable() {
    return false;
  }

  public Serializable disassemble(Object value) {
    return (Serializable) value;
  }

  public Object assemble(Serializable cached, Object owner) {
    return cached;
  }

  public Object replace(Object original, Object target, Object owner) {
    return original;
  }
}
