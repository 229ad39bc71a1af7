/*
 * Handles a GET that starts an asynchronous data retrieval for a logged-in user and answers with
 * JSON. doGet turns away anonymous users and logs the action. It then translates the request into
 * a product query and fills in the user's email through a server login. Query, project and user
 * then go to processPlaRequest, which runs a PlaAsyncDataRequest and returns its shopping basket
 * request id as the response body.
 */
package esac.archive.pla.sl.web.servlet;

import esac.archive.absi.interfaces.common.transferobjects.controls.UserTO;
import esac.archive.absi.modules.cl.aio.bean.DataContainer;
import esac.archive.absi.modules.cl.aio.bean.ProjectDetails;
import esac.archive.absi.modules.cl.aio.servlet.AIOServlet;
import esac.archive.absi.modules.cl.aio.util.EnvironmentDefs;
import esac.archive.absi.modules.cl.aio.util.Translator;
import esac.archive.pla.sl.server.PLAService;
import esac.archive.pla.sl.web.util.PlaBackEndUtils;
import esac.archive.pla.sl.web.util.PlaUtils;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * Example of custom implementation of the corresponding handlers to make an asynchronous Data retrieval request.
 */
public class PlaAsyncDataHandler extends AIOServlet {
	
	/** The generated serial version UID. */
	private static final long serialVersionUID = 6120551065805576737L;
	/**
	 * Logger
	 */
	static Logger logger = Logger.getLogger(PlaAsyncDataHandler.class);

	
	public PlaAsyncDataHandler() {
	}

	@Override
	public void doGet(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		
		UserTO loggedUser = PlaUtils.getPlaUserDetails(request);
		
		// Anonymous callers get status 400 and nothing else runs, so no action is logged and no
		// login is attempted.
		if (PlaUtils.isAnonymousUser(loggedUser)) {
			PlaUtils.sendJsonResponse(response, HttpServletResponse.SC_BAD_REQUEST, "This task can't be anonymous, please log in!");
			return;
		}

		PlaBackEndUtils.logUserAction(loggedUser, "ASYNC_DATA_REQUEST", request);

		DataContainer dataContainerInput = Translator.getProductQuery(request);
		UserTO userTO = super.getUserDetails(request);
		// A failure here throws IllegalStateException before the try block below, so it leaves
		// doGet instead of being sent back as a JSON error.
		populateUserTO(userTO);
		
		ProjectDetails projectDetails = new ProjectDetails(
				EnvironmentDefs.getPROJECT());
		
		try{
			String resultAsyncDataRetrieval = processPlaRequest(dataContainerInput, projectDetails, userTO);
			PlaUtils.sendJsonResponse(response, HttpServletResponse.SC_OK, resultAsyncDataRetrieval);
		} catch (Throwable e) {
			logger.log(Level.ERROR, "Error processing ShoppingBasketServlet", e);
			PlaUtils.sendJsonResponse(response, HttpServletResponse.SC_BAD_REQUEST, "Unexpected error: " + e.getMessage());
		}
	}

	public String processPlaRequest(DataContainer dataContainerInput,
			ProjectDetails projectDetails, UserTO userTO)
			throws Exception {
		PlaAsyncDataRequest dataRequest = new PlaAsyncDataRequest(
				dataContainerInput, projectDetails, userTO);
		// execute must complete before the id is read, because getShoppingBasketRequestId returns
		// null until the checkout has run.
		dataRequest.execute();
		
		// shoppingBasketRequestId is an String.
		return dataRequest.getShoppingBasketRequestId();
	}


	/**
	 * A login has to be sent to the server in order to populate the UserTO's email.
	 * 
	 * @param userTO
	 */
	private void populateUserTO(UserTO userTO)
	{
		//Get UserTO's email
		try{
			// The login result is used only for its email, which is copied onto the caller's
			// userTO; nothing else on userTO is set here.
			UserTO loggedUser = ((PLAService)EnvironmentDefs.getProjectClassesFactory().getServer()).doLogin(userTO);
			userTO.setEmail(loggedUser.getEmail());
			
		}catch (Exception e)
		{
			// Only this message reaches the caller, because the exception caught here is not
			// passed on as a cause.
			throw new IllegalStateException("[PlaAsyncDataHandler.populateUserTO] Exception retrieving the user metadata");
		}

		
	}

}
