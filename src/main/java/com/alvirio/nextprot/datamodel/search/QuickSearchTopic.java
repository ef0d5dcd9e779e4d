/*
 * Defines the quick search topics. Each topic ties a label to the bean classes it applies to and
 * to the Lucene analyzer used for its queries. It can also name other topics as its OR fields. The
 * constructors run when the enum loads and copy the given class and topic arrays into lists, and
 * they store the labels of the OR topics in a second list in the same order. The static helpers
 * look a topic up by its label, or select the topics whose class list contains a given class.
 */
package com.alvirio.nextprot.datamodel.search;

import com.alvirio.nextprot.datamodel.BaseBean;
import com.alvirio.nextprot.datamodel.cv.CvTerm;
import com.alvirio.nextprot.datamodel.identifier.MasterIdentifier;
import com.alvirio.nextprot.datamodel.resource.Publication;
import com.alvirio.nextprot.datamodel.type.LabelEnum;
import com.alvirio.nextprot.datamodel.type.LabelEnumReflect;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

import org.apache.lucene.analysis.Analyzer;

/**
 *
 * Enumeration for the quick search topics.
 *
 */
public enum QuickSearchTopic implements LabelEnum<QuickSearchTopic> {

    ACCESSION("ac", new Class[]{MasterIdentifier.class}, new CustomAnalyzerQuery()),
    MAIN_NAME("main_name", new Class[]{MasterIdentifier.class, CvTerm.class}, new CustomAnalyzerQuery()),
    GENE_NAME("gene_name", new Class[]{MasterIdentifier.class}, new GeneNameAnalyzerQuery()),
    /**
     * An enum constant may only name constants declared above it, so MAIN_NAME and GENE_NAME must
     * stay before this line; the OR labels of this topic become ["main_name", "gene_name"].
     */
    NAME_IDENTIFIER("name_identifier",
            new Class[]{MasterIdentifier.class, CvTerm.class},
            new QuickSearchTopic[]{MAIN_NAME, GENE_NAME}, new CustomAnalyzerQuery()),
    FUNCTION("function", new Class[]{MasterIdentifier.class}, new CustomAnalyzerQuery()),
    DISEASE("disease", new Class[]{MasterIdentifier.class}, new CustomAnalyzerQuery()),
    LOCALISATION("localisation", new Class[]{MasterIdentifier.class}, new CustomAnalyzerQuery()),
    EXPRESSION("expression", new Class[]{MasterIdentifier.class}, new CustomAnalyzerQuery()),
    INTERACTION("interaction", new Class[]{MasterIdentifier.class}, new CustomAnalyzerQuery()),
    SEQUENCES_ANNOTATIONS("sequence_annotations", new Class[]{MasterIdentifier.class}, new CustomAnalyzerQuery()),
    FAMILY("family", new Class[]{MasterIdentifier.class}, new CustomAnalyzerQuery()),
    DOMAIN("domain", new Class[]{MasterIdentifier.class}, new CustomAnalyzerQuery()),
    PUBLICATION("publication", new Class[]{MasterIdentifier.class, Publication.class}, new CustomAnalyzerQuery()),
    /**
     * ACCESSION must stay declared above XREF for the same reason; the OR labels of XREF become
     * ["ac"].
     */
    XREF("xref", new Class[]{MasterIdentifier.class, Publication.class}, new QuickSearchTopic[]{ACCESSION}, new CustomAnalyzerQuery()),
    KEYWORD("kw", new Class[]{MasterIdentifier.class}, new CustomAnalyzerQuery()),
    IDENTIFIER_LIST("identifier_list", new Class[]{MasterIdentifier.class}, new CustomAnalyzerQuery()),
    GENOMIC_LOC("genomic_location", new Class[]{MasterIdentifier.class}, new CustomAnalyzerQuery()),
    ONTOLOGY("ontology", new Class[]{MasterIdentifier.class, CvTerm.class}, new CustomAnalyzerQuery()),
    /**
     * ALL lists nine OR topics, and its label list keeps that order, starting "name_identifier",
     * "main_name", "gene_name", "kw".
     */
    ALL("all", new Class[]{MasterIdentifier.class, Publication.class, CvTerm.class}, new QuickSearchTopic[]{NAME_IDENTIFIER, MAIN_NAME, GENE_NAME, KEYWORD, EXPRESSION, PUBLICATION, XREF, ACCESSION, FUNCTION}, new CustomAnalyzerQuery());


    private final String label;

    private final List<QuickSearchTopic> orFields;

    /**
     * Filled by both constructors from the class array; getFiltersForClass tests membership in
     * this list.
     */
    private final List<Class< ? extends Searchable >> appliedToClass = new ArrayList<Class<? extends Searchable>>();

    /**
     * Labels of orFields in the same order; empty for constants built with the three-argument
     * constructor.
     */
    private final List<String> orFieldStrings;

    private final Analyzer analyzer;

    QuickSearchTopic(String label, Class< ? extends BaseBean >[] appliedToClass, Analyzer analyzer) {
        this.label = label;
        for(Class clazz: appliedToClass){
            this.appliedToClass.add(clazz);
        }
        this.orFields = new ArrayList<QuickSearchTopic>();
        this.orFieldStrings = new ArrayList<String>();
        this.analyzer = analyzer;

    }

    QuickSearchTopic(String label, Class< ? extends BaseBean >[] appliedToClass, QuickSearchTopic[] orFields, Analyzer analyzer){
        this.label = label;
        this.orFields = new ArrayList<QuickSearchTopic>();
        for(Class clazz: appliedToClass){
            this.appliedToClass.add(clazz);
        }
        // orFields must be filled before the loop below reads it to build orFieldStrings, or the
        // label list would stay empty.
        this.orFields.addAll(Arrays.asList(orFields));
        this.orFieldStrings = new ArrayList<String>();
        for(QuickSearchTopic t: this.orFields){
            this.orFieldStrings.add(t.getLabel());
        }
        this.analyzer = analyzer;
    }

    public String getLabel(){
        return this.label;
    }

    /**
     * Returns the constant's own list, not a copy, and enum constants are shared, so any change
     * made through it is seen by every caller.
     */
    public List<QuickSearchTopic> getOrFields() {
        return orFields;
    }

    public List<String> getOrFieldsString() {
        return orFieldStrings;
    }

    /**
     * Also the constant's own list; entries are compared by Class equality in getFiltersForClass.
     */
    public List<Class<? extends Searchable>> getAppliedToClass(){
        return this.appliedToClass;
    }

    public Analyzer getAnalyzer() {
        return analyzer;
    }

    /**
     * Delegates the label-to-constant lookup entirely to LabelEnumReflect.
     */
    public static QuickSearchTopic getTypeByLabel(String label) {
        return LabelEnumReflect.getEnumFromLabel(QuickSearchTopic.class, label);
    }

    /**
     * Builds a new set that holds only EXPRESSION on each call.
     */
    public static Set<QuickSearchTopic> getTopicsNotAggregatedInAll() {
        return EnumSet.of(EXPRESSION);
    }

    // Only the topics that apply to the given class
    public static <T extends Searchable> Set<QuickSearchTopic> getFiltersForClass(Class<T> clazz) {
        // Matching uses Class equality, so a subclass of a listed class gets no topic. For
        // example, Publication.class yields PUBLICATION, XREF and ALL, and CvTerm.class yields
        // MAIN_NAME, NAME_IDENTIFIER, ONTOLOGY and ALL. Both come in declaration order because
        // EnumSet iterates that way.
        EnumSet<QuickSearchTopic> topics = EnumSet.noneOf(QuickSearchTopic.class);
        for(QuickSearchTopic topic:values()) {
            if(topic.appliedToClass.contains(clazz)) {
                topics.add(topic);
            }
        }
        return topics;
    }

}
