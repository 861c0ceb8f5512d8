/*
 * Holds the child views of a recycled coverflow row, plus descriptive fields. Equality and hashing
 * depend only on published, so title, catalog and views are ignored.
 */
package com.velrotor.reader.model.content.parsers;

import android.widget.ImageView;
import android.widget.TextView;

public class CoverflowImageItem {
	public TextView textView;
	public ImageView imageView;

	public String title;
	public String published;
	public String customer;
	public int catalog;

	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (o == null ||  getClass() != o.getClass())
			return false;

		CoverflowImageItem that = (CoverflowImageItem) o;

		// Two items with null published are equal; a null and a non-null value are not.
		if (published != null ? !published.equals(that.published) : that.published != null)
			return false;

		return true;
	}

	@Override
	public int hashCode() {
		return published != null ? published.hashCode() : 0;
	}
}
