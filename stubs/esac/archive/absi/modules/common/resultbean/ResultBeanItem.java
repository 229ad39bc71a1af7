/* Stand-in for the archive framework's ResultBeanItem: one row, its values kept in insertion order. */
package esac.archive.absi.modules.common.resultbean;

import esac.archive.absi.interfaces.common.resultbean.IResultBeanItem;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

@SuppressWarnings({ "rawtypes", "unchecked" })
public class ResultBeanItem implements IResultBeanItem, Serializable {
	private static final long serialVersionUID = 1L;

	private final Map attributes = new LinkedHashMap();

	public Map getAttributes() {
		return attributes;
	}

	public Object getAttribute(Object key) {
		return attributes.get(key);
	}

	public void setAttribute(Object key, Object value) {
		attributes.put(key, value);
	}

	@Override
	public String toString() {
		return attributes.toString();
	}
}
