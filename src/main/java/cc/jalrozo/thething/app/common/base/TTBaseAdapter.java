/*
 * Backs list and grid rows with a growable list and recycles row views, so each row's views are
 * looked up once and only rebound when shown again. A new view gets its holder stored as its tag,
 * and a recycled view hands that same holder back.
 */
package cc.jalrozo.thething.app.common.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * List adapter over getData(). Each row is inflated from getLayoutResource(position) once; its
 * IViewHolder finds the views in initViews and binds a row in fillWithData every time the row is
 * shown.
 */
public abstract class TTBaseAdapter<T> extends BaseAdapter {

    protected Context mContext;
    /**
     * Never null. getCount and getItem read it directly, so positions are indices into this list.
     */
    private List<T> data = new ArrayList<T>();

    public TTBaseAdapter(Context context) {
        mContext = context;
    }

    /**
     * The live list: callers change it and then call notifyDataSetChanged.
     */
    public List<T> getData() {
        return data;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public T getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an item's id shifts when rows before it are inserted
        // or removed.
        return position;
    }

    @Override
    @SuppressWarnings("unchecked")
    public View getView(int position, View convertView, ViewGroup parent) {
        IViewHolder<T> holder;
        if (convertView == null) {
            // getLayoutResource(position) is only asked when no view is handed in. A recycled view
            // keeps the layout it was first inflated with.
            convertView = LayoutInflater.from(mContext).inflate(getLayoutResource(position), parent, false);
            holder = getViewHolder();
            holder.initViews(convertView);
            // The else branch reads this tag back. Without it, a recycled view would yield a null
            // holder.
            convertView.setTag(holder);
        } else {
            holder = (IViewHolder<T>) convertView.getTag();
        }
        holder.fillWithData(position, getItem(position));
        return convertView;
    }

    public abstract IViewHolder getViewHolder();

    public abstract int getLayoutResource(int position);

    public interface IViewHolder<T> {
        void initViews(View view);

        void fillWithData(int position, T data);
    }
}
