-- No loader fills cv_property_names: the property names that the Swiss-Prot load uses (1 = free text).
insert into nextprot.cv_property_names (cv_id, hbn_version, cv_name, cv_property_type_id) values
  (nextval('nextprot.cv_property_names_seq'), 0, 'swissprot displayed isoform', 1),
  (nextval('nextprot.cv_property_names_seq'), 0, 'precursorStatus', 1);
