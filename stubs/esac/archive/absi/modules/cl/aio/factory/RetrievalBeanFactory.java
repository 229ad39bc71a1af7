/*
 * Stand-in for the archive framework's RetrievalBeanFactory: turns the items of a product query
 * into retrieval elements. A project converts the "ProductType" value to its own type by
 * overriding convertProductType.
 */
package esac.archive.absi.modules.cl.aio.factory;

import esac.archive.absi.interfaces.common.resultbean.IResultBean;
import esac.archive.absi.interfaces.common.resultbean.IResultBeanItem;
import esac.archive.absi.modules.common.retrievalbean.RetrievalElement;

import java.util.HashSet;
import java.util.Hashtable;
import java.util.Map;

public class RetrievalBeanFactory {

	public static final String PRODUCT_TYPE = "ProductType";

	/** One element per item: the item's values by key text, ProductType converted. */
	public HashSet<RetrievalElement> getRetrievalElementSet(IResultBean resultBean) {
		HashSet<RetrievalElement> elements = new HashSet<RetrievalElement>();
		for (IResultBeanItem item : resultBean.getResultBeanItems()) {
			Hashtable<String, Object> values = new Hashtable<String, Object>();
			for (Object entry : item.getAttributes().entrySet()) {
				Map.Entry<?, ?> attribute = (Map.Entry<?, ?>) entry;
				if (attribute.getKey() != null && attribute.getValue() != null) {
					values.put(attribute.getKey().toString(), attribute.getValue());
				}
			}
			Object productType = convertProductType(values.get(PRODUCT_TYPE));
			if (productType != null) {
				values.put(PRODUCT_TYPE, productType);
			}
			elements.add(new RetrievalElement(values));
		}
		return elements;
	}

	/** The value kept under "ProductType" (null when the item has none); here unchanged. */
	protected Object convertProductType(Object productType) {
		return productType;
	}
}
