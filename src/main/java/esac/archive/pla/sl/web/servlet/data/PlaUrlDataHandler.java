/*
 * Serves URL-based data retrieval through the base DataHandler and attaches statistics info
 * from the request to the caller. doGet wraps the request so parameters can be added, resolves the
 * user from the wrapped request and the origin of the original one, and delegates to the base
 * class. processRequest runs a PlaUrlDataRequest built from the user field, ignoring the
 * userTO argument.
 */
package esac.archive.pla.sl.web.servlet.data;

import esac.archive.absi.interfaces.common.transferobjects.controls.UserTO;
import esac.archive.absi.modules.cl.aio.bean.DataContainer;
import esac.archive.absi.modules.cl.aio.bean.ProjectDetails;
import esac.archive.absi.modules.cl.aio.request.DataRequest;
import esac.archive.absi.modules.cl.aio.servlet.DataHandler;
import esac.archive.absi.modules.common.retrievalresultbean.RetrievalResultbean;
import esac.archive.pla.sl.web.servlet.AddableHttpRequest;
import esac.archive.pla.sl.web.util.PlaUtils;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

public class PlaUrlDataHandler extends DataHandler {
    /** The logger. */
    static Logger logger = Logger.getLogger(PlaUrlDataHandler.class);

	private static final long serialVersionUID = -1371158217966553837L;
	private final ThreadLocal<UserTO> user = new ThreadLocal<UserTO>();
	
	@Override
	public void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {		
		//We create a new wrapped request so we can use AddParameter functionality
		HttpServletRequestWrapper wrappedRequest = new AddableHttpRequest(request);

		user.set(PlaUtils.getPlaUserDetails(wrappedRequest, PlaUtils.getOrigin(request)));
		PlaUtils.addUserStatisticsInfoFromRequest(request, user.get());
		super.doGet(wrappedRequest, response);
	}

	public RetrievalResultbean processRequest(DataContainer dataContainerInput,
			ProjectDetails projectDetails, UserTO userTO) throws Exception {
		DataRequest dataRequest = new PlaUrlDataRequest(dataContainerInput,projectDetails, user.get());		
		dataRequest.execute();
		return dataRequest.getRetrievalResultbean();
	}
}
