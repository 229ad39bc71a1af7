/* Stand-in for the archive framework's QueryBean: what a query selects, filters, sorts and pages. */
package esac.archive.absi.modules.common.querybean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class QueryBean implements Serializable, Cloneable {
	private static final long serialVersionUID = 1L;

	private boolean distinct;
	private List<SelectionItem> selectionItems = new ArrayList<SelectionItem>();
	private Condition searchFilter;
	private List<OrderBy> orderByList = new ArrayList<OrderBy>();
	private PaginationQB paginationQB;

	public boolean isDistinct() {
		return distinct;
	}

	public void setDistinct(boolean distinct) {
		this.distinct = distinct;
	}

	public List<SelectionItem> getSelectionItems() {
		return selectionItems;
	}

	public void setSelectionItems(List<SelectionItem> selectionItems) {
		this.selectionItems = selectionItems;
	}

	public Condition getSearchFilter() {
		return searchFilter;
	}

	public void setSearchFilter(Condition searchFilter) {
		this.searchFilter = searchFilter;
	}

	public List<OrderBy> getOrderByList() {
		return orderByList;
	}

	public void setOrderByList(List<OrderBy> orderByList) {
		this.orderByList = orderByList;
	}

	public PaginationQB getPaginationQB() {
		return paginationQB;
	}

	public void setPaginationQB(PaginationQB paginationQB) {
		this.paginationQB = paginationQB;
	}

	@Override
	public Object clone() {
		try {
			return super.clone();
		} catch (CloneNotSupportedException e) {
			throw new IllegalStateException(e);
		}
	}

	@Override
	public String toString() {
		return "SELECT " + (distinct ? "DISTINCT " : "") + selectionItems + " WHERE " + searchFilter
				+ " ORDER BY " + orderByList + " " + paginationQB;
	}
}
