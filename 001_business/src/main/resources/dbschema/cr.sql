-- SupervisionPropDBHelper (key property conditions of supervised bills)
create table t_pmbs_supervisepropcond (fid bigint primary key, fbillnumber varchar(100), fpropdesc varchar(500), fdata clob);
-- ProBudgetUpdateService.doProBudgetUpdateTree (leaf, level and full name of the project budget tree)
create table if not exists t_pmas_projectbudget (fid bigint primary key, fparent bigint default 0, fname varchar(200), fleaf boolean, flevel int, ffullname varchar(500));
-- AutoPushOperation / AutoPushUtil.deleteAssociation (a table relating pushed bills to their source bill, fsbillid)
create table if not exists t_pmbs_autopushrelation (fsbillid bigint, ftbillid bigint);
