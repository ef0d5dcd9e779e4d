-- Post-processing fixture, written by JDBC after the cv files (ids 91xx; positions on master and gene are 0-based,
-- end-exclusive, in bases). Gene ENSG00000109001 (exon 10-70 coding isoform -1) with master NX_P99101: isoform -1
-- MAKRQDEFGHIKLMNKQRST (display isoform, master 0-60), isoform -2 MAKRQDEFGHIKLST (master 0-39 + 54-60). Gene
-- ENSG00000109002 with master NX_P99102 (one isoform). Master annotations (Uniprot unless said): 1 maturation
-- peptide 1-4, 2 mature protein 5-20 (PRO_0000009101), 3 N6-acetyllysine K12, 4 N6-acetyllysine K16 (on no isoform
-- yet), 5 function (no quality), 6 the same function from NextProt; 3 and 5 have a source assoc as the Swiss-Prot load
-- makes it (an evidence code, no qualifier type). Gene annotations: 1 variant A->G at 16 (Ensembl, SILVER, codon
-- K3 -> E), 2 coding sequence 10-70 (Ensembl). A publication with "scope" properties on its Uniprot link, also cited by
-- GO (a later link).
insert into nextprot.cv_terms (cv_id, hbn_version, cv_name, cv_category_id, cv_status_id) select i, 0, n, c, 1 from
  (values (9101, 'maturation peptide', 1), (9102, 'N6-acetyllysine', 16)) x(i, n, c)
  where not exists (select 1 from nextprot.cv_terms t where t.cv_name = x.n and t.cv_category_id = x.c);
insert into nextprot.resources (resource_id, hbn_version, cv_resource_type_id) select r, 0, 1 from unnest(array[9101, 9102,
  9103, 9111, 9112, 9113, 9121, 9122, 9141]) r;
insert into nextprot.db_xrefs (resource_id, accession, cv_database_id) select r, a, d.cv_id from nextprot.cv_databases d,
  (values (9101, 'ENSG00000109001', 'Ensembl'), (9102, 'ENSG00000109002', 'Ensembl'), (9103, 'ENSE00000109001', 'Ensembl'),
  (9111, 'P99101', 'Uniprot'), (9112, 'P99101-1', 'Uniprot'), (9113, 'P99101-2', 'Uniprot'), (9121, 'P99102', 'Uniprot'),
  (9122, 'P99102-1', 'Uniprot'), (9141, 'rs9100001', 'dbSNP')) x(r, a, db) where d.cv_name = x.db;
insert into nextprot.sequence_identifiers (identifier_id, cv_type_id, hbn_version, unique_name, cv_status_id, db_xref_id,
  chromosome, strand, first_pos, last_pos) values (9101, 4, 0, 'NX_ENSG00000109001', 1, 9101, '1', 1, 1000, 1100),
  (9102, 4, 0, 'NX_ENSG00000109002', 1, 9102, '2', 1, 2000, 2100), (9103, 5, 0, 'NX_ENSE00000109001', 1, 9103, null, null,
  null, null), (9111, 1, 0, 'NX_P99101', 1, 9111, null, null, null, null), (9112, 2, 0, 'NX_P99101-1', 1, 9112, null, null,
  null, null), (9113, 2, 0, 'NX_P99101-2', 1, 9113, null, null, null, null), (9121, 1, 0, 'NX_P99102', 1, 9121, null,
  null, null, null), (9122, 2, 0, 'NX_P99102-1', 1, 9122, null, null, null, null);
insert into nextprot.identifier_synonyms (identifier_synonym_id, hbn_version, synonym_name, cv_synonym_type_id, is_main,
  identifier_id) select i, 0, a, 20, true, i from (values (9101, 'ENSG00000109001'), (9102, 'ENSG00000109002'),
  (9103, 'ENSE00000109001'), (9111, 'P99101'), (9112, 'P99101-1'), (9113, 'P99101-2'), (9121, 'P99102'),
  (9122, 'P99102-1')) x(i, a);
insert into nextprot.identifier_synonyms (identifier_synonym_id, hbn_version, synonym_name, cv_synonym_type_id, is_main,
  identifier_id) values (9131, 0, 'Test protein 101', 1, true, 9111);
insert into nextprot.identifier_properties (identifier_property_id, hbn_version, cv_property_name_id, property_value,
  identifier_id) values (9111, 0, 11, 'P99101-1', 9111);
insert into nextprot.bio_sequences (bio_sequence_id, hbn_version, bio_sequence, md5, cv_bio_sequence_type_id, identifier_id)
  select i, 0, s, md5(s), t, i from (values (9103, 'ATGGCTAAACGTCAGGATGAATTCGGTCATATTAAACTGATGAACAAACAGCGTTCTACC', 2),
  (9112, 'MAKRQDEFGHIKLMNKQRST', 1), (9113, 'MAKRQDEFGHIKLST', 1), (9122, 'MSTNPQ', 1)) x(i, s, t);
insert into nextprot.mapping_annotations (mapping_annotation_id, hbn_version, cv_mapping_annotation_type_id, rank, is_master,
  reference_identifier_id, mapped_identifier_id) values (9112, 0, 1, 1, null, 9111, 9112), (9113, 0, 1, 2, null, 9111, 9113),
  (9122, 0, 1, 1, null, 9121, 9122), (9111, 0, 10, 1, true, 9101, 9111), (9121, 0, 10, 1, true, 9102, 9121),
  (9103, 0, 11, 1, null, 9101, 9103), (9114, 0, 3, 1, null, 9101, 9112), (9115, 0, 3, 2, null, 9101, 9113);
insert into nextprot.mapping_positions (mapping_position_id, hbn_version, first_pos, last_pos, mapping_annotation_id) values
  (9112, 0, 0, 60, 9112), (9113, 0, 0, 39, 9113), (9114, 0, 54, 60, 9113), (9122, 0, 0, 18, 9122), (9103, 0, 10, 70, 9103),
  (9115, 0, 10, 70, 9114), (9116, 0, 10, 49, 9115), (9117, 0, 64, 70, 9115);
insert into nextprot.annotations (annotation_id, cv_annotation_class_id, hbn_version, unique_name, description, md5,
  cv_quality_qualifier_id, cv_annotation_type_id, cv_term_id, identifier_id, datasource_id, original_sequence,
  variant_sequence, cv_bio_sequence_type_id) select a, c, 0, n, d, md5(d), q, (select cv_id from nextprot.cv_terms where
  cv_name = t and cv_category_id = 1), (select cv_id from nextprot.cv_terms where cv_name = v), i,
  (select cv_id from nextprot.cv_datasources where cv_name = ds), o, w, b from
  (values (9111, 5, 'AN_P99101_000001', null, 10, 'maturation peptide', null, 9111, 'Uniprot', null, null, null),
  (9112, 5, 'AN_P99101_000002', 'Test protein 101 chain', 10, 'mature protein', null, 9111, 'Uniprot', null, null, null),
  (9113, 8, 'AN_P99101_000003', 'N6-acetyllysine', 10, 'modified residue', 'N6-acetyllysine', 9111, 'Uniprot', null, null,
  null),
  (9114, 8, 'AN_P99101_000004', 'N6-acetyllysine', 10, 'modified residue', 'N6-acetyllysine', 9111, 'Uniprot', null, null,
  null),
  (9115, 2, 'AN_P99101_000005', 'Binds the test ligand.', null, 'function', null, 9111, 'Uniprot', null, null, null),
  (9116, 2, 'AN_P99101_000006', 'Binds the test ligand.', 10, 'function', null, 9111, 'NextProt', null, null, null),
  (9101, 10, 'AN_ENSG00000109001_000001', null, 50, 'sequence variant', null, 9101, 'Ensembl', 'A', 'G', 2),
  (9102, 6, 'AN_ENSG00000109001_000002', null, 10, 'coding sequence', null, 9101, 'Ensembl', null, null, null))
  x(a, c, n, d, q, t, v, i, ds, o, w, b);
insert into nextprot.identifier_feature_positions (identifier_feature_position_id, hbn_version, first_pos, last_pos,
  annotation_id) values (9111, 0, 0, 12, 9111), (9112, 0, 12, 60, 9112), (9113, 0, 33, 36, 9113), (9114, 0, 45, 48, 9114),
  (9101, 0, 16, 17, 9101), (9102, 0, 10, 70, 9102);
insert into nextprot.annotation_protein_assoc (assoc_id, hbn_version, annotation_id, identifier_id) values
  (9111, 0, 9111, 9112), (9112, 0, 9112, 9112), (9113, 0, 9113, 9112);
insert into nextprot.protein_feature_positions (protein_feature_position_id, hbn_version, first_pos, last_pos,
  annotation_protein_assoc_id) values (9111, 0, 0, 4, 9111), (9112, 0, 4, 20, 9112), (9113, 0, 11, 12, 9113);
insert into nextprot.annotation_synonyms (annotation_synonym_id, hbn_version, synonym_name, cv_synonym_type_id, is_main,
  annotation_id) values (9112, 0, 'PRO_0000009101', 10, true, 9112);
insert into nextprot.annotation_resource_assoc (assoc_id, hbn_version, cv_type_id, evidence_code_id, annotation_id,
  resource_id) select a, 0, t, case when t = 1 then (select cv_id from nextprot.cv_terms where cv_name =
  'experimental evidence used in manual assertion') end, n, r from (values (9113, 1, 9113, 9111), (9115, 1, 9115, 9111),
  (9101, 3, 9101, 9141)) x(a, t, n, r);
insert into nextprot.resources (resource_id, hbn_version, cv_resource_type_id) values (9150, 0, 2);
insert into nextprot.publications (resource_id, cv_publication_type_id, md5, datasource_id) select 9150, 1, 'p9150', cv_id
  from nextprot.cv_datasources where cv_name = 'Uniprot';
insert into nextprot.identifier_resource_assoc (assoc_id, hbn_version, datasource_id, identifier_id, resource_id) select
  a, 0, cv_id, 9111, 9150 from nextprot.cv_datasources, (values (9150, 'Uniprot'), (9151, 'GO')) x(a, d) where cv_name = d;
insert into nextprot.identifier_resource_assoc_properties (identifier_resource_assoc_property_id, hbn_version,
  property_name, property_value, identifier_resource_assoc_id) values (9151, 0, 'scope', 'ACETYLATION AT LYS-12', 9150),
  (9152, 0, 'scope', 'FUNCTION', 9150), (9153, 0, 'scope', 'REVIEW', 9150);
