-- ProjectKindCtrlService (project kind control strategies)
create table t_bd_ctrlstrategy (fid bigint, fcuid bigint, fbasedataviewid bigint);
create table t_bd_ctrlstrategydetail (fid bigint, fcreateorgid bigint, fctrlstrategy varchar(10));
create table t_bd_projectkind (fid bigint, fctrlstrategy varchar(10));
-- SignInfoHelper (e-sign contract subjects, company authentication, customers' and suppliers' business partners)
create table if not exists t_ec_contractsubject (fid bigint primary key, fcompanyid varchar(36), fkdappid varchar(36), fuuid varchar(36), fisauthed char(1), ffiorgid bigint);
create table if not exists t_ec_companyauth (fid bigint primary key, fcompanyid varchar(36), fisauthed char(1), fbizpartnerid bigint);
create table if not exists t_bd_customer (fid bigint primary key, fbizpartnerid bigint);
create table if not exists t_bd_supplier (fid bigint primary key, fbizpartnerid bigint);
