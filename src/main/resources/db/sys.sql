-- Tables of the system database that the plug-ins' own SQL uses.
CREATE TABLE t_bd_dmtp (fid BIGINT PRIMARY KEY, fnumber VARCHAR(50), fstatus CHAR(1), fcreatorid BIGINT,
    fmodifierid BIGINT, fenable CHAR(1), fcreatetime TIMESTAMP, fmodifytime TIMESTAMP, fmasterid BIGINT,
    fcreateorgid BIGINT, forgid BIGINT, fctrlstrategy CHAR(1), fremark VARCHAR(255), fstartdate TIMESTAMP,
    fenddate TIMESTAMP, fauditorid BIGINT, fauditordate TIMESTAMP);
CREATE TABLE t_bd_dmtp_l (fpkid VARCHAR(36) PRIMARY KEY, fid BIGINT, flocaleid VARCHAR(10), fname VARCHAR(255));
CREATE TABLE t_bd_dmtp_u (fdataid BIGINT, fuseorgid BIGINT);
