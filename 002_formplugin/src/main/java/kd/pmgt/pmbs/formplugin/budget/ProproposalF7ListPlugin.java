/*
 * Filters a selection list of project proposals. initialize hides the isreferenced field when the
 * caller passes showproject as false. When that field changes, propertyChanged rebuilds the list
 * filters from the kind and org custom parameters and reloads the view. setFilter only defers to
 * the base class.
 */
package kd.pmgt.pmbs.formplugin.budget;

import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.pmgt.pmbs.common.enums.projectProposal.BudgetApplyResultEnum;
import kd.pmgt.pmbs.formplugin.AbstractPmbsListPlugin;

/**
 * 立项申请F7
 */
public class ProproposalF7ListPlugin extends AbstractPmbsListPlugin {
    /**
     * Name of the field whose change in propertyChanged rebuilds the list filters.
     */
    protected static final String ISREFERENCED = "isreferenced";

    public static final String REFBYPROAPP = "refbyproapp";


    @Override
    public void initialize() {
        super.initialize();
        Object customParam = this.getView().getFormShowParameter().getCustomParam("showproject");
        // When showproject is absent, the field stays visible.
        if (customParam != null) {
            Boolean showProject = (Boolean) customParam;
            if (!showProject) {
                this.getView().setVisible(false, ISREFERENCED);
            }
        }
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        super.propertyChanged(e);
        String name = e.getProperty().getName();
        Object newValue = e.getChangeSet()[0].getNewValue();
        switch (name) {
            case ISREFERENCED:
                List<QFilter> qFilterList = new ArrayList<>();
                ListShowParameter param = (ListShowParameter) this.getView().getFormShowParameter();
                // The kind parameter is used as passed. A null kind still adds an equality filter
                // on projectkind.id.
                QFilter kindQFilter = new QFilter("projectkind.id", "=", param.getCustomParam("kind"));
                qFilterList.add(kindQFilter);
                List<String> bisStatus = new ArrayList<>();
                bisStatus.add("cancel");
                // Proposals whose business status is cancel are excluded.
                QFilter cancelQFilter = new QFilter("bizstatus", "not in", bisStatus);
                qFilterList.add(cancelQFilter);
                // Only proposals with an entry whose budget apply result is PASS are listed.
                QFilter applyResultQFilter = new QFilter("pmsgentry.budgetapplyresult", "=", BudgetApplyResultEnum.PASS.getValue());
                qFilterList.add(applyResultQFilter);
                Object orgPK = param.getCustomParam("org");
                // The org filter is added only when the caller passes an org. Its value is parsed
                // as a long id.
                if (orgPK != null) {
                    QFilter orgQFilter = new QFilter("org", "=", Long.parseLong(orgPK.toString()));
                    qFilterList.add(orgQFilter);
                }

                if (!(Boolean) newValue) {
                    bisStatus.add("approval");
                }
                // These filters replace the list filter parameter, and updateView reloads the list
                // with them.
                param.getListFilterParameter().setQFilters(qFilterList);

                this.getView().updateView();
                break;

            default:
                break;
        }
    }

    @Override
    public void setFilter(SetFilterEvent e) {
        super.setFilter(e);

    }

}
