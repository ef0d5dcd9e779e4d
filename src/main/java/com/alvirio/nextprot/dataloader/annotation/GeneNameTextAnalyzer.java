/*
 * Tags gene names inside annotation descriptions by running a gene-name tagger over the text
 * against a lazily built dictionary and writing back the formatted result. Each call first makes
 * sure the dictionary has entries, then skips family-name annotations, ontology annotations and
 * blank descriptions. The boolean result tells the caller whether the description was rewritten.
 */
package com.alvirio.nextprot.dataloader.annotation;

import com.alvirio.nextprot.dataloader.TextAnalyzer;
import com.alvirio.nextprot.datamodel.annotation.Annotation;
import com.alvirio.nextprot.datamodel.annotation.OntologyAnnotation;
import com.alvirio.nextprot.datamodel.type.annotation.AnnotationCategory;
import com.alvirio.nextprot.semantic.AnalyzedChunk;
import com.alvirio.nextprot.semantic.Dictionary;
import com.alvirio.nextprot.semantic.GeneNameTagger;
import com.alvirio.nextprot.semantic.SingleConceptTagFormatter;
import com.alvirio.nextprot.semantic.TagFormatter;

import java.util.List;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.StringUtils;

@Service("geneNameTextAnalyzer")
public class GeneNameTextAnalyzer implements TextAnalyzer<Annotation> {
	@Resource(name = "geneNameDictionary")
	Dictionary dictionary;
	private GeneNameTagger tagger = new GeneNameTagger();
	private TagFormatter formatter = new SingleConceptTagFormatter();

	@Transactional
	public boolean analyze(Annotation annotation) {
		// The dictionary is built only when it reports zero entries, so the first call pays the
		// build cost and later calls reuse the same entries.
		checkDictionary();
		// Family-name annotations, descriptions without text and any OntologyAnnotation subclass
		// are left untouched and reported as unchanged.
		if (!annotation.getAnnotationCategory().equals(AnnotationCategory.FAMILY_NAME) && StringUtils.hasText(annotation.getDescription()) && !OntologyAnnotation.class.isAssignableFrom(annotation.getClass())) {
			List<AnalyzedChunk> chunks = tagger.analyzeText(annotation.getDescription(), dictionary);
			String taggedDescription = tagger.tagText(chunks, formatter, annotation.getSequenceIdentifier().getUniqueName());
			// An unchanged text means no gene name was tagged, so the description is not set again
			// and false is returned.
			if (taggedDescription.equals(annotation.getDescription())) {
				return false;
			} else {
				annotation.setDescription(taggedDescription);
				return true;
			}
		} else
			return false;
	}

	private void checkDictionary() {
		if (dictionary.numberOfEntries() == 0) {
			dictionary.build();
		}
	}

}
