/* Stand-in for the archive framework's MetadataHandler: the base of the metadata query handlers. */
package esac.archive.absi.modules.cl.aio.servlet;

import esac.archive.absi.modules.cl.aio.util.EnvironmentDefs;

import javax.servlet.ServletException;

public class MetadataHandler extends AIOServlet {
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
}
