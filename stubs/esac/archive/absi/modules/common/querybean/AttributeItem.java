/* Stand-in for the archive framework's AttributeItem: an attribute in a query. */
package esac.archive.absi.modules.common.querybean;

import esac.archive.absi.interfaces.common.entitymodel.Attribute;

public class AttributeItem extends SelectionItem {
	private static final long serialVersionUID = 1L;

	private final Attribute attribute;

	public AttributeItem(Attribute attribute) {
		this.attribute = attribute;
	}

	public Attribute getAttribute() {
		return attribute;
	}

	public String getCompleteName() {
		return attribute.getCompleteName();
	}

	@Override
	public String toString() {
		return getCompleteName();
	}
}
