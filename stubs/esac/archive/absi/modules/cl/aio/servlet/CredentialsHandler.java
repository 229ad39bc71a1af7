/* Stand-in for the archive framework's CredentialsHandler: the base of the login handler. */
package esac.archive.absi.modules.cl.aio.servlet;

import esac.archive.absi.interfaces.common.transferobjects.controls.UserTO;
import esac.archive.absi.modules.cl.aio.bean.ProjectDetails;
import esac.archive.absi.modules.cl.aio.util.EnvironmentDefs;

import javax.servlet.ServletException;

public class CredentialsHandler extends AIOServlet {
	private static final long serialVersionUID = 1L;

	/** Creates the project classes factory, so a wrong setting shows when the handler starts. */
	@Override
	public void init() throws ServletException {
		super.init();
		try {
			EnvironmentDefs.getProjectClassesFactory();
		} catch (RuntimeException e) {
			throw new ServletException(e.getMessage(), e);
		}
	}

	/** Logs the user in on the server and returns the user with its details. */
	public UserTO processRequest(ProjectDetails projectDetails, UserTO userTO) throws Exception {
		return EnvironmentDefs.getProjectClassesFactory().getServer().doLogin(userTO);
	}
}
