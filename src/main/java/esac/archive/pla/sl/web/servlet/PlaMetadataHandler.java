/*
 * Serves metadata queries. POST is forwarded to doGet, which dumps the request parameters and
 * calls plaDoGet, logging rather than rethrowing any exception. plaDoGet translates the request
 * into a DataContainer and answers METADATA-format requests with a UML description. Other requests
 * run one or more MetadataRequest rounds through processRequest, showing each page and advancing
 * the pagination until a streamed result has no records pending. Credentials written into the
 * WHERE clause are stripped by removeCredentialsFromWhereQuery before each round, and every
 * failure becomes an error display for the requested return type.
 */
package esac.archive.pla.sl.web.servlet;

import esac.archive.absi.interfaces.common.model.exceptions.QuotaExceededException;
import esac.archive.absi.interfaces.common.transferobjects.controls.UserTO;
import esac.archive.absi.modules.cl.aio.bean.DataContainer;
import esac.archive.absi.modules.cl.aio.bean.ProjectDetails;
import esac.archive.absi.modules.cl.aio.factory.ProjectClassesFactory;
import esac.archive.absi.modules.cl.aio.interfaces.MetadataDisplayInterface;
import esac.archive.absi.modules.cl.aio.request.MetadataRequest;
import esac.archive.absi.modules.cl.aio.servlet.MetadataHandler;
import esac.archive.absi.modules.cl.aio.util.EnvironmentDefs;
import esac.archive.absi.modules.cl.aio.util.Translator;
import esac.archive.absi.modules.cl.aio.view.MetadataErrorDisplay;
import esac.archive.absi.modules.cl.aio.view.UMLDisplay;
import esac.archive.absi.modules.common.querybean.PaginationQB;
import esac.archive.pla.sl.web.util.PlaUtils;

import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

/**
 * 
 * The project's MetadataHandler can be customized.
 *
 */
public class PlaMetadataHandler extends MetadataHandler {

	/** The generated serial version UID. */
	private static final long serialVersionUID = -3691522785489663712L;
	
	/** The Constant LOG. */
	private static final Logger LOG = Logger.getLogger(
			PlaMetadataHandler.class);
		
	@Override
	public final void init() {
		LOG.debug("Into PlaMetadataHandler.init()");
		try {
			super.init();
		} catch (Exception e) {
			LOG.error("Exception in PlaMetadataHandler.init()", e);
		}
	}
    /**
     * Performs a POST to this servlet (delegates to doGet).
     *
     * @param req  the req
     * @param resp the resp
     * @throws ServletException the servlet exception
     * @throws IOException      Signals that an I/O exception has occurred.
     */
    public final void doPost(HttpServletRequest req, HttpServletResponse resp)
    		throws ServletException, IOException {
    	LOG.debug("Into PlaMetadataHandler.doPost()");
        // POST and GET share one path, so parameters sent either way reach plaDoGet in the same
        // manner.
        doGet(req, resp);
    }
	
    /**
     * Dumps the request map and calls plaDoGet(), logging any exception.
     *
     * @param request the HttpRequest
     * @param response the HttpResponse
     */
    public void doGet(HttpServletRequest request,
            HttpServletResponse response) throws ServletException, IOException {
        LOG.debug("Into PlaMetadataHandler.doGet()");
    	try {
    		PlaUtils.dumpRequestMap(request, LOG, this.getClass());
    		// Exceptions from here are only logged, so no error status comes from this method;
    		// plaDoGet already writes an error display for any Throwable it catches.
    		plaDoGet(request, response);
    	} catch (ServletException se) {
    		LOG.error("ServletException in PlaMetadataHandler.doGet()", se);
    	} catch (IOException ioe) {
    		LOG.error("IOException in PlaMetadataHandler.doGet()", ioe);
    	} catch (Exception e) {
    		LOG.error("Exception in PlaMetadataHandler.doGet()", e);
    	}
    }

    /**
     * Construct a pagination request from an HttpRequest and display the
     * result.
     *
     * @param request  The HttpRequest
     * @param response The HttpResponse
     * @throws ServletException the servlet exception
     * @throws IOException      Signals that an I/O exception has occurred.
     */
    public void plaDoGet(HttpServletRequest request,
            HttpServletResponse response) throws ServletException, IOException {
        
        // Get ProjectClassesFactory.
        ProjectClassesFactory projectClassesFactory =
            EnvironmentDefs.getProjectClassesFactory();

        // Create DataContainer from HttpRequest.
        DataContainer dataContainerInput = new DataContainer();
    
        // Logged before translation, so the raw parameters appear in the log even when translation
        // fails.
        LOG.info("Metadata Query:" + request.getParameterMap().toString());
        
        try {
            // Replaces the empty container created above; if translation throws, the error handler
            // below reads the return type from that empty container.
            dataContainerInput = Translator.getMetadataQuery(request);

            // METADATA format returns early: the UML description of the resource class is shown,
            // and no user lookup or query is done.
            if (dataContainerInput.getFormat().equals("METADATA")) {
                
                String resourceClass = dataContainerInput.getResourceClass();
                String returnType = dataContainerInput.getReturnType();

                UMLDisplay umlDisplay = new UMLDisplay(response, resourceClass, returnType);
                umlDisplay.show();
                return;
            }
            
            // Get ProjectDetails.
            ProjectDetails projectDetails =
                new ProjectDetails(EnvironmentDefs.getPROJECT());

            // Upper-cased before the lookup, so the client's spelling of the return type does not
            // have to match the case used in the streamed formats collection.
            String returnType = dataContainerInput.getReturnType().toUpperCase();

            //----------------------------------------------------------------
            if (dataContainerInput.getDefaultPagination() &&
				EnvironmentDefs.getStreamedFormats().contains(returnType)) {
                // Streaming is switched on only when the client kept the default pagination and
                // the format is listed as streamable.
                dataContainerInput.setStreamedFormat(true);
            }
            //----------------------------------------------------------------

            // Get userTO.
            UserTO userTO = PlaUtils.getPlaUserDetails(request, PlaUtils.getOrigin(request));

            DataContainer dataContainerOutput;
            
            boolean recordsPending = true;
            boolean firstCycle = true;
                        
            // The first round always runs; later rounds run only for a streamed format while
            // records remain pending, so a non-streamed request makes exactly one MetadataRequest.
            while ((dataContainerInput.isStreamedFormat() && recordsPending) || firstCycle) {
 
                // Process request.
                dataContainerOutput = processRequest(dataContainerInput,
                        projectDetails, userTO);
                                
                // Example with a limit of 1000: a total count of 1500 and page size 500 on a
                // non-streamed request passes and shows one page. The same count with page size
                // 2000, or with streaming on, throws QuotaExceededException before anything from
                // that round is displayed.
                if ((dataContainerOutput.getPaginationRB().getCountItems() > 
	                 EnvironmentDefs.getDEFAULT_MAXIMUM_RECORDS_LIMIT()) &&
                	((dataContainerInput.getPaginationQB().getPageSize() > 
                	  EnvironmentDefs.getDEFAULT_MAXIMUM_RECORDS_LIMIT()) ||
                	  dataContainerInput.isStreamedFormat())) {
                	
                    throw new QuotaExceededException("Maximum number of records exceeded");
                }
    
                // Display result. 
    	        displayResult(request, response, dataContainerOutput);
    	        	
    	        // Read from this round's output; for a streamed request it decides whether the
    	        // loop fetches the next page.
    	        recordsPending = Translator.areRecordsPending(dataContainerOutput.getPaginationRB());
                
                // The next page is computed even after the last round, but it only matters when
                // the loop runs again.
                PaginationQB newPaginationInput =
                	Translator.getNextPagination(dataContainerInput.getPaginationQB());

                dataContainerInput.setPaginationQB(newPaginationInput);
                
                firstCycle = false;
            }
            
        } catch (Throwable invokingThrowable) {
        	// Chooses the exception to display: the throwable's cause when it has one, otherwise
        	// the throwable itself.
        	Exception invokingException;
        	try {
        		invokingException = (Exception)invokingThrowable;
        		if (invokingThrowable.getCause() != null) {
	        		invokingException = (Exception)invokingThrowable.getCause();
	        	}
        	} catch (ClassCastException cc) {
        		// Reached when the throwable or its cause is not an Exception, for example an
        		// Error; the original throwable is then wrapped so the display still receives an
        		// Exception.
        		invokingException = new Exception(invokingThrowable);
        	}
                        
        	// Uses the container's return type, so the error is rendered in the format the client
        	// asked for once translation has succeeded.
        	MetadataErrorDisplay metadataErrorDisplay =
	            projectClassesFactory.getMetadataErrorDisplay(
	                	request, response, invokingException, dataContainerInput.getReturnType());
        	
        	try {
        		// A failure while showing the error is only logged, so the original failure is
        		// still logged below.
        		metadataErrorDisplay.show();
        	} catch (Exception showException) {
        		LOG.error("Exception showing metadataErrorDisplay:", showException);
        	}
        	LOG.error("Error during query", invokingThrowable);
        }
    }

    /**
     * Display results.
     *
     * @param request             the request
     * @param response            the response
     * @param dataContainerOutput the dataContainerOutput
     * @throws Exception the  exception
     */
    protected void displayResult(HttpServletRequest request,
            HttpServletResponse response, DataContainer dataContainerOutput)
            throws Exception {
        
        // Get ProjectClassesFactory.
        ProjectClassesFactory projectClassesFactory =
            EnvironmentDefs.getProjectClassesFactory();

        // Get Object to display result.
        MetadataDisplayInterface metadataDisplay = 
            projectClassesFactory.getMetadataDisplay(request, response, dataContainerOutput);
        // Display result.
        metadataDisplay.show();
    }

    /**
     * Process request.
     *
     * @param dataContainerInput  the dataContainerInput
     * @param projectDetails      the projectDetails
     * @param userTO              the userTO
     * @return the data container
     * @throws Exception the exception
     */
    public DataContainer processRequest(DataContainer dataContainerInput,
            ProjectDetails projectDetails, UserTO userTO)
                    throws Exception {
    	    	    	
    	// Runs on every round, so credentials are stripped before each MetadataRequest, including
    	// later pages of a streamed query.
    	removeCredentialsFromWhereQuery(dataContainerInput);

        MetadataRequest metadataRequest =
            new MetadataRequest(dataContainerInput, projectDetails, userTO);
        metadataRequest.execute();
        return metadataRequest.getDataContainerOutput();
    }

    /**
     * Removes the credentials from WHERE query.
     *
     * @param dataContainerInput the data container input
     */
    protected void removeCredentialsFromWhereQuery(DataContainer dataContainerInput) {

    	// Each pattern matches a parenthesised USERNAME= or PASSWORD= term, plus a preceding AND
    	// and its spaces when present; the value runs up to the first closing parenthesis.
    	String userPattern = "(?:AND\\s+)?\\(USERNAME\\=[^\\)]+\\)"; 
    	String pwdPattern  = "(?:AND\\s+)?\\(PASSWORD\\=[^\\)]+\\)"; 

    	String originalWhereQuery = dataContainerInput.getWhereQuery();
    	String updatedWhereQuery = dataContainerInput.getWhereQuery();
    	
        Pattern pattern = Pattern.compile(userPattern);        
    		 
        // Now create matcher object.
        Matcher matcher = pattern.matcher(originalWhereQuery);
     		 
        // Only the first username term is removed, and the password term is searched for only
        // after a username term was found; a query with only a PASSWORD term is left as it is.
        if (matcher.find() ) {
        	
    	    // Example: (RA=10) AND (USERNAME=abc) AND (PASSWORD=xyz) first loses AND
    	    // (USERNAME=abc), leaving (RA=10)  AND (PASSWORD=xyz). It then loses AND
    	    // (PASSWORD=xyz), leaving (RA=10) followed by two spaces.
    	    updatedWhereQuery = originalWhereQuery.substring(0, matcher.start()) +
    	    		 originalWhereQuery.substring(matcher.end(), originalWhereQuery.length());

    	    Pattern pattern2 = Pattern.compile(pwdPattern);
    	    
    	    // Now create matcher object.
    	    Matcher matcher2 = pattern2.matcher(updatedWhereQuery);
    	    
    	    if( matcher2.find()) {
        	    updatedWhereQuery = updatedWhereQuery.substring(0, matcher2.start()) +
           	    		 updatedWhereQuery.substring(matcher2.end(), updatedWhereQuery.length());
    	    }
    	    // A term that opened the query leaves the AND that followed it at the start.
    	    updatedWhereQuery = updatedWhereQuery.replaceFirst("^\\s*AND\\s+", "");

    	    LOG.info("Metadataquery contains credentials that has been removed; final query " + updatedWhereQuery);
    	}
    	// Written back in every case; without a username term the query is set to the same string
    	// it already had.
    	dataContainerInput.setWhereQuery(updatedWhereQuery);
    }
}
