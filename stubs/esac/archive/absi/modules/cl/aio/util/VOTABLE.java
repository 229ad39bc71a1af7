/*
 * Stand-in for the archive framework's VOTABLE writer: writes the elements of a VOTable document,
 * by number, straight to a PrintWriter, so that it interleaves with text the caller prints itself.
 */
package esac.archive.absi.modules.cl.aio.util;

import esac.archive.absi.interfaces.common.entitymodel.LiteralType;

import java.io.PrintWriter;

public class VOTABLE {

	private final PrintWriter out;

	public VOTABLE(PrintWriter out) {
		this.out = out;
	}

	/** Writes element number n (opening or closing tag). */
	public void add(int n) {
		add(n, null);
	}

	/**
	 * Writes element number n, an opening tag with the given attribute text if not null: 0/1 VOTABLE
	 * (preceded by the XML declaration), 2/3 RESOURCE, 8/9 TABLE, 4/19 DATA, 5/20 TABLEDATA, 10/11
	 * TR, 12/13 TD.
	 */
	public void add(int n, String attributes) {
		switch (n) {
		case 0:
			out.print("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
			open("VOTABLE", attributes);
			break;
		case 1:
			close("VOTABLE");
			break;
		case 2:
			open("RESOURCE", attributes);
			break;
		case 3:
			close("RESOURCE");
			break;
		case 4:
			open("DATA", attributes);
			break;
		case 19:
			close("DATA");
			break;
		case 5:
			open("TABLEDATA", attributes);
			break;
		case 20:
			close("TABLEDATA");
			break;
		case 8:
			open("TABLE", attributes);
			break;
		case 9:
			close("TABLE");
			break;
		case 10:
			out.print("<TR>");
			break;
		case 11:
			out.print("</TR>\n");
			break;
		case 12:
			out.print("<TD>");
			break;
		case 13:
			out.print("</TD>");
			break;
		default:
			throw new IllegalArgumentException("Unknown VOTABLE element: " + n);
		}
	}

	public void DESCRIPTION(String text) {
		out.print("<DESCRIPTION>" + escape(text) + "</DESCRIPTION>\n");
	}

	public void INFO(String name, String value) {
		out.print("<INFO name=\"" + escape(name) + "\" value=\"" + escape(value) + "\"/>\n");
	}

	/** The text of an access reference (inside a TD). */
	public void ACREF(String reference) {
		out.print(escape(reference));
	}

	/** The FIELD attributes for the type, e.g. datatype="char" arraysize="*". */
	public static String getDataTypeFromLiteralType(LiteralType literalType) {
		if (literalType == null) {
			return "datatype=\"char\" arraysize=\"*\"";
		}
		switch (literalType) {
		case INTEGER:
			return "datatype=\"int\"";
		case LONG:
			return "datatype=\"long\"";
		case DOUBLE:
			return "datatype=\"double\"";
		case BOOLEAN:
			return "datatype=\"boolean\"";
		default:
			return "datatype=\"char\" arraysize=\"*\"";
		}
	}

	private void open(String tag, String attributes) {
		out.print("<" + tag + (attributes == null ? "" : " " + attributes) + ">\n");
	}

	private void close(String tag) {
		out.print("</" + tag + ">\n");
	}

	/** The text with the XML special characters escaped ("" for null). */
	public static String escape(String text) {
		if (text == null) {
			return "";
		}
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
