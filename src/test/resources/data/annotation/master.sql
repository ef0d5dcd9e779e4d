-- Master NX_P99001 (isoforms -1 and -2, both mapped on master positions 0-30: 10 codons) and the article PubMed 90000001, written
-- by JDBC after the cv files.
insert into nextprot.resources (resource_id, hbn_version, cv_resource_type_id) values (9001, 0, 1), (9002, 0, 1), (9003, 0, 1);
insert into nextprot.db_xrefs (resource_id, accession, cv_database_id) select r, a, cv_id from nextprot.cv_databases,
  (values (9001, 'P99001'), (9002, 'P99001-1'), (9003, 'P99001-2')) x(r, a) where cv_name = 'Uniprot';
insert into nextprot.sequence_identifiers (identifier_id, cv_type_id, hbn_version, unique_name, cv_status_id, db_xref_id)
  values (9001, 1, 0, 'NX_P99001', 1, 9001), (9002, 2, 0, 'NX_P99001-1', 1, 9002), (9003, 2, 0, 'NX_P99001-2', 1, 9003);
insert into nextprot.identifier_synonyms (identifier_synonym_id, hbn_version, synonym_name, cv_synonym_type_id, is_main,
  source_id, identifier_id) values (9001, 0, 'P99001', 20, true, 9001, 9001), (9002, 0, 'P99001-1', 20, true, 9002, 9002),
  (9003, 0, 'P99001-2', 20, true, 9003, 9003);
insert into nextprot.bio_sequences (bio_sequence_id, hbn_version, bio_sequence, md5, identifier_id) values
  (9002, 0, 'MAKREFGYRI', md5('MAKREFGYRI'), 9002), (9003, 0, 'MAKREFGYRW', md5('MAKREFGYRW'), 9003);
insert into nextprot.mapping_annotations (mapping_annotation_id, hbn_version, cv_mapping_annotation_type_id, rank,
  reference_identifier_id, mapped_identifier_id) values (9002, 0, 1, 1, 9001, 9002), (9003, 0, 1, 2, 9001, 9003);
insert into nextprot.mapping_positions (mapping_position_id, hbn_version, first_pos, last_pos, mapping_annotation_id)
  values (9002, 0, 0, 30, 9002), (9003, 0, 0, 30, 9003);
insert into nextprot.resources (resource_id, hbn_version, cv_resource_type_id) values (9010, 0, 2), (9011, 0, 1);
insert into nextprot.publications (resource_id, cv_publication_type_id, md5) values (9010, 1, 'p9010');
insert into nextprot.db_xrefs (resource_id, accession, cv_database_id) select 9011, '90000001', cv_id
  from nextprot.cv_databases where cv_name = 'PubMed';
insert into nextprot.publication_db_xref_assoc (publication_id, db_xref_id) values (9010, 9011);
insert into nextprot.cv_property_names (cv_id, hbn_version, cv_name) values (9001, 0, 'swissprot displayed isoform');
insert into nextprot.identifier_properties (identifier_property_id, hbn_version, cv_property_name_id, property_value,
  identifier_id) values (9001, 0, 9001, 'P99001-1', 9001);
