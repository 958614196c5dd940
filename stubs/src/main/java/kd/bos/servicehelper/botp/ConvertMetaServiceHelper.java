// Stand-in for the platform's class kd.bos.servicehelper.botp.ConvertMetaServiceHelper: the conversion settings of an
// entity: the plug-ins of the conversion rules it is the source or the target of (null when it has none).
package kd.bos.servicehelper.botp;

import com.alibaba.fastjson.JSONObject;

import kd.bos.entity.LinkSetElement;
import kd.bos.entity.botp.CRPlugin;
import kd.bos.standin.PlatformConvert;

public class ConvertMetaServiceHelper {
    public static LinkSetElement loadLinkSet(String entityNumber) {
        LinkSetElement linkSet = null;
        for (JSONObject rule : PlatformConvert.rules()) {
            if (entityNumber.equalsIgnoreCase(rule.getString("source")) || entityNumber.equalsIgnoreCase(rule.getString("target"))) {
                if (linkSet == null) {
                    linkSet = new LinkSetElement(entityNumber);
                }
                for (String className : PlatformConvert.plugins(rule)) {
                    linkSet.getConvRulePlugIns().add(new CRPlugin(className));
                }
            }
        }
        return linkSet;
    }
}
