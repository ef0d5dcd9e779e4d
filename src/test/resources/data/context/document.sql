-- The metadata document NXDOC-1 (neXtProtDoc) that contexts.xml names.
insert into nextprot.resources (resource_id, hbn_version, cv_resource_type_id) values (9220, 0, 2), (9221, 0, 1);
insert into nextprot.publications (resource_id, cv_publication_type_id, md5) values (9220, 3, 'd9220');
insert into nextprot.db_xrefs (resource_id, accession, cv_database_id) select 9221, 'NXDOC-1', cv_id
  from nextprot.cv_databases where cv_name = 'neXtProtDoc';
insert into nextprot.publication_db_xref_assoc (publication_id, db_xref_id) values (9220, 9221);
