/*
 * Loads only the section of an entry named by the wrapper's datatype, inside one transaction.
 * MAPPING, PROPERTY and SYNONYM load the header to get the master; MAPPING also purges alignment
 * conflicts and maps isoforms through the identifier mapper. ANNOTATION loads the general
 * annotations and takes the master from that loader. Any other datatype, or ANNOTATION without
 * annotations, returns null.
 */
package com.alvirio.nextprot.dataloader.swissprot;

import com.alvirio.nextprot.dao.BeanDAO;
import com.alvirio.nextprot.dataloader.Loader;
import com.alvirio.nextprot.dataloader.Watcher;
import com.alvirio.nextprot.datamodel.annotation.Variant;
import com.alvirio.nextprot.datamodel.identifier.MasterIdentifier;
import com.alvirio.nextprot.datamodel.identifier.ProteinIdentifier;

import java.util.Arrays;
import java.util.List;
import java.util.Set;

import javax.annotation.Resource;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

@Service("swissprotPartLoader")
public class SwissprotPartLoaderImpl implements SwissprotPartLoader {

	private final String DATASOURCE = "Uniprot";

	@Resource(name = "headerLoader")
	private Loader<MasterIdentifier, HeaderWrapper> headerLoader;

	@Resource(name = "proteinIdentifierMapper")
	private Loader<ProteinIdentifier, ProteinIdentifierWrapper> isoformMapper;

	@Resource(name = "swissprotAnnotationLoader")
	private Loader<MasterIdentifier, AnnotationListWrapper> swissprotAnnotationLoader;

	@Autowired
	protected BeanDAO beanDAO;

	Watcher watch = new Watcher("SwissprotEntryLoader", false);

	/**
	 * loads a <code>SwissprotEntryWrapper</code> into the database
	 */
	@Transactional(propagation = Propagation.REQUIRED)
	public MasterIdentifier loadSwissProtEntry(SwissprotEntryWrapper wrapper) {

		watch.start();
		this.updateDatasource(wrapper);
		watch.stop("updateDatasource");

		MasterIdentifier master = null;
		// For example, "SYNONYM" loads the header only, "MAPPING" loads the header and then the
		// isoforms, and "ANNOTATION" skips this block entirely.
		List<String> headerDataTypes = Arrays.asList("MAPPING", "PROPERTY", "SYNONYM");

		if (headerDataTypes.contains(wrapper.getDatatype())) {

			watch.start();
			// load the master entry
			master = headerLoader.load(wrapper.getHeader());

			watch.stop("headerLoader");

			if (wrapper.getDatatype().equals("MAPPING")) {

				watch.start();

				if (wrapper.getIsoforms() != null && !wrapper.getIsoforms().isEmpty()) {
					this.purgeAlignmentConflicts(master);
					// Unlike the full entry loader, the result is not used and isoforms missing
					// from the wrapper are not removed.
					isoformMapper.load(wrapper.getIsoforms());
				}
				watch.stop("isoformLoader");
			}
		}

		if (wrapper.getDatatype().equals("ANNOTATION") && wrapper.getAnnotations() != null) {

			watch.start();
			wrapper.updateAnnotationType();
			// For ANNOTATION the header is not loaded, so the master comes from the annotation
			// loader.
			master = swissprotAnnotationLoader.load(wrapper.getAnnotations());

			watch.stop("annotationsLoader");
		}

		watch.print();

		// This is null when the datatype matched neither branch.
		return master;
	}

	private void purgeAlignmentConflicts(MasterIdentifier master) {
		Set<Variant> conflicts = master.getAlignmentConflicts();
		if (conflicts == null || conflicts.isEmpty()) {
			return;
		}
		for (Variant conflict : conflicts) {
			master.removeAnnotation(conflict);
		}
	}

	/**
	 * sets the datasource to uniprot and adds the datatype to the header
	 */
	private void updateDatasource(SwissprotEntryWrapper wrapper) {

		wrapper.setDatasource(DATASOURCE);
		if (wrapper.getHeader() != null) {
			wrapper.getHeader().setDatasource(DATASOURCE);
			// The datatype is recorded on the header only when a header exists.
			wrapper.getHeader().addDatatype(wrapper.getDatatype());
		}

		if (wrapper.getIsoforms() != null) {
			for (ProteinIdentifierWrapper isoform : wrapper.getIsoforms()) {
				isoform.setDatasource(DATASOURCE);
			}
		}
		if (wrapper.getAnnotations() != null) {
			wrapper.getAnnotations().setDatasource(DATASOURCE);
		}
	}
}
