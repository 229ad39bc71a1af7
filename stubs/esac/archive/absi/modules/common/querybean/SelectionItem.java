/* Stand-in for the archive framework's SelectionItem: what a query selects or compares. */
package esac.archive.absi.modules.common.querybean;

import java.io.Serializable;

public abstract class SelectionItem implements Serializable {
	private static final long serialVersionUID = 1L;
}
