/* Stand-in for the archive framework's ResultBean: a list of items read once through hasNextItem/nextItem. */
package esac.archive.absi.modules.common.resultbean;

import esac.archive.absi.interfaces.common.resultbean.IResultBean;
import esac.archive.absi.interfaces.common.resultbean.IResultBeanItem;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ResultBean implements IResultBean, Serializable {
	private static final long serialVersionUID = 1L;

	private final List<IResultBeanItem> items = new ArrayList<IResultBeanItem>();
	private PaginationRB paginationRB;
	private int next = 0;

	public boolean hasNextItem() {
		return next < items.size();
	}

	public IResultBeanItem nextItem() {
		return items.get(next++);
	}

	public void addItem(IResultBeanItem item) {
		items.add(item);
	}

	public int size() {
		return items.size();
	}

	public List<IResultBeanItem> getResultBeanItems() {
		return items;
	}

	public PaginationRB getPaginationRB() {
		return paginationRB;
	}

	public void setPaginationRB(PaginationRB paginationRB) {
		this.paginationRB = paginationRB;
	}
}
