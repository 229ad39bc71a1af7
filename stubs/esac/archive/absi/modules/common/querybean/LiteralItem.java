/*
 * Stand-in for the archive framework's LiteralItem: a value in a query, converted to the Java type
 * of its literal type (text is parsed; a DATE accepts a Date, epoch milliseconds or yyyy-MM-dd[ HH:mm:ss]).
 */
package esac.archive.absi.modules.common.querybean;

import esac.archive.absi.interfaces.common.entitymodel.LiteralType;
import esac.archive.absi.modules.common.querybean.exceptions.InvalidLiteralItemException;

import java.text.SimpleDateFormat;
import java.util.Date;

public class LiteralItem extends SelectionItem {
	private static final long serialVersionUID = 1L;

	private final Object value;
	private final LiteralType literalType;

	public LiteralItem(Object value, LiteralType literalType) throws InvalidLiteralItemException {
		this.literalType = literalType;
		try {
			this.value = value == null ? null : convert(value.toString().trim(), value, literalType);
		} catch (Exception e) {
			throw new InvalidLiteralItemException("Invalid " + literalType + " literal: " + value, e);
		}
	}

	private static Object convert(String text, Object value, LiteralType type) throws Exception {
		switch (type) {
		case INTEGER:
			return Integer.valueOf(text);
		case LONG:
			return Long.valueOf(text);
		case DOUBLE:
			return Double.valueOf(text);
		case BOOLEAN:
			if (!text.equalsIgnoreCase("true") && !text.equalsIgnoreCase("false")) {
				throw new IllegalArgumentException(text);
			}
			return Boolean.valueOf(text);
		case DATE:
			if (value instanceof Date) {
				return value;
			}
			if (text.matches("\\d{9,}")) {
				return new Date(Long.parseLong(text));
			}
			return new SimpleDateFormat(text.length() > 10 ? "yyyy-MM-dd HH:mm:ss" : "yyyy-MM-dd").parse(text.replace('T', ' '));
		default:
			return text;
		}
	}

	public Object getValue() {
		return value;
	}

	public LiteralType getLiteralType() {
		return literalType;
	}

	@Override
	public String toString() {
		return String.valueOf(value);
	}
}
