package esac.archive.pla.sl.web.view.impl;

import esac.archive.absi.interfaces.common.entitymodel.Attribute;
import esac.archive.absi.modules.common.querybean.FunctionItem;
import esac.archive.absi.modules.common.resultbean.ResultBeanItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Helpers shared by the metadata views.
 */
public final class ViewUtils {

	/** Suffix of the helper columns kept for case-insensitive searches, never shown. */
	private static final String UPPER_SUFFIX = "_UPPER";

	private ViewUtils() {
	}

	/**
	 * The exportable attributes of an entity value (the TO held under an EntityItem), in the order of
	 * the item. Headers (forValues false) and values (forValues true) get the same list, so that the
	 * columns of both line up.
	 */
	public static List<Attribute> getEntityAttributesToExport(Object valueEntity, boolean forValues) {
		List<Attribute> result = new ArrayList<Attribute>();
		if (!(valueEntity instanceof ResultBeanItem)) {
			return result;
		}
		for (Object key : ((ResultBeanItem) valueEntity).getAttributes().keySet()) {
			if (key instanceof Attribute && exportAttribute((Attribute) key)) {
				result.add((Attribute) key);
			}
		}
		return result;
	}

	/** False for the helper columns (*_UPPER) that only serve searches. */
	public static boolean exportAttribute(Attribute attribute) {
		return !attribute.getAttributeName().toUpperCase().endsWith(UPPER_SUFFIX);
	}

	/** True for an attribute holding an icon or a URL, as its name says. */
	public static boolean isIconAttribute(Attribute attribute) {
		String name = attribute.getAttributeName().toUpperCase();
		return name.contains("ICON") || name.endsWith("URL");
	}

	/** The function with its argument, e.g. COUNT(MAP.MAP_OID). */
	public static String formatCompleteFunctionName(FunctionItem functionItem) {
		String argument = functionItem.getArgument() == null ? "*" : functionItem.getArgument().getCompleteName();
		return functionItem.getFunction().name() + "(" + argument + ")";
	}

	/** The url with each ${pattern} replaced by the value at the same position. */
	public static String replace(String url, List<String> patterns, List<String> values) {
		String result = url;
		for (int i = 0; i < patterns.size() && i < values.size(); i++) {
			result = result.replace("${" + patterns.get(i) + "}", values.get(i));
		}
		return result;
	}
}
