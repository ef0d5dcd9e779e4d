/*
 * Loads one parsed antibody entry in two steps: the identifier loader stores the antibody itself,
 * then the annotation list loader stores its summary annotations. Before either step runs, the
 * entry and its summary list are stamped with the Human protein atlas datasource, and the summary
 * list gets the expression-info category.
 */
package com.alvirio.nextprot.dataloader.expression;

import com.alvirio.nextprot.dataloader.Loader;
import com.alvirio.nextprot.dataloader.swissprot.AnnotationListWrapper;
import com.alvirio.nextprot.datamodel.identifier.AntibodyIdentifier;
import com.alvirio.nextprot.datamodel.type.annotation.AnnotationCategory;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;

@Service("antibodyEntryLoader")
public class AntibodyEntryLoaderImpl implements AntibodyEntryLoader{

	private final static String DATASOURCE = "Human protein atlas";
	@Resource(name="antibodyIdentifierLoader")
	private Loader<AntibodyIdentifier, AntibodyEntryWrapper> antibodyIdentifierLoader;
	@Resource(name="antibodyAnnotationListLoader")
	private Loader<AntibodyIdentifier, AnnotationListWrapper> annotationsLoader;

	@Override
	public AntibodyIdentifier load(AntibodyEntryWrapper wrapper) {
		// Rejected up front because both the datasource stamping and the annotation step
		// dereference the summary list.
		if (wrapper.getSummaryAnnotations() == null) throw new IllegalArgumentException("No summary annotation defined for antibody ["+wrapper.getBeanId()+"]");
		setWrapperDatasource(wrapper);
		// Runs before the annotation step because the annotation list loader finds its antibody in
		// the database by HPA id.
		AntibodyIdentifier dbAntibody = antibodyIdentifierLoader.load(wrapper);
		annotationsLoader.load(wrapper.getSummaryAnnotations());
		return dbAntibody;
	}

	private void setWrapperDatasource(AntibodyEntryWrapper wrapper) {
		// Sets both the entry and its summary list, since each loader reads the datasource from
		// the wrapper it receives.
		wrapper.setDatasource(DATASOURCE);
		wrapper.getSummaryAnnotations().setDatasource(DATASOURCE);
		wrapper.getSummaryAnnotations().setAnnotationCategory(AnnotationCategory.EXPRESSION_INFO);
	}
}
