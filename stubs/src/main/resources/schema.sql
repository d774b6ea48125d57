-- The platform's own tables that the product's SQL reads or writes.
create table if not exists t_meta_formdesign (fid varchar(50), fparentid varchar(50));
create table if not exists t_bas_imageconfig (fnumber varchar(100), fimagesystermip varchar(100), fimageport varchar(20),
  fimageurl varchar(255), fenable varchar(10));
create table if not exists t_bas_imagestrategy (fnumber varchar(100), fenable varchar(10));
-- the database's columns, as the platform's column catalogue view
create view if not exists ksql_usercolumns as select lower(table_name) ksql_col_tabname, lower(column_name) ksql_col_name
  from information_schema.columns;
