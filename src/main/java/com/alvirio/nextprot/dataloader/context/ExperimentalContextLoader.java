/*
 * Inserts or updates experimental contexts, matching each against the database by MD5. For every
 * wrapper, processLoad first swaps CV terms and the metadata publication for stored entities and
 * links synonyms back to the context. It then looks the MD5 up, reconciles synonyms on the stored
 * or new bean, copies properties when the bean already existed, and flushes. The inherited
 * dbAction starts at IGNORE for each wrapper and is raised as changes are found.
 */
package com.alvirio.nextprot.dataloader.context;

import com.alvirio.nextprot.dao.cv.CvTermDAO;
import com.alvirio.nextprot.dao.resource.ExperimentalContextDAO;
import com.alvirio.nextprot.dao.resource.PublicationDAO;
import com.alvirio.nextprot.dataloader.AbstractBaseLoader;
import com.alvirio.nextprot.dataloader.CollectionComparator;
import com.alvirio.nextprot.dataloader.DbAction;
import com.alvirio.nextprot.datamodel.BaseBean;
import com.alvirio.nextprot.datamodel.cv.CvTerm;
import com.alvirio.nextprot.datamodel.resource.ExperimentalContext;
import com.alvirio.nextprot.datamodel.resource.ExperimentalContextSynonym;
import com.alvirio.nextprot.datamodel.resource.Publication;
import com.alvirio.nextprot.datamodel.type.cv.CvTermCategory;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.dao.DataRetrievalFailureException;
import org.springframework.orm.ObjectRetrievalFailureException;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

@Service("experimentalContextLoader")
public class ExperimentalContextLoader<E extends ExperimentalContextWrapper> extends AbstractBaseLoader<ExperimentalContext, E> {

	@Autowired
	private ExperimentalContextDAO experimentalContexDAO;
	@Autowired
	private CvTermDAO cvTermDAO;
	@Autowired
	private PublicationDAO publiDAO;

	/**
	 * A missing row surfaces as ObjectRetrievalFailureException; returning null makes processLoad
	 * insert the wrapped bean.
	 */
	private ExperimentalContext getBeanFromDb(E wrapper) {
		try {
			return experimentalContexDAO.findByMd5(wrapper.getWrappedBean().getMd5());
		} catch (ObjectRetrievalFailureException e) {
			return null;
		}
	}

	/**
	 * Each CV term is looked up by getCvTermFromDb; when the lookup yields null, the parsed term
	 * stays on the context.
	 */
	protected void preprocessing(ExperimentalContextWrapper wrapper) {
		ExperimentalContext context = wrapper.getWrappedBean();

		CvTerm dbTissue = getCvTermFromDb(context.getTissue());
		if (dbTissue != null)
			context.setTissue(dbTissue);
		CvTerm dbStage = getCvTermFromDb(context.getDevelopmentalStage());
		if (dbStage != null)
			context.setDevelopmentalStage(dbStage);
		CvTerm dbCellLine = getCvTermFromDb(context.getCellLine());
		if (dbCellLine != null)
			context.setCellLine(dbCellLine);
		CvTerm dbDisease = getCvTermFromDb(context.getDisease());
		if (dbDisease != null)
			context.setDisease(dbDisease);
		CvTerm dbOrganelle = getCvTermFromDb(context.getOrganelle());
		if (dbOrganelle != null)
			context.setOrganelle(dbOrganelle);
		CvTerm dbMethod = getCvTermFromDb(context.getDetectionMethod());
		if (dbMethod != null)
			context.setDetectionMethod(dbMethod);
		// The metadata publication is found by the accession as a cross-reference in the
		// neXtProtDoc database; with no accession the metadata is left as parsed.
		if (wrapper.getMdataAccession() != null) {
			Publication mdata = publiDAO.findByDbXref(wrapper.getMdataAccession(), "neXtProtDoc");
			context.setMetadata(mdata);
		}
		// Synonyms point back to this context before processSynonyms compares and attaches them.
		if (context.getContextSynonyms() != null)
			for (ExperimentalContextSynonym syn : context.getContextSynonyms()) {
				syn.setExperimentalContext(context);
			}
		// The hash is taken on the bean as it stands after the replacements above, and
		// getBeanFromDb searches with it.
		context.computeMd5(); // after preprocessing
	}

	@Override
	protected final ExperimentalContext processLoad(E wrapper) {
		dbAction.set(DbAction.IGNORE);
		ExperimentalContext context = wrapper.getWrappedBean();
		preprocessing(wrapper);
		ExperimentalContext dbContext = getBeanFromDb(wrapper);
		if (dbContext == null) {
			dbContext = context;
			dbAction.set(DbAction.INSERT);
		}
		processAssociations(dbContext, wrapper);
		// Properties are copied only when the action sorts after INSERT in DbAction, so a bean
		// just set to INSERT, already the parsed one, skips the copy. A modification turns the
		// action into UPDATE only if it currently sorts after UPDATE.
		if (dbAction.get().compareTo(DbAction.INSERT) > 0) {
			boolean modified = copyProperties(context, dbContext);
			if (modified && dbAction.get().compareTo(DbAction.UPDATE) > 0)
				dbAction.set(DbAction.UPDATE);
		}
		flushBean(dbContext);

		return dbContext;
	}

	protected void processAssociations(ExperimentalContext dbBean, E wrapper) {
		ExperimentalContext context = wrapper.getWrappedBean();
		processSynonyms(dbBean, context.getContextSynonyms());
	}

	private void processSynonyms(ExperimentalContext dbBean, Set<ExperimentalContextSynonym> synonyms) {
		// Synonyms only on the stored bean are removed and those only in the parsed set are added;
		// updateDbAction then adjusts the action from what the comparator found.
		CollectionComparator<ExperimentalContextSynonym> comparator = new CollectionComparator<ExperimentalContextSynonym>(dbBean.getContextSynonyms(), synonyms);
		for (ExperimentalContextSynonym syn : comparator.getOnlyInFirstCollection()) {
			dbBean.removeSynonym(syn);
		}
		for (ExperimentalContextSynonym syn : comparator.getOnlyInSecondCollection()) {
			dbBean.addSynonym(syn);
		}
		updateDbAction(comparator);
	}

	@Override
	public void injectRelatedEntity(BaseBean relatedEntity) {
	}

	@Override
	@Transactional(propagation = Propagation.REQUIRED)
	public ExperimentalContext load(E wrapper) {
		return processLoad(wrapper);
	}

	@Override
	@Transactional(propagation = Propagation.REQUIRED)
	public List<ExperimentalContext> load(List<E> wrappers) {
		List<ExperimentalContext> dbContexts = new ArrayList<ExperimentalContext>();
		for (E wrapper : wrappers) {
			ExperimentalContext dbContext = processLoad(wrapper);
			if (logger.isDebugEnabled())
				logger.debug("LOADED: " + dbContext.toString());
			dbContexts.add(dbContext);
		}
		return dbContexts;
	}

	@Override
	protected List<String> getAdditionalPropertiesToIgnore() {
		return additionalPropertiesToIgnore;
	}

	/**
	 * A null term returns null. A name ending in [ACC] is an accession: "ABC_1 [ACC]" has the
	 * marker removed and is trimmed to "ABC_1", then looked up in the term's category. Otherwise
	 * the official name is tried, and on DataRetrievalFailureException the same name is tried as a
	 * synonym.
	 */
	protected CvTerm getCvTermFromDb(CvTerm cvTerm) {

		if (cvTerm == null)
			return null;

		CvTermCategory cvTermCategory = cvTerm.getCvTermCategory();
		String cvTermName = cvTerm.getCvName();
		if (cvTermName.endsWith("[ACC]")) {
			String acc = cvTermName.replace("[ACC]", "").trim();
			return cvTermDAO.findByAccessionNumber(acc, cvTermCategory);
		}

		// search by name
		try {
			// try to get the term from its official name...
			return cvTermDAO.findByNameAndCategory(cvTermName, cvTermCategory);

		} catch (DataRetrievalFailureException e1) {

			// ... if it fails try to get it from a syonymn
			return cvTermDAO.findBySynonymAndCategory(cvTermName, cvTermCategory);
		}

	}

}
