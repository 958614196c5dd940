/*
 * Controls which project budget records the list shows and what its hyperlinks open. setFilter
 * leaves the filters alone when the caller's source parameter is pmas_pro_approval. Otherwise it
 * widens the org filter to all subordinate orgs and puts that on reportorg. billListHyperLinkClick
 * loads the focused pmim_budgetbase row and opens, in view status, the linked proposal, project
 * approval or investment plan bill. propertyChanged on the isreferenced field reloads the budget
 * records of the caller's kind and org and limits the list to their ids.
 */
package kd.pmgt.pmbs.formplugin.budget;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.ksql.util.StringUtil;
import kd.bos.list.ListShowParameter;
import kd.bos.list.plugin.IListPlugin;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.org.OrgUnitServiceHelper;
import kd.pmgt.pmbs.common.enums.DocuimentTypeEnum;
import kd.pmgt.pmbs.formplugin.AbstractPmbsListPlugin;

/**
 * 项目预算基础数据列表插件
 */
public class ProBudgetBaseDataListPlugin extends AbstractPmbsListPlugin implements IListPlugin {
    /**
     * Name of the field whose change in propertyChanged switches between showing all budget
     * records and only those without a project.
     */
    protected static final String ISREFERENCED = "isreferenced";

    @Override
    public void setFilter(SetFilterEvent e) {

        ListShowParameter paramList = (ListShowParameter) this.getView().getFormShowParameter();
        Map<String, Object> param = paramList.getCustomParams();
        //如果从项目立项申请引用就不做处理
        if (!param.isEmpty() && param.get("source") != null && param.get("source").toString().equals("pmas_pro_approval")) {
            return;
        }
        List<QFilter> qFilters = e.getQFilters();
        //如果从是从立项中引用进来的
        if (qFilters.size() > 0) {
            List<Long> qFilterValues = new ArrayList<>(16);
            for (QFilter qFilter : qFilters) {
                if (qFilter.getValue() instanceof Long) {
                    long qFilterValue = Long.parseLong(qFilter.getValue().toString());
                    qFilterValues.add(qFilterValue);
                }
            }
            if (qFilterValues.size() > 0) {
                // The subordinate orgs of the collected ids are looked up. When that finds any,
                // all existing filters are replaced by one reportorg "in" filter.
                List<Long> orgList = OrgUnitServiceHelper.getAllSubordinateOrgs(Long.valueOf("15"),
                        qFilterValues, true);
                if (orgList.size() > 0) {
                    // clear() drops every earlier filter in the event, not only the org ones.
                    qFilters.clear();
                    qFilters.add(new QFilter("reportorg", "in", orgList));
                }
            }
        } else {//如果是其它基础资料引用的
            QFilter qFilter = e.getMainOrgQFilter();
            if (qFilter != null) {
                // The main org filter's value is assumed to be a List<Long>. It is replaced by a
                // reportorg filter over the org's subordinates.
                List<Long> orgList = OrgUnitServiceHelper.getAllSubordinateOrgs(Long.valueOf("15"),
                        (List<Long>) qFilter.getValue(), true);
                qFilter = new QFilter("reportorg", "in", orgList);
                e.setMainOrgQFilter(qFilter);
            }
        }

    }


    @Override
    public void billListHyperLinkClick(HyperLinkClickArgs args) {
        IListPlugin.super.billListHyperLinkClick(args);

        // Every hyperlink click is cancelled first. Columns not handled below then do nothing.
        args.setCancel(true);
        ListView viewList = (ListView) this.getView();
        Object rowPkId = viewList.getFocusRowPkId();
        String clickFieldName = args.getHyperLinkClickEvent().getFieldName();
        // Only the three fields used below are loaded for the focused row.
        DynamicObject budgetBase = BusinessDataServiceHelper.loadSingle(rowPkId, "pmim_budgetbase", "proproposal,projectname,investbudgetplan");
        //如果点击的为立项申请
        if ("proproposal_billname".equals(clickFieldName)) {
            DynamicObject proproposalBillF7 = budgetBase.getDynamicObject("proproposal");

            if (proproposalBillF7 != null) {
                Map<String, Object> map = new HashMap<>();
                map.put("formId", "pmim_projectproposal");
                map.put("pkId", String.valueOf(proproposalBillF7.getPkValue()));
                FormShowParameter parameter = FormShowParameter.createFormShowParameter(map);
                parameter.setStatus(OperationStatus.VIEW);
                parameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
                parameter.setCustomParam("isView", true);
                this.getView().showForm(parameter);
            }
        }
        //如果点击的为项目
        else if ("projectname_billname".equals(clickFieldName)) {
            DynamicObjectCollection proApps = budgetBase.getDynamicObjectCollection("projectname");
            // projectname is a multi-select base data field. Only its first entry is opened, and
            // an empty collection opens nothing.
            DynamicObject proAppF7 = proApps.isEmpty() ? null : proApps.get(0).getDynamicObject("fbasedataid");

            if (proAppF7 != null) {
                Map<String, Object> map = new HashMap<>();
                map.put("formId", "pmas_pro_approval");
                map.put("pkId", String.valueOf(proAppF7.getPkValue()));
                FormShowParameter parameter = FormShowParameter.createFormShowParameter(map);
                parameter.setStatus(OperationStatus.VIEW);
                parameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
                this.getView().showForm(parameter);
            }
        } else if ("number".equals(clickFieldName)) {  //投资预算计划单
            String investBudgetPlanId = budgetBase.getString("investbudgetplan");
            // investbudgetplan is read as a string id. An empty value means there is no plan to
            // open.
            if (!StringUtil.isEmpty(investBudgetPlanId)) {
                Long relatePlanId = Long.parseLong(investBudgetPlanId);
                String formId = "";
                String pkId = String.valueOf(relatePlanId);
                QFilter qFilter = new QFilter("id", "=", relatePlanId);
                qFilter.and("docuimenttype", "=", DocuimentTypeEnum.SPEDECLARE.getValue());
                // The form is picked in a set order. A special declaration with the SPEDECLARE
                // document type comes first, then the investment budget plan, then the annual
                // plan. The first one holding the id wins.
                if (QueryServiceHelper.exists("pmim_specialdeclarainvest", new QFilter[]{qFilter})) {
                    formId = "pmim_specialdeclarainvest";
                } else if (QueryServiceHelper.exists("pmim_investbugetplan", relatePlanId)) {
                    formId = "pmim_investbugetplan";
                } else if (QueryServiceHelper.exists("pmim_aunualinvestplan", relatePlanId)) {
                    formId = "pmim_aunualinvestplan";
                }
                // When no form holds the id, nothing is opened.
                if (StringUtil.isEmpty(formId)) {
                    return;
                }
                Map<String, Object> map = new HashMap<>();
                map.put("formId", formId);
                map.put("pkId", pkId);
                FormShowParameter parameter = FormShowParameter.createFormShowParameter(map);
                parameter.setStatus(OperationStatus.VIEW);
                parameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
                parameter.setCustomParam("isView", true);
                this.getView().showForm(parameter);
            }
        }
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        super.propertyChanged(e);
        String name = e.getProperty().getName();
        // Only the first change in the set is read. For this field it is the new checkbox value.
        Object newValue = e.getChangeSet()[0].getNewValue();
        switch (name) {
            case ISREFERENCED:
                ListShowParameter paramList = (ListShowParameter) this.getView().getFormShowParameter();
                Map<String, Object> param = paramList.getCustomParams();
                Object kindId = param.get("kind");
                Object orgId = param.get("org");
                // Without both kind and org custom parameters the list filter is left unchanged.
                if (kindId != null && orgId != null) {
                    List<QFilter> qFilterList = new ArrayList<>();
                    QFilter qFilter = new QFilter("projectkind", "=", Long.parseLong(kindId.toString()));
                    qFilter.and("reportorg", "=", Long.parseLong(orgId.toString()));
                    // Only enabled records of the given project kind and report org are loaded.
                    qFilter.and("enable", "=", "1");
                    qFilterList.add(qFilter);
                    List<Object> budgetIdList = new ArrayList<>();
                    DynamicObject[] budgetBaseArr = BusinessDataServiceHelper.load("pmim_budgetbase", "number, name, status, creator, modifier, enable, createtime, modifytime, masterid, year, yearbugamt, yearfiamt, arrearsamt, lastyearbugamt, lastyearfiamt, proproposal, reportorg, replyorg, projectname, investbudgetplan,Projectkind", new QFilter[]{qFilter});
                    for (DynamicObject budgetBase : budgetBaseArr) {
                        // When checked, every loaded record is kept. When unchecked, only those
                        // with no project are kept. For example, three records with one linked to
                        // a project gives two rows.
                        if ((Boolean) newValue) {
                            budgetIdList.add(budgetBase.getPkValue());
                        } else {
                            if (budgetBase.getDynamicObjectCollection("projectname").isEmpty()) {
                                budgetIdList.add(budgetBase.getPkValue());
                            }
                        }
                    }
                    QFilter budgetFilter = new QFilter("id", "in", budgetIdList);
                    qFilterList.add(budgetFilter);
                    // The kind/org filter and the id list replace the list filter parameter, and
                    // updateView reloads the list with them.
                    paramList.getListFilterParameter().setQFilters(qFilterList);
                    this.getView().updateView();
                }


                break;
            default:
                break;
        }
    }
}
