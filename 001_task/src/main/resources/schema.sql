-- Tables of the shared task library's own SQL.
create table if not exists t_tk_extrapoints (fid bigint primary key, fbillno varchar(50) default ' ', fdate timestamp,
  fuserid bigint default 0, fdept bigint default 0, fproject bigint default 0, fsscid bigint default 0,
  fscore decimal(23, 10) default 0);
-- Staff entry rows of the smart customer-service staff list (som_smartcs_staff): centre,
-- customer-service group, role and enable flag ('1'/'0'), read by the web API and the op plug-ins.
create table if not exists t_tk_scs_staffentry (fentryid bigint primary key, fid bigint default 0,
  fssccenterid bigint default 0, fgroupid bigint default 0, froleid bigint default 0, fisenable char(1) default '1');
