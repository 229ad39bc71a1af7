/* Stand-in for the archive framework's OrderBy: one sort key of a query. */
package esac.archive.absi.modules.common.querybean;

import java.io.Serializable;

public class OrderBy implements Serializable {
	private static final long serialVersionUID = 1L;

	private final AttributeItem item;
	private final boolean ascending;

	public OrderBy(AttributeItem item) {
		this(item, true);
	}

	public OrderBy(AttributeItem item, boolean ascending) {
		this.item = item;
		this.ascending = ascending;
	}

	public AttributeItem getItem() {
		return item;
	}

	public boolean isAscending() {
		return ascending;
	}

	@Override
	public String toString() {
		return item + (ascending ? " ASC" : " DESC");
	}
}
