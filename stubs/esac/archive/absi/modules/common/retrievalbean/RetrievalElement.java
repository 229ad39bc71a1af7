/* Stand-in for the archive framework's RetrievalElement: one product to retrieve, its values by key. */
package esac.archive.absi.modules.common.retrievalbean;

import java.io.Serializable;
import java.util.Hashtable;

public class RetrievalElement implements Serializable {
	private static final long serialVersionUID = 1L;

	private final Hashtable<String, Object> values;

	public RetrievalElement(Hashtable<String, Object> values) {
		this.values = values;
	}

	public Object getValue(String key) {
		return values.get(key);
	}

	public Hashtable<String, Object> getValues() {
		return values;
	}

	@Override
	public String toString() {
		return values.toString();
	}
}
