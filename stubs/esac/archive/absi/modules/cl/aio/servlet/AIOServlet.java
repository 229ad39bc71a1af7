/* Stand-in for the archive framework's AIOServlet: the base of its handlers, finding the caller. */
package esac.archive.absi.modules.cl.aio.servlet;

import esac.archive.absi.interfaces.common.transferobjects.controls.UserTO;
import esac.archive.absi.modules.cl.aio.util.EnvironmentDefs;
import esac.archive.absi.modules.cl.aio.util.Translator;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;

public class AIOServlet extends HttpServlet {
	private static final long serialVersionUID = 1L;

	/** The user of the USERNAME/PASSWORD parameters, else of the JSESSIONID cookie, else the default user. */
	public UserTO getUserDetails(HttpServletRequest request) {
		UserTO user = Translator.translateUserTO(request.getParameterMap());
		if (user == null) {
			user = Translator.translateUserTO(request.getCookies());
		}
		if (user == null) {
			user = new UserTO(EnvironmentDefs.getDEFAULT_USERNAME(), EnvironmentDefs.getDEFAULT_AIOPASSWORD());
		}
		return user;
	}
}
