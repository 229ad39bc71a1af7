/*
 * Base of the row wrappers. Each helper fetches the raw value for an entity attribute and converts
 * it to the wanted Java type, passing null through unchanged.
 */
package esac.archive.pla.common.model.transferobjects;

import esac.archive.absi.interfaces.common.entitymodel.Attribute;
import esac.archive.absi.modules.common.resultbean.ResultBeanItem;

import java.util.Date;

/** Base of the transfer objects of the entities: typed reads of the values keyed by Attribute. */
public abstract class EntityTO extends ResultBeanItem {
	private static final long serialVersionUID = 1L;

	protected String text(Attribute attribute) {
		Object value = getAttribute(attribute);
		return value == null ? null : value.toString();
	}

	protected Integer integer(Attribute attribute) {
		Object value = getAttribute(attribute);
		// Accepts any Number and narrows it with intValue, so a Long or BigDecimal 7 becomes
		// Integer 7. A non-numeric value throws ClassCastException.
		return value == null ? null : Integer.valueOf(((Number) value).intValue());
	}

	protected Long longValue(Attribute attribute) {
		Object value = getAttribute(attribute);
		// Same conversion as integer but widens to Long, e.g. an Integer 42 becomes Long 42.
		return value == null ? null : Long.valueOf(((Number) value).longValue());
	}

	protected Date date(Attribute attribute) {
		// Plain cast: null stays null, and a value that is not a Date throws ClassCastException.
		return (Date) getAttribute(attribute);
	}
}
