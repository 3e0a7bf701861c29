/*
 * Callback that puts the views for one list item into its container.
 */
package GUI.Layouts;

import android.view.View;

/**
 * Fills the container ListObjectAdapter hands over for one item.
 */
public interface ListObjectAdapterDelegate<T> {
	void initView(int position, View itemView, T item);
}
