/*
 * Carries one property filter record: an id, a description, a bill number, and the filter
 * condition as JSON. The condition is parsed from conditionJson on the first getCondition call
 * that finds it unset, and it is then cached. From that point, conditionJson and condition are
 * kept separately and can drift apart.
 */
package kd.pmgt.pmbs.business.model.pmbs;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.filter.FilterCondition;

/**
 * @Description   项目属性过滤条件表/实体对象
 */
public class SupervisePropModel {

    private Long id;
    private String propDesc;
    private String billNumber;
    private String conditionJson;

    private FilterCondition condition;

    /**
     * The id is not set here and stays null until setId is called.
     */
    public SupervisePropModel(String billNumber, String propDesc, String conditionJson) {
        this.billNumber = billNumber;
        this.propDesc = propDesc;
        this.conditionJson = conditionJson;
    }

    public String getPropDesc() {
        return propDesc;
    }

    public void setPropDesc(String propDesc) {
        this.propDesc = propDesc;
    }

    public String getConditionJson() {
        return conditionJson;
    }

    public void setConditionJson(String conditionJson) {
        this.conditionJson = conditionJson;
    }

    /**
     * After the first parse, the cached condition is returned even if setConditionJson later
     * changes the JSON. Likewise, setCondition does not rewrite conditionJson.
     */
    public FilterCondition getCondition() {
        // 懒加载
        if(condition == null) {
            condition = SerializationUtils.fromJsonString(conditionJson, FilterCondition.class);
        }
        return condition;
    }

    public void setCondition(FilterCondition condition) {
        this.condition = condition;
    }

    public String getBillNumber() {
        return billNumber;
    }

    public void setBillNumber(String billNumber) {
        this.billNumber = billNumber;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    @Override
    public String toString() {
        // A blank conditionJson is printed as is; any other value is passed through
        // SerializationUtils.toJsonString before it is printed.
        return "SupervisePropModel{" +
                "id=" + id +
                ", propDesc='" + propDesc + '\'' +
                ", billNumber='" + billNumber + '\'' +
                ", conditionJson='" + (StringUtils.isBlank(conditionJson)?conditionJson:SerializationUtils.toJsonString(conditionJson)) + '\'' +
                '}';
    }
}
