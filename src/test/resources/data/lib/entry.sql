-- Hand-made entries for the library calls (LibraryCallsTest): masters 1 (isoforms 11, 12; gene 31 on chromosome 1)
-- and 2 (isoform 21; gene 32 on X), obsolete master 3, cv terms, annotations, publications, interactions, tags.
insert into nextprot.cv_databases (cv_id, hbn_version, cv_name) values (1, 0, 'UniProtKB'), (2, 0, 'Ensembl'),
  (3, 0, 'PDB'), (4, 0, 'Array-probeset'), (5, 0, 'HPA'), (7, 0, 'ECO'), (8, 0, 'UniProt'), (9, 0, 'Cosmic'),
  (10, 0, 'GO'), (11, 0, 'IntAct');
insert into nextprot.cv_datasources (cv_id, hbn_version, cv_name) values (1, 0, 'Uniprot'), (2, 0, 'NextProt'), (3, 0, 'IntAct');
insert into nextprot.resources (resource_id, hbn_version, cv_resource_type_id) select id, 0, 1 from unnest(array[100, 101,
  102, 103, 104, 105, 110, 111, 112, 113, 114, 115, 116, 117, 120, 121, 122, 123, 124, 125, 126, 127, 128, 130]) id;
insert into nextprot.db_xrefs (resource_id, accession, cv_database_id) values (100, 'P00001', 1), (101, 'P00001-1', 1),
  (102, 'P00001-2', 1), (103, 'P00002', 1), (104, 'P00002-1', 1), (105, 'Q99999', 1), (110, 'ENSG01', 2),
  (111, 'ENSG02', 2), (112, 'ENST01', 2), (113, 'ENSP01', 2), (114, 'probe_1', 4), (115, '1ABC', 3),
  (116, 'HPA000001', 5), (117, 'COSM1', 9), (120, 'ECO:0000006', 7), (121, 'ECO:0000363', 7), (122, 'PTM-0253', 8),
  (123, 'SL-0086', 8), (124, 'SL-9903', 8), (125, 'TS-0564', 8), (126, 'TS-0001', 8), (127, 'GO:0000002', 10),
  (128, 'GO:0000001', 10), (130, 'EBI-1', 11);
insert into nextprot.resource_properties (resource_property_id, hbn_version, property_name, property_value, resource_id)
  values (1, 0, 'gene designation', 'FOO', 105);
insert into nextprot.resources (resource_id, hbn_version, cv_resource_type_id) values (200, 0, 2), (201, 0, 2), (202, 0, 2);
insert into nextprot.publications (resource_id, cv_publication_type_id, md5, publication_date) values
  (200, 1, 'm200', '2010-01-01'), (201, 1, 'm201', '2012-01-01'), (202, 2, 'm202', null);
insert into nextprot.cv_terms (cv_id, hbn_version, cv_name, cv_category_id, cv_status_id, db_xref_id) values
  (5, 0, 'molecule processing', 1, 1, null), (8, 0, 'modified residue', 1, 1, null), (113, 0, 'subcellular location', 1, 1, null),
  (119, 0, 'disease', 1, 1, null), (128, 0, 'go molecular function', 1, 1, null), (132, 0, 'tissue', 1, 1, null),
  (146, 0, 'glycosylation site', 1, 1, null), (150, 0, 'sequence variant', 1, 1, null),
  (1001, 0, 'experimental evidence', 2, 1, 120), (1002, 0, 'immunolocalization evidence', 2, 1, 121),
  (1003, 0, 'Phosphoserine', 16, 1, 122), (1004, 0, 'Cytoplasm', 18, 1, 123),
  (1005, 0, 'Peripheral membrane protein', 20, 1, 124), (1006, 0, 'Liver', 10, 1, 125),
  (1007, 0, 'Digestive system', 10, 1, 126), (1008, 0, 'Adult', 10, 1, null),
  (1010, 0, 'molecular function', 4, 1, 128), (1011, 0, 'kinase activity', 4, 1, 127), (1012, 0, 'binding', 4, 1, null);
insert into nextprot.cv_term_paths (cv_term_path_id, hbn_version, subject_cv_term_id, object_cv_term_id, cv_category_id)
  values (1, 0, 1011, 1010, 4), (2, 0, 1006, 1007, 10);
insert into nextprot.cv_term_properties (cv_term_property_id, hbn_version, property_name, property_value, cv_term_id)
  values (1, 0, 'level', 'leaf', 1011);
insert into nextprot.sequence_identifiers (identifier_id, cv_type_id, hbn_version, unique_name, cv_status_id, db_xref_id,
  chromosome, band, first_pos, last_pos) values (1, 1, 0, 'NX_P00001', 1, 100, null, null, null, null),
  (2, 1, 0, 'NX_P00002', 1, 103, null, null, null, null), (3, 1, 0, 'NX_P00003', 2, null, null, null, null, null),
  (11, 2, 0, 'NX_P00001-1', 1, 101, null, null, null, null), (12, 2, 0, 'NX_P00001-2', 1, 102, null, null, null, null),
  (21, 2, 0, 'NX_P00002-1', 1, 104, null, null, null, null), (31, 4, 0, 'NX_ENSG01', 1, 110, '1', 'p36.33', 100, 900),
  (32, 4, 0, 'NX_ENSG02', 1, 111, 'X', 'Xq21', 500, 500), (41, 3, 0, 'NX_ENST01', 1, 112, null, null, null, null),
  (51, 7, 0, 'NX_PEP1', 1, null, null, null, null, null), (61, 6, 0, 'NX_HPA000001', 1, 116, null, null, null, null);
insert into nextprot.mapping_annotations (mapping_annotation_id, hbn_version, cv_mapping_annotation_type_id, is_master,
  reference_identifier_id, mapped_identifier_id) values (1, 0, 1, null, 1, 11), (2, 0, 1, null, 1, 12),
  (3, 0, 1, null, 2, 21), (4, 0, 10, true, 31, 1), (5, 0, 10, true, 32, 2), (6, 0, 8, null, 31, 41),
  (7, 0, 7, null, 1, 51), (8, 0, 6, null, 1, 61), (9, 0, 10, true, 31, 3);
insert into nextprot.identifier_synonyms (identifier_synonym_id, hbn_version, synonym_name, cv_synonym_type_id, is_main,
  identifier_id) values (1, 0, 'ABC1', 100, true, 1), (2, 0, 'XYZ', 100, false, 1), (3, 0, 'Zeta protein', 1, true, 1),
  (4, 0, 'DEF2', 100, true, 2), (5, 0, 'Alpha protein', 1, true, 2), (6, 0, 'xyz', 100, true, 31);
insert into nextprot.identifier_properties (identifier_property_id, hbn_version, cv_property_name_id, property_value,
  cv_property_value_id, identifier_id) values (1, 0, 10, 'protein level', 1, 1);
insert into nextprot.identifier_resource_assoc (assoc_id, hbn_version, datasource_id, identifier_id, resource_id) values
  (1, 0, 1, 1, 115), (2, 0, 1, 1, 200), (3, 0, 2, 1, 201), (4, 0, 1, 1, 201), (5, 0, 1, 2, 200), (6, 0, 1, 41, 113),
  (7, 0, 1, 41, 114), (8, 0, 1, 1, 202);
insert into nextprot.annotations (annotation_id, cv_annotation_class_id, hbn_version, unique_name, description,
  cv_quality_qualifier_id, cv_annotation_type_id, cv_term_id, identifier_id, original_sequence, variant_sequence) values
  (1, 8, 0, 'AN_1', 'Phosphoserine', 10, 8, 1003, 1, null, null), (2, 8, 0, 'AN_2', null, 50, 146, null, 1, null, null),
  (3, 10, 0, 'AN_3', 'In dbSNP', 10, 150, null, 1, 'A', 'T'), (4, 2, 0, 'AN_4', null, 10, 113, 1004, 1, null, null),
  (5, 3, 0, 'AN_5', null, 10, 132, 1006, 1, null, null), (6, 2, 0, 'AN_6', null, 10, 119, null, 1, null, null),
  (7, 3, 0, 'AN_7', null, 10, 128, 1011, 1, null, null), (8, 3, 0, 'AN_8', null, 10, 128, 1012, 1, null, null),
  (9, 3, 0, 'AN_9', null, 10, 128, 1012, 2, null, null), (10, 3, 0, 'AN_10', null, 10, 128, 1010, 2, null, null);
insert into nextprot.annotation_protein_assoc (assoc_id, hbn_version, annotation_id, identifier_id) values
  (1, 0, 1, 11), (2, 0, 1, 12), (3, 0, 2, 11), (4, 0, 3, 11), (5, 0, 4, 11), (6, 0, 4, 12);
insert into nextprot.protein_feature_positions (protein_feature_position_id, hbn_version, first_pos, last_pos,
  annotation_protein_assoc_id) values (1, 0, 10, 10, 1), (2, 0, 20, 20, 2), (3, 0, 30, 30, 3), (4, 0, 40, 40, 4);
insert into nextprot.annotation_properties (annotation_property_id, hbn_version, property_name, cv_term_id, annotation_id)
  values (1, 0, 'topology', 1005, 4);
insert into nextprot.annotation_synonyms (annotation_synonym_id, hbn_version, synonym_name, cv_synonym_type_id, is_main,
  annotation_id) values (1, 0, 'rs123', 10, false, 3), (2, 0, 'cosmic:COSM1', 20, false, 3);
insert into nextprot.experimental_contexts (experimental_context_id, hbn_version, md5, tissue_id, developmental_stage_id)
  values (1, 0, 'c1', 1006, 1008);
insert into nextprot.annotation_resource_assoc (assoc_id, hbn_version, cv_type_id, cv_quality_qualifier_id, annotation_id,
  resource_id, evidence_code_id, experimental_context_id) values (1, 0, 1, null, 1, 200, 1001, null),
  (2, 0, 1, null, 3, 201, 1001, null), (3, 0, 3, null, 3, 117, null, null), (4, 0, 1, 50, 5, 200, 1002, 1),
  (5, 0, 1, null, 6, 201, null, null);
insert into nextprot.annotation_resource_assoc_properties (annotation_resource_assoc_property_id, hbn_version,
  property_name, property_value, cv_term_id, annotation_resource_assoc_id) values (1, 0, 'expressionLevel', 'high ', null, 4),
  (2, 0, 'sample_id', 'S1', null, 3), (3, 0, 'histologyType', 'histology:C1:carcinoma', null, 3),
  (4, 0, 'anatomyType', null, 1006, 3);
insert into nextprot.interactions (interaction_id, hbn_version, datasource_id) values (1, 0, 3), (2, 0, 3), (3, 0, 3);
insert into nextprot.interaction_db_xref_assoc (interaction_id, db_xref_id) values (1, 101), (1, 103), (2, 100), (3, 100),
  (3, 105);
insert into nextprot.partnerships (partnership_id, hbn_version, md5, datasource_id, cv_status_id, is_xeno) values
  (1, 0, 'p1', 3, 1, false), (2, 0, 'p2', 3, 2, false);
insert into nextprot.partnership_partner_assoc (assoc_id, hbn_version, partnership_id, db_xref_id) values (1, 0, 1, 100),
  (2, 0, 1, 103), (3, 0, 2, 100), (4, 0, 2, 105);
insert into nextprot.partnership_resource_assoc (assoc_id, hbn_version, partnership_id, resource_id, cv_type_id, datasource_id) values
  (1, 0, 1, 130, 1, 3), (2, 0, 2, 130, 1, 3);
insert into nextprot.objective_tags (objective_tag_id, hbn_version, cv_entity_type_id, cv_entity_subtype_id, entity_id,
  entity_name) values (1, 0, 1, 4, 1, 'NX_P00001'), (2, 0, 1, 4, 2, 'NX_P00002'), (3, 0, 2, 16, 1011, 'Kinase');
insert into nextprot.objective_tag_relationships (objective_tag_relationship_id, hbn_version, subject_tag_id,
  cv_subject_subtype_id, object_tag_id, cv_object_subtype_id) values (1, 0, 1, 4, 3, 16), (2, 0, 2, 4, 3, 16);
insert into nextprot.cv_data_releases (cv_id, hbn_version, cv_name) values (1, 0, 'UniProt');
insert into nextprot.data_releases (data_release_id, hbn_version, cv_data_release_id, release_version, cv_status_id)
  values (1, 0, 1, '2020_01', 1), (2, 0, 1, '2020_02', 2);
