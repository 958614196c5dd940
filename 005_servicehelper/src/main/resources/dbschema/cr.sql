-- ProjectKindUpgradePlugin (project kinds, their control settings and stage entries)
create table if not exists t_pmbs_projectkind (fid bigint primary key, fnumber varchar(50), fstatus char(1), fcreatorid bigint, fmodifierid bigint, fenable char(1), fcreatetime timestamp, fmodifytime timestamp, fmasterid bigint, flongnumber varchar(255), flevel int, fisleaf char(1), fparentid bigint, fcreateorgid bigint, forgid bigint, fctrlstrategy char(1), fuseorgid bigint);
create table if not exists t_pmbs_projectkind_l (fpkid varchar(36) primary key, fid bigint, flocaleid varchar(10), fname varchar(255), ffullname varchar(510));
create table if not exists t_pmbs_prokindctrlsetting (fid bigint primary key, fenable boolean, fismajortype boolean, finbudgettplid bigint, foutbudgettplid bigint, fprojectkindid bigint, fbudgetcontrolmode varchar(10), fprojectcostcontrol boolean);
create table if not exists t_pmbs_projectstageentry (fentryid bigint primary key, fid bigint, fseq int, fprojectstageid bigint);
create table if not exists t_pmbs_budgetstageentry (fentryid bigint primary key, fid bigint, fseq int, fbudgetstageid bigint);
-- PaymentItemUpgradePlugin, PayItemBookUpgradePlugin (contract pay items, contracts, pay and income applications)
create table if not exists t_pmbs_contractpayitem (fid bigint primary key, fcontractid bigint, fsupplierid bigint, fpaydirection varchar(10), fpaidamount decimal(23,10));
create table if not exists t_pmct_contract (fid bigint primary key, fpartbid bigint);
create table if not exists t_pmct_paytapply (fid bigint primary key, fbillstatus char(1));
create table if not exists t_pmct_payapplyentry (fentryid bigint primary key, fid bigint, fpayitemid bigint, fentrypaidamount decimal(23,10));
create table if not exists t_pmct_incomeapply (fid bigint primary key, fbillstatus char(1));
create table if not exists t_pmct_inapplyentry (fentryid bigint primary key, fid bigint, fincomeitemid bigint, fentryrecamount decimal(23,10));
-- CostParamUpgradePlugin (the two cost tables it counts)
create table if not exists t_pmco_procostsplit (fid bigint primary key);
create table if not exists t_pmco_contractcost (fid bigint primary key);
-- ProStageResetRootOrg (project stages)
create table if not exists t_pmbs_projectstage (fid bigint primary key, fcreateorgid bigint, fuseorgid bigint, forgid bigint);
