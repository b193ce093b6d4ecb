-- Tables of the base data database that the plug-ins' own SQL uses: the groups of each material
-- in each group standard (the material's master id), with the group's create org.
CREATE TABLE t_bd_materialgroupdetail (fid BIGINT PRIMARY KEY, fmaterialid BIGINT, fstandardid BIGINT, fgroupid BIGINT,
    fcreateorgid BIGINT);
-- Business types (with their names per locale) and the line types' entry rows that use them.
CREATE TABLE t_bd_biztype (fid BIGINT PRIMARY KEY, fnumber VARCHAR(50));
CREATE TABLE t_bd_biztype_l (fpkid VARCHAR(36) PRIMARY KEY, fid BIGINT, flocaleid VARCHAR(10), fname VARCHAR(255));
CREATE TABLE t_bd_linetypeentry (fentryid BIGINT PRIMARY KEY, fid BIGINT, flinetypeid BIGINT);
