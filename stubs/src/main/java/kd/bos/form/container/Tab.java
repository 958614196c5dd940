// Stand-in for the platform's class kd.bos.form.container.Tab: a tab container and its current tab.
package kd.bos.form.container;

import kd.bos.form.control.Control;

public class Tab extends Control {
    private String currentTab;

    public Tab() {
    }

    public Tab(String key) {
        super(key);
    }

    public void activeTab(String tabKey) {
        currentTab = tabKey;
    }

    public String getCurrentTab() {
        return currentTab;
    }
}
