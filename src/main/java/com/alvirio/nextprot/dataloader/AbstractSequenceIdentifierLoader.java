/*
 * Specializes the database loader for sequence identifiers. Before an insert it fills in defaults,
 * swaps in the stored datasource and cross-reference, adds an accession-code synonym and binds
 * properties to the identifier. Before an update it copies defaults between the two
 * cross-references and rebinds properties. Both paths mark the identifier VALID.
 * processBioSequence replaces a stored sequence that differs and reports through updateDbAction
 * whether anything changed.
 */
package com.alvirio.nextprot.dataloader;

import com.alvirio.nextprot.dataloader.swissprot.BeanFactory;
import com.alvirio.nextprot.datamodel.identifier.BioSequence;
import com.alvirio.nextprot.datamodel.identifier.IdentifierProperty;
import com.alvirio.nextprot.datamodel.identifier.IdentifierSynonym;
import com.alvirio.nextprot.datamodel.identifier.SequenceIdentifier;
import com.alvirio.nextprot.datamodel.resource.DbXref;
import com.alvirio.nextprot.datamodel.type.cv.Status;
import com.alvirio.nextprot.datamodel.type.cv.SynonymType;

import java.util.Arrays;
import java.util.List;

import javax.annotation.Resource;

public abstract class AbstractSequenceIdentifierLoader<T extends SequenceIdentifier, E extends Wrapper<T>> extends AbstractDBLoader<T, E> {

	@Resource(name = "cvPropertyFactory")
	protected BeanFactory<IdentifierProperty, IdentifierProperty> propertyFactory;

	/**
	 * Fixed-size list from Arrays.asList returned by getAdditionalPropertiesToIgnore, so callers
	 * cannot add to it.
	 */
	private List<String> additionalPropertiesToIgnore = Arrays.asList("uniqueName");

	@Override
	protected List<String> getAdditionalPropertiesToIgnore() {
		return this.additionalPropertiesToIgnore;
	}

	@Override
	protected void setDefaultValuesUponInsert(E wrapper) {

		T identifier = wrapper.getWrappedBean();
		identifier.setDefaultValues();

		identifier.setDatasource(getCvDatasourceFromDb(wrapper.getDatasource()));

		// The stored cross-reference replaces the incoming one after setDefaultValue has run
		// between them. The argument order (incoming, stored) matches the order used in
		// setDefaultValuesUponUpdate.
		DbXref dbXref = getDbXrefFromDb(identifier.getDbXref());
		setDefaultValue(identifier.getDbXref(), dbXref);
		identifier.setDbXref(dbXref);

		// Must run after the xref swap, because the synonym takes its accession and source from
		// identifier.getDbXref(). The loop below then points every synonym, including the new one,
		// at the stored xref.
		this.addSynonymForAccession(identifier);

		for (IdentifierSynonym syn : identifier.getIdentifierSynonyms()) {
			syn.setSource(identifier.getDbXref());
		}

		processIdentifierProperties(identifier);

		identifier.setStatus(Status.VALID);
	}

	@Override
	protected void setDefaultValuesUponUpdate(T dbIdentifier, E wrapper) {

		DbXref dbXref = dbIdentifier.getDbXref();
		DbXref xref = wrapper.getWrappedBean().getDbXref();

		// Defaults are copied only when both sides have an xref. Otherwise both are left
		// unchanged.
		if ((dbXref != null) && (xref != null)) {
			setDefaultValue(xref, dbXref);
		}

		processIdentifierProperties(wrapper.getWrappedBean());
		dbIdentifier.setStatus(Status.VALID);
	}

	protected void addSynonymForAccession(T identifier) {
		// contains, and so the synonym's equals, decides whether an accession synonym already
		// counts as present. The new synonym is added only when it is absent or the synonym
		// collection is null.
		IdentifierSynonym synonym = new IdentifierSynonym(identifier.getDbXref().getAccession(), SynonymType.ACCESSION_CODE, true);
		if (((identifier.getIdentifierSynonyms() == null) || !identifier.getIdentifierSynonyms().contains(synonym))) {
			synonym.setSource(identifier.getDbXref());
			synonym.setDatasource(identifier.getDatasource());
			identifier.addIdentifierSynonym(synonym);
		}
	}

	protected void processIdentifierProperties(T identifier) {

		if (identifier.getIdentifierProperties() == null) {
			return;
		}
		for (IdentifierProperty prop : identifier.getIdentifierProperties()) {
			// The back-reference is set on the bean the factory returns. The collection itself is
			// not modified here.
			prop = propertyFactory.getBean(prop);
			prop.setSequenceIdentifier(identifier);
		}
	}

	protected void processBioSequence(T dbIdentifier, BioSequence bioSequence) {

		boolean modified = false;

		BioSequence dbBioSequence = dbIdentifier.getBioSequence();

		// Three cases. No stored sequence: add the new one. A sequence that differs by equals:
		// remove the old one, then add the new one. An equal sequence: leave it and report no
		// change.
		if (dbBioSequence == null) {
			dbIdentifier.addBioSequence(bioSequence);
			modified = true;
		} else if (!dbBioSequence.equals(bioSequence)) {
			dbIdentifier.removeBioSequence(dbBioSequence);
			dbIdentifier.addBioSequence(bioSequence);
			modified = true;
		}
		updateDbAction(modified);
	}
}
