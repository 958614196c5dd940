/*
 * Tells whether one form's metadata inheritance path contains the id of another form, and returns
 * false when either form number is blank.
 */
package kd.pmgt.pmbs.business.helper;

import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.metadata.dao.MetaCategory;
import kd.bos.metadata.dao.MetadataDao;

public class MetaDataParseServiceHelper {
    public static boolean checkInheritPath(String currentFormId, String sourceFormId){

       if(StringUtils.isNotBlank(currentFormId) && StringUtils.isNotBlank(sourceFormId)){
           String inheritPathPk = EntityMetadataCache.getDataEntityType(currentFormId).getInheritPath();
           String sourceFormPk= MetadataDao.getIdByNumber(sourceFormId, MetaCategory.Form);
           // This is a plain substring test of the source form's metadata id against the current
           // entity's inheritPath string.
           return inheritPathPk.contains(sourceFormPk);
       }
       return false;
    }
}
