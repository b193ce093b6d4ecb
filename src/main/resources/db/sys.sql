-- Tables of the system database that the plug-ins' own SQL uses.
CREATE TABLE t_bd_dmtp (fid BIGINT PRIMARY KEY, fnumber VARCHAR(50), fstatus CHAR(1), fcreatorid BIGINT,
    fmodifierid BIGINT, fenable CHAR(1), fcreatetime TIMESTAMP, fmodifytime TIMESTAMP, fmasterid BIGINT,
    fcreateorgid BIGINT, forgid BIGINT, fctrlstrategy CHAR(1), fremark VARCHAR(255), fstartdate TIMESTAMP,
    fenddate TIMESTAMP, fauditorid BIGINT, fauditordate TIMESTAMP);
CREATE TABLE t_bd_dmtp_l (fpkid VARCHAR(36) PRIMARY KEY, fid BIGINT, flocaleid VARCHAR(10), fname VARCHAR(255));
CREATE TABLE t_bd_dmtp_u (fdataid BIGINT, fuseorgid BIGINT);
-- Serial numbers: the main files, their move tracks and the relation rows between them.
CREATE TABLE t_bd_snmainfile (fid BIGINT PRIMARY KEY, fnumber VARCHAR(80), fmaterialid BIGINT,
    fmasterfiletypeid BIGINT, ffinalaudittrailid BIGINT);
CREATE TABLE t_bd_snmovetrack_rel (fid BIGINT PRIMARY KEY, fsnmainfileid BIGINT, ftrackid BIGINT);
CREATE TABLE t_bd_snmovetrack (fid BIGINT PRIMARY KEY, fnowinvaccid BIGINT, fkeeporgid BIGINT, fwarehouseid BIGINT,
    flocationid BIGINT);
