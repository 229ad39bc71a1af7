/* Stand-in for the archive framework's AIOServlet: the base of its handlers, finding the caller. */
package esac.archive.absi.modules.cl.aio.servlet;

import esac.archive.absi.interfaces.common.transferobjects.controls.UserTO;
import esac.archive.absi.modules.cl.aio.util.EnvironmentDefs;
import esac.archive.absi.modules.cl.aio.util.Translator;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;

public class AIOServlet extends HttpServlet {
	private static final long serialVersionUID = 1L;

	/**
	 * The user of the USERNAME/PASSWORD parameters, else of the JSESSIONID cookie, then (when that is
	 * missing or the default user) of a Basic Authorization header, else the default user.
	 */
	public UserTO getUserDetails(HttpServletRequest request) {
		UserTO user = Translator.translateUserTO(request.getParameterMap());
		if (user == null) {
			user = Translator.translateUserTO(request.getCookies());
		}
		String header = request.getHeader("Authorization");
		if ((user == null || user.getUserName().equals(EnvironmentDefs.getDEFAULT_USERNAME()))
				&& header != null && header.regionMatches(true, 0, "Basic ", 0, 6)) {
			String[] pair = new String(Base64.getMimeDecoder().decode(header.substring(6).trim()),
					StandardCharsets.UTF_8).split(":", 2);
			user = pair.length == 2 ? new UserTO(pair[0], pair[1]) : user;
		}
		if (user == null) {
			user = new UserTO(EnvironmentDefs.getDEFAULT_USERNAME(), EnvironmentDefs.getDEFAULT_AIOPASSWORD());
		}
		return user;
	}
}
