/*
 * Stops a new field from being added while the focused tree node is the top-level node. When "new"
 * runs, beforeDoOperation reads parentid from the focused node; if it is the empty string, it
 * shows a tip and cancels the operation. Every other operation passes through unchanged.
 */
package kd.pmgt.pmbs.formplugin;

import java.util.EventObject;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.control.TreeView;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.ITreeListView;
import kd.bos.mvc.list.ListView;

public class DepotFieldListPlugin extends AbstractPmbsTreeListPlugin  {

	private static final String OPERATE_NEW = "new";  
	
	@Override
	public void registerListener(EventObject e) {
		super.registerListener(e);
	}
	
	@Override
	public void beforeDoOperation(BeforeDoOperationEventArgs args) {
		super.beforeDoOperation(args);
		FormOperate operate = (FormOperate) args.getSource();
		String key = operate.getOperateKey();
		// The cast assumes the plugin runs on a list view that has a tree.
		ListView view = (ListView) getView();
		ITreeListView treeListView = view.getTreeListView();
		TreeView treeView = treeListView.getTreeView();
		switch (key) {
			case OPERATE_NEW:		
				//若当前选择的节点是“全部”分组,则不允许添加字段，提示“全部”节点不允许新增字段，请在其下级节点新增。
				Object id = treeView.getTreeState().getFocusNode().get("parentid");
				// A null parentid, or any non-empty one, lets the operation go ahead.
				if("".equals(id)) {
					this.getView().showTipNotification(ResManager.loadKDString("“全部”节点不允许新增字段，请在其下级节点新增。",
							"DepotFieldListPlugin_0", "pmgt-pmbs-formplugin", new Object[] {}));
                	// Cancelling stops the "new" operation, so no new record is started.
                	args.setCancel(true);
				}
				break;
			default:
				break;
		}
	}
	
	@Override
	public void treeToolbarClick(EventObject e) {
		super.treeToolbarClick(e);
	}
}
