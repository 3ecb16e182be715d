/*
 * Feeds an ExpandableListView from two parallel lists: the top-level categories, and at the same
 * index the list of that category's children. Groups and children are both drawn by bindRow with
 * the platform's one-line text layouts, and a given convertView is reused. Ids are plain positions
 * and are declared unstable, so the list binds rows by position only.
 */
package ng.slots.android.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import ng.slots.android.models.orm.Category;

/**
 * The drawer's category tree. childItems.get(i) holds the children of groupItems.get(i). Each row
 * shows the category's name and carries its Category as the view's tag.
 */
public class CustomExpandableListAdapter extends BaseExpandableListAdapter {
    private Context context;
    private ArrayList<Category> groupItems;
    private ArrayList<ArrayList<Category>> childItems;

    public CustomExpandableListAdapter(Context context, ArrayList<Category> groupItems,
                                       ArrayList<ArrayList<Category>> childItems) {
        this.context = context;
        this.groupItems = groupItems;
        this.childItems = childItems;
    }

    @Override
    public int getGroupCount() {
        return groupItems.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Every group needs a list at its own index, empty when it has no children. If childItems
        // is shorter than groupItems, this get throws.
        return childItems.get(groupPosition).size();
    }

    @Override
    public Category getGroup(int groupPosition) {
        return groupItems.get(groupPosition);
    }

    @Override
    public Category getChild(int groupPosition, int childPosition) {
        return childItems.get(groupPosition).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Group and child ids are just positions. That is why hasStableIds reports false: an id
        // does not follow a category when the lists change.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        return bindRow(getGroup(groupPosition), convertView, parent, android.R.layout.simple_expandable_list_item_1);
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        return bindRow(getChild(groupPosition, childPosition), convertView, parent, android.R.layout.simple_list_item_1);
    }

    /**
     * A given convertView is reused. Otherwise the layout is inflated without attaching it,
     * because the list attaches the row. The Category tag lets a click handler get the category
     * back from the row view.
     */
    private View bindRow(Category category, View convertView, ViewGroup parent, int resource) {
        View v = convertView;
        if (v == null) {
            v = LayoutInflater.from(context).inflate(resource, parent, false);
        }
        ((TextView) v.findViewById(android.R.id.text1)).setText(category.getName());
        v.setTag(category);
        return v;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // All children are selectable, so taps on child rows reach the list's child-click
        // listener.
        return true;
    }
}
