package com.alvirio.nextprot.dao;

import com.alvirio.nextprot.datamodel.BaseBean;

import java.util.List;

/**
 *
 * DAO for beans.
 *
 */
public interface BeanDAO {
	
	
	//get unique bean by Id
	public <T extends BaseBean> T getById(Class<T> clazz, Long id);
	
	//get list of beans by ids
	public <T extends BaseBean> List<T> getByIds(Class<T> clazz, List<Long> id);
		
	//get unique bean by example
	public <T extends BaseBean> T findByExample(Class<T> clazz, T example);

	//save bean
	public <T extends BaseBean> void save(T bean);

	//delete bean
	public <T extends BaseBean> void remove(T bean);
	
	
	//remove bean by id
	public <T extends BaseBean> void removeById(Class<T> clazz, Long id);
	
	//get count
	public <T extends BaseBean> int count(Class<T> clazz);	
	
	//get all IDs list
	public <T extends BaseBean> List<Long> getAllIds(Class<T> clazz);

	//hibernate flush
	public <T extends BaseBean> void flush();
	
}
