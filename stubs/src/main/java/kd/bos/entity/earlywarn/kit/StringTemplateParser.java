// Stand-in for the platform's class kd.bos.entity.earlywarn.kit.StringTemplateParser: fills the ${name} placeholders of a
// message template with the text the resolver gives for each name (null counts as "").
package kd.bos.entity.earlywarn.kit;

import java.util.function.Function;

public class StringTemplateParser {
    public String parse(String template, Function<String, String> resolver) {
        if (template == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        int i = 0;
        while (i < template.length()) {
            int start = template.indexOf("${", i);
            int end = start < 0 ? -1 : template.indexOf('}', start + 2);
            if (start < 0 || end < 0) {
                sb.append(template, i, template.length());
                break;
            }
            sb.append(template, i, start);
            String name = template.substring(start + 2, end).trim();
            String value = resolver.apply(name);
            sb.append(value == null ? "" : value);
            i = end + 1;
        }
        return sb.toString();
    }
}
