/*
 * Stand-in for the archive framework's CredentialsErrorDisplay: writes an unexpected failure of the
 * credentials service as JSON {"error": message} with status 500.
 */
package esac.archive.absi.modules.cl.aio.view;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.http.HttpServletResponse;

import org.json.JSONObject;

public class CredentialsErrorDisplay {

	private final HttpServletResponse response;
	private final Exception exception;

	public CredentialsErrorDisplay(HttpServletResponse response, Exception exception) {
		this.response = response;
		this.exception = exception;
	}

	public void show() throws IOException {
		if (!response.isCommitted()) {
			response.resetBuffer();
			response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			response.setContentType("application/json;charset=UTF-8");
		}
		PrintWriter out = response.getWriter();
		out.print(new JSONObject().put("error", MetadataErrorDisplay.errorMessage(exception)));
		out.flush();
	}
}
