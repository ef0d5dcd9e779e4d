-- Master NX_P99201 (isoforms -1 and -2, both mapped on master positions 0-30: 10 codons) and the article PubMed 90000201, written
-- by JDBC after the cv files.
insert into nextprot.resources (resource_id, hbn_version, cv_resource_type_id) values (9201, 0, 1), (9202, 0, 1), (9203, 0, 1);
insert into nextprot.db_xrefs (resource_id, accession, cv_database_id) select r, a, cv_id from nextprot.cv_databases,
  (values (9201, 'P99201'), (9202, 'P99201-1'), (9203, 'P99201-2')) x(r, a) where cv_name = 'Uniprot';
insert into nextprot.sequence_identifiers (identifier_id, cv_type_id, hbn_version, unique_name, cv_status_id, db_xref_id)
  values (9201, 1, 0, 'NX_P99201', 1, 9201), (9202, 2, 0, 'NX_P99201-1', 1, 9202), (9203, 2, 0, 'NX_P99201-2', 1, 9203);
insert into nextprot.identifier_synonyms (identifier_synonym_id, hbn_version, synonym_name, cv_synonym_type_id, is_main,
  source_id, identifier_id) values (9201, 0, 'P99201', 20, true, 9201, 9201), (9202, 0, 'P99201-1', 20, true, 9202, 9202),
  (9203, 0, 'P99201-2', 20, true, 9203, 9203);
insert into nextprot.bio_sequences (bio_sequence_id, hbn_version, bio_sequence, md5, identifier_id) values
  (9202, 0, 'MAKREFGYRI', md5('MAKREFGYRI'), 9202), (9203, 0, 'MAKREFGYRW', md5('MAKREFGYRW'), 9203);
insert into nextprot.mapping_annotations (mapping_annotation_id, hbn_version, cv_mapping_annotation_type_id, rank,
  reference_identifier_id, mapped_identifier_id) values (9202, 0, 1, 1, 9201, 9202), (9203, 0, 1, 2, 9201, 9203);
insert into nextprot.mapping_positions (mapping_position_id, hbn_version, first_pos, last_pos, mapping_annotation_id)
  values (9202, 0, 0, 30, 9202), (9203, 0, 0, 30, 9203);
insert into nextprot.resources (resource_id, hbn_version, cv_resource_type_id) values (9210, 0, 2), (9211, 0, 1);
insert into nextprot.publications (resource_id, cv_publication_type_id, md5) values (9210, 1, 'p9210');
insert into nextprot.db_xrefs (resource_id, accession, cv_database_id) select 9211, '90000201', cv_id
  from nextprot.cv_databases where cv_name = 'PubMed';
insert into nextprot.publication_db_xref_assoc (publication_id, db_xref_id) values (9210, 9211);
insert into nextprot.identifier_properties (identifier_property_id, hbn_version, cv_property_name_id, property_value,
  identifier_id) values (9201, 0, 11, 'P99201-1', 9201);
