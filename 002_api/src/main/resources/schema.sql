-- Tables of the web API module's own SQL: the entries of the smart customer-service staff list
-- (som_smartcs_staff): centre, customer-service group, role and enable flag ('1'/'0') of each staff.
create table if not exists t_som_smartcs_staffentry (fentryid bigint primary key, fid bigint default 0,
  fssccenterid bigint default 0, fgroupid bigint default 0, froleid bigint default 0, fisenable char(1) default '1');
