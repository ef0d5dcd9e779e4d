/*
 * Drives search index rebuilding through the index DAO for a configured list of bean classes. A
 * full run or a per-class run does full-text indexing, then builds spell-check data, then
 * auto-completion data for each selected class, with each call in one transaction. A single master
 * entry is looked up by unique name and indexed on its own.
 */
package com.alvirio.nextprot.search;

import com.alvirio.nextprot.dao.identifier.MasterIdentifierDAO;
import com.alvirio.nextprot.dao.search.IndexDAO;
import com.alvirio.nextprot.datamodel.BaseBean;
import com.alvirio.nextprot.datamodel.identifier.MasterIdentifier;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service( "indexService" )
public class IndexServiceImpl implements IndexService {

	@Autowired
	private IndexDAO indexDAO;
	@Autowired
	private MasterIdentifierDAO masterDAO;

	/**
	 * Set through the setter rather than autowired; indexAll and indexOneClass iterate it, so it
	 * must be set before either is called.
	 */
	private List<Class<? extends BaseBean>> indexedClasses;

	public List<Class<? extends BaseBean>> getIndexedClasses() {
		return indexedClasses;
	}

	public void setIndexedClasses( List<Class<? extends BaseBean>> indexedClasses ) {
		this.indexedClasses = indexedClasses;
	}

	@Override
	@Transactional
	public void indexAll() {

		for ( final Class<? extends BaseBean> clazz : indexedClasses ) {
			// Full-text indexation
			indexDAO.index( clazz );
			// Spell checking
			indexDAO.buildSpellCheck( clazz );
			// Auto-completion
			indexDAO.buildAutoComplete( clazz );
		}
	}

	@Override
	@Transactional
	public void indexOneMaster(String uniqueName){
		MasterIdentifier master = masterDAO.findByUniqueName(uniqueName);
		System.err.println("master: "+master.getId());
		indexDAO.index(master);
	}

	@Override
	@Transactional
	public void indexOneClass(String className) {
		boolean indexed = false;
		for ( final Class<? extends BaseBean> clazz : indexedClasses ) {
			// Simple names are compared case-insensitively, so "foo" selects a class named Foo,
			// and each matching class in the list is indexed.
			if(clazz.getSimpleName().equalsIgnoreCase(className)){
				System.err.println("Indexation of "+clazz.getSimpleName());
				// Full-text indexation
				indexDAO.index( clazz );
				// Spell checking
				indexDAO.buildSpellCheck( clazz );
				// Auto-completion
				indexDAO.buildAutoComplete( clazz );
				indexed = true;
			}
		}
		// When no class matched, nothing is indexed and the accepted simple names are printed to
		// standard error instead.
		if(!indexed) {
			System.err.print("Invalid class name ["+className+"], should be one of [");
			for ( final Class<? extends BaseBean> clazz : indexedClasses ) {
				System.err.print(clazz.getSimpleName()+"; ");
			}
			System.err.println("]");

		}
	}
}
