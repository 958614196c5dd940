-- DataUpdateFormPlugin.doCreateOrgUpdate (create org of bills left empty)
create table if not exists t_pmsc_projecthandover (fid bigint primary key, fcreatorid bigint, fcreateorgid bigint);
