-- Tables of the upgrade services' own SQL (t_tk_extrapoints is in 001_task's schema.sql).
create table if not exists t_tk_achieveevalute (fid bigint primary key, fsscid bigint default 0, fassessdimension varchar(10),
  fassessuserid bigint default 0, fdept bigint default 0, fperiodstart timestamp, fperiodend timestamp,
  ftotalscore decimal(23, 10) default 0, fextrapoint decimal(23, 10) default 0, fscore decimal(23, 10) default 0,
  fstatus varchar(10));
create table if not exists t_tk_eva_customerpleased (fid bigint, fentryid bigint primary key, fcpachieveid bigint,
  fcptargettype varchar(50), fcpunitid bigint, fcpstandard varchar(255), fcptarget varchar(255), fcpweight decimal(23, 10),
  fcpactual varchar(255), fcpapproved decimal(23, 10), fcpscore decimal(23, 10), fcpdescription varchar(255));
create table if not exists t_tk_eva_learngrowth (fid bigint, fentryid bigint primary key, flrachieveid bigint,
  flrtargettype varchar(50), flrunitid bigint, flrstandard varchar(255), flrtarget varchar(255), flrweight decimal(23, 10),
  flractual varchar(255), flrapproved decimal(23, 10), flrscore decimal(23, 10), flrdescription varchar(255));
create table if not exists t_tk_eva_costcontrol (fid bigint, fentryid bigint primary key, fccachieveid bigint,
  fcctargettype varchar(50), fccunitid bigint, fccstandard varchar(255), fcctarget varchar(255), fccweight decimal(23, 10),
  fccactual varchar(255), fccapproved decimal(23, 10), fccscore decimal(23, 10), fccdescription varchar(255));
create table if not exists t_tk_eva_processoperation (fid bigint, fentryid bigint primary key, fseq int, fpoachieveid bigint,
  fpotargettype varchar(50), fpounitid bigint, fpostandard varchar(255), fpotarget varchar(255), fpoweight decimal(23, 10),
  fpoactual varchar(255), fpoapproved decimal(23, 10), fposcore decimal(23, 10), fpodescription varchar(255));
create table if not exists t_tk_achievescheme (fid bigint primary key);
create table if not exists t_tk_customerpleased (fid bigint, fentryid bigint primary key, fcpachieveid bigint,
  fcptargettype varchar(50), fcpunitid bigint, fcpweight decimal(23, 10), fcpdescription varchar(255),
  fcpstandard varchar(255), fcptarget varchar(255));
create table if not exists t_tk_learngrowth (fid bigint, fentryid bigint primary key, flrachieveid bigint,
  flrtargettype varchar(50), flrunitid bigint, flrweight decimal(23, 10), flrdescription varchar(255),
  flrstandard varchar(255), flrtarget varchar(255));
create table if not exists t_tk_costcontrol (fid bigint, fentryid bigint primary key, fccachieveid bigint,
  fcctargettype varchar(50), fccunitid bigint, fccweight decimal(23, 10), fccdescription varchar(255),
  fccstandard varchar(255), fcctarget varchar(255));
create table if not exists t_tk_processoperation (fid bigint, fentryid bigint primary key, fseq int, fpoachieveid bigint,
  fpotargettype varchar(50), fpounitid bigint, fpoweight decimal(23, 10), fpodescription varchar(255),
  fpostandard varchar(255), fpotarget varchar(255));
create table if not exists t_tk_calfactor (fid bigint primary key, fcreateorgid bigint default 0, forgid bigint default 0,
  ffieldmapping varchar, fentityobject varchar(100), fdatasource varchar(10));
create table if not exists t_tk_achievetarget (fid bigint primary key, fparentid bigint default 0, fmasterid bigint default 0,
  fgroupid bigint default 0, fctrlstrategy varchar(10), fcreateorgid bigint default 0);
create table if not exists t_tk_achievetarget_l (fid bigint);
create table if not exists t_tk_achievetarget_u (fdataid bigint, fuseorgid bigint);
create table if not exists t_tk_achievetargetusereg (fdataid bigint);
create table if not exists t_tk_achievekind (fid bigint primary key, fcreateorgid bigint default 0);
create table if not exists t_tk_realbreakrule (fpkid bigint primary key, fid bigint, fbasedataid bigint);
create table if not exists t_tk_frealwithdrawal (fpkid bigint primary key, fid bigint, fbasedataid bigint);
create table if not exists t_tk_creditfiles (fid bigint primary key, fstatus varchar(10));
create table if not exists t_tk_creditscorelimit (fid bigint primary key, fstatus varchar(10));
create table if not exists t_tk_creditcommrule (fid bigint primary key, fstatus varchar(10));
create table if not exists t_tk_creditbyimage (fid bigint primary key, fstatus varchar(10));
create table if not exists t_tk_scs_global (faccountid varchar(50));
create table if not exists t_tk_billimagemap (fnumber varchar(100), fimagestate varchar(10));
create table if not exists t_tk_billopconfig (fentryid bigint primary key, fid bigint, fseq int, fsscoperation varchar(10),
  fsrcoperationdesc varchar(255), fsrcoperationkey varchar(255));
create table if not exists t_tk_taskbillchild (fid bigint primary key, fbindform varchar(255), fbilloperationconfig varchar(255));
create table if not exists t_tk_taskmainbill (fid bigint primary key, fbindform varchar(255), fbilloperationconfig varchar(255));
create table if not exists t_tk_taskrulebill (fid bigint primary key, fchildpkid bigint default 0);
create table if not exists t_tk_levelentry (fentryid bigint primary key, fpriorityid bigint, fisdefault varchar(10));
create table if not exists t_tk_dynamicfieldmapentry (fentryid bigint primary key, fid bigint, fseq int,
  ffieldconfiguration varchar(255), ftype varchar(50), fsourcefieldname varchar(255), fsourcefieldnumber varchar(255),
  fdynamicfield varchar(255));
create table if not exists t_tk_fieldmapentry (fentryid bigint primary key, fid bigint, fseq int,
  ffieldconfiguration varchar(255), ftype varchar(50), fsourcefieldname varchar(255), fsourcefieldnumber varchar(255),
  fdynamicfield varchar(255));
create table if not exists t_tk_task (fid bigint primary key, fqualitysamplelibraryid bigint default 0);
create table if not exists t_tk_task_q (fid bigint primary key, ffirstreceivetime timestamp);
create table if not exists t_tk_taskhistory (fid bigint primary key, fqualitysamplelibraryid bigint default 0);
create table if not exists t_tk_taskhistory_q (fid bigint primary key, ffirstreceivetime timestamp);
create table if not exists t_tk_statechange (fid bigint primary key, fjobid bigint, fchangetime timestamp,
  foperation varchar(10), fnewjobstate varchar(10), foldjobstate varchar(10), ftasktype bigint);
create table if not exists t_tk_statechangehis (fid bigint primary key, fjobid bigint, fchangetime timestamp,
  foperation varchar(10), fnewjobstate varchar(10), foldjobstate varchar(10), ftasktype bigint);
create table if not exists t_tk_tasktype (fid bigint primary key, fqualityjudge varchar(10));
create table if not exists t_tk_field_subentry (fentryid bigint, fdetailid bigint primary key, fseq int,
  ffieldnumber varchar(100), ffieldname varchar(255), ffieldproperty varchar(255), fisvisible varchar(1), fismust varchar(1),
  ffieldpropertyjson varchar, ffieldpropertyjson_tag varchar, fispreset varchar(1), ffieldapid varchar(50),
  ffieldtype varchar(50), ffcheckmeta varchar(1));
create table if not exists t_tk_field_subentry_l (fpkid varchar(50) primary key, fdetailid bigint, flocaleid varchar(20),
  ffieldname varchar(255));
create table if not exists t_tk_panel_entry (fentryid bigint, fpnumber varchar(100));
