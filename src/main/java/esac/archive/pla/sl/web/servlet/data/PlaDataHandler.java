/*
 * Serves direct data downloads through the base DataHandler, then records each download in the
 * user action log. doGet stores the request origin for its thread, wraps the request so parameters
 * can be added and resolves the user before it delegates to the base class. Afterwards it logs the
 * action, adding a second entry when the request carries a PLAAVI factor. processRequest builds
 * and runs a PlaDataRequest and returns its retrieval result.
 */
package esac.archive.pla.sl.web.servlet.data;

import esac.archive.absi.interfaces.common.transferobjects.controls.UserTO;
import esac.archive.absi.modules.cl.aio.bean.DataContainer;
import esac.archive.absi.modules.cl.aio.bean.ProjectDetails;
import esac.archive.absi.modules.cl.aio.request.DataRequest;
import esac.archive.absi.modules.cl.aio.servlet.DataHandler;
import esac.archive.absi.modules.common.retrievalresultbean.RetrievalResultbean;
import esac.archive.pla.sl.web.servlet.AddableHttpRequest;
import esac.archive.pla.sl.web.servlet.PlaDataRequest;
import esac.archive.pla.sl.web.util.PlaBackEndUtils;
import esac.archive.pla.sl.web.util.PlaUtils;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

public class PlaDataHandler extends DataHandler {
	private static final long serialVersionUID = -1213400265922929117L;

	/** The logger. */
    static Logger logger = Logger.getLogger(PlaDataHandler.class);	

    /**
     * Set by every doGet before delegation and read by processRequest; each request thread holds
     * its own value.
     */
    private final ThreadLocal<String> origin = new ThreadLocal<String>();

    protected final ThreadLocal<UserTO> user = new ThreadLocal<UserTO>();
    
    /**
     * Call the super doGet
     */
    @Override
    public void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {        
        origin.set(PlaUtils.getOrigin(request));
        
        //We create a new wrapped request so we can use AddParameter functionality
        HttpServletRequestWrapper wrappedRequest = new AddableHttpRequest(request);
        
        user.set(PlaUtils.getPlaUserDetails(wrappedRequest, origin.get()));
        super.doGet(wrappedRequest, response);
        
        PlaBackEndUtils.logUserAction(user.get(), "DIRECT_DATA_DOWNLOAD",request);

        if(PlaUtils.containsPlaaviRequestFactor(request)) {
        	PlaBackEndUtils.logUserAction(user.get(), "PLAAVI_CALCULATIONS",request);
        }
    }

    /**
     * Concrete implementation of the process method. 
     */ 
    public RetrievalResultbean processRequest(
	            DataContainer dataContainerInput,
	            ProjectDetails projectDetails,
	            UserTO userTO) throws Exception {
        // The origin copied here is what doGet stored for this request. The PlaDataRequest is built
        // from the user field, not from the userTO argument.
        userTO.setOrigin(origin.get());
		DataRequest dataRequest = new PlaDataRequest(dataContainerInput,projectDetails, user.get());
        
		dataRequest.execute();

		return dataRequest.getRetrievalResultbean();
	}
    
}
