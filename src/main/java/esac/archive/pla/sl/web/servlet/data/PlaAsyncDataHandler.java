/*
 * Handles a GET that queues a product retrieval for a logged-in user and answers with JSON holding
 * the id of the resulting shopping basket request. doGet rejects anonymous callers and builds the
 * query, project and user objects from the request. It then hands them to processPlaRequest, which
 * runs a PlaAsyncDataRequest and returns its id. Usage is logged only after the success reply has
 * been sent.
 */
package esac.archive.pla.sl.web.servlet.data;

import esac.archive.absi.interfaces.common.transferobjects.controls.UserTO;
import esac.archive.absi.modules.cl.aio.bean.DataContainer;
import esac.archive.absi.modules.cl.aio.bean.ProjectDetails;
import esac.archive.absi.modules.cl.aio.servlet.AIOServlet;
import esac.archive.absi.modules.cl.aio.util.EnvironmentDefs;
import esac.archive.absi.modules.cl.aio.util.Translator;
import esac.archive.pla.sl.web.servlet.PlaAsyncDataRequest;
import esac.archive.pla.sl.web.util.PlaBackEndUtils;
import esac.archive.pla.sl.web.util.PlaUtils;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public class PlaAsyncDataHandler extends AIOServlet {
	private static final long serialVersionUID = 6120551065805576737L;

	/** The logger. */
    static Logger logger = Logger.getLogger(PlaAsyncDataHandler.class);
    
    /**
     * Starts an asynchronous data request for a logged-in user and returns its id as JSON.
     */
    public void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        UserTO loggedUser = PlaUtils.getPlaUserDetails(request);
        // The anonymity check uses the PLA user details, while the request itself runs with the
        // base servlet's user object populated below. Because of the early return, no query is
        // built for anonymous callers.
        if(PlaUtils.isAnonymousUser(loggedUser)) {
            PlaUtils.sendJsonResponse(response, HttpServletResponse.SC_BAD_REQUEST, "This task can't be anonymous, please log in!");
            return;
        }
        
        // These steps run outside the try block, so a failure while parsing the query or loading
        // the user leaves doGet as an exception instead of becoming a JSON error.
        DataContainer dataContainerInput = Translator.getProductQuery(request);
        UserTO userTO = super.getUserDetails(request);        
        PlaUtils.populateUserTO(userTO);
        ProjectDetails projectDetails = new ProjectDetails(EnvironmentDefs.getPROJECT());
            
        try
        {
        	PlaUtils.addUserStatisticsInfoFromRequest(request, userTO);
        	String resultAsyncDataRetrieval = processPlaRequest(dataContainerInput,projectDetails,userTO);
        	        	
            PlaUtils.sendJsonResponse(response, HttpServletResponse.SC_OK, resultAsyncDataRetrieval);
            
            PlaBackEndUtils.logUserAction(loggedUser, "ASYNC_DATA_REQUEST", request);

            // The PLAAVI entry is added on top of the ASYNC_DATA_REQUEST entry, never instead of
            // it.
            if(PlaUtils.containsPlaaviRequestFactor(request)) {
            	PlaBackEndUtils.logUserAction(loggedUser, "PLAAVI_CALCULATIONS", request);
            }
        }
        catch(Throwable e)
        {
        	// Any Throwable, errors included, ends here as a 400 JSON reply that carries only the
        	// exception message.
        	logger.log(Level.ERROR, "Error processing ShoppingBasketServlet", e);
            PlaUtils.sendJsonResponse(response, HttpServletResponse.SC_BAD_REQUEST, "Unexpected error: " + e.getMessage());
        }
    }
    
    /**
     * Executes the asynchronous data request and returns its shopping basket request id.
     * @throws Exception 
     */ 
    public String processPlaRequest(
                    DataContainer dataContainerInput,
                    ProjectDetails projectDetails,
                    UserTO userTO) throws Exception {
        PlaAsyncDataRequest dataRequest =
                        new PlaAsyncDataRequest(dataContainerInput,projectDetails, userTO);
        
        // The id is read only after execute returns; if execute throws, no id is produced and
        // doGet reports the failure.
        dataRequest.execute();
        return dataRequest.getShoppingBasketRequestId();
    }
}
