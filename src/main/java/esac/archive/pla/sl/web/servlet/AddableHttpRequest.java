/*
 * Wraps a servlet request so that code can inject parameters. Every parameter accessor consults
 * the added map first and falls back to the wrapped request. Names added here therefore hide the
 * originals, including in the merged map and name list.
 */
package esac.archive.pla.sl.web.servlet;

import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

/**
 * A request to which parameters can be added (they replace parameters of the same name).
 */
public class AddableHttpRequest extends HttpServletRequestWrapper {

	/**
	 * Insertion-ordered, so added names follow the original ones in getParameterMap, in the order
	 * they were added.
	 */
	private final Map<String, String[]> addedParameters = new LinkedHashMap<String, String[]>();

	public AddableHttpRequest(HttpServletRequest request) {
		super(request);
	}

	public void addParameter(String name, String[] values) {
		addedParameters.put(name, values);
	}

	@Override
	public String getParameter(String name) {
		// containsKey rather than a null check: a name added with null values still hides the
		// original parameter.
		if (!addedParameters.containsKey(name)) {
			return super.getParameter(name);
		}
		String[] values = addedParameters.get(name);
		// Null or empty added values give null, as for an absent parameter.
		return values == null || values.length == 0 ? null : values[0];
	}

	@Override
	public String[] getParameterValues(String name) {
		return addedParameters.containsKey(name) ? addedParameters.get(name) : super.getParameterValues(name);
	}

	@Override
	public Map<String, String[]> getParameterMap() {
		// A fresh copy of the wrapped map, with added entries overwriting same-named originals;
		// the result is read-only.
		Map<String, String[]> parameters = new LinkedHashMap<String, String[]>(super.getParameterMap());
		parameters.putAll(addedParameters);
		return Collections.unmodifiableMap(parameters);
	}

	@Override
	public Enumeration<String> getParameterNames() {
		// Names come from the merged map, so they agree with getParameterMap.
		return Collections.enumeration(getParameterMap().keySet());
	}
}
