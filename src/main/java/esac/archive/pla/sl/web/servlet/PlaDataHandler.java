/*
 * Serves direct data downloads. doGet records the request's origin for its thread and wraps
 * the request in an AddableHttpRequest. It logs a DIRECT_DATA_DOWNLOAD action for the user found
 * through that wrapper and passes the wrapper on to the parent handler. processRequest stamps the
 * stored origin onto the user, runs a PlaDataRequest and returns its retrieval result bean.
 */
package esac.archive.pla.sl.web.servlet;

import esac.archive.absi.interfaces.common.transferobjects.controls.UserTO;
import esac.archive.absi.modules.cl.aio.bean.DataContainer;
import esac.archive.absi.modules.cl.aio.bean.ProjectDetails;
import esac.archive.absi.modules.cl.aio.request.DataRequest;
import esac.archive.absi.modules.cl.aio.servlet.DataHandler;
import esac.archive.absi.modules.common.retrievalresultbean.RetrievalResultbean;
import esac.archive.pla.sl.web.util.PlaBackEndUtils;
import esac.archive.pla.sl.web.util.PlaUtils;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

public class PlaDataHandler extends DataHandler {
	/** The generated serial version UID. */
	private static final long serialVersionUID = -1213400265922929117L;
	/**
	 * Logger
	 */
	static Logger logger = Logger.getLogger(PlaDataHandler.class);

	/**
	 * Written by doGet and read by processRequest on the same request thread; it stays null if
	 * processRequest is called without a preceding doGet.
	 */
	private final ThreadLocal<String> origin = new ThreadLocal<String>();
	
	@Override
	public void doGet(HttpServletRequest request, HttpServletResponse response) 
			throws ServletException, IOException {
		
		this.origin.set(PlaUtils.getOrigin(request));
		HttpServletRequestWrapper wrappedRequest = new AddableHttpRequest(request);
		PlaBackEndUtils.logUserAction(PlaUtils.getPlaUserDetails(wrappedRequest, this.origin.get()), "DIRECT_DATA_DOWNLOAD", request);
		// The parent handler receives the wrapped request, not the original one.
		super.doGet(wrappedRequest, response);
	}

	
	public RetrievalResultbean processRequest(DataContainer dataContainerInput,
			ProjectDetails projectDetails, UserTO userTO)
			throws Exception {

		// Copies the origin captured in doGet onto the user before the request runs.
		userTO.setOrigin(origin.get());

		DataRequest dataRequest = new PlaDataRequest(dataContainerInput, 
													 projectDetails, 
													 userTO);
		dataRequest.execute();
		
		return dataRequest.getRetrievalResultbean();
	}
}
