-- Written by JDBC after the cv files: master NX_P12345 (isoform NX_P12345-1, 33 aa on master positions 0-99, protein
-- existence "transcript level"), master NX_Q99999 (no isoform, "uncertain"), two HPA antibodies mapped on NX_P12345 and
-- its isoform: HPA000001 (part of the isoform, isoform position 0-3 instead of 6-22) and HPA000002 (aligns nowhere).
insert into nextprot.resources(resource_id, hbn_version, cv_resource_type_id) values (9001, 0, 1), (9002, 0, 1), (9021, 0, 1);
insert into nextprot.db_xrefs(resource_id, accession, cv_database_id) select r, a, cv_id from nextprot.cv_databases,
  (values (9001, 'P12345'), (9002, 'P12345-1'), (9021, 'Q99999')) v(r, a) where cv_name = 'Uniprot';
insert into nextprot.sequence_identifiers(identifier_id, cv_type_id, hbn_version, unique_name, cv_status_id, db_xref_id)
  values (9001, 1, 0, 'NX_P12345', 1, 9001), (9002, 2, 0, 'NX_P12345-1', 1, 9002), (9011, 6, 0, 'HPA000001', 1, null),
  (9012, 6, 0, 'HPA000002', 1, null), (9021, 1, 0, 'NX_Q99999', 1, 9021);
insert into nextprot.identifier_synonyms(identifier_synonym_id, hbn_version, synonym_name, cv_synonym_type_id, is_main,
  source_id, identifier_id) values (9001, 0, 'P12345', 20, true, 9001, 9001), (9002, 0, 'P12345-1', 20, true, 9002, 9002),
  (9021, 0, 'Q99999', 20, true, 9021, 9021);
insert into nextprot.bio_sequences(bio_sequence_id, hbn_version, bio_sequence, md5, identifier_id) select i, 0, s, md5(s), i
  from (values (9002, 'MKTAYIAKQRQISFVKSHFSRQLEERLGLIEVQ'), (9011, 'AKQRQISFVKSHFSRQ'), (9012, 'WWWWWWWWWWWWWWWW')) v(i, s);
insert into nextprot.mapping_annotations(mapping_annotation_id, hbn_version, cv_mapping_annotation_type_id, rank,
  reference_identifier_id, mapped_identifier_id) values (9001, 0, 1, 1, 9001, 9002), (9011, 0, 6, 0, 9001, 9011),
  (9012, 0, 4, 0, 9002, 9011), (9013, 0, 6, 0, 9001, 9012), (9014, 0, 4, 0, 9002, 9012);
insert into nextprot.mapping_positions(mapping_position_id, hbn_version, first_pos, last_pos, mapping_annotation_id) values
  (9001, 0, 0, 99, 9001), (9011, 0, 18, 66, 9011), (9012, 0, 0, 3, 9012), (9013, 0, 0, 48, 9013), (9014, 0, 0, 16, 9014);
insert into nextprot.identifier_properties(identifier_property_id, hbn_version, cv_property_name_id, property_value,
  cv_property_value_id, identifier_id) values (9001, 0, 10, 'transcript level', 2, 9001),
  (9021, 0, 10, 'uncertain', 5, 9021);
