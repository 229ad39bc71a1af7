/* Stand-in for the archive framework's PaginationQB: the page (1-based) and page size a query asks for. */
package esac.archive.absi.modules.common.querybean;

import java.io.Serializable;

public class PaginationQB implements Serializable {
	private static final long serialVersionUID = 1L;

	private final int page;
	private final int pageSize;

	public PaginationQB(int page, int pageSize) {
		this.page = page;
		this.pageSize = pageSize;
	}

	public int getPage() {
		return page;
	}

	public int getPageSize() {
		return pageSize;
	}

	@Override
	public String toString() {
		return "page " + page + " of " + pageSize;
	}
}
