package com.alvirio.nextprot.dataloader.swissprot;

import com.alvirio.nextprot.dataloader.Wrapper;
import com.alvirio.nextprot.dataloader.dto.RawAnnotation;
import com.alvirio.nextprot.datamodel.type.annotation.AnnotationCategory;

import java.util.ArrayList;
import java.util.List;

/**
 * The raw annotations of one category and one datasource for an entry. The bean id is the entry
 * accession; the isoform accession names the isoform whose positions the features are given on.
 */
public class AnnotationListWrapper extends AbstractSwissProtEntryWrapper implements Wrapper<List<RawAnnotation>> {

	private static final long serialVersionUID = 8650927137524611840L;

	private String datasource;
	private AnnotationCategory annotationCategory;
	private String isoformAccession;
	/**
	 * True when the feature positions are already on the master, so no conversion is done.
	 */
	private boolean preComputedFeatures;
	private boolean computeGenomePosition;
	private List<RawAnnotation> wrappedBean;

	@Override
	public List<RawAnnotation> getWrappedBean() {
		return wrappedBean;
	}

	@Override
	public void setWrappedBean(List<RawAnnotation> wrappedBean) {
		this.wrappedBean = wrappedBean;
	}

	@Override
	public String getBeanId() {
		return getAc();
	}

	/**
	 * Returns the annotations of the given raw type (e.g. "subcellular location"), in list order;
	 * an empty list when there is none.
	 */
	public List<RawAnnotation> getAnnotationsByType(String type) {
		List<RawAnnotation> annotations = new ArrayList<RawAnnotation>();
		if (wrappedBean == null)
			return annotations;
		for (RawAnnotation annotation : wrappedBean) {
			if (type.equals(annotation.getType()))
				annotations.add(annotation);
		}
		return annotations;
	}

	/**
	 * Stamps the wrapper datasource on every raw annotation. Nothing happens when the list is null
	 * or no datasource is set.
	 */
	public void propagateDatasource() {
		if (wrappedBean == null || datasource == null)
			return;
		for (RawAnnotation annotation : wrappedBean) {
			annotation.setDatasource(datasource);
		}
	}

	@Override
	public String getDatasource() {
		return datasource;
	}

	public void setDatasource(String datasource) {
		this.datasource = datasource;
	}

	public AnnotationCategory getAnnotationCategory() {
		return annotationCategory;
	}

	public void setAnnotationCategory(AnnotationCategory annotationCategory) {
		this.annotationCategory = annotationCategory;
	}

	public String getIsoformAccession() {
		return isoformAccession;
	}

	public void setIsoformAccession(String isoformAccession) {
		this.isoformAccession = isoformAccession;
	}

	public boolean isPreComputedFeatures() {
		return preComputedFeatures;
	}

	public void setPreComputedFeatures(boolean preComputedFeatures) {
		this.preComputedFeatures = preComputedFeatures;
	}

	public boolean getComputeGenomePosition() {
		return computeGenomePosition;
	}

	public void setComputeGenomePosition(boolean computeGenomePosition) {
		this.computeGenomePosition = computeGenomePosition;
	}
}
