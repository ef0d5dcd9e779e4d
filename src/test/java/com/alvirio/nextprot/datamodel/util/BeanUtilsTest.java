/*
 * Checks the association helpers of BeanUtils through the add and remove methods of
 * ExperimentalContext and Publication. A one-to-many link keeps the child's back-reference in
 * step, and a many-to-many link is kept on both beans. An unknown property name throws
 * BeanPropertyException without touching the bean.
 */
package com.alvirio.nextprot.datamodel.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.alvirio.nextprot.datamodel.cv.CvDatabase;
import com.alvirio.nextprot.datamodel.resource.DbXref;
import com.alvirio.nextprot.datamodel.resource.ExperimentalContext;
import com.alvirio.nextprot.datamodel.resource.ExperimentalContextSynonym;
import com.alvirio.nextprot.datamodel.resource.Publication;
import com.alvirio.nextprot.datamodel.type.cv.PublicationType;
import com.alvirio.nextprot.datamodel.type.cv.SynonymType;
import com.alvirio.nextprot.exception.BeanPropertyException;

import org.junit.Test;

/**
 * The association rules of BeanUtils that the loaders rely on, through the beans' own add/remove
 * methods.
 */
public class BeanUtilsTest {

	@Test
	public void oneToManyAddSetsBackReferenceAndRemoveClearsIt() {
		ExperimentalContext context = new ExperimentalContext();
		ExperimentalContextSynonym synonym = new ExperimentalContextSynonym("liver", SynonymType.NAME, true);

		// The null collection is created on the first add.
		assertTrue(context.addSynonym(synonym));
		assertEquals(1, context.getContextSynonyms().size());
		assertTrue(context.getContextSynonyms().contains(synonym));
		assertSame(context, synonym.getExperimentalContext());
		// An equal child does not change the collection.
		assertFalse(context.addSynonym(new ExperimentalContextSynonym("liver", SynonymType.NAME, true)));
		assertEquals(1, context.getContextSynonyms().size());

		// The collection stays non-null after its last element is removed, since isEmpty is then
		// called on it.
		assertTrue(context.removeSynonym(synonym));
		assertTrue(context.getContextSynonyms().isEmpty());
		assertNull(synonym.getExperimentalContext());

		// A child that is not in the collection keeps its back-reference.
		ExperimentalContext other = new ExperimentalContext();
		ExperimentalContextSynonym foreign = new ExperimentalContextSynonym("heart", SynonymType.NAME, true);
		other.addSynonym(foreign);
		// Removal is refused because heart is not in this context's set, so the link made by
		// other.addSynonym survives.
		assertFalse(context.removeSynonym(foreign));
		assertSame(other, foreign.getExperimentalContext());
	}

	@Test
	public void manyToManyIsKeptOnBothSides() {
		Publication publication = new Publication(PublicationType.ARTICLE);
		DbXref xref = new DbXref("12345", new CvDatabase("PubMed"));

		assertTrue(publication.addDbXref(xref));
		assertTrue(publication.getDbXrefs().contains(xref));
		assertTrue(xref.getPublications().contains(publication));
		// A DbXref holds both a publications collection and a single publication reference, and
		// the add sets both.
		assertSame(publication, xref.getPublication());

		assertTrue(publication.removeDbXref(xref));
		assertTrue(publication.getDbXrefs().isEmpty());
		// Removing from one side also empties the other side's collection.
		assertTrue(xref.getPublications().isEmpty());
		// Removing from a collection that was never created gives false.
		assertFalse(publication.removeCitedDbXref(xref));
	}

	@Test
	public void unknownPropertyThrows() {
		ExperimentalContext context = new ExperimentalContext();
		ExperimentalContextSynonym synonym = new ExperimentalContextSynonym("liver", SynonymType.NAME, true);
		try {
			// The property name must match the collection's own name, contextSynonyms; synonyms is
			// not one.
			BeanUtils.addToSet(context, "synonyms", synonym);
			throw new AssertionError("no exception for an unknown collection");
		} catch (BeanPropertyException expected) {
		}
		try {
			// Here the collection name is right, but context is not the name of the
			// back-reference, which is experimentalContext.
			BeanUtils.addOneToManyAssociation(context, "contextSynonyms", synonym, "context");
			throw new AssertionError("no exception for an unknown back-reference");
		} catch (BeanPropertyException expected) {
		}
		// Neither failing call created the collection, so a failure leaves the bean unchanged.
		assertNull(context.getContextSynonyms());
	}
}
