/*
 * Loads a stored sequence identifier by its unique name and hands it to a subclass's
 * processBean(T), which does the actual postprocessing. The string entry point runs in a
 * transaction and resolves the name through the DAO, so the subclass works on the stored entity
 * inside that same transaction. Subclasses can also resolve controlled-vocabulary datasources by
 * name through the injected factory.
 */
package com.alvirio.nextprot.dataloader.processor;

import com.alvirio.nextprot.dao.identifier.SequenceIdentifierDAO;
import com.alvirio.nextprot.dataloader.swissprot.BeanFactory;
import com.alvirio.nextprot.datamodel.cv.CvDatasource;
import com.alvirio.nextprot.datamodel.identifier.SequenceIdentifier;

import javax.annotation.Resource;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * Override this class if you want to implement a post processor to complete the integration of a resource
 */
public abstract class AbstractSequenceIdentifierPostprocessor<T extends SequenceIdentifier> implements DataPostprocessor<T> {

        @Autowired
        private SequenceIdentifierDAO sequenceIdentifierDAO;

        @Resource(name = "cvDatasourceFactory")
        protected BeanFactory<CvDatasource,String> cvDatasourceFactory;

	@SuppressWarnings("unchecked")
	@Transactional(propagation = Propagation.REQUIRED)
	public T processBean(String uniqueName) {
            // The lookup and the subclass work share one transaction because the abstract overload
            // is called from inside this method.
            return processBean(getBeanFromDb(uniqueName));
        }

        @SuppressWarnings("unchecked")
        public T getBeanFromDb(String uniqueName) {
            // A name without the "NX_" prefix gets it added before the lookup, so "P12345" and
            // "NX_P12345" both query "NX_P12345". A null name throws NullPointerException here.
            if (! uniqueName.startsWith("NX_")) {
                return (T) sequenceIdentifierDAO.findByUniqueName("NX_"+uniqueName);
            } else {
                return (T) sequenceIdentifierDAO.findByUniqueName(uniqueName);
            }
        }

	public abstract T processBean(T sequenceIdentifier);

        public T processBean(T bean, String str) {
            return null;
        }

        public void setDatasource(String datasource) {
        }

        /**
         * This method is final, so subclasses cannot change how a datasource name is resolved; the
         * name goes straight to the factory bean.
         */
        protected final CvDatasource getCvDatasourceFromDb(String datasourceName) {
            return cvDatasourceFactory.getBean(datasourceName);
        }
}
