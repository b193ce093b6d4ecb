-- Stand-in for the host platform's table of entity designs in the metadata database: a row for
-- each entity deployed here that the plug-ins ask about.
CREATE TABLE t_meta_entitydesign (fid VARCHAR(36) PRIMARY KEY, fnumber VARCHAR(80));
INSERT INTO t_meta_entitydesign VALUES ('0A1', 'bd_operatorgroup'), ('0A2', 'mrp_definitionsupply');
