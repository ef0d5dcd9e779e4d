/*
 * Fills in and checks the original residues of sequence variants on feature annotations, and links
 * disease names in their descriptions to UniProt disease terms. preprocessWrapper loads the master
 * entry and its isoforms. For each RawVariant it calls addOriginalSequence against the chosen
 * isoform, then processDiseaseCvTerm on the variant's description. Disease names are looked up
 * through getCvTermFromDb, which records both found and missing terms in the shared hCvTerms
 * cache. Variants are changed in place, and the same wrapper is returned.
 */
package com.alvirio.nextprot.dataloader.annotation;

import com.alvirio.nextprot.dao.cv.CvTermDAO;
import com.alvirio.nextprot.dao.identifier.MasterIdentifierDAO;
import com.alvirio.nextprot.dao.identifier.ProteinIdentifierDAO;
import com.alvirio.nextprot.dataloader.dto.RawAnnotation;
import com.alvirio.nextprot.dataloader.dto.RawVariant;
import com.alvirio.nextprot.dataloader.processor.DataPreprocessor;
import com.alvirio.nextprot.dataloader.swissprot.AnnotationListWrapper;
import com.alvirio.nextprot.datamodel.annotation.AnnotationProperty;
import com.alvirio.nextprot.datamodel.cv.CvTerm;
import com.alvirio.nextprot.datamodel.identifier.MasterIdentifier;
import com.alvirio.nextprot.datamodel.identifier.ProteinIdentifier;
import com.alvirio.nextprot.datamodel.identifier.SequencePosition;
import com.alvirio.nextprot.datamodel.type.annotation.AnnotationCategory;
import com.alvirio.nextprot.datamodel.type.cv.CvTermCategory;
import com.alvirio.nextprot.datamodel.type.cv.Status;
import com.alvirio.nextprot.datamodel.util.SequencePositionConverter;
import com.alvirio.nextprot.datamodel.visitor.helper.SequenceIdentifierHelper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.hibernate.NonUniqueResultException;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.dao.DataRetrievalFailureException;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.StringUtils;

@Service("proteinVariantPreprocessor")
public class ProteinVariantPreprocessor implements DataPreprocessor<AnnotationListWrapper> {

	@Autowired
	protected ProteinIdentifierDAO proteinDAO;

	@Autowired
	protected MasterIdentifierDAO masterDAO;

	@Autowired
	private CvTermDAO cvTermDAO;

	/**
	 * Lookup cache keyed by term name plus the category's integer value. A null value records a
	 * term that was not found, so it is not queried again. The cache lives on the service
	 * instance, so it persists across calls until it grows past 1000 entries.
	 */
	protected Map<String, CvTerm> hCvTerms = new HashMap<String, CvTerm>();

	@Override
	@Transactional(propagation = Propagation.REQUIRED)
	public AnnotationListWrapper preprocessWrapper(AnnotationListWrapper wrapper, boolean tolerateIncompleteData) {
		if (!wrapper.getAnnotationCategory().isChildOf(AnnotationCategory.FEATURE)) {
			return wrapper;
		}

		// features from precomputed annotations are ready to use
		if (wrapper.isPreComputedFeatures()) {
			return wrapper;
		}

		// Isoforms of the master entry named by the bean id are indexed by accession, so a variant
		// can name its own reference isoform.
		MasterIdentifier master = masterDAO.findByMainAccession(wrapper.getBeanId());
		HashMap<String, ProteinIdentifier> isoforms = new HashMap<String, ProteinIdentifier>();
		SequenceIdentifierHelper helper = new SequenceIdentifierHelper(master);
		if (helper.isMasterIdentifier()) {
			for (ProteinIdentifier isoform : helper.getMasterIdentifier().getIsoforms()) {
				isoforms.put(isoform.getDbXref().getAccession(), isoform);
			}
		}

		ProteinIdentifier mainIsoform = getMainIsoformFromDb(wrapper.getIsoformAccession());

		for (RawAnnotation rawAnnotation : wrapper.getWrappedBean()) {
			if (rawAnnotation instanceof RawVariant) {
				// A variant that names a reference isoform uses the matching map entry; any other
				// variant uses the wrapper's main isoform.
				ProteinIdentifier refIsoform = rawAnnotation.getRefIsoform() != null ? isoforms.get(rawAnnotation.getRefIsoform()) : mainIsoform;
				addOriginalSequence((RawVariant) rawAnnotation, refIsoform);

				processDiseaseCvTerm((RawVariant) rawAnnotation);

			}
		}
		return wrapper;
	}

	protected void addOriginalSequence(RawVariant rawVariant, ProteinIdentifier mainIsoform) {

		SequencePositionConverter converter = new SequencePositionConverter();

		if (rawVariant.getFeaturePositions() != null) {

			// Only single-position variants are accepted; two or more positions make
			// preprocessWrapper throw IllegalArgumentException.
			if (rawVariant.getFeaturePositions().size() > 1) {
				throw new IllegalArgumentException("The variant is defined " +
						"on more than one position:\n" + rawVariant);
			}

			SequencePosition positionOnIsoform = converter.shiftFirstPosition(rawVariant.getFeaturePositions()).get(0);

			String originalSequence = mainIsoform.retrieveSequenceRange(positionOnIsoform);

			// Replace specific ENSEMBL stop codon character ('*') with UniProt one 'U'.
			if (originalSequence.equals("*")) {
				originalSequence = "U";
			}

			if (StringUtils.hasText(rawVariant.getOriginal())) {
				// in case the original sequence is given,
				// it must match the sequence from the database
				String msg = originalSequence + " vs " + rawVariant.getOriginal() + "/"
						+ rawVariant.getVariant() + " at position "
						+ positionOnIsoform.getFirstPosition() + " on " + mainIsoform.getUniqueName();

				// we have 2 bases (1 variant line), one of them must be ok but neither none.
				if (!rawVariant.getOriginal().equals(originalSequence)) {
					// If the given original disagrees with the database but the given variant
					// matches it, the two are treated as reversed. For database residue A,
					// original G and variant A, the result is original A and variant G. If neither
					// matches, the variant is rejected.
					if (!rawVariant.getVariant().equals(originalSequence)) {
						throw new IllegalArgumentException("Inconsistent original sequence variant (" +
								rawVariant.getType() + "): " + msg);
					} else {
						// swap variant with original.
						rawVariant.setVariant(rawVariant.getOriginal());
						rawVariant.setOriginal(originalSequence);
					}
				}
			} else {
				// With no given original, the database range is stored. Ranges of 1000 residues or
				// more are shortened to the first 495, then '...', then the last 495, so a
				// 1200-residue range becomes 993 characters.
				int size = originalSequence.length();
				int endSize = 495;
				if (size >= 1000)
					originalSequence = originalSequence.substring(0, endSize) + "..." +
							originalSequence.substring(originalSequence.length() - endSize);
				rawVariant.setOriginal(originalSequence);
			}
		}
	}

	protected ProteinIdentifier getMainIsoformFromDb(String accession) {
		return proteinDAO.findByUniprotId(accession);
	}

	/**
	 * Splits the description on ';' and only processes segments that start with 'In ', optionally
	 * after one whitespace. Each disease found becomes a 'disease' property and is tagged in the
	 * text.
	 */
	protected void processDiseaseCvTerm(RawAnnotation variant) {

		if (variant.getDescription() == null)
			return;

		StringBuffer description = new StringBuffer();

		String[] items = variant.getDescription().split(";");
		for (String item : items) {
			if (item.matches("^\\s?In .+")) {
				// The leading 'In' is removed and a '.' is appended, so the last name has a
				// terminator that extractDiseaseFromText can match.
				Set<String> terms = extractDiseaseFromText(item.replaceAll("^\\s?In", "") + ".");
				boolean allFound = true;
				for (String term : terms) {
					CvTerm cvTerm = getCvTermFromDb(term, CvTermCategory.UNIPROT_DISEASE);
					if (cvTerm != null) {
						variant.addProperty(new AnnotationProperty("disease",
								new CvTerm(cvTerm.getCvName(), CvTermCategory.UNIPROT_DISEASE)));
						String cvTermRef = ":" + cvTerm.getCvTermCategory() + ":" + cvTerm.getDbXref().getAccession() + "]";
						// Parentheses and plus signs are escaped so the name matches literally.
						// The lookbehind needs a character before the name that is not a letter,
						// digit or hyphen. For example, ' In Foo' becomes ' In [Foo:' followed by
						// the category, ':', the accession and ']'.
						term = term.replaceAll("([\\(\\)\\+])", "\\\\$1");
						String regex = "(?<=[^a-zA-Z0-9-])(" + term + ")(?=\\b)";
						item = item.replaceAll(regex, "[$1" + cvTermRef);
					} else {
						allFound = false;
					}
				}
			}
			description.append(item + ";");
		}
		variant.setDescription(description.toString().replaceAll(";$", ""));
	}

	protected Set<String> extractDiseaseFromText(String text) {
		Set<String> terms = new HashSet<String>();
		if (text.startsWith("allele"))
			return terms;
		// Each match is a whitespace, the shortest run of text, then a comma, period, semicolon or
		// ' and'. For ' Foo syndrome and Bar.' the terms are 'Foo syndrome' and 'Bar'.
		Pattern p = Pattern.compile("(\\s(.+?)([,.;]|\\sand))");
		Matcher m = p.matcher(text);
		while (m.find()) {
			String term = m.group(2);
			terms.add(term);
		}
		return terms;
	}

	protected CvTerm getCvTermFromDb(String cvTermName, CvTermCategory cvTermCategory) {
		String key = cvTermName + ":" + cvTermCategory.getIntegerValue();
		if (hCvTerms.size() > 1000) {
			synchronized (hCvTerms) {
				hCvTerms.clear();
			}
		}

		if (hCvTerms.containsKey(key))
			return hCvTerms.get(key);

		CvTerm dbCvTerm = null;

		try {
			// The synonym lookup runs first. If it throws DataRetrievalFailureException, a lookup
			// by exact name is tried. A failure there, or a non-unique synonym, gives null, and
			// that null is cached too.
			dbCvTerm = cvTermDAO.findBySynonymAndCategory(cvTermName, cvTermCategory, true, new Status[0]);
		} catch (DataRetrievalFailureException e1) {
			try {
				dbCvTerm = cvTermDAO.findByNameAndCategory(cvTermName, cvTermCategory);
			} catch (DataRetrievalFailureException e2) {
				dbCvTerm = null;
			}
		} catch (NonUniqueResultException e3) {
			System.err.println("WARNING: " + cvTermName + " is not unique in " + cvTermCategory.getLabel());
			dbCvTerm = null;
		}
		synchronized (hCvTerms) {
			hCvTerms.put(key, dbCvTerm);
		}
		return hCvTerms.get(key);
	}

}
