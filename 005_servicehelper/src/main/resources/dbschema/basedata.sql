-- CostParamUpgradePlugin (system parameters)
create table if not exists t_bas_sysparameter (fid varchar(36), forgid bigint, fviewtypeid varchar(36), facctbookid bigint, fsubsystem varchar(36), fdata varchar(4000), flockfields varchar(255), fparamid varchar(36), facctingbookid bigint);
-- IndustryBaseDataRootOrgReset, AssistantDataGroupRootOrgReset (assistant data and its groups)
create table if not exists t_bas_assistantdataentry (fid bigint primary key, fcreateorgid bigint);
create table if not exists t_bas_assistantdata (fid bigint primary key, fcreateorgid bigint);
