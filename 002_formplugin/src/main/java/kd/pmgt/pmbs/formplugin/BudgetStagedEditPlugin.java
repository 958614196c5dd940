/*
 * After the form's data is bound, fills the htmlap HTML control with a localized note about budget
 * stages: a heading followed by two indented paragraphs. The note says that one project can have
 * several budgets in different stages, and that a larger sort value means a later stage. It also
 * says the budget with the largest sort value becomes the project's final control budget. Each
 * text comes from ResManager, with the Chinese string used as the fallback.
 */
package kd.pmgt.pmbs.formplugin;

import java.util.EventObject;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.control.Html;

public class BudgetStagedEditPlugin extends AbstractPmbsFormPlugin {

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);

        Html htmlap=this.getView().getControl("htmlap");
        // The three %s slots are filled in order by the resource keys BudgetStagedEditPlugin_0, _1
        // and _2, so reordering the arguments would move the heading into a paragraph.
        htmlap.setConent(
                String.format(
                        "<section class=\"_135editor\" data-role=\"paragraph\" >"+
                                " <p> <span style=\"font-size: 14px;\"><span style=\"caret-color: red;\">%s</span>"// "说明："
                                +"<span style=\"font-family: -apple-system, BlinkMacSystemFont, Arial, &quot;Microsoft YaHei&quot;, &quot;Microsoft JhengHei&quot;, &quot;Helvetica Neue&quot;, sans-serif; font-weight: normal; white-space: pre-wrap; background-color: #d4eafb; color: #000000; text-shadow: #ffffff 2px 2px 10px; display: inline !important;\">"
                                +"</span></span> </p> <p> <span style=\"font-size: 14px;\">&nbsp; &nbsp; &nbsp; &nbsp; %s</span> </p> "
                                +"<p> <span style=\"font-size: 14px;\">&nbsp; &nbsp; &nbsp; &nbsp; %s</span> </p> </section>",
                        ResManager.loadKDString("说明：","BudgetStagedEditPlugin_0", "pmgt-pmbs-formplugin", new Object[0]),
                        ResManager.loadKDString("按照渐进明细原则，同一项目在不同“阶段”可能编制多套预算；如在早期编制项目估算，后期编制项目概算。","BudgetStagedEditPlugin_1", "pmgt-pmbs-formplugin", new Object[0]),
                        ResManager.loadKDString("“预算阶段”用于体现预算所属阶段，其中“排序”值越大，说明阶段越靠后，系统将按照最大排序的预算作为本项目的最终控制预算。","BudgetStagedEditPlugin_2", "pmgt-pmbs-formplugin", new Object[0]))
        );
    }
}
