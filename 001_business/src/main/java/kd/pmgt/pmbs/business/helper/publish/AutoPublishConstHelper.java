/*
 * Builds the source text of a Java constants class from an entity's runtime metadata, with one
 * string constant per field name. Entry and sub-entry fields are prefixed with their entry's name.
 * initEntityConstantJavaFile runs the header, field and closing-brace steps in that order. Each
 * step returns its text and also appends it to the shared outputEntityConstantJavaFile builder, so
 * calling a step again or out of order duplicates or misplaces text in the result. isSeparate
 * switches both the imports and the name and value of the entity id constant.
 */
package kd.pmgt.pmbs.business.helper.publish;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.EntryType;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.EntryProp;

public class AutoPublishConstHelper {

    private String classsrc;
    private String infoname;
    private String entityid;
    /**
     * Stays false with the four-argument constructor, which leads to the metadata imports and a
     * formBillId constant holding the full entity id.
     */
    private boolean isSeparate;
    private String appId;
    /**
     * Accumulates the generated class across the step methods and is never cleared, so one
     * instance yields one class.
     */
    private StringBuilder outputEntityConstantJavaFile;

    public AutoPublishConstHelper(String classsrc, String infoname, String entityid, String appId) {
        this.classsrc = classsrc;
        this.infoname = infoname;
        this.entityid = entityid;
        this.appId = appId;
        outputEntityConstantJavaFile = new StringBuilder();
    }

    public AutoPublishConstHelper(String classsrc, String infoname, String entityid, boolean isSeparate, String appId) {
        this.classsrc = classsrc;
        this.infoname = infoname;
        this.entityid = entityid;
        this.isSeparate = isSeparate;
        this.appId =appId;
        outputEntityConstantJavaFile = new StringBuilder();
    }

    /**
     * The header opens the class body, the fields must land inside it, and the closing brace has
     * to come last.
     */
    public void initEntityConstantJavaFile(){
        outPutEntityConstantJavaFileHead();
        outPutEntityConstantJavaFileField();
        outPutEntityConstantJAVAFile();
    }

    /**
     * 输出Constant类头信息
     */
    public String outPutEntityConstantJavaFileHead(){
        StringBuilder sb = new StringBuilder();
        sb.append("package ").append(classsrc).append(";\n\n");
        if (!isSeparate){
            sb.append("import kd.bos.dataentity.entity.DynamicObject;\n");
            sb.append("import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;\n");
            sb.append("import kd.bos.entity.EntityMetadataCache;\n");
        }
        // BaseConstant is imported and extended only for app ids starting with "pm". A null appId
        // gets neither.
        boolean extendsBase = null != appId && appId.startsWith("pm");
        if (extendsBase){
            sb.append("import kd.pmgt.pmbs.common.model.BaseConstant;\n\n");
        }
        // The timestamp is taken when this runs, so regenerating the same entity can give
        // different header text.
        sb.append("/** @date ").append(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss").format(LocalDateTime.now())).append(" */\n");
        // The class name is infoname with its first letter capitalised plus "Constant", e.g.
        // "project" gives ProjectConstant; the brace stays open for the field step.
        sb.append("public class ").append(getFirstLetterUpperCase(infoname)).append("Constant").append(extendsBase ? " extends BaseConstant" : "").append("{\n");
        outputEntityConstantJavaFile.append(sb);
        return sb.toString();
    }

    /**
     * 输出Constant类的属性信息
     */
    public String outPutEntityConstantJavaFileField(){
        StringBuilder sb = new StringBuilder();
        sb.append("\n\t/** 元数据标识 */");
        if (isSeparate){
            sb.append("\n\tpublic static final String EntityId = \"");
            // Keeps the text after the first underscore, e.g. "pmbs_project" gives "project"; with
            // no underscore indexOf returns -1, so the whole id is kept.
            sb.append(entityid.substring(entityid.indexOf("_") +1));
            sb.append("\";");
        }else {
            sb.append("\n\tpublic static final String formBillId = \"");
            sb.append(entityid);
            sb.append("\";");
        }
        //根据标识获取实体对象
        DynamicObjectType dt = EntityMetadataCache.getDataEntityType(entityid);
        //再通过实体对象获取字段集合
        DataEntityPropertyCollection properties = dt.getProperties();
        //遍历字段集合
        for (int i = 0;i < properties.size(); i++) {
            DynamicProperty property = (DynamicProperty) properties.get(i);
            if (property.getPropertyType() != null){
                sb.append(headInfo(property,""));
            }else if (property instanceof EntryProp){
                sb.append(entryInfo(property));
            }
        }
        outputEntityConstantJavaFile.append(sb);
        return sb.toString();
    }

    /**
     * 分录Entry信息
     */
    public String entryInfo(DynamicProperty property){
        // Emits an EntryEntityId_<name> constant whose value is the entry's own name, then one
        // constant per entry field, each prefixed with the capitalised entry name and an
        // underscore, e.g. entry "entryentity" and field "qty" give Entryentity_Qty.
        StringBuilder sb = new StringBuilder();
        sb.append('\n');
        String commentName = property.getDisplayName() == null? property.getName():property.getDisplayName().toString();
        //输出分录注释
        sb.append("\n\t/** 分录\"");
        sb.append(commentName);
        sb.append("\"实体标识 */");
        //输出分录属性
        sb.append("\n\tpublic static final String EntryEntityId_");
        sb.append(property.getName());
        sb.append("= \"");
        sb.append(property.getName());
        sb.append("\";");
        //获得分录实体
        EntryType entryDT = (EntryType) ((EntryProp) property).getDynamicCollectionItemPropertyType();
        //获得分录的所有字段
        DataEntityPropertyCollection entryProperties = entryDT.getProperties();
        //遍历分录的所有字段
        for (int j = 0; j < entryProperties.size(); j++) {
            DynamicProperty entryProperty = (DynamicProperty) entryProperties.get(j);
            //判断是否存在子分录
            if (entryProperty instanceof EntryProp){
                sb.append(subEntryInfo(entryProperty));
            }else {
                sb.append(headInfo(entryProperty,getFirstLetterUpperCase(property.getName() + "_")));
            }
        }
        sb.append('\n');
        return sb.toString();
    }

    /**
     * 子分录信息
     */
    public String subEntryInfo(DynamicProperty entryProperty){
        StringBuilder sb = new StringBuilder();
        sb.append('\n');
        // Always true when reached from entryInfo; a non-entry property passed by another caller
        // yields only two newlines.
        if (entryProperty instanceof EntryProp){
            //输出子分录注释
            sb.append("\n\t/** 子分录");
            sb.append(entryProperty.getName());
            sb.append("实体标识 */");
            //输出子分录属性
            sb.append("\n\tpublic static final String SubEntryEntityId_");
            sb.append(entryProperty.getName());
            sb.append("=\"");
            sb.append(entryProperty.getName());
            sb.append("\";");
            //获得子分录实体
            EntryType subEntryDT = (EntryType) ((EntryProp) entryProperty).getDynamicCollectionItemPropertyType();
            //获取子分录的所有字段
            DataEntityPropertyCollection subEntryPropertys = subEntryDT.getProperties();
            //遍历子分录的所有字段
            for (int k = 0;k < subEntryPropertys.size() ; k++) {
                DynamicProperty subEntryProperty = (DynamicProperty) subEntryPropertys.get(k);
                // Sub-entry fields carry only the sub-entry's own name as prefix, not the parent
                // entry's, so constant names do not show the nesting path.
                sb.append(headInfo(subEntryProperty,getFirstLetterUpperCase(entryProperty.getName() + "_")));
            }

        }
        sb.append('\n');
        return sb.toString();
    }

    /**
     * 输出头信息
     */
    public String headInfo(DynamicProperty property,String prefix) {
        StringBuilder sb = new StringBuilder();
        //跳过标识为空的字段及id类字段
        if (property.getName() == null || property.getName().indexOf("_id") != -1 || "id".equalsIgnoreCase(property.getName()) || "entityid".equalsIgnoreCase(property.getName()) || "multilanguagetext".equalsIgnoreCase(property.getName())){
            return sb.toString();
        }
        //获取字段名称
        String commentName = property.getDisplayName() == null? property.getName():property.getDisplayName().toString();
        //如果字段是多语言文本
        if (property.getPropertyType().equals(LocaleString.class)){
            //输出多语言字段
            sb.append("\n\t/** ");
            sb.append(commentName);
            sb.append(",Type:");
            sb.append(property.getPropertyType().getName());
            sb.append(" */");
            sb.append("\n\tpublic static final String ");
            sb.append(prefix);
            sb.append(getFirstLetterUpperCase(property.getName()));
            sb.append(" = \"");
            sb.append(property.getName());
            sb.append("\";");
        }else
            //如果字段类型为基础资料
            if (property.getPropertyType().equals(DynamicObject.class)){
            //输出基础资料字段
            String baseType = "";
            // Only BasedataProp carries a base entity id; other DynamicObject-typed fields keep
            // the empty string, which leaves a trailing comma in the generated comment.
            if (property instanceof BasedataProp){
                baseType = "BaseEntityId:" + ((BasedataProp) property).getBaseEntityId();
            }

            sb.append("\n\t/** ");
            sb.append(commentName);
            sb.append(",Type:");
            sb.append(property.getPropertyType().getName());
            sb.append(',');
            sb.append(baseType);
            sb.append(" */");
            sb.append("\n\tpublic static final String ");
            sb.append(prefix);
            sb.append(getFirstLetterUpperCase(property.getName()));
            sb.append(" = \"");
            sb.append(property.getName());
            sb.append("\";");
        }else{
            // All three branches produce the same line shape: the constant is named prefix plus
            // the capitalised field name, and its value is the raw field name, e.g. "billno" with
            // no prefix gives Billno = "billno".
            sb.append("\n\t/** ");
            sb.append(commentName);
            sb.append(",Type:");
            sb.append(property.getPropertyType().getName());
            sb.append(" */");
            sb.append("\n\tpublic static final String ");
            sb.append(prefix);
            sb.append(getFirstLetterUpperCase(property.getName()));
            sb.append(" = \"");
            sb.append(property.getName());
            sb.append("\";");
        }
        return sb.toString();
    }

    /**
     * 将String类型的首字母大写
     */
    public String getFirstLetterUpperCase(String str) {
            // Only an ASCII a–z first character changes, by subtracting 32 to reach its uppercase
            // code, e.g. 'p' (112) becomes 'P' (80). A non-empty string is required, since the
            // first character is read without a length check.
            if (str == null) {
                return null;
            }
            char[] ch = str.toCharArray();
            if (ch[0] >= 'a' && ch[0] <= 'z') {
                ch[0] = (char) (ch[0] - 32);
            }
            return new String(ch);
    }

/**
     * 输出Constant类结尾信息
     */
    public String outPutEntityConstantJAVAFile(){
        // Each call appends another brace to the shared builder and returns everything accumulated
        // so far.
        outputEntityConstantJavaFile.append('}');
        return outputEntityConstantJavaFile.toString();
    }

    public StringBuilder getOutputEntityConstantJavaFile() {
        // Returns the live builder, so edits by the caller change the stored text.
        return outputEntityConstantJavaFile;
    }

    public String getInfoname() {
        return this.infoname;
    }
}
