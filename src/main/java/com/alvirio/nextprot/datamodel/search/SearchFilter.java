/*
 * Lists the boolean search filters, each with a label used in queries, a label for display and the
 * bean classes it applies to. Many display labels are read from CvTermCategory constants while
 * this enum is being initialised. getFiltersForClass selects the filters that apply to a class,
 * and getTypeByLabel finds a filter from its label.
 */
package com.alvirio.nextprot.datamodel.search;

import com.alvirio.nextprot.datamodel.BaseBean;
import com.alvirio.nextprot.datamodel.cv.CvTerm;
import com.alvirio.nextprot.datamodel.identifier.MasterIdentifier;
import com.alvirio.nextprot.datamodel.resource.Publication;
import com.alvirio.nextprot.datamodel.type.LabelEnum;
import com.alvirio.nextprot.datamodel.type.LabelEnumReflect;
import com.alvirio.nextprot.datamodel.type.cv.CvTermCategory;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

public enum SearchFilter implements LabelEnum<SearchFilter> {

    /**
     * The filters for MasterIdentifier come first, then those for Publication, then those for
     * CvTerm; getFiltersForClass returns them in this declaration order.
     */
    HAS_STRUCTURE ("hasStructure", "3D structure", new Class[]{MasterIdentifier.class}),
    HAS_DISEASE("hasDisease", "Disease", new Class[]{MasterIdentifier.class}),
    HAS_TISSUE_EXPRESSION("hasExpression","Expression profile", new Class[]{MasterIdentifier.class}),
    HAS_MUTAGENESIS("hasMutagenesis","Mutagenesis", new Class[]{MasterIdentifier.class}),
    HAS_PROTEOMIC("hasProteomic","Proteomics", new Class[]{MasterIdentifier.class}),
    USED_AS_EVIDENCE("usedAsEvidence", "Cited for annotation", new Class[]{Publication.class}),
    LARGE_SCALE("isLargeScale", "Large scale data", new Class[]{Publication.class}),
    COMPUTED ("computed", "Not cited for annotation", new Class[]{Publication.class}),
    /**
     * The display label is taken from the matching CvTermCategory constant rather than written
     * here, so it follows whatever that category shows.
     */
    ENZYME ("enzyme", CvTermCategory.ENZYME.getDisplayLabel(), new Class[]{CvTerm.class}),
    /**
     * GO is the only CvTerm filter with its display label written out here instead of read from
     * CvTermCategory.
     */
    GO("go", "Gene Ontology", new Class[]{CvTerm.class}),
    MESH("MeSH",CvTermCategory.MESH.getDisplayLabel(), new Class[]{CvTerm.class}),
    CELL("cellLine", CvTermCategory.UNIPROT_CELL_LINE.getDisplayLabel(), new Class[]{CvTerm.class}),
    DOMAIN("domain", CvTermCategory.UNIPROT_DOMAIN.getDisplayLabel(), new Class[]{CvTerm.class}),
    FAMILY("family", CvTermCategory.NEXTPROT_FAMILY.getDisplayLabel(), new Class[]{CvTerm.class}),
    TISSUE("tissue", CvTermCategory.NEXTPROT_TISSUE.getDisplayLabel(), new Class[]{CvTerm.class}),
    METAL("metal", CvTermCategory.UNIPROT_METAL.getDisplayLabel(), new Class[]{CvTerm.class}),
    PATHWAY("pathway", CvTermCategory.UNIPROT_PW.getDisplayLabel(), new Class[]{CvTerm.class}),
    DISEASE("disease", CvTermCategory.UNIPROT_DISEASE.getDisplayLabel(), new Class[]{CvTerm.class}),
    KEYWORD("keyword", CvTermCategory.UNIPROT_KW.getDisplayLabel(), new Class[]{CvTerm.class}),
    PTM("ptm", CvTermCategory.UNIPROT_PTM.getDisplayLabel(), new Class[]{CvTerm.class}),
    SUBCELL("subcell", CvTermCategory.UNIPROT_SUBCELL_LOC.getDisplayLabel(), new Class[]{CvTerm.class});

    private final String label;

    private final String displayLabel;

    /**
     * Built once per constant from the constructor array and never changed by this enum;
     * getFiltersForClass checks membership in it.
     */
    private final List<Class< ? extends BaseBean >> appliedToClass;

    SearchFilter(String label, String displayLabel, Class< ? extends BaseBean >[] appliedToClass){
        this.label = label;
        this.displayLabel = displayLabel;
        this.appliedToClass = new ArrayList<Class<? extends BaseBean>>();
        for(Class clazz: appliedToClass){
            this.appliedToClass.add(clazz);
        }
    }

    public String getLabel(){
        return this.label;
    }

    public String getDisplayLabel() {
        return this.displayLabel;
    }

    /**
     * Returns the constant's own list rather than a copy, and that list is shared by every caller.
     */
    public List<Class< ? extends BaseBean >> getAppliedToClass(){
        return this.appliedToClass;
    }

    /**
     * Delegates the lookup from label to constant to LabelEnumReflect.
     */
    public static SearchFilter getTypeByLabel(String label) {
        return LabelEnumReflect.getEnumFromLabel(SearchFilter.class, label);
    }

    public static <T extends BaseBean> Set<SearchFilter> getFiltersForClass(Class<T> clazz) {
        // Matching uses exact Class equality. MasterIdentifier.class gives the five filters from
        // HAS_STRUCTURE to HAS_PROTEOMIC, Publication.class gives USED_AS_EVIDENCE, LARGE_SCALE
        // and COMPUTED, and CvTerm.class gives the remaining thirteen. Any class not listed gives
        // an empty set.
        EnumSet<SearchFilter> filters = EnumSet.noneOf(SearchFilter.class);
        for(SearchFilter filter:values()) {
           if(filter.appliedToClass.contains(clazz)){
               filters.add(filter);
           }
         }
        return filters;
    }

}
