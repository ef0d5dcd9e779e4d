/*
 * Serves SequenceIdentifier beans looked up by main accession, keeping each result in an in-memory
 * map so that repeated requests for one accession reach the DAO once. The map is emptied whenever
 * it holds more than 100 entries, and lookups and clears synchronize on the map itself.
 */
package com.alvirio.nextprot.dataloader.experiment;

import com.alvirio.nextprot.dao.identifier.SequenceIdentifierDAO;
import com.alvirio.nextprot.dataloader.swissprot.BeanFactory;
import com.alvirio.nextprot.datamodel.identifier.SequenceIdentifier;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("sequenceIdentifierFactory")
public class SequenceIdentifierFactory implements BeanFactory<SequenceIdentifier, String> {

	@Autowired
	protected SequenceIdentifierDAO sequenceIdentifierDAO;

	/**
	 * Cache keyed by accession; it also serves as the lock shared by getBean and clearCache.
	 */
	protected Map<String, SequenceIdentifier> hSequenceIdentifier = new HashMap<String, SequenceIdentifier>();


	@Override
	public SequenceIdentifier getBean(String accessionCode) {
		// With 101 entries cached, the next call empties the map before its own lookup, so the
		// cache restarts from zero rather than evicting single entries.
		if(this.hSequenceIdentifier.size()>100)
			this.clearCache();
		synchronized(this.hSequenceIdentifier) {
			// A key that is not present causes one findByMainAccession call, and its result is
			// stored as returned; later calls for that accession read it from the map.
			if (!this.hSequenceIdentifier.containsKey(accessionCode)){
				SequenceIdentifier identifier = this.sequenceIdentifierDAO.findByMainAccession(accessionCode);
				this.hSequenceIdentifier.put(accessionCode, identifier);
			}
			return this.hSequenceIdentifier.get(accessionCode);
		}
	}

	@Override
	public SequenceIdentifier getBean(String parameter, boolean rollback) {
		return null;
	}
	
	@Override
	public void clearCache(){
		// Uses the same lock as getBean, so a clear cannot fall between a lookup's put and its
		// get.
		synchronized(this.hSequenceIdentifier) {
			this.hSequenceIdentifier.clear();
		}
	}

	@Override
	public List<SequenceIdentifier> getBeans(List<String> parameters) {
		throw new RuntimeException(new NoSuchMethodException());
	}

	@Override
	public Map<SequenceIdentifier,SequenceIdentifier> getMappingBeans(List<String> parameters) {
		throw new RuntimeException(new NoSuchMethodException());
	}

}
