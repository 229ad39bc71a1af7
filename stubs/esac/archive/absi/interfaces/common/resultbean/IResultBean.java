/* Stand-in for the archive framework's IResultBean: the rows of a query and their pagination. */
package esac.archive.absi.interfaces.common.resultbean;

import esac.archive.absi.modules.common.resultbean.PaginationRB;

import java.util.List;

public interface IResultBean {

	boolean hasNextItem();

	IResultBeanItem nextItem();

	void addItem(IResultBeanItem item);

	int size();

	List<IResultBeanItem> getResultBeanItems();

	PaginationRB getPaginationRB();
}
