-- Post-processing fixture, written by JDBC after the cv files: gene ENSG00000109001 with master NX_P99101 (isoforms
-- -1 and -2, display isoform -1), gene ENSG00000109002 with master NX_P99102 (isoform -1).
insert into nextprot.resources (resource_id, hbn_version, cv_resource_type_id) select r, 0, 1 from unnest(array[9101, 9102,
  9111, 9112, 9113, 9121, 9122]) r;
insert into nextprot.db_xrefs (resource_id, accession, cv_database_id) select r, a, d.cv_id from nextprot.cv_databases d,
  (values (9101, 'ENSG00000109001', 'Ensembl'), (9102, 'ENSG00000109002', 'Ensembl'), (9111, 'P99101', 'Uniprot'),
  (9112, 'P99101-1', 'Uniprot'), (9113, 'P99101-2', 'Uniprot'), (9121, 'P99102', 'Uniprot'), (9122, 'P99102-1', 'Uniprot'))
  x(r, a, db) where d.cv_name = x.db;
insert into nextprot.sequence_identifiers (identifier_id, cv_type_id, hbn_version, unique_name, cv_status_id, db_xref_id,
  chromosome, strand, first_pos, last_pos) values (9101, 4, 0, 'NX_ENSG00000109001', 1, 9101, '1', 1, 1000, 1500),
  (9102, 4, 0, 'NX_ENSG00000109002', 1, 9102, '2', 1, 2000, 2500), (9111, 1, 0, 'NX_P99101', 1, 9111, null, null, null, null),
  (9112, 2, 0, 'NX_P99101-1', 1, 9112, null, null, null, null), (9113, 2, 0, 'NX_P99101-2', 1, 9113, null, null, null, null),
  (9121, 1, 0, 'NX_P99102', 1, 9121, null, null, null, null), (9122, 2, 0, 'NX_P99102-1', 1, 9122, null, null, null, null);
insert into nextprot.identifier_synonyms (identifier_synonym_id, hbn_version, synonym_name, cv_synonym_type_id, is_main,
  identifier_id) select i, 0, a, 20, true, i from (values (9101, 'ENSG00000109001'), (9102, 'ENSG00000109002'),
  (9111, 'P99101'), (9112, 'P99101-1'), (9113, 'P99101-2'), (9121, 'P99102'), (9122, 'P99102-1')) x(i, a);
insert into nextprot.identifier_synonyms (identifier_synonym_id, hbn_version, synonym_name, cv_synonym_type_id, is_main,
  identifier_id) values (9131, 0, 'Test protein 101', 1, true, 9111);
insert into nextprot.bio_sequences (bio_sequence_id, hbn_version, bio_sequence, md5, identifier_id) select i, 0, s, md5(s), i
  from (values (9112, 'MAKRQDEFGHIKLMNPQRST'), (9113, 'MAKRQDEFGHIKLST'), (9122, 'MSTNPQ')) x(i, s);
insert into nextprot.mapping_annotations (mapping_annotation_id, hbn_version, cv_mapping_annotation_type_id, rank, is_master,
  reference_identifier_id, mapped_identifier_id) values (9112, 0, 1, 1, null, 9111, 9112), (9113, 0, 1, 2, null, 9111, 9113),
  (9122, 0, 1, 1, null, 9121, 9122), (9111, 0, 10, null, true, 9101, 9111), (9121, 0, 10, null, true, 9102, 9121);
insert into nextprot.mapping_positions (mapping_position_id, hbn_version, first_pos, last_pos, mapping_annotation_id) values
  (9112, 0, 0, 60, 9112), (9113, 0, 0, 39, 9113), (9114, 0, 54, 60, 9113), (9122, 0, 0, 18, 9122);
