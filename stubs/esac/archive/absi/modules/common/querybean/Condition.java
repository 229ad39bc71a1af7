/* Stand-in for the archive framework's Condition: a part of a query's search filter. */
package esac.archive.absi.modules.common.querybean;

import java.io.Serializable;

public abstract class Condition implements Serializable {
	private static final long serialVersionUID = 1L;
}
