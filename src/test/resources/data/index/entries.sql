-- Hand-made entries for the indexer tests: masters 1 (BRCA1) and 2 (TP53) are indexed, 3 is obsolete (skipped);
-- terms 1001 (disease) and 1002 (tissue) are indexed, 1003 is obsolete and 1004 of a non-indexed category;
-- publications 201 (cited for annotation) and 202 (large scale) are indexed, 203 (submission) and 204 (no link) not.
insert into nextprot.cv_databases (cv_id, hbn_version, cv_name) values (1, 0, 'UniProtKB'), (2, 0, 'PDB'), (3, 0, 'PubMed');
insert into nextprot.cv_datasources (cv_id, hbn_version, cv_name) values (1, 0, 'UniProt');
insert into nextprot.cv_terms (cv_id, hbn_version, cv_name, cv_category_id, description, cv_status_id) values
 (101, 0, 'function', 1, null, 1), (119, 0, 'disease', 1, null, 1), (132, 0, 'tissue', 1, null, 1),
 (1001, 0, 'Breast cancer', 12, 'A malignant tumor arising in the mammary gland', 1),
 (1002, 0, 'Liver', 10, 'Hepatic tissue', 1), (1003, 0, 'Old carcinoma', 12, null, 2),
 (1004, 0, 'Inferred from experiment', 2, null, 1);
insert into nextprot.cv_term_synonyms (cv_term_synonym_id, hbn_version, synonym_name, cv_synonym_type_id, is_main, cv_term_id)
 values (1, 0, 'Mammary carcinoma', 1, false, 1001);
insert into nextprot.resources (resource_id, hbn_version, cv_resource_type_id) values
 (11, 0, 1), (12, 0, 1), (13, 0, 1), (14, 0, 1), (15, 0, 1), (201, 0, 2), (202, 0, 2), (203, 0, 2), (204, 0, 2);
insert into nextprot.db_xrefs (resource_id, accession, cv_database_id) values
 (11, 'P38398', 1), (12, 'P04637', 1), (13, '1JM7', 2), (14, '12345678', 3), (15, 'Q00001', 1);
insert into nextprot.publications (resource_id, cv_publication_type_id, title, abstract_text, md5) values
 (201, 1, 'Germline mutations of BRCA1 in hereditary breast cancer', 'Truncating variants segregate with disease.', 'a1'),
 (202, 1, 'Proteomic survey of human hepatocytes', 'Thousands of proteins were identified.', 'a2'),
 (203, 2, 'Direct submission of a cDNA', null, 'a3'), (204, 1, 'Unlinked zebrafish study', null, 'a4');
insert into nextprot.publication_db_xref_assoc (publication_id, db_xref_id) values (201, 14);
insert into nextprot.pubauthors (pubauthor_id, hbn_version, last_name, fore_name, initials, rank, publication_id) values
 (1, 0, 'Miki', 'Yoshio', 'Y.', 1, 201), (2, 0, 'Kowalski', 'Anna', 'A.', 1, 202);
insert into nextprot.sequence_identifiers (identifier_id, cv_type_id, hbn_version, unique_name, cv_status_id, db_xref_id, chromosome, band) values
 (1, 1, 0, 'NX_P38398', 1, 11, null, null), (2, 1, 0, 'NX_P04637', 1, 12, null, null), (3, 1, 0, 'NX_Q00001', 2, 15, null, null),
 (4, 2, 0, 'NX_P38398-1', 1, null, null, null), (5, 4, 0, 'ENSG00000012048', 1, null, '17', 'q21.31'),
 (6, 7, 0, 'NX_PEP00000001', 1, null, null, null);
insert into nextprot.identifier_synonyms (identifier_synonym_id, hbn_version, synonym_name, cv_synonym_type_id, is_main, identifier_id) values
 (1, 0, 'Breast cancer type 1 susceptibility protein', 1, true, 1), (2, 0, 'BRCA1', 100, true, 1),
 (3, 0, 'RING finger protein 53', 1, false, 1), (4, 0, 'Cellular tumor antigen p53', 1, true, 2), (5, 0, 'TP53', 100, true, 2),
 (6, 0, 'Obsolete kinase', 1, true, 3);
insert into nextprot.mapping_annotations (mapping_annotation_id, hbn_version, rank, cv_mapping_annotation_type_id, is_master, reference_identifier_id, mapped_identifier_id) values
 (1, 0, 1, 1, null, 1, 4), (2, 0, 1, 10, true, 5, 1), (3, 0, 1, 7, null, 1, 6);
insert into nextprot.annotations (annotation_id, cv_annotation_class_id, hbn_version, unique_name, description, cv_quality_qualifier_id, cv_annotation_type_id, cv_term_id, identifier_id) values
 (1, 2, 0, 'NX_P38398_FUN_1', 'E3 ubiquitin ligase that mediates DNA repair', 10, 101, null, 1),
 (2, 2, 0, 'NX_P38398_DIS_1', 'Defects in BRCA1 are a cause of familial breast cancer', 10, 119, 1001, 1),
 (3, 3, 0, 'NX_P04637_TIS_1', null, 50, 132, 1002, 2),
 (4, 2, 0, 'NX_P04637_FUN_1', 'Acts as a tumor suppressor in many tumor types', 10, 101, null, 2);
insert into nextprot.annotation_synonyms (annotation_synonym_id, hbn_version, synonym_name, cv_synonym_type_id, is_main, annotation_id) values (1, 0, 'BRCT domain', 60, true, 1);
insert into nextprot.identifier_resource_assoc (assoc_id, hbn_version, cv_type_id, datasource_id, identifier_id, resource_id) values
 (1, 0, 1, 1, 1, 13), (2, 0, 3, 1, 1, 201), (3, 0, 3, 1, 1, 202), (4, 0, 3, 1, 2, 202), (5, 0, 3, 1, 1, 203);
insert into nextprot.identifier_resource_assoc_properties (identifier_resource_assoc_property_id, hbn_version, property_name, property_value, identifier_resource_assoc_id)
 values (1, 0, 'scope', 'LARGE SCALE ANALYSIS', 3);
insert into nextprot.annotation_resource_assoc (assoc_id, hbn_version, cv_type_id, annotation_id, resource_id) values (1, 0, 3, 2, 201);
insert into nextprot.partnerships (partnership_id, hbn_version, cv_quality_qualifier_id) values (1, 0, 10);
insert into nextprot.partnership_partner_assoc (assoc_id, hbn_version, partnership_id, db_xref_id) values (1, 0, 1, 11), (2, 0, 1, 12);
-- objective tags: both masters and publication 201 are linked to the tag of term 1001
insert into nextprot.objective_tags (objective_tag_id, hbn_version, cv_entity_type_id, cv_entity_subtype_id, entity_id, entity_name) values
 (1, 0, 1, 4, 1, 'NX_P38398'), (2, 0, 1, 4, 2, 'NX_P04637'), (3, 0, 2, 15, 1001, 'Breast cancer'), (4, 0, 3, 5, 201, 'Germline');
insert into nextprot.objective_tag_relationships (objective_tag_relationship_id, hbn_version, subject_tag_id, cv_subject_subtype_id, object_tag_id, cv_object_subtype_id)
 values (1, 0, 1, 4, 3, 15), (2, 0, 2, 4, 3, 15), (3, 0, 4, 5, 3, 15);
