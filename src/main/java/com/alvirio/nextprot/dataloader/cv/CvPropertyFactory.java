/*
 * Resolves a property's CV name and, depending on that name's type, its value against the
 * database, filling the property in place. Name lookups and name-plus-value lookups are cached in
 * two maps until clearCache. Name resolution always comes first because the type switch reads the
 * resolved name. Only the single-bean getBean methods do work.
 */
package com.alvirio.nextprot.dataloader.cv;

import com.alvirio.nextprot.dao.cv.CvPropertyNameDAO;
import com.alvirio.nextprot.dao.cv.CvPropertyValueDAO;
import com.alvirio.nextprot.dataloader.AbstractFactory;
import com.alvirio.nextprot.dataloader.Watcher;
import com.alvirio.nextprot.dataloader.swissprot.BeanFactory;
import com.alvirio.nextprot.datamodel.common.BasePropertyCv;
import com.alvirio.nextprot.datamodel.cv.CvPropertyName;
import com.alvirio.nextprot.datamodel.cv.CvPropertyValue;
import com.alvirio.nextprot.datamodel.cv.CvTerm;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service("cvPropertyFactory")
public class CvPropertyFactory<T extends BasePropertyCv, E extends BasePropertyCv> extends AbstractFactory implements BeanFactory<T, E> {

    @Autowired
    private CvPropertyNameDAO cvPropertyNameDAO;
    @Autowired
    private CvPropertyValueDAO cvPropertyValueDAO;

    /**
     * Keyed by CV name; it lets repeated property names reach the name DAO once per cache
     * lifetime.
     */
    private HashMap <String, CvPropertyName> hPropertyName = new HashMap <String, CvPropertyName>();
    /**
     * Keyed by the CV name and the raw value joined by a colon; for example, name "n" with value
     * "v" gives the key "n:v".
     */
    private HashMap <String, CvPropertyValue> hPropertyValue = new HashMap <String, CvPropertyValue>();

    Watcher watch = new Watcher("CvPropertyFactory", false);

    /**
     * Both list-based methods are unsupported and throw a RuntimeException wrapping
     * NoSuchMethodException.
     */
    public List<T> getBeans(List<E> parameters) {
        throw new RuntimeException(new NoSuchMethodException());
    }

    public Map<T, T> getMappingBeans(List<E> parameters) {
        throw new RuntimeException(new NoSuchMethodException());
    }

    @Transactional
    public T getBean(E property, boolean rollback) {
        return buildProperty(property, rollback);
    }

    /**
     * The one-argument form passes rollback as true.
     */
    @Transactional
    public T getBean(E property) {
        return buildProperty(property, true);
    }

    private T buildProperty(E property, boolean rollback) {
        watch.start();
        // On a cache miss the DAO result is stored under the incoming name, so later properties
        // with that name reuse it.
        if (hPropertyName.containsKey(property.getCvPropertyName().getCvName())) {
            property.setCvPropertyName(hPropertyName.get(property.getCvPropertyName().getCvName()));
        } else {
            CvPropertyName cvPropertyName = cvPropertyNameDAO.findByName(property.getCvPropertyName().getCvName());
            property.setCvPropertyName(cvPropertyName);
            synchronized (hPropertyName){
                hPropertyName.put(property.getCvPropertyName().getCvName(), cvPropertyName);
            }
        }
        watch.stop("processCvPropertyName");
        // Only CV_VALUE and CV_TERM trigger further resolution; any other property type returns
        // with only its name resolved.
        switch (property.getCvPropertyName().getPropertyType()) {
            case CV_VALUE : watch.start(); processCvPropertyValue(property); watch.stop("processCvPropertyValue"); break;
            case CV_TERM : watch.start(); processCvTermValue(property, rollback); watch.stop("processCvTermValue"); break;
        }
        watch.print();
        // Returns the same property object after in-place mutation, with an unchecked cast to T.
        return (T) property;
    }


    private void processCvPropertyValue(E property) {
        String key = property.getCvPropertyName().getCvName()+":"+property.getPropertyValue();
        if (hPropertyValue.containsKey(key)) {
            property.setCvPropertyValue(hPropertyValue.get(key));
        } else {
            CvPropertyValue cvPropertyValue = cvPropertyValueDAO.findByValueAndProperty(property.getPropertyValue(),
                    property.getCvPropertyName());
            property.setCvPropertyValue(cvPropertyValue);
            synchronized (hPropertyValue){
                hPropertyValue.put(key, cvPropertyValue);
            }
        }
    }

    /**
     * Term values are looked up through the inherited getCvTermFromDb, using the name's category
     * and the rollback flag, and are not cached in this class.
     */
    private void processCvTermValue(E property, boolean rollback) {
        CvTerm cvTermValue = getCvTermFromDb(property.getPropertyValue(), property.getCvPropertyName().getCvTermCategory(), rollback);
        property.setCvTermValue(cvTermValue);
    }

    /**
     * Empties the inherited cache and both lookup maps, so the next lookups go back to the DAOs.
     */
    @Override
    public void clearCache() {
        super.clearCache();
        synchronized (hPropertyName){
            hPropertyName.clear();
        }
        synchronized (hPropertyValue){
            hPropertyValue.clear();
        }
    }
}
