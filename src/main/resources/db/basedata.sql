-- Tables of the base data database that the plug-ins' own SQL uses: the groups of each material
-- in each group standard (the material's master id), with the group's create org.
CREATE TABLE t_bd_materialgroupdetail (fid BIGINT PRIMARY KEY, fmaterialid BIGINT, fstandardid BIGINT, fgroupid BIGINT,
    fcreateorgid BIGINT);
