/*
 * Stand-in for the archive framework's UMLDisplay: the description of a resource class (its
 * attributes with their literal types) in JSON, CSV or VOTable.
 */
package esac.archive.absi.modules.cl.aio.view;

import esac.archive.absi.interfaces.common.entitymodel.Attribute;
import esac.archive.absi.interfaces.common.entitymodel.IEntity;
import esac.archive.absi.modules.cl.aio.util.EnvironmentDefs;
import esac.archive.absi.modules.cl.aio.util.VOTABLE;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletResponse;

import org.json.JSONArray;
import org.json.JSONObject;

public class UMLDisplay {

	private final HttpServletResponse response;
	private final String resourceClass;
	private final String returnType;

	public UMLDisplay(HttpServletResponse response, String resourceClass, String returnType) {
		this.response = response;
		this.resourceClass = resourceClass;
		this.returnType = returnType;
	}

	public void show() throws Exception {
		IEntity entity = resourceClass == null ? null
				: EnvironmentDefs.getProjectClassesFactory().getEntity(resourceClass);
		if (entity == null) {
			throw new IllegalArgumentException("Unknown resource class: " + resourceClass);
		}
		response.setContentType(contentType(returnType));
		PrintWriter out = response.getWriter();
		if ("CSV".equalsIgnoreCase(returnType)) {
			out.print("\"name\",\"type\"\n");
			for (Attribute attribute : entity.getAttributes()) {
				out.print("\"" + attribute.getCompleteName() + "\",\"" + attribute.getLiteralType() + "\"\n");
			}
		} else if ("VOTABLE".equalsIgnoreCase(returnType)) {
			VOTABLE voTable = new VOTABLE(out);
			voTable.add(0, "version=\"1.2\" xmlns=\"http://www.ivoa.net/xml/VOTable/v1.2\"");
			voTable.add(2, "type=\"results\"");
			voTable.DESCRIPTION("Attributes of the resource class " + entity.getEntityName());
			voTable.add(8);
			out.print("<FIELD name=\"name\" datatype=\"char\" arraysize=\"*\"/>\n");
			out.print("<FIELD name=\"type\" datatype=\"char\" arraysize=\"*\"/>\n");
			voTable.add(4);
			voTable.add(5);
			for (Attribute attribute : entity.getAttributes()) {
				out.print("<TR><TD>" + VOTABLE.escape(attribute.getCompleteName()) + "</TD><TD>"
						+ attribute.getLiteralType() + "</TD></TR>\n");
			}
			voTable.add(20);
			voTable.add(19);
			voTable.add(9);
			voTable.add(3);
			voTable.add(1);
		} else {
			JSONArray attributes = new JSONArray();
			for (Attribute attribute : entity.getAttributes()) {
				attributes.put(new JSONObject().put("name", attribute.getCompleteName())
						.put("type", String.valueOf(attribute.getLiteralType())));
			}
			out.print(new JSONObject().put("resourceClass", entity.getEntityName()).put("attributes", attributes));
		}
		out.flush();
	}

	/** The content type of an answer in the return type (JSON when unknown). */
	static String contentType(String returnType) {
		if ("CSV".equalsIgnoreCase(returnType)) {
			return "text/csv;charset=UTF-8";
		}
		if ("VOTABLE".equalsIgnoreCase(returnType)) {
			return "application/x-votable+xml;charset=UTF-8";
		}
		return "application/json;charset=UTF-8";
	}
}
