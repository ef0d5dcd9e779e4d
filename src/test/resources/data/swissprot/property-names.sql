-- No loader fills cv_property_names: the property name that the Swiss-Prot headers carry.
insert into nextprot.cv_property_names (cv_id, hbn_version, cv_name, cv_property_type_id)
  values (nextval('nextprot.cv_property_names_seq'), 0, 'swissprot displayed isoform', 1);
