package com.alvirio.nextprot.datamodel.type;

import java.sql.PreparedStatement;
import java.sql.SQLException;

import org.hibernate.usertype.EnhancedUserType;
import org.springframework.jdbc.support.lob.LobCreator;
import org.springframework.orm.hibernate3.support.BlobByteArrayType;

/***
 * Writes a String or a byte array as a blob.
 * 
 * It overrides {@link BlobByteArrayType} which only accepts byte array: String values are converted to bytes
 * before being handed to it.
 * 
 */
public class CustomBlobByteArrayType extends BlobByteArrayType implements EnhancedUserType {

  /**
   * Strings are turned into bytes with the platform default charset, so the copy of a String value
   * is a byte array.
   */
  @Override
  public Object deepCopy(Object value) {
    byte[] newValue;
    if (value instanceof String) {
      newValue = ((String) value).getBytes();
    } else {
      newValue = (byte[]) value;
    }
    return super.deepCopy(newValue);
  }

  /**
   * Same conversion as deepCopy. A null value passes the cast and reaches the superclass as null;
   * any other non-byte type throws ClassCastException.
   */
  @Override
  protected void nullSafeSetInternal(PreparedStatement ps, int index, Object value, LobCreator lobCreator)
      throws SQLException {
    byte[] newValue;
    if (value instanceof String) {
      newValue = ((String) value).getBytes();
    } else {
      newValue = (byte[]) value;
    }
    super.nullSafeSetInternal(ps, index, newValue, lobCreator);
  }

  @Override
  public Object fromXMLString(String xmlValue) {
    return xmlValue;
  }

  @Override
  public String objectToSQLString(Object value) {
    return '\'' + (value instanceof byte[] ? new String((byte[]) value) : value.toString()) + '\'';
  }

  @Override
  public String toXMLString(Object value) {
    if (value instanceof byte[]) {
      return new String((byte[]) value);
    }
    return value.toString();
  }

}
