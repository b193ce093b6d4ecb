// Stand-in for the host platform's class of the same name: a tab container; the client shows the
// tab page that a plug-in activates.
package kd.bos.form.container;

import host.Out;
import kd.bos.form.control.Control;

public class Tab extends Control {
    public void activeTab(String tabPageKey) {
        Out.line("action", "activeTab " + getKey() + " " + tabPageKey);
    }
}
