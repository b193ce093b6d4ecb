// Stand-in for the host platform's class of the same name: the base of the plug-ins of a base data
// list with a tree of groups beside it.
package kd.bos.form.plugin;

import kd.bos.form.IFormView;
import kd.bos.list.ITreeListView;
import kd.bos.list.plugin.AbstractTreeListPlugin;

public abstract class TemplateGroupBaseDataPlugin extends AbstractTreeListPlugin {
    protected ITreeListView treeListView;

    @Override
    public void setView(IFormView view) {
        super.setView(view);
        treeListView = (ITreeListView) view;
    }

    public ITreeListView getTreeListView() {
        return treeListView;
    }
}
