// Stand-in for the platform's interface kd.bos.list.plugin.IListPlugin: the list callbacks a plug-in may implement
// without extending AbstractListPlugin.
package kd.bos.list.plugin;

import kd.bos.form.events.HyperLinkClickArgs;

public interface IListPlugin {
    default void billListHyperLinkClick(HyperLinkClickArgs args) {
    }
}
