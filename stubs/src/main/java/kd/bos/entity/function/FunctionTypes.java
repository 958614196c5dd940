// Stand-in for the platform's class kd.bos.entity.function.FunctionTypes: the functions a formula editor offers and their
// groups. They are stored as bos_functiontype objects (number: the function id; name; group; scope: "common", or
// "bizcloud" for the functions of the business clouds).
package kd.bos.entity.function;

import java.util.ArrayList;
import java.util.List;

import kd.bos.standin.PlatformData;

public class FunctionTypes {
    private final List<String> functionGroups = new ArrayList<>();
    private final List<FunctionType> functionTypes = new ArrayList<>();

    public static FunctionTypes getCommonFuncs() {
        return PlatformData.functions("common");
    }

    public List<String> getFunctionGroups() {
        return functionGroups;
    }

    public List<FunctionType> getFunctionTypes() {
        return functionTypes;
    }

    public static String serializeToXML(FunctionTypes types) {
        StringBuilder sb = new StringBuilder("<FunctionTypes><FunctionGroups>");
        for (String g : types.getFunctionGroups()) {
            sb.append("<FunctionGroup Id=\"").append(xml(g)).append("\"/>");
        }
        sb.append("</FunctionGroups><Functions>");
        for (FunctionType f : types.getFunctionTypes()) {
            sb.append("<FunctionType Id=\"").append(xml(f.getId())).append("\" Name=\"").append(xml(f.getName()))
                    .append("\" Group=\"").append(xml(f.getGroup())).append("\"/>");
        }
        return sb.append("</Functions></FunctionTypes>").toString();
    }

    private static String xml(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
