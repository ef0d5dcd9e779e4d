/*
 * Static helpers that slice lists of CvTermWrapper by category or by the wrapped term's status,
 * and pull out accessions, names and distinct values. Each helper builds and returns a new
 * collection and leaves the input list as it was. Results that are lists keep the input order.
 */
package com.alvirio.nextprot.dataloader.cv;

import com.alvirio.nextprot.datamodel.type.cv.CvTermCategory;
import com.alvirio.nextprot.datamodel.type.cv.Status;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class CvTermWrapperUtils {

	private static final Log LOGGER = LogFactory.getLog(CvTermWrapperUtils.class);

	public static List<CvTermWrapper> filterByCategory(List<CvTermWrapper> wrappers, CvTermCategory category) {
		List<CvTermWrapper> result = new ArrayList<>();
		for (CvTermWrapper wrapper : wrappers) {
			if (wrapper.getCvTermCategory().equals(category))
				result.add(wrapper);
		}
		return result;
	}

	/**
	 * Gives one entry per wrapper in input order, read from the term's DbXref, so every wrapped
	 * term needs a DbXref here.
	 */
	public static String[] getAccessionCodes(List<CvTermWrapper> wrappers) {

		List<String> result = new ArrayList<>();
		for (CvTermWrapper wrapper : wrappers) {
			result.add(wrapper.getWrappedBean().getDbXref().getAccession());
		}
		return result.toArray(new String[result.size()]);
	}

	/**
	 * Groups the accessions named in all wrappers' relationships by each relationship's category,
	 * using laodedCategory for relationships that carry none. For example, relationships (A1, no
	 * category) and (A2, category X) with laodedCategory L give {L: {A1}, X: {A2}}. Sets drop
	 * duplicate accessions. An empty accession is skipped but still creates its category's key,
	 * possibly with an empty set.
	 */
	public static HashMap<CvTermCategory, Set<String>> getAccessionCodesFromRelationships(List<CvTermWrapper> wrappers, CvTermCategory laodedCategory) {
		HashMap<CvTermCategory, Set<String>> accListByCategory = new HashMap<>();
		CvTermCategory category;

		Set<String> accList;
		for (CvTermWrapper wrapper : wrappers) {
			if (wrapper.getRelationships() == null)
				continue;
			for (Relationship rel : wrapper.getRelationships()) {
				category = rel.getCvTermCategory() == null ? laodedCategory : rel.getCvTermCategory();
				if (!accListByCategory.containsKey(category))
					accListByCategory.put(category, new HashSet<String>());
				accList = accListByCategory.get(category);
				if (!rel.getAccession().isEmpty())
					accList.add(rel.getAccession());
			}
		}
		return accListByCategory;
	}

	public static String[] getCvNames(List<CvTermWrapper> wrappers) {

		List<String> result = new ArrayList<>();
		for (CvTermWrapper wrapper : wrappers) {
			result.add(wrapper.getWrappedBean().getCvName());
		}
		return result.toArray(new String[result.size()]);
	}

	/**
	 * Keeps first-seen order, deduplicating with List.contains and therefore with equals.
	 */
	public static List<CvTermCategory> getDistinctCategories(List<CvTermWrapper> wrappers) {

		List<CvTermCategory> result = new ArrayList<>();
		for (CvTermWrapper wrapper : wrappers) {
			if (!result.contains(wrapper.getCvTermCategory()))
				result.add(wrapper.getCvTermCategory());
		}
		return result;
	}

	/**
	 * Uses the same first-seen deduplication as getDistinctCategories, applied to the wrapped
	 * terms' statuses.
	 */
	public static List<Status> getDistinctStatus(List<CvTermWrapper> wrappers) {

		List<Status> result = new ArrayList<>();
		for (CvTermWrapper wrapper : wrappers) {
			if (!result.contains(wrapper.getWrappedBean().getStatus()))
				result.add(wrapper.getWrappedBean().getStatus());
		}
		return result;
	}

	/**
	 * filterByStatus and filterByNotInStatus split a list into two complementary parts for the
	 * same status.
	 */
	public static List<CvTermWrapper> filterByStatus(List<CvTermWrapper> wrappers, Status status) {
		List<CvTermWrapper> result = new ArrayList<>();
		for (CvTermWrapper wrapper : wrappers) {
			if (wrapper.getWrappedBean().getStatus().equals(status))
				result.add(wrapper);
		}
		return result;
	}

	public static List<CvTermWrapper> filterByNotInStatus(List<CvTermWrapper> wrappers, Status status) {
		List<CvTermWrapper> result = new ArrayList<>();
		for (CvTermWrapper wrapper : wrappers) {
			if (!wrapper.getWrappedBean().getStatus().equals(status))
				result.add(wrapper);
		}
		return result;
	}
}
