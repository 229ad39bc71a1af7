/*
 * Stand-in for the archive framework's MetadataErrorDisplay: writes the failure of a metadata query
 * in the asked format (JSON, CSV or VOTable), 400 for a bad request, 500 otherwise.
 */
package esac.archive.absi.modules.cl.aio.view;

import esac.archive.absi.interfaces.common.model.exceptions.QuotaExceededException;
import esac.archive.absi.modules.cl.aio.interfaces.MetadataDisplayInterface;
import esac.archive.absi.modules.cl.aio.util.VOTABLE;
import esac.archive.absi.modules.common.querybean.exceptions.InvalidLiteralItemException;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletResponse;

import org.json.JSONObject;

public class MetadataErrorDisplay implements MetadataDisplayInterface {

	private final HttpServletResponse response;
	private final Exception exception;
	private final String returnType;

	public MetadataErrorDisplay(HttpServletResponse response, Exception exception, String returnType) {
		this.response = response;
		this.exception = exception;
		this.returnType = returnType;
	}

	public void show() throws Exception {
		if (!response.isCommitted()) {
			// drops what a view may have buffered before failing
			response.resetBuffer();
			boolean badRequest = exception instanceof IllegalArgumentException
					|| exception instanceof QuotaExceededException
					|| exception instanceof InvalidLiteralItemException;
			response.setStatus(badRequest ? HttpServletResponse.SC_BAD_REQUEST
					: HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			response.setContentType(UMLDisplay.contentType(returnType));
		}
		String message = errorMessage(exception);
		PrintWriter out = response.getWriter();
		if ("CSV".equalsIgnoreCase(returnType)) {
			out.print("\"error\"\n\"" + message.replace("\"", "\"\"") + "\"\n");
		} else if ("VOTABLE".equalsIgnoreCase(returnType)) {
			VOTABLE voTable = new VOTABLE(out);
			voTable.add(0, "version=\"1.2\" xmlns=\"http://www.ivoa.net/xml/VOTable/v1.2\"");
			voTable.add(2, "type=\"results\"");
			voTable.DESCRIPTION(message);
			voTable.INFO("QUERY_STATUS", "ERROR");
			voTable.add(3);
			voTable.add(1);
		} else {
			out.print(new JSONObject().put("error", message));
		}
		out.flush();
	}

	/** The exception's message, or its class name when it has none. */
	static String errorMessage(Exception exception) {
		if (exception == null) {
			return "Unknown error";
		}
		return exception.getMessage() != null ? exception.getMessage() : exception.getClass().getName();
	}
}
