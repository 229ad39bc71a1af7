/* Stand-in for the archive framework's IResultBeanItem: one row of a result, its values by key. */
package esac.archive.absi.interfaces.common.resultbean;

import java.util.Map;

public interface IResultBeanItem {

	/** The values of the item in their selection order, keyed by Attribute, EntityItem, FunctionItem or name. */
	@SuppressWarnings("rawtypes")
	Map getAttributes();
}
