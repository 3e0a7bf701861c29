/*
 * Adapter that exposes a list's items by position. It builds each item view by creating an empty
 * container and handing it, with the item, to a ListObjectAdapterDelegate.
 */
package GUI.Layouts;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.RelativeLayout;

import java.util.List;

/**
 * Adapter over a list: each getView builds a fresh container and lets the delegate fill it.
 */
@SuppressWarnings("deprecation")
public class ListObjectAdapter<T> extends BaseAdapter {

	private Context context = null;
	private ListObjectAdapterDelegate<T> delegate = null;
	/**
	 * Read live: getCount and getView see the list as it is at the time of each call.
	 */
	private List<T> items = null;

	public ListObjectAdapter(Context context, ListObjectAdapterDelegate<T> delegate, List<T> items) {
		this.context = context;
		this.delegate = delegate;
		this.items = items;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// convertView is never reused, so every call builds a new container and the delegate fills
		// it from scratch.
		RelativeLayout container = new RelativeLayout(context);
		container.setLayoutParams(new Gallery.LayoutParams(Gallery.LayoutParams.MATCH_PARENT, Gallery.LayoutParams.MATCH_PARENT));
		delegate.initView(position, container, items.get(position));
		return container;
	}
}
