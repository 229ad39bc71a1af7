package esac.archive.pla.common.model.utils;

import esac.archive.absi.modules.common.querybean.QueryBean;

/**
 * A query run once per distinct value of a grouping attribute (ExecuteExtendedQueryCommand).
 */
public class ExtendedQueryBean extends QueryBean {
	private static final long serialVersionUID = 1L;
}
