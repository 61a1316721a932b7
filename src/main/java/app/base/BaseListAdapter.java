/*
 * Adapts a list to a ListView: getView fetches or creates a ViewHolder for the row, then the
 * subclass's convert fills it from the item at that position. The ViewHolder rides on the row
 * view's tag, so a recycled row keeps its holder and its cache of child views. The adapter keeps
 * the caller's list, not a copy, so rows follow changes to that list once the adapter is notified.
 */
package app.base;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

/**
 * ListView adapter over a list of items, one layout per row; subclasses bind a row in convert().
 */
public abstract class BaseListAdapter<T> extends BaseAdapter {
    private final List<T> datas;
    private final int layoutId;

    public BaseListAdapter(List<T> datas, int layoutId) {
        this.datas = datas;
        this.layoutId = layoutId;
    }

    public List<T> getItems() {
        return datas;
    }

    /** Adds a row at the end and redraws. */
    public void addItem(T item) {
        datas.add(item);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return datas == null ? 0 : datas.size();
    }

    @Override
    public T getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they are not stable: after an insert above an item, that item's id
        // changes.
        return position;
    }

    /** Position of item in the list, -1 when absent. */
    public int getItemPosition(T item) {
        return datas == null ? -1 : datas.indexOf(item);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = ViewHolder.get(parent.getContext(), convertView, parent, layoutId, position);
        convert(holder, getItem(position));
        return holder.getConvertView();
    }

    public abstract void convert(ViewHolder holder, T item);

    public static class ViewHolder {
        private final SparseArray<View> views = new SparseArray<>();
        private final View convertView;

        private ViewHolder(View convertView) {
            this.convertView = convertView;
            // Storing itself as the tag is what lets get() find this holder again when the row
            // view is recycled.
            convertView.setTag(this);
        }

        public static ViewHolder get(Context context, View convertView, ViewGroup parent, int layoutId, int position) {
            // A view is reused only when its tag holds a ViewHolder; a missing or foreign tag
            // inflates a new row with attachToRoot false, since the ListView adds the row itself.
            if (convertView == null || !(convertView.getTag() instanceof ViewHolder)) {
                return new ViewHolder(LayoutInflater.from(context).inflate(layoutId, parent, false));
            }
            return (ViewHolder) convertView.getTag();
        }

        public View getConvertView() {
            return convertView;
        }

        public View getView(int viewId) {
            // Each id is searched in the row once; later calls read the cache, which stays valid
            // because a holder is bound to one row view for its whole life.
            View view = views.get(viewId);
            if (view == null) {
                view = convertView.findViewById(viewId);
                views.put(viewId, view);
            }
            return view;
        }

        public void setText(int viewId, String text) {
            ((TextView) getView(viewId)).setText(text);
        }

        public void setVisibility(int viewId, int visibility) {
            getView(viewId).setVisibility(visibility);
        }

        public void setOnClickListener(int viewId, View.OnClickListener listener) {
            getView(viewId).setOnClickListener(listener);
        }

        public void setImageResource(int viewId, int drawableRes) {
            ((ImageView) getView(viewId)).setImageResource(drawableRes);
        }
    }
}
