-- the master P12345 (NX_P12345) with its Uniprot xref, main accession and name, as the Swiss-Prot load leaves it
set search_path to nextprot;
insert into resources(resource_id, hbn_version, cv_resource_type_id) values (nextval('resources_seq'), 0, 1);
insert into db_xrefs(resource_id, accession, cv_database_id) select currval('resources_seq'), 'P12345', cv_id from cv_databases where cv_name = 'Uniprot';
insert into sequence_identifiers(identifier_id, cv_type_id, hbn_version, unique_name, cv_status_id, db_xref_id, datasource_id)
  select nextval('sequence_identifiers_seq'), 1, 0, 'NX_P12345', 1, currval('resources_seq'), cv_id from cv_datasources where cv_name = 'Uniprot';
insert into identifier_synonyms(identifier_synonym_id, hbn_version, synonym_name, cv_synonym_type_id, is_main, identifier_id, datasource_id)
  select nextval('identifier_synonyms_seq'), 0, 'P12345', 20, true, currval('sequence_identifiers_seq'), cv_id from cv_datasources where cv_name = 'Uniprot';
insert into identifier_synonyms(identifier_synonym_id, hbn_version, synonym_name, cv_synonym_type_id, is_main, identifier_id, datasource_id)
  select nextval('identifier_synonyms_seq'), 0, 'Protein P', 1, true, currval('sequence_identifiers_seq'), cv_id from cv_datasources where cv_name = 'Uniprot';
