package com.alvirio.nextprot.datamodel.type;

import com.alvirio.nextprot.datamodel.BaseBean;

import java.io.Serializable;

import org.hibernate.HibernateException;
import org.hibernate.engine.SessionImplementor;
import org.hibernate.id.SequenceGenerator;

/**
 * Sequence generator that keeps an id the new bean already carries. The root annotation-type terms
 * come from the cv term file with their fixed ids (the AnnotationCategory values up to 100); every
 * other new bean gets the next value of the sequence.
 */
public class AssignedOrSequenceGenerator extends SequenceGenerator {

  @Override
  public Serializable generate(SessionImplementor session, Object object) throws HibernateException {
    Long id = ((BaseBean) object).getId();
    return id != null ? id : super.generate(session, object);
  }
}
