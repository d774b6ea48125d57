-- Tables of the shared task library's own SQL.
create table if not exists t_tk_extrapoints (fid bigint primary key, fbillno varchar(50) default ' ', fdate timestamp,
  fuserid bigint default 0, fdept bigint default 0, fproject bigint default 0, fsscid bigint default 0,
  fscore decimal(23, 10) default 0);
