/*
 * Handles job submissions from the PLAAVI backend by reading the request body as JSON and checking
 * that it has a non-empty "_id" and a non-empty "maps" array. It then loads the matching job and
 * checks that the job is pending or failed and has well-formed filters. For a valid job it builds
 * a TAR retrieval of the listed maps under the job's username and runs it through the PLA service.
 * It then emails the job's user, marks the job SUBMITTED and replies 200. A failed check sends its
 * own 422 JSON reply and stops the chain by returning false or null, and any exception yields a
 * 500 reply.
 */
package esac.archive.pla.sl.web.servlet.plaavi;

import esac.archive.absi.interfaces.common.transferobjects.controls.UserTO;
import esac.archive.absi.modules.common.retrievalbean.RetrievalBean;
import esac.archive.absi.modules.common.retrievalbean.RetrievalElement;
import esac.archive.absi.modules.common.retrievalresultbean.RetrievalResultbean;
import esac.archive.pla.common.constants.PlaRetrievalConstants;
import esac.archive.pla.common.model.transferobjects.PlaaviJobTO;
import esac.archive.pla.common.model.utils.RepMapQueryBean;
import esac.archive.pla.sl.web.util.PlaConstants;
import esac.archive.pla.sl.web.util.PlaBackEndUtils;
import esac.archive.pla.sl.web.util.PlaUtils;
import esac.archive.pla.sl.web.util.PlaaviUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Hashtable;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.json.JSONObject;

/**
 * Servlet to handle requests from PLAAVI server-backend.
 */
public class PlaaviMmHandler extends HttpServlet {

    private static final long serialVersionUID = -7143531609603968742L;

    private static final Logger LOG = Logger.getLogger(PlaaviMmHandler.class);

    // Error codes to be sent back to PLAAVI server.
    private static final Integer HTTP_ERROR_CODE_INV_PARAMS = 422;
    private static final Integer HTTP_ERROR_CODE_INTERNAL_ERROR = 500;
    private static final Integer HTTP_ERROR_CODE_OK = 200;

    @Override
    public final void doGet(HttpServletRequest request, HttpServletResponse response)
            throws ServletException, IOException {

        LOG.debug("Into PlaaviMmHandler.doGet()");

        try {
            JSONObject inputJson = readInputParameters(request);
            // Each check writes its own error reply before rejecting, so this method sends nothing
            // more on that path.
            if (doValidateInputJson(inputJson, response)) {
                PlaaviJobTO plaaviJob = retrievePlaaviJob(inputJson, response);
                if (plaaviJob != null) {
                    RetrievalBean retrievalBean = createRetrievalBean(plaaviJob, inputJson);
                    // The retrieval runs as the job's stored owner, not as whoever made this HTTP
                    // call.
                    UserTO userTO = new UserTO(plaaviJob.getUsername(), null);
                    userTO.setOrigin("UI");
                    RetrievalResultbean result = PlaBackEndUtils.getPlaService().doRetrieveData(retrievalBean, userTO);
                    // If the email or the status update throws, the catch below replies 500 even
                    // though the retrieval has already run.
                    PlaaviUtils.sendEmailToNotifyMm(plaaviJob.getUserEmail(), result, plaaviJob.getJobId());
                    // Update PLA database: status: "SUBMITTED"
                    PlaaviUtils.doUpdateEntryIntoPlaaviJobs(plaaviJob.getJobId(),
                            PlaConstants.PLAAVI_JOBS_STATUS.SUBMITTED, null);
                    // Send OK response!
                    doSendResponse(HTTP_ERROR_CODE_OK, plaaviJob.getJobId(), null, response);
                }
            }
        } catch (Exception e) {
            LOG.warn("[doGet] Exception ", e);
            // If e has no message the text ends in "null"; if writing this reply fails,
            // doSendResponse's IllegalStateException escapes doGet.
            doSendResponse(HTTP_ERROR_CODE_INTERNAL_ERROR, null, "Unexpected error: " + e.getMessage(), response);
        }
    }

    @Override
    public final void doPost(HttpServletRequest request, HttpServletResponse response)
            throws ServletException, IOException {

        LOG.debug("Into PlaaviMmHandler.doPost()");

        // POST is handled identically, so both verbs read the JSON from the request body.
        doGet(request, response);
    }

    private JSONObject readInputParameters(HttpServletRequest request) throws Exception {
        
        StringBuilder sb = new StringBuilder();
        BufferedReader br = request.getReader();
        String str;
        // readLine drops line terminators, so lines are joined with no separator; an empty body
        // gives "", which JSONObject rejects, leading to a 500 reply.
        while ((str = br.readLine()) != null) {
            sb.append(str);
        }
        
        return new JSONObject(sb.toString());
    }

    /**
     * The checks run in order and only the first failing one is reported; true means the caller
     * may go on.
     */
    private Boolean doValidateInputJson(JSONObject inputJson, HttpServletResponse response) throws Exception {
        String errorMsg = "";
        Integer statusCode = HTTP_ERROR_CODE_OK;
        String jobId = "";

        if (inputJson == null) {
            errorMsg = "Input object is null.";
            statusCode = HTTP_ERROR_CODE_INV_PARAMS;
        } else if (!inputJson.has("_id") || inputJson.get("_id") == null || inputJson.getString("_id").isEmpty()) {
            errorMsg = "Attribute '_id' can't be null or empty.";
            statusCode = HTTP_ERROR_CODE_INV_PARAMS;
        } else if (!inputJson.has("maps") || inputJson.getJSONArray("maps").length() == 0) {
            errorMsg = "Attribute 'maps' can't be null or empty.";
            statusCode = HTTP_ERROR_CODE_INV_PARAMS;
        }

        if (!statusCode.equals(HTTP_ERROR_CODE_OK)) {
            // The job id is echoed when present, so an empty "_id" is echoed as "".
            if (inputJson.has("_id")) {
                jobId = inputJson.getString("_id");
            }
            doSendResponse(statusCode, jobId, errorMsg, response);
            return false;
        }

        return true;
    }

    private PlaaviJobTO retrievePlaaviJob(JSONObject inputJson, HttpServletResponse response) throws Exception {
        String jobId = inputJson.getString("_id");
        String errorMsg = null;
        Integer statusCode = HTTP_ERROR_CODE_OK;
        
        // A missing job is reported with 422, the same code as malformed input.
        PlaaviJobTO plaaviJob = PlaBackEndUtils.getPlaaviJobById(jobId);
        if (plaaviJob == null) {
            errorMsg = "Jobid " + jobId + " not found in PLA database";
            statusCode = HTTP_ERROR_CODE_INV_PARAMS;
        }
        // The comparison ignores case, so "pending" or "Failed" pass, and failed jobs may be
        // resubmitted.
        if (plaaviJob != null
                && !PlaConstants.PLAAVI_JOBS_STATUS.PENDING.name().equalsIgnoreCase(plaaviJob.getStatus())
                && !PlaConstants.PLAAVI_JOBS_STATUS.FAILED.name().equalsIgnoreCase(plaaviJob.getStatus())) {
            errorMsg = "Jobid " + jobId + " status is " + plaaviJob.getStatus() + "; expected pending or failed";
            statusCode = HTTP_ERROR_CODE_INV_PARAMS;
        }
        // Later checks overwrite errorMsg, so a job in status SUBMITTED with bad filters is
        // reported only for its filters.
        if (plaaviJob != null && !PlaaviUtils.isSmmSettingsValidFormat(plaaviJob.getFilters())) {
            errorMsg = "Jobid " + jobId + " filters are invalid (" + plaaviJob.getFilters() + ")";
            statusCode = HTTP_ERROR_CODE_INV_PARAMS;
        }

        if (!statusCode.equals(HTTP_ERROR_CODE_OK)) {
            doSendResponse(statusCode, jobId, errorMsg, response);
            return null;
        }

        return plaaviJob;
    }

    private JSONObject createResultObject(Integer statusCode, String jobId, String error) throws Exception {
        JSONObject resultObject = new JSONObject();

        // On the 500 path jobId is null, so "_id" is left out of the reply.
        if (jobId != null) {
            resultObject.put("_id", jobId);
        }

        // "validation" is "OK" only for 200; any other code gets "ERR" plus an "error" object
        // holding the code and message.
        resultObject.put("validation", statusCode.equals(HTTP_ERROR_CODE_OK) ? "OK" : "ERR");

        if (!statusCode.equals(HTTP_ERROR_CODE_OK)) {
            JSONObject errorJson = new JSONObject();
            errorJson.put("code", statusCode);
            errorJson.put("message", error);
            resultObject.put("error", errorJson);
        }

        return resultObject;
    }

    private void doSendResponse(Integer statusCode, String jobId, String error, HttpServletResponse response) {
        try {
            JSONObject json = createResultObject(statusCode, jobId, error);
            PlaUtils.sendJsonResponse(response, statusCode, json.toString());
        } catch (Exception e) {
            // Wraps any failure in building or writing the reply in an unchecked exception, so
            // callers need no checks.
            throw new IllegalStateException("[PlaaviMmHandler] Unexpected exception sending response back to PLAAVI", e);
        }
    }

    private RetrievalBean createRetrievalBean(PlaaviJobTO plaaviJob, JSONObject inputJson) throws Exception {
        // Create query
        JSONObject settings = new JSONObject(plaaviJob.getFilters());
        RepMapQueryBean query = PlaUtils.buildBasicRepMapQueryBean(settings, false);
        // The map list comes from the request, not from the stored filters.
        query.setMapList(PlaUtils.convertJSONArrayToArray(inputJson.getJSONArray("maps")));
        // Asks for every column of each map.
        query.setColumnIndex(Arrays.asList("All"));
        // Create RetrievalBean
        HashSet<RetrievalElement> retrievalElementSet = new HashSet<RetrievalElement>();
        Hashtable<String, Object> table = new Hashtable<String, Object>();
        // The retrieval reads the product type and query bean from this table under these two
        // keys; the set holds this one element only.
        table.put("ProductType", PlaRetrievalConstants.PlaProductType.REP_MAP_PLAAVI);
        table.put("REP_MAP_QUERY_BEAN", query);
        RetrievalElement retrievalElement = new RetrievalElement(table);
        retrievalElementSet.add(retrievalElement);
        // The bundle is requested in TAR format under the job owner's username.
        return new RetrievalBean(plaaviJob.getUsername(), "TAR", retrievalElementSet); 
    }

}
