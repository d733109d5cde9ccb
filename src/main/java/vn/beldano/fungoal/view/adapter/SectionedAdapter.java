/*
 * Joins several child adapters into one list, where each child's rows come after a header row
 * drawn by a HeaderAdapter that is built for that section. Both maps use the same HeaderSection
 * keys, and because they are LinkedHashMaps, the order of addSection calls is the order on screen.
 * Each lookup walks the sections and subtracts each section's size (its item count plus one for
 * the header) until the position falls inside one. For example, with section A of 2 items and
 * section B of 3, getCount is 7 and position 4 passes A (size 3) and maps to B's item 0.
 */
package vn.beldano.fungoal.view.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.BaseAdapter;

import java.util.LinkedHashMap;
import java.util.Map;

import vn.beldano.fungoal.object.HeaderSection;

public class SectionedAdapter extends BaseAdapter {

	public static final int TYPE_SECTION_HEADER = 0;

	/**
	 * addSection fills this map and headers together, so they always share the same keys. Adding
	 * an existing header again replaces both adapters but keeps that section's original place in
	 * the order.
	 */
	public final Map<HeaderSection, Adapter> sections = new LinkedHashMap<HeaderSection, Adapter>();
	public final Map<HeaderSection, Adapter> headers = new LinkedHashMap<HeaderSection, Adapter>();
	private Context mContext;
	private Activity mActivity;

	public SectionedAdapter(Activity _context) {
		this.mContext = _context;
		this.mActivity = _context;
	}

	/**
	 * This does not trigger a redraw; notifyListObjectChanged does that.
	 */
	public void clearData() {
		// clear data
		headers.clear();
		sections.clear();
	}

	public void addAllSection() {
		return;
	}

	public void addSection(HeaderSection header, Adapter adapter,
			boolean isLoadMore) {
		HeaderAdapter headerAdapter = new HeaderAdapter(mActivity, header,
				isLoadMore);

		headers.put(header, headerAdapter);
		sections.put(header, adapter);
	}

	public void notifyListObjectChanged() {
		notifyDataSetChanged();
	}

	/**
	 * A header position returns the HeaderSection key itself, an item position returns the child
	 * adapter's item, and a position past the end returns null.
	 */
	public Object getItem(int position) {
		for (Object section : this.sections.keySet()) {
			Adapter adapter = sections.get(section);
			int size = adapter.getCount() + 1;

			// check if position inside this section
			if (position == 0)
				return section;
			if (position < size)
				return adapter.getItem(position - 1);

			// otherwise jump into next section
			position -= size;
		}
		return null;
	}

	public int getCount() {
		// total together all sections, plus one for each section header
		int total = 0;
		for (Adapter adapter : this.sections.values())
			total += adapter.getCount() + 1;
		return total;
	}

	@Override
	public int getViewTypeCount() {
		// assume that headers count as one, then total all sections
		int total = 1;
		for (Adapter adapter : this.sections.values())
			total += adapter.getViewTypeCount();
		return total;
	}

	@Override
	public int getItemViewType(int position) {
		// Starting at 1 keeps child types clear of TYPE_SECTION_HEADER. A first section with types
		// 0 and 1 maps to 1 and 2, and a second section's type 0 maps to 3.
		int type = 1;
		for (Object section : this.sections.keySet()) {
			Adapter adapter = sections.get(section);
			int size = adapter.getCount() + 1;

			// check if position inside this section
			if (position == 0)
				return TYPE_SECTION_HEADER;
			if (position < size)
				return type + adapter.getItemViewType(position - 1);

			// otherwise jump into next section
			position -= size;
			type += adapter.getViewTypeCount();
		}
		// Reached only when the position lies past the last section.
		return -1;
	}

	public boolean areAllItemsSelectable() {
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		// Header rows report as disabled, so they cannot be clicked or selected.
		return (getItemViewType(position) != TYPE_SECTION_HEADER);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int sectionnum = 0;

		/* Section headers */

		for (Object section : this.sections.keySet()) {
			Adapter adapter = sections.get(section);
			Adapter headerAdapter = headers.get(section);

			int size = adapter.getCount() + 1;

			if (position == 0)
				return headerAdapter.getView(0, convertView, parent);
			if (position < size)
				return adapter.getView(position - 1, convertView, parent);

			// otherwise jump into next section
			position -= size;
			sectionnum++;
		}

		return null;
	}

	@Override
	public long getItemId(int position) {
		// The id is just the flat position, so it changes whenever sections are added or removed.
		return position;
	}
}
