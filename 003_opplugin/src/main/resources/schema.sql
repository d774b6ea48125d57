-- Tables of the operation plug-ins' own SQL.
-- smartcs: knowledge rows (som_knowledge_info) and their multi-language rows, cleared by AreaClearPlugin
create table if not exists t_tk_scs_detail (fid bigint primary key);
create table if not exists t_tk_scs_detail_l (fid bigint);
-- smartcs: the orgs that use a knowledge area (som_knowledge_area, table t_tk_scs_area)
create table if not exists t_tk_scs_areausereg (fdataid bigint, fcreateorgid bigint, fuseorgid bigint);
-- smartcs: synchronisation error log (ExcpDto)
create table if not exists t_tk_scs_excp (fid bigint primary key, fentitynum varchar(50), fdataid varchar(50),
  ferrorstate varchar(10), ferrorinfo varchar(2000), ferrorstack clob);
