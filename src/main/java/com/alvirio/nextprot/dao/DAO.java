package com.alvirio.nextprot.dao;

import java.io.Serializable;

/**
 *
 * Interface definition for the DAO patterns. The methods declared here are
 * implemented ed in the {@link AbstractDAO} class. At least the methods should be already implemented for the subclasses of the 
 * {@link AbstractDAO} class. This prevents from implementing again the same methods.
 *
 */
public interface DAO<T, ID extends Serializable> {

    /**
     * The AbstractDAO version throws on a null or unknown id and never returns null.
     */
    T getById(ID id);
    
    T findByExample(T t);

    void save(T t);

    void remove(ID id);
    
    int count();

}
