/*
 * Extends the metadata handler so that every metadata query is also recorded as a QUERY_METADATA
 * user action. The parent handler serves the query first. Only afterwards is the request's origin
 * read and used to find the user whose action is logged.
 */
package esac.archive.pla.sl.web.servlet;

import esac.archive.absi.interfaces.common.transferobjects.controls.UserTO;
import esac.archive.pla.sl.web.util.PlaBackEndUtils;
import esac.archive.pla.sl.web.util.PlaUtils;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

/**
 * 
 * The projec's MetadataHandler can be customized.
 *
 */
public class PlaCensusMetadataHandler extends PlaMetadataHandler {
	
	/** The generated serial version UID. */
	private static final long serialVersionUID = 6216204683369255664L;
	
	/** The Constant LOG. */
	private static final Logger LOG = Logger.getLogger(
			PlaCensusMetadataHandler.class);
	

	@Override
	public void doGet(HttpServletRequest request,
			HttpServletResponse response) throws ServletException, IOException {
		LOG.debug("Into PlaCensusMetadataHandler.doGet()");
		
		// Runs first, so the response is written before the action is logged;
		// PlaMetadataHandler.doGet catches its own exceptions, so the logging still happens when
		// the query fails.
		super.doGet(request, response);
		
		String origin = PlaUtils.getOrigin(request);
		
		UserTO plaUser = PlaUtils.getPlaUserDetails(request, origin);
		PlaBackEndUtils.logUserAction(plaUser, "QUERY_METADATA", request);
		
	}
	

}
