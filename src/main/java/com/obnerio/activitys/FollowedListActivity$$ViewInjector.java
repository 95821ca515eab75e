/*
 * Binds the toolbar and the load-more list from a FollowedListActivity layout into the activity's
 * package-visible fields, and reset clears both so the views are no longer held.
 */
package com.obnerio.activitys;

import android.support.v7.widget.Toolbar;

import butterknife.ButterKnife;

import com.obnerio.R;
import com.obnerio.custom.LoadMoreListView;

public class FollowedListActivity$$ViewInjector<T extends FollowedListActivity> implements ButterKnife.Injector<T> {
    @Override
    public void inject(ButterKnife.Finder finder, T target, Object source) {
        // findRequiredView fails, naming the quoted field, when the id is absent; castView then
        // casts the found view to the field's type.
        target.toolbar = (Toolbar) finder.castView(finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'"), R.id.toolbar, "field 'toolbar'");
        target.listView = (LoadMoreListView) finder.castView(finder.findRequiredView(source, R.id.listview, "field 'listView'"), R.id.listview, "field 'listView'");
    }

    @Override
    public void reset(T target) {
        target.toolbar = null;
        target.listView = null;
    }
}
