/* Stand-in for the archive framework's PaginationRB: the page a result holds and the total count. */
package esac.archive.absi.modules.common.resultbean;

import java.io.Serializable;

public class PaginationRB implements Serializable {
	private static final long serialVersionUID = 1L;

	private final int page;
	private final int pageSize;
	private final int countItems;

	public PaginationRB(int page, int pageSize, int countItems) {
		this.page = page;
		this.pageSize = pageSize;
		this.countItems = countItems;
	}

	public int getPage() {
		return page;
	}

	public int getPageSize() {
		return pageSize;
	}

	public int getCountItems() {
		return countItems;
	}

	/** Position (1-based) of the last record of this page. */
	public int lastElement() {
		return Math.min(page * pageSize, countItems);
	}
}
