-- Master NX_P12345 (isoform NX_P12345-1, 33 aa on master positions 0-99), its Ensembl gene ENSG00000100001, a gene
-- ENSG00000100002 mapped on no master and the Swiss-Prot link (DR HPA) of the master to the antibody CAB000002; load the
-- cv files first.
insert into nextprot.resources(resource_id, hbn_version, cv_resource_type_id) values (9001, 0, 1), (9002, 0, 1), (9003, 0, 1), (9004, 0, 1), (9005, 0, 1);
insert into nextprot.db_xrefs(resource_id, accession, cv_database_id) select r, a, cv_id from nextprot.cv_databases d join
  (values (9001, 'P12345', 'Uniprot'), (9002, 'P12345-1', 'Uniprot'), (9003, 'ENSG00000100001', 'Ensembl'), (9004, 'CAB000002', 'HPA'),
  (9005, 'ENSG00000100002', 'Ensembl'))
  v(r, a, db) on d.cv_name = v.db;
insert into nextprot.sequence_identifiers(identifier_id, cv_type_id, hbn_version, unique_name, cv_status_id, db_xref_id) values
  (9001, 1, 0, 'NX_P12345', 1, 9001), (9002, 2, 0, 'NX_P12345-1', 1, 9002), (9003, 4, 0, 'NX_ENSG00000100001', 1, 9003),
  (9004, 4, 0, 'NX_ENSG00000100002', 1, 9005);
insert into nextprot.identifier_synonyms(identifier_synonym_id, hbn_version, synonym_name, cv_synonym_type_id, is_main, source_id,
  identifier_id) values (9001, 0, 'P12345', 20, true, 9001, 9001), (9002, 0, 'P12345-1', 20, true, 9002, 9002),
  (9003, 0, 'ENSG00000100001', 20, true, 9003, 9003), (9004, 0, 'ENSG00000100002', 20, true, 9005, 9004);
insert into nextprot.bio_sequences(bio_sequence_id, hbn_version, bio_sequence, md5, identifier_id) values
  (9001, 0, 'MKTAYIAKQRQISFVKSHFSRQLEERLGLIEVQ', md5('MKTAYIAKQRQISFVKSHFSRQLEERLGLIEVQ'), 9002);
insert into nextprot.mapping_annotations(mapping_annotation_id, hbn_version, cv_mapping_annotation_type_id, rank,
  reference_identifier_id, mapped_identifier_id) values (9001, 0, 1, 1, 9001, 9002), (9002, 0, 10, 1, 9003, 9001);
insert into nextprot.mapping_positions(mapping_position_id, hbn_version, first_pos, last_pos, mapping_annotation_id) values
  (9001, 0, 0, 99, 9001);
insert into nextprot.identifier_resource_assoc(assoc_id, hbn_version, datasource_id, identifier_id, resource_id)
  select 9001, 0, cv_id, 9001, 9004 from nextprot.cv_datasources where cv_name = 'Uniprot';
