/*
 * Static helpers for a servlet web layer that resolve the calling user, build query beans from
 * JSON settings, do sky geometry and HEALPix pixel lookups, and write HTTP responses. The user is
 * taken from request parameters, then cookies, then a Basic Authorization header, with default
 * credentials as the fallback. Encrypted cookies hold "user|password|host" and are written by the
 * cookie factories and read back by getUserFromCookies. The query builders parse ROI_LON and
 * ROI_LAT through createCenterCoordinate; the AVERAGE effective-beam query runs through
 * getRoiCornerHealpixIndexes, which turns corner coordinates into pixel indexes at an NSIDE chosen
 * by frequency. The only mutable shared state is the server property bundle, which is loaded on
 * first use.
 */
package esac.archive.pla.sl.web.util;

import com.googlecode.gwt.crypto.bouncycastle.DataLengthException;
import com.googlecode.gwt.crypto.bouncycastle.InvalidCipherTextException;
import com.googlecode.gwt.crypto.client.TripleDesCipher;

import esac.archive.absi.interfaces.common.entitymodel.Attribute;
import esac.archive.absi.interfaces.common.model.exceptions.RuntimeArchiveNestedException;
import esac.archive.absi.interfaces.common.transferobjects.controls.AccessLogTO;
import esac.archive.absi.interfaces.common.transferobjects.controls.QueryLogTO;
import esac.archive.absi.interfaces.common.transferobjects.controls.UserTO;
import esac.archive.absi.modules.cl.aio.bean.ProjectDetails;
import esac.archive.absi.modules.cl.aio.util.Crypt;
import esac.archive.absi.modules.cl.aio.util.EnvironmentDefs;
import esac.archive.absi.modules.cl.aio.util.Translator;
import esac.archive.absi.modules.cl.aio.util.Utils;
import esac.archive.absi.modules.common.querybean.AttributeItem;
import esac.archive.absi.modules.common.querybean.Comparison;
import esac.archive.absi.modules.common.querybean.Condition;
import esac.archive.absi.modules.common.querybean.Conjunction;
import esac.archive.absi.modules.common.querybean.Disjunction;
import esac.archive.absi.modules.common.querybean.geometry.Circle;
import esac.archive.absi.modules.common.querybean.geometry.GeometricalCondition;
import esac.archive.absi.modules.common.querybean.geometry.coordinatesystems.Angle;
import esac.archive.absi.modules.common.querybean.geometry.coordinatesystems.Coordinates2D;
import esac.archive.absi.modules.common.querybean.geometry.coordinatesystems.EquatorialCoordinates;
import esac.archive.absi.modules.common.querybean.geometry.coordinatesystems.GalacticCoordinates;
import esac.archive.absi.modules.common.resultbean.ResultBeanItem;
import esac.archive.absi.modules.common.retrievalbean.RetrievalBean;
import esac.archive.absi.modules.common.skycoords.AngleUnit;
import esac.archive.pla.common.constants.PlaGeneralConstants;
import esac.archive.pla.common.constants.PlaRetrievalConstants;
import esac.archive.pla.common.entitymodel.ECmbMap;
import esac.archive.pla.common.entitymodel.EComponentMap;
import esac.archive.pla.common.entitymodel.ECorrMap;
import esac.archive.pla.common.entitymodel.EDatesObsMap;
import esac.archive.pla.common.entitymodel.EFrequencyMap;
import esac.archive.pla.common.entitymodel.EHkTimeline;
import esac.archive.pla.common.entitymodel.EMap;
import esac.archive.pla.common.entitymodel.EMaskMap;
import esac.archive.pla.common.entitymodel.EOffTimeline;
import esac.archive.pla.common.entitymodel.EPtgTimeline;
import esac.archive.pla.common.entitymodel.ESciTimeline;
import esac.archive.pla.common.entitymodel.ETaiTimeline;
import esac.archive.pla.common.entitymodel.ETimeLine;
import esac.archive.pla.common.entitymodel.PLAModel;
import esac.archive.pla.common.model.transferobjects.FrequencyMapTO;
import esac.archive.pla.common.model.transferobjects.MapTO;
import esac.archive.pla.common.model.transferobjects.ReleaseTO;
import esac.archive.pla.common.model.transferobjects.controls.PlaUserTO;
import esac.archive.pla.common.model.utils.EffectiveBeamsQueryBean;
import esac.archive.pla.common.model.utils.FrequencyReleaseTuple;
import esac.archive.pla.common.model.utils.PlaModelUtils;
import esac.archive.pla.common.model.utils.RepMapQueryBean;
import esac.archive.pla.common.model.utils.ToiCuttingQueryBean;
import esac.archive.pla.sl.server.PLAService;
import esac.archive.pla.sl.web.resolver.SimbadResult;
import esac.archive.pla.sl.web.servlet.AddableHttpRequest;

import healpix.core.HealpixIndex;
import healpix.essentials.HealpixBase;
import healpix.essentials.Pointing;
import healpix.essentials.RangeSet;
import healpix.essentials.Scheme;
import healpix.tools.SpatialVector;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.lang.reflect.Array;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import nom.tam.fits.BinaryTableHDU;
import nom.tam.fits.Fits;
import nom.tam.fits.Header;
import nom.tam.fits.HeaderCard;
import nom.tam.util.Cursor;

import org.apache.commons.codec.binary.Base64;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only static members; the constructor throws, so the class is used only through its static
 * methods.
 */
public class PlaUtils
{

    /**
     * Shared by every static method here, including the response writers, which log write and
     * close failures instead of rethrowing them.
     */
    private static Logger logger = Logger.getLogger(PlaUtils.class);
    /**
     * Base name passed to ResourceBundle.getBundle, so the bundle is looked up on the classpath
     * for the default locale rather than as a file path.
     */
    private static final String SERVER_CONFIG_FILE_PATH = "server";

    //CONSTANTS TO RESOLVE EFFECTIVE BEAMS
    public static final Scheme HEALPIX_SCHEME = Scheme.RING;
    /**
     * NSIDE used by getNSideBeams for any frequency below LOWEST_HFI_FREQ.
     */
    private static final Integer NSIDE_LFI = 1024;
    /**
     * NSIDE used by getNSideBeams for any frequency of LOWEST_HFI_FREQ or above.
     */
    private static final Integer NSIDE_HFI = 2048;

    /**
     * Because this equals HEALPIX_SCHEME, getClosestHealpixIndexAssociatedToCoord takes the
     * ring-ordered branch; setting a different scheme here switches it to vec2pix_nest.
     */
    private static final Scheme EFF_BEAMS_ORDER = HEALPIX_SCHEME;

    /**
     * Threshold for getNSideBeams: 70 gives NSIDE 1024, while 100 and above give 2048.
     */
    private static final Integer LOWEST_HFI_FREQ = 100;

    /**
     * Compared case-insensitively with the value of each TTYPEn header card to find the hits
     * column.
     */
    private static final String HITS_COLUMN = "Hits";
    /**
     * Prefix of the FITS column-name keywords; the digits that follow it give the 1-based column
     * number, so TTYPE3 means column 3.
     */
    private static final String HITS_COLUMN_KEY = "TTYPE";


    /**
     * Server configuration file.
     */
    private static ResourceBundle serverProps = null;

    /**
     * Built once when the class loads, from the project name that EnvironmentDefs returns at that
     * moment.
     */
    public final static ProjectDetails projectDetails = new ProjectDetails(
            EnvironmentDefs.getPROJECT());


    /**
     * Prevents instantiation of this utility class.
     */
    protected PlaUtils()
    {
        // Throwing here also stops subclasses, whose constructors must call this one.
        throw new UnsupportedOperationException();
    }

    /**
     * Retrieve a property from the configuration file by specifying its name.
     *
     * @param key
     *            Property name contained in file.
     * @return String with property value.
     */
    public static String getPropertyAsString(String key)
    {
        // The bundle is loaded on the first call and reused by every later call.
        if (serverProps == null)
            serverProps = loadConfigFile(SERVER_CONFIG_FILE_PATH);
        // ResourceBundle.getObject throws MissingResourceException for a key that is absent, so an
        // unknown key surfaces as that exception; a found value is returned through toString.
        return serverProps.getObject(key) == null ? null :
                serverProps.getObject(key).toString();
    }

    /**
     * Given a path to a resource bundle, creates a resource bundle object and
     * returns it.
     *
     * @param propsFile
     *            Resource bundle properties file.
     * @return Resource bundle properties object.
     */
    private static ResourceBundle loadConfigFile(String propsFile)
    {
        // getBundle throws MissingResourceException if no bundle with this base name exists for
        // the default locale or its fallbacks.
        return ResourceBundle.getBundle(propsFile, Locale.getDefault());
    }

    /**
     * Fills in a access log with the transport object information
     *
     * @param user
     *            transport object information
     * @return a filled in structure.
     */
    public static AccessLogTO createAccessLogTO(UserTO user)
    {
        // fill in the transport object
        AccessLogTO accessLog = new AccessLogTO();
        // With a null user only the timestamp is filled in, and the site, DNS and environment
        // fields stay unset.
        if (user != null)
        {
            accessLog.setInternetSite(user.getInternetSite());
            accessLog.setDnsName(user.getDnsName());
            accessLog.setEnvironment(user.getEnvironment());
        }
        // Stamped with the server clock at the moment the log object is built, not when the
        // request arrived.
        accessLog.setTimestmp(new Date());
        return accessLog;
    }

    /**
     * Fills in a query log with the transport object information coming from an
     * end-user
     *
     * Writing of logs is NOT enclosed in a try-catch block
     *
     * @param user
     *            transport object information
     * @return a filled in structure.
     */
    public static QueryLogTO createQueryLogTO(UserTO user)
    {
        // fill in the transport object
        QueryLogTO queryLog = new QueryLogTO();
        if (user != null)
        {
            queryLog.setInternetSite(user.getInternetSite());
            queryLog.setDnsName(user.getDnsName());
            // The stored name goes through doDecrypt, which returns its argument unchanged.
            queryLog.setUserName(doDecrypt(user.getUserName()));
        }
        queryLog.setTimestmp(new Date());
        return queryLog;
    }

    /**
     * Decrypt method; the user name is currently returned unchanged.
     *
     * @param string
     *            name to decrypt
     * @return the user name
     */
    public static String doDecrypt(String string)
    {
        // Identity: whatever is passed in, including null, is returned as is.
        return string;
    }

    public static Boolean writeLogs()
    {
        // Reads the "log.query.action" setting through ConfigProperties, not through the server
        // bundle used by getPropertyAsString.
        Object propValue = ConfigProperties.getProperty("log.query.action");
        // Boolean.valueOf yields TRUE only for "true" in any case, so this returns true for "TRUE"
        // and false for "false" or "yes".
        return !Boolean.FALSE.equals(Boolean.valueOf(propValue.toString()));
    }

    /**
     * returns the user's TO
     *
     * on an HTTP GET/POST request
     *
     * @param request
     * @param origin
     * @return
     */
    public static UserTO getPlaUserDetails(HttpServletRequest request, String origin)
    {
        // Request parameters are tried first; cookies are consulted only when the parameters give
        // no user.
        UserTO userTO = Translator.translateUserTO(request.getParameterMap());
        if (userTO == null)
            userTO = Translator.translateUserTO(request.getCookies());
        // The header is read when no user was found or the name is exactly "anonymous"
        // (case-sensitive); a user from parameters or cookies is then replaced by the header
        // result, which may itself be the default user.
        if (userTO == null || userTO.getUserName().equals("anonymous"))
        {
            userTO = PlaUtils.getAuthorizationHeader(request);
        }
        // The returned object replaces userTO, so whatever Translator gives back is the one that
        // gets the origin and is returned.
        userTO = Translator.setUserTOInfoForStatistics(request, userTO);

        // A null origin defaults to "UI", the same default used by getUserFromCookies.
        userTO.setOrigin(origin == null ? "UI" : origin);

        return userTO;
    }

    /**
     * Receives a HttpServletRequest and search for the Authorization header
     * Gets user credentials from it
     *
     * @param request
     * @return
     */
    private static UserTO getAuthorizationHeader(HttpServletRequest request)
    {
        // Returned for every request without usable Basic credentials, so callers always get a
        // non-null user from this method.
        final UserTO anonymousUserTO = new UserTO(EnvironmentDefs.getDEFAULT_USERNAME(),
                EnvironmentDefs.getDEFAULT_AIOPASSWORD());

        // Fetch authorization header
        String headerAuthorization = request.getHeader("authorization");

        // A missing header and one that is blank after trimming are treated the same way.
        if (headerAuthorization == null || headerAuthorization.trim().length() == 0)
            return anonymousUserTO;

        // Removing "Basic:"/"BASIC" from Authorization header
        String patternHeader = "^Basic\\s+(.*)$";
        // performMatch is case-insensitive, so "basic <token>" and "BASIC <token>" both match;
        // group 1 is everything after the whitespace, and any other scheme gives null.
        List<String> groups = PlaUtils.performMatch(patternHeader, headerAuthorization);
        if (groups == null)
            return anonymousUserTO;

        // Authentication method is available
        String userPwd = groups.get(0);
        // The token is Base64-decoded and the bytes are turned into text with the platform default
        // charset.
        byte[] decodedBytes = Base64.decodeBase64(userPwd);
        String userPwdDecoded = new String(decodedBytes);

        // Only the first colon separates user and password
        String[] userAndPwd = userPwdDecoded.split(":", 2);
        // Add USERNAME and PASSWORD parameters to userTO
        if(request instanceof AddableHttpRequest) {
            ((AddableHttpRequest)request).addParameter("USERNAME", new String[]{userAndPwd[0]});
            ((AddableHttpRequest)request).addParameter("PASSWORD", new String[]{userAndPwd[1]});
        }
        // The same name and password that were added as USERNAME and PASSWORD parameters to an
        // AddableHttpRequest are returned, so later parameter lookups on that request see them
        // too. The split limit of 2 breaks only at the first colon, so "alice:a:b" gives the name
        // "alice" and the password "a:b".
        return new UserTO(userAndPwd[0], userAndPwd[1]);
    }

    /**
     * returns the user's TO
     *
     * on an HTTP GET/POST request
     *
     * @param request
     * @return
     */
    public static UserTO getPlaUserDetails(HttpServletRequest request)
    {
        // Passing null makes the origin "UI".
        return getPlaUserDetails(request, null);
    }

    public static String getOrigin(HttpServletRequest request)
    {
        // Lowercases the full request URL and looks for the "/aio/" path segment, so
        // ".../AIO/data" gives "AIO", while ".../aiox/" gives "UI".
        final Boolean isAioRequest =
                request.getRequestURL().toString().toLowerCase()
                        .contains("/" + "AIO".toLowerCase() + "/");

        return isAioRequest ? "AIO" : "UI";
    }

    /**
     * Gets the geometrical condition from queryCondition.
     * Recursive method since may be any kind of Condition depending on the structure of the query condition
     * (Condition, Conjunction, Disjunction,...)
     *
     * @param queryCondition The query condition to retrieve the Geometrical Condition
     * @return the geometrical condition
     */
    public static GeometricalCondition getGeometricalCond(Condition queryCondition)
    {
        // Depth-first search in operand order; the first geometrical condition found wins, and
        // leaf conditions of any other kind give null.
        if (queryCondition instanceof GeometricalCondition)
            return (GeometricalCondition) queryCondition; // Expected cases
        else if (queryCondition instanceof Conjunction ||
                queryCondition instanceof Disjunction)
        {
            // Both composite types expose operands the same way, so one loop serves both
            // conjunctions and disjunctions.
            List<Condition> operands = queryCondition instanceof Conjunction ?
                    ((Conjunction) queryCondition).getOperands() :
                    ((Disjunction) queryCondition).getOperands();

            for (Condition itemCondition : operands)
            {
                // Recursion covers composites nested at any depth, for example a disjunction
                // inside a conjunction.
                GeometricalCondition cond = getGeometricalCond(itemCondition);
                if (cond != null)
                    return cond;
            }
        }
        return null;
    }

    /**
     * Gets the comparison condition on the given attribute, if any, in the user query
     *
     * @param attribute
     * @return the comparison condition
     */
    public static Comparison getComparisonCond(Condition queryCondition, Attribute attribute)
    {
        // A comparison matches only if its left operand is an attribute; one with the attribute on
        // the right side is not found.
        if (queryCondition instanceof Comparison)
        {
            Comparison condition = (Comparison)queryCondition;
            // Check if attribute is the one requested
            if (condition.getLeftOperand() instanceof AttributeItem)
            {
                AttributeItem item = (AttributeItem)condition.getLeftOperand();
                // Names are compared ignoring case, and the attribute argument must be non-null.
                if (item.getCompleteName().equalsIgnoreCase(attribute.getCompleteName()))
                {
                    return condition;
                }
            }
        }
        else if (queryCondition instanceof Conjunction ||
                queryCondition instanceof Disjunction)
        {
            // Same operand walk as getGeometricalCond, returning the first matching comparison in
            // depth-first order.
            List<Condition> operands = queryCondition instanceof Conjunction ?
                    ((Conjunction) queryCondition).getOperands() :
                    ((Disjunction) queryCondition).getOperands();

            for (Condition itemCondition : operands)
            {
                Comparison cond = getComparisonCond(itemCondition, attribute);
                if (cond != null)
                    return cond;
            }
        }
        return null;
    }

    /**
     * Returns true if the user name is "anonymous". Returns false otherwise.
     *
     * @param user
     * @return true if the user name is "anonymous". Returns false otherwise
     */
    public static Boolean isAnonymousUser(UserTO user)
    {
        // Case-insensitive, so "Anonymous" counts, unlike the exact "anonymous" test in
        // getPlaUserDetails.
        return user.getUserName().equalsIgnoreCase("anonymous");
    }

    /**
     * Converts an equatorial coordinates into a galactic coordinates
     *
     * @param equatorialCoords
     * @return
     */
    public static GalacticCoordinates equatorialToGalactic(EquatorialCoordinates equatorialCoords)
    {
        //Retrieve the ra, dec and epoch from the equatorial coordinates
        Angle ra = equatorialCoords.getRa();
        Angle dec = equatorialCoords.getDec();
        // Only J2000 is told apart below; every other epoch, null included, is mapped to code 0.
        EquatorialCoordinates.Epoch equatorialEpoch = equatorialCoords.getEpoch();

        //Convert the ra and dec to hours and degrees and retrieve their values
        ra.convertToUnits(Angle.Unit.HOURS);
        // Right ascension is converted to hours and declination to degrees in place, on the Angle
        // objects the coordinates return, because the values are read in those units below.
        dec.convertToUnits(Angle.Unit.DEGREES);

        //Translates the epoch obtained from the queryBean to an int value.
        int epoch = EquatorialCoordinates.Epoch.J2000.equals(equatorialEpoch) ? 1 : 0;

        //Build a SkyCoords object from the data structured retrieved
        esac.archive.absi.modules.common.skycoords.EquatorialCoordinates equatorialSkyCoordinates =
                new esac.archive.absi.modules.common.skycoords.EquatorialCoordinates(ra.getValue(),
                        dec.getValue(), epoch);
        // The skycoords library does the conversion; its longitude and latitude are wrapped as
        // degrees in the result.
        esac.archive.absi.modules.common.skycoords.GalacticCoordinates galacticSkyCoordinates =
                equatorialSkyCoordinates.toGalactic();

        //Return the PLA galactic coordinates object
        return new GalacticCoordinates(new Angle(galacticSkyCoordinates.getLongitude(),
                Angle.Unit.DEGREES),
                new Angle(galacticSkyCoordinates.getLatitude(), Angle.Unit.DEGREES));
    }

    /**
     * Generate code to be shown to customer
     *
     * @param simbadResult
     *            Result to be output to customer
     *
     * @return JSON string with the simbadResult, an empty JSON result if it is null
     *
     */
    public static String generateJsonResponse(SimbadResult simbadResult)

    {
        // A null result gives {"total":0,"data":[]}, which is the only form with a "total" key.
        if(simbadResult == null) return generateEmptyJson();
        StringBuilder jsonString = new StringBuilder();
        jsonString.append("{");
        jsonString.append("\"");
        jsonString.append("data");
        jsonString.append("\"");
        jsonString.append(":");
        jsonString.append("[");

        // The result's own JSON text is put inside the array, so an object {...} becomes
        // {"data":[{...}]}.
        jsonString.append(simbadResult.toJsonString());
        jsonString.append("]");
        jsonString.append("}");

        return jsonString.toString();
    }

    public static String generateEmptyJson() {
        // Always zero; it is written as the value of the "total" key.
        int totalNumberOfResults = 0;

        StringBuilder emptyJson = new StringBuilder();
        emptyJson.append("{");
        emptyJson.append("\"");
        emptyJson.append("total");
        emptyJson.append("\"");
        emptyJson.append(":");
        emptyJson.append(totalNumberOfResults);
        emptyJson.append(",");
        emptyJson.append("\"");
        emptyJson.append("data");
        emptyJson.append("\"");
        emptyJson.append(":");
        emptyJson.append("[");
        emptyJson.append("]");
        emptyJson.append("}");
        return emptyJson.toString();
    }

    public static void dumpURL(String username,
                               String password,
                               String urlLocation,
                               HttpServletResponse response,
                               Boolean setSaveAs)
            throws Exception
    {

        // When true, the download headers are set here and the body is streamed by
        // Utils.dumpResponse; when false, Utils.dumpURL does the whole transfer.
        if (setSaveAs)
        {

            // The extension is compared in upper case, so "map.Fits" and "map.FITS" both get
            // image/fits.
            String extension = Utils.getExtension(urlLocation);

            // The attachment file name is what Utils.getFileName takes from the URL, wrapped in
            // double quotes.
            response.setHeader("Content-Disposition",
                    "attachment; filename=\"" + Utils.getFileName(urlLocation) +
                            "\"");

            if (extension.toUpperCase().equals("JPG"))
            {
                response.setContentType("image/jpeg");
            }
            else if (extension.toUpperCase().equals("PNG"))
            {
                response.setContentType("image/png");
            }
            else if (extension.toUpperCase().equals("GIF"))
            {
                response.setContentType("image/gif");
            }
            else if (extension.toUpperCase().equals("FITS") ||
                    extension.toUpperCase().equals("D01") ||
                    extension.toUpperCase().equals("FTZ"))
            {
                response.setContentType("image/fits");
            }
            else if (extension.toUpperCase().equals("TAR"))
            {
                response.setContentType("application/x-tar");
            }
            else if (extension.toUpperCase().equals("ZIP"))
            {
                response.setContentType("application/zip");
            }
            else if (extension.toUpperCase().equals("GZ"))
            {
                response.setContentType("application/x-gzip");
            }
            else
            {
                // Any extension not listed above, empty ones included, gets a generic binary type.
                response.setContentType("application/x-binary");
            }
            Utils.dumpResponse(username, password, urlLocation, response);
        }
        else
        {
            Utils.dumpURL(username, password, urlLocation, response);
        }
    }

    public static void dumpURL(String urlLocation,
                               HttpServletResponse response,
                               String contentType)
            throws Exception
    {

        // The caller chooses the content type, and it is set before any body bytes are copied.
        response.setContentType(contentType);

        // Read file
        URL url = new URL(urlLocation);
        // The connection carries no credentials; HttpURLConnection.getInputStream throws an
        // IOException for error statuses, and this method passes it on to the caller.
        HttpURLConnection huc = (HttpURLConnection)url.openConnection();

        InputStream is = huc.getInputStream();
        Utils.dumpResponse(is, response);

    }

    public static String dumpRetrievalBean(RetrievalBean retrievalBean)
    {
        StringBuilder builder = new StringBuilder();
        // One line per field, with each retrieval element on its own indented line through its
        // toString.
        builder.append("ReqId: " + retrievalBean.getReqID());
        builder.append("\nUsername: " + retrievalBean.getUserName());
        builder.append("\nCompression: " + retrievalBean.getCompression());
        builder.append("\nRetrievalElements: ");
        for (Iterator it = retrievalBean.getRetrievalElementSet().iterator(); it.hasNext(); )
        {
            builder.append("\n    Item: " + it.next().toString());
        }
        return builder.toString();
    }

    public static ToiCuttingQueryBean buildToiCuttingQueryBean(JSONObject settings) throws Exception
    {
        ToiCuttingQueryBean query = null;
        String roiWidth = null;
        // ROI_WIDTH is optional; isNull is true both for a missing key and for a JSON null value.
        if (!settings.isNull("ROI_WIDTH"))
        {
            roiWidth = settings.getString("ROI_WIDTH");
        }
        // START_DATE, END_DATE and TOIS must be present: getString and getJSONArray throw
        // JSONException before the try block below, so that error is not converted.
        String start_date = settings.getString("START_DATE");
        String end_date = settings.getString("END_DATE");
        JSONArray tois = settings.getJSONArray("TOIS");

        JSONArray detectors = null;
        if (!settings.isNull("DETECTORS"))
        {
            detectors = settings.getJSONArray("DETECTORS");
        }
        // ADD_PTG and RING_GRAN are optional flags and default to false.
        Boolean addPtg = false;
        if (!settings.isNull("ADD_PTG"))
        {
            addPtg = settings.getBoolean("ADD_PTG");
        }
        Boolean ringGranularity =false;
        if(!settings.isNull("RING_GRAN")){
            ringGranularity = settings.getBoolean("RING_GRAN");
        }


        // Blank dates lead to the IllegalArgumentException in the else branch; a missing key has
        // already thrown above.
        if (!isEmpty(start_date) && !isEmpty(end_date))
        {
            // Null when ROI_LON or ROI_LAT is missing; it is passed to the bean unchecked.
            GalacticCoordinates centerCoord = PlaUtils.createCenterCoordinate(settings);

            try
            {
                List<String> toiList = convertJSONArrayToArray(tois);
                // Dates are epoch milliseconds written as decimal text, so "1000" means one second
                // after the epoch; text that is not a number throws NumberFormatException.
                Date startDateObject = new Date(Long.valueOf(start_date));
                Date endDateObject = new Date(Long.valueOf(end_date));


                // The width is in degrees; when it is absent or blank the bean gets a null width.
                Angle roiWidthAngle = PlaUtils.isEmpty(roiWidth) ? null :
                        new Angle(Double.parseDouble(roiWidth), Angle.Unit.DEGREES);
                query = new ToiCuttingQueryBean(toiList, centerCoord,
                        roiWidthAngle,
                        startDateObject, endDateObject);
                // The detector list is set only for a non-empty array, so an empty DETECTORS array
                // leaves the bean's default list.
                if (detectors != null && detectors.length() > 0)
                {
                    query.setDetectorList(convertJSONArrayToArray(detectors));
                }
                query.setAddPointing(addPtg);
                query.setRingGranularity(ringGranularity);
                return query;
            }
            catch (Exception e)
            {
                // Any parse failure inside the try is logged at info level and replaced with a
                // generic IllegalArgumentException that carries no cause.
                logger.info("[PlaUtils.buildToiCuttingQueryBean] Exception ", e);
                throw new IllegalArgumentException(
                        "[PlaUtils.buildToiCuttingQueryBean] One or more of the expected input parameters do not present the right format.");
            }
        }
        else
        {
            throw new IllegalArgumentException(
                    "[PlaUtils.buildToiCuttingQueryBean] One or more of the expected input parameters (START_DATE,END_DATE) are  null");

        }
    }

    public static RepMapQueryBean buildBasicRepMapQueryBean(JSONObject settings, Boolean isRepBeam) throws Exception
    {

        RepMapQueryBean query = null;
        // Null when ROI_LON or ROI_LAT is missing; it goes into the bean without a check.
        GalacticCoordinates centerCoord = PlaUtils.createCenterCoordinate(settings);
        // Both keys are required: getString throws JSONException here, outside the try, when
        // either key is missing.
        String roiWidth = settings.getString("ROI_WIDTH");
        String resolution = settings.getString("RESOLUTION");


        if (!isEmpty(roiWidth)
                && !isEmpty(resolution) )
        {
            try
            {

                // Width and resolution are both read as degrees, so "2" and "0.1" mean 2° and
                // 0.1°.
                Angle roiWidthAngle = new Angle(Double.parseDouble(roiWidth), Angle.Unit.DEGREES);
                query = new RepMapQueryBean(centerCoord, roiWidthAngle);
                query.setResolution(new Angle(Double.parseDouble(resolution), Angle.Unit.DEGREES));
                // The projection is set to orthographic here whatever the settings contain.
                query.setProjectionType(RepMapQueryBean.ProjectionType.ORTHOGRAPHIC);

                Boolean useDrizzling = false;
                if(settings.has("USE_DRIZZLING")) {
                    useDrizzling = settings.getBoolean("USE_DRIZZLING");
                }
                // Drizzling is set explicitly to false when the key is absent.
                query.setUseDrizzling(useDrizzling);

                if(settings.has("ROTATION")) {
                    String rotation = settings.getString("ROTATION");
                    // An empty rotation string is skipped, so the bean keeps whatever rotation it
                    // already had.
                    if(!isEmpty(rotation)) query.setRotation(new Angle(Double.parseDouble(rotation), Angle.Unit.DEGREES));
                }

                if (settings.has("maps"))
                {
                    // The items are created as inner instances of this query and only then
                    // attached to it with setMapList.
                    List<RepMapQueryBean.MapItem> mapItemList = convertInputMapJsonIntoRepMapList(settings.getJSONArray(
                            "maps"),query);
                    query.setMapList(mapItemList);
                }

                Boolean simNoise = false;
                if(settings.has("SIMULATION_NOISE")) {
                    simNoise = settings.getBoolean("SIMULATION_NOISE");
                    // The Monte Carlo number defaults to "0" and is set only when SIMULATION_NOISE
                    // is present; the noise flag itself is always set just below.
                    String mcNumber = "0";
                    if(settings.has("SIMULATION_NOISE_MC")) {
                        mcNumber = settings.getString("SIMULATION_NOISE_MC");
                    }
                    query.setMcSimulation(mcNumber);
                }
                query.setSimulationNoise(simNoise);

                return query;
            }
            catch (Exception e)
            {
                // Covers number parsing, JSON access inside the map list and bean setters; each
                // failure becomes an IllegalArgumentException without a cause.
                logger.info("[PlaUtils.buildRepMapQueryBean] Exception ", e);
                throw new IllegalArgumentException(
                        "[PlaUtils.buildRepMapQueryBean] One or more of the expected input parameters do not present the right format.");
            }
        }
        else
        {
            throw new IllegalArgumentException(
                    "[PlaUtils.buildRepMapQueryBean] One or more of the expected input parameters (ROI_LON,ROI_LAT,ROI_WIDTH,RESOLUTION ) are  null");

        }
    }

    /**
     * @param mapsArray
     * @param query
     * @return
     */
    private static List<RepMapQueryBean.MapItem> convertInputMapJsonIntoRepMapList(JSONArray mapsArray,
                                                                    RepMapQueryBean query) throws Exception {
        // Each entry needs the map OID attribute key and an "extensions" array whose items hold
        // MAP_EXT_IDX and a MAP_EXT_COL string array; an empty maps array gives an empty list.
        List<RepMapQueryBean.MapItem> mapItemList = new ArrayList<>();
        for (int i = 0; i < mapsArray.length(); i++)
        {
            JSONObject mapJsonItem = mapsArray.getJSONObject(i);
            // MapItem is an inner class, so each item is bound to the query that is passed in.
            RepMapQueryBean.MapItem mapItem = query.new MapItem(
                    mapJsonItem.getString(PLAModel.getInstance().MAP.MAP_OID.getAttributeName()));
            JSONArray extensionsArray = mapJsonItem.getJSONArray("extensions");
            for (int j = 0; j < extensionsArray.length(); j++)
            {
                JSONObject extensionJsonItem = extensionsArray.getJSONObject(j);
                String extensionId = extensionJsonItem.getString("MAP_EXT_IDX");
                JSONArray extensionArray = extensionJsonItem.getJSONArray("MAP_EXT_COL");
                mapItem.addExtensionColumns(Integer.valueOf(extensionId), convertJSONArrayToArray(extensionArray));
            }
            mapItemList.add(mapItem);
        }
        return mapItemList;
    }

    public static EffectiveBeamsQueryBean buildEffBeamsQuery(JSONObject settings,
                                                             EffectiveBeamsQueryBean.QueryType effBeamsQueryType)
            throws Exception
    {
        EffectiveBeamsQueryBean query = null;
        // The center is required for every query type; a null here fails the validation below.
        GalacticCoordinates centerCoord = PlaUtils.createCenterCoordinate(settings);

        //Retrieve frequency and release parameters
        String freq = null;
        String release = null;
        // FREQUENCY and RELEASE are read independently; either may be missing when a maps array is
        // given.
        if (!settings.isNull("FREQUENCY"))
        {
            freq = settings.getString("FREQUENCY");
        }
        if (!settings.isNull("RELEASE"))
        {
            release = settings.getString("RELEASE");
        }

        //Retrive maps array parameter
        JSONArray mapsArray = null;
        // A JSON null or missing "maps" leaves mapsArray null, which is what the validation tests
        // for.
        if(!settings.isNull("maps")) {
            mapsArray = settings.getJSONArray("maps");
        }

        //First of all, validate that the longitude and latitude parameters are received
        if (centerCoord == null ||
                ((PlaUtils.isEmpty(freq) || PlaUtils.isEmpty(release)) && mapsArray == null))
        {
            // Needs a center plus either both FREQUENCY and RELEASE or a maps array; for example a
            // frequency with no release and no maps throws here.
            throw new IllegalArgumentException(
                    "[PlaUtils.buildEffBeamsQuery] One or more of the expected input parameters (LON, LAT, FREQUENCY,RELEASE)/Map_oid are  null");

        } else
        {
            List<FrequencyReleaseTuple> freqAndReleaseList = new ArrayList<>();

            //Build the list of different Frequency-Release items
            try {

                //Prepare frequency release tuple parameter
                if(!PlaUtils.isEmpty(freq) && !PlaUtils.isEmpty(release) || mapsArray == null) {
                    // Taken when frequency and release are both given, which the check above
                    // guarantees if maps is null; explicit values win over a maps array. A
                    // frequency such as "100.5" fails Integer.valueOf and is wrapped below.
                    ReleaseTO releaseTO = PlaBackEndUtils.getReleaseByName(release);

                    FrequencyReleaseTuple tupleFreqRelease =
                            new FrequencyReleaseTuple(Integer.valueOf(freq), releaseTO);
                    freqAndReleaseList.add(tupleFreqRelease);
                } else {
                    //Iterate over the map array parameter and create the list of different Frequency-Release items
                    for (int i = 0; i < mapsArray.length(); i++)
                    {
                        JSONObject mapObject = mapsArray.getJSONObject(i);
                        String mapOid =
                                mapObject.getString(PLAModel.getInstance().MAP.MAP_OID.getAttributeName());
                        // Each OID is looked up in the back end to get its frequency and release;
                        // the contains check uses FrequencyReleaseTuple equality, so maps that
                        // share both values add one tuple, kept in order of first appearance.
                        MapTO map = PlaBackEndUtils.getMapByMapOid(mapOid);
                        ReleaseTO releaseTO = PlaBackEndUtils.getReleaseByName(map.getReleaseName());

                        FrequencyReleaseTuple tupleFreqRelease =
                                new FrequencyReleaseTuple(map.getFrequencyValue(), releaseTO);
                        if(!freqAndReleaseList.contains(tupleFreqRelease)) {
                            freqAndReleaseList.add(tupleFreqRelease);
                        }
                    }
                }
            }
            catch (Exception e)
            {
                // Wraps the cause, unlike the other builders, so the back-end or parse error stays
                // available to callers.
                throw new IllegalArgumentException(
                        "[PlaUtils.buildEffBeamsQuery] Unexpected exception building the EffectiveBeamsQueryBean",
                        e);

            }
            //Finally initialize query object
            query = new EffectiveBeamsQueryBean(freqAndReleaseList, effBeamsQueryType);

            // Fill parameters in query object depending on requested query type
            switch (effBeamsQueryType)
            {
                case SINGLE:
                    // A single-point query uses only the ROI center.
                    List<Coordinates2D> coordinates = new ArrayList<>();
                    coordinates.add(centerCoord);
                    query.setCoordinatesList(coordinates);
                    break;
                case MULTIPLE:
                    // RESOLUTION is read here as an integer NSIDE, not as degrees as in the
                    // representative-map builder; parse errors in this switch are not wrapped.
                    if (!settings.isNull("RESOLUTION"))
                    {
                        String resolution = settings.getString("RESOLUTION");
                        query.setNside(Integer.valueOf(resolution));
                    }
                    String roiWidth= settings.getString("ROI_WIDTH");
                    // The circle radius is half of ROI_WIDTH, so a width of "2" gives a circle of
                    // radius 1°.
                    Double radius = Double.parseDouble(roiWidth) / 2;
                    Circle circle = new Circle(centerCoord, new Angle(radius, Angle.Unit.DEGREES));
                    query.setRegionOfInterest(circle);
                    break;
                case AVERAGE:
                    //get Roi width and calculate roiCoordinates(center & corners).
                    String roiWidthParam = settings.getString("ROI_WIDTH");
                    // Only the first tuple's frequency picks the NSIDE, so with maps at 70 and 100
                    // in that order the indexes use NSIDE 1024.
                    Double radiusValue = Double.parseDouble(roiWidthParam) / 2;
                    query.setHealpixIndexes(getRoiCornerHealpixIndexes(
                            centerCoord, radiusValue,
                            freqAndReleaseList.get(0).getFrequency()));
                    break;
                default:
                    // Reached only if the enum gains a constant that is not handled above.
                    throw new IllegalArgumentException(
                            "[PlaUtils.buildEffBeamsQuery] Unexpected exception building the EffectiveBeamsQueryBean based on queryType");
            }

            return query;
        }
    }


    /**
     * Loads the full map for the frequency and release, opens its FITS file, finds the hits column
     * in the first extension, and reads one hit count per HEALPix index, using the index as the
     * table row.
     */
    public static List<Integer> getRoiCornerHits(List<String> healpixIndexes,
                                                  Integer frequency, String releaseName) throws Exception
    {
        //Retrieve map from table
        FrequencyMapTO mapTO = PlaBackEndUtils.getFullMapPerFrequency(frequency, releaseName);

        //Process matrix and retrieve required values.
        // Construct FITS map file
        File map = new File(mapTO.getFile(), mapTO.getMapId());
        logger.info("[getRoiCornerHits] Map to look into its hits " +
                mapTO.getMapId());

        // try-with-resources closes the FITS object on every path, the rethrows below included.
        try(Fits myFits = new Fits(map))
        {
            // Check extension is a binary table
            if (myFits.getHDU(1) instanceof BinaryTableHDU)
            {

                BinaryTableHDU firstExtension = (BinaryTableHDU)myFits.getHDU(1);
                //Obtain index of Hits column.
                Integer hitsIndexColumn = getHitsColumnIndex(firstExtension);
                if (hitsIndexColumn == null)
                {
                    throw new IllegalArgumentException(
                            "[PlaUtils.getRoiCornerHits]Hits column not found in map " +
                                    mapTO.getMapId());
                }
                //Healpix indexes are sorted before reading the rows
                Collections.sort(healpixIndexes);

                List<Integer> hitsArray = new ArrayList<>();
                for (String index : healpixIndexes)
                {
                    // The row is the pixel index; the cell may be a scalar or a one-element array,
                    // and getIntegerFromObject unwraps it.
                    Integer hitsValue = PlaUtils.getIntegerFromObject(
                            firstExtension.getElement(Integer.parseInt(index),
                                    hitsIndexColumn -1));
                    // A null hits value, for example from a NaN cell, makes toString throw here,
                    // and that ends as the IllegalStateException below.
                    hitsArray.add(Integer.parseInt(hitsValue.toString()));
                }
                return hitsArray;
            }
            else
            {

                throw new IllegalArgumentException(
                        "[PlaUtils.getRoiCornerHits]Expected first extension to be a BinaryTableHDU of map " +
                                mapTO.getMapId());
            }

        }
        catch(IllegalArgumentException ie)
        {
            logger.debug("[PlaUtils.getRoiCornerHits]IllegalArgumentException ",ie);
            // The IllegalArgumentExceptions thrown above reach the caller unchanged, with their
            // map-specific messages.
            throw ie; //Expected exception (Just rethrowing it).
        }
        catch (Exception e)
        {
            logger.debug("[PlaUtils.getRoiCornerHits]Exception ",e);
            // Every other failure, such as an unreadable file or a bad row index, is wrapped in an
            // IllegalStateException.
            throw new IllegalStateException(
                    "[PlaUtils.getRoiCornerHits] Unexpected exception  retrieving the healpix indexes for the ROI corners",
                    e);
        }
    }

    private static Integer getIntegerFromObject(Object val) {
        // A null or non-array value is cast straight to Integer, which throws ClassCastException
        // for other number types.
        if (val == null || !val.getClass().isArray()) {
            return (Integer) val;
        }

        // Only the first element of an array is used; an int[] {5} gives 5.
        Object value = Array.get(val, 0);

        // A null or NaN element gives null, so a float[] {NaN} yields null; any other value is
        // parsed from its text, which fails for "3.0".
        return value == null || value instanceof Number && "NaN".equalsIgnoreCase(value.toString())
                ? null
                : Integer.parseInt(value.toString());
    }

    private static Integer getHitsColumnIndex(BinaryTableHDU extension)
    {
        Header hdr = extension.getHeader();
        for (Cursor iterator =
                (Cursor)hdr.iterator(); iterator.hasNext(); )
        {
            // Cards are scanned in header order and the first TTYPE card whose value matches wins.
            HeaderCard card = (HeaderCard)iterator.next();
            //Example entry that you are looking for: TTYPE1  = 'HITS    '
            if (card.getKey().startsWith(HITS_COLUMN_KEY) &&
                    card.getValue().equalsIgnoreCase(HITS_COLUMN))
            {
                // The digits after "TTYPE" are the column number, so TTYPE2 = 'HITS' returns 2.
                String index = card.getKey().substring(HITS_COLUMN_KEY.length());
                return Integer.parseInt(index);
            }

        }
        // Null tells getRoiCornerHits that the column is missing, and it throws.
        return null;
    }

    public static List<String> getRoiCornerHealpixIndexes(GalacticCoordinates centerCoord,
                                                          Double radius,
                                                          Integer frequency) throws Exception
    {
        // Gives five points: the center first, then the four offset points from
        // createRoiCornerCoordinatesNew.
        List<Coordinates2D> coordinates = createRoiCornerCoordinatesNew(centerCoord, radius);
        List<String> healpixIndexes = new ArrayList<>();
        for (Coordinates2D coordinatesItem : coordinates)
        {
            // Each point becomes the ring-scheme pixel at the NSIDE for this frequency, stored as
            // text so it can be sent as JSON strings.
            healpixIndexes.add(getClosestHealpixIndexAssociatedToCoord(coordinatesItem, frequency)
                    .toString());
        }
        return healpixIndexes;
    }

    /**
     * Creates the coordinates list centered in the roi center and 4 borders around in the
     * cartesian space given by the radius(Ra range ROI_LON-roi_radius, ROI_LON+roi_radius
     * and DEC range ROI_LAT-roi_radius, ROI_LAT+roi_radius
     *
     * @param centerCoord
     * @param radius
     * @return
     */
    public static List<Coordinates2D> createRoiCornerCoordinates(GalacticCoordinates centerCoord,
                                                                 Double radius)
    {
        // The center comes first and the corners follow in the order given by the inline comments.
        List<Coordinates2D> coordinates = new ArrayList<>();
        coordinates.add(centerCoord);

        Double lon = centerCoord.getLongitude().getValue();
        // The corners are flat offsets in degrees without wrapping or clamping, so center (10,20)
        // with radius 1 gives (9,19), (9,21), (11,21) and (11,19).
        Double lat = centerCoord.getLatitude().getValue();

        //First border; south-west
        coordinates.add(new GalacticCoordinates(new Angle(lon - radius, Angle.Unit.DEGREES),
                new Angle(lat - radius,
                        Angle.Unit.DEGREES)));

        //Second border; north-west
        coordinates.add(new GalacticCoordinates(new Angle(lon - radius, Angle.Unit.DEGREES),
                new Angle(lat + radius,
                        Angle.Unit.DEGREES)));

        //Third border; north-east
        coordinates.add(new GalacticCoordinates(new Angle(lon + radius, Angle.Unit.DEGREES),
                new Angle(lat + radius,
                        Angle.Unit.DEGREES)));

        //Fourth border; south-east
        coordinates.add(new GalacticCoordinates(new Angle(lon + radius, Angle.Unit.DEGREES),
                new Angle(lat - radius,
                        Angle.Unit.DEGREES)));


        return coordinates;
    }

    public static List<Coordinates2D> createRoiCornerCoordinatesNew(GalacticCoordinates centerCoord,
                                                                    Double radius)
    {
        // The center comes first; the four points follow at bearings 45°, 135°, 225° and 315°,
        // each at an angular distance of radius along a great circle.
        List<Coordinates2D> coordinates = new ArrayList<>();
        coordinates.add(centerCoord);

        // The center values are re-wrapped as degrees whatever unit they carry, so the caller's
        // coordinates must already be in degrees.
        Angle lambda_1 = new Angle(centerCoord.getLongitude().getValue(), Angle.Unit.DEGREES);
        Angle phi_1 = new Angle(centerCoord.getLatitude().getValue(), Angle.Unit.DEGREES);
        lambda_1.convertToUnits(Angle.Unit.RADIANS);
        phi_1.convertToUnits(Angle.Unit.RADIANS);
        Angle delta = new Angle(radius, Angle.Unit.DEGREES);
        // The radius is taken as degrees and converted to radians for the trigonometry below.
        delta.convertToUnits(Angle.Unit.RADIANS);

        for(int theta: Arrays.asList(45,135,225,315)) {
            Angle thetaAngle = new Angle(theta, Angle.Unit.DEGREES);
            thetaAngle.convertToUnits(Angle.Unit.RADIANS);

            // Spherical destination-point latitude; for center (0,0), radius 1° and bearing 45°
            // this gives asin(sin 1° · cos 45°) ≈ 0.707°.
            double newLat = Math.asin( Math.sin(phi_1.getValue())*Math.cos(delta.getValue()) +
                    Math.cos(phi_1.getValue())*Math.sin(delta.getValue())*Math.cos(thetaAngle.getValue()) );
            Angle newLatAngle = new Angle(newLat, Angle.Unit.RADIANS);
            newLatAngle.convertToUnits(Angle.Unit.DEGREES);

            // Destination-point longitude offset; for the same example atan2(sin 45° · sin 1°, cos
            // 1°) ≈ 0.707°, so that corner is about (0.707°, 0.707°). The result is not wrapped,
            // so bearing 225° from longitude 0 gives about -0.707°.
            double newLon = lambda_1.getValue() + Math.atan2( Math.sin(thetaAngle.getValue())*Math.sin(delta.getValue())*Math.cos(phi_1.getValue()),
                    Math.cos(delta.getValue())-Math.sin(phi_1.getValue())*Math.sin(newLat) );
            Angle newLonAngle = new Angle(newLon, Angle.Unit.RADIANS);
            newLonAngle.convertToUnits(Angle.Unit.DEGREES);

            // Both values were converted back to degrees above, matching the degree center that
            // starts the list.
            coordinates.add(new GalacticCoordinates(newLonAngle, newLatAngle));
        }

        return coordinates;
    }

    public static List<String> convertJSONArrayToArray(JSONArray inputArray) throws Exception
    {
        // Element order is kept, and an empty array gives an empty list.
        List<String> finalList = new ArrayList<>();
        for (int i = 0; i < inputArray.length(); i++)
        {
            finalList.add(inputArray.getString(i));
        }
        return finalList;
    }

    public static JSONArray convertArrayToJSONArray(List<String> inputList) throws Exception
    {
        // Items are added in list order; a null list throws when the loop starts.
        JSONArray array = new JSONArray();
        for (String item : inputList)
        {
            array.put(item);
        }
        return array;
    }

    public static JSONArray convertIntegerArrayToJSONArray(List<Integer> inputList) throws Exception
    {
        // Same as convertArrayToJSONArray but for integers, keeping list order.
        JSONArray array = new JSONArray();
        for (Integer item : inputList)
        {
            array.put(item);
        }
        return array;
    }

    public static String getValueIgnoreCase(Hashtable<String, Object> originHashtable, String key)
    {
        // Linear scan; if two keys differ only in case, which one is returned depends on
        // Hashtable's unspecified key order.
        for (Enumeration<String> e = originHashtable.keys(); e.hasMoreElements(); )
        {
            String thisKey = e.nextElement();
            if (thisKey.equalsIgnoreCase(key))
            {
                // The value is cast to String, so a non-String value throws ClassCastException.
                return (String)originHashtable.get(thisKey);
            }
        }
        // A missing key gives an empty string, not null.
        return "";
    }

    public static GalacticCoordinates createCenterCoordinate(JSONObject settings) throws Exception
    {
        String roiLon = null;
        // Both ROI_LON and ROI_LAT must be present; if either is missing or JSON null the method
        // returns null.
        if (!settings.isNull("ROI_LON"))
        {
            roiLon = settings.getString("ROI_LON");
        }
        String roiLat = null;
        if (!settings.isNull("ROI_LAT"))
        {
            roiLat = settings.getString("ROI_LAT");
        }

        if (roiLon != null && roiLat != null)
        {
            // Both values are read as degrees, so "83.6" means 83.6°; text that is not a number
            // throws NumberFormatException.
            return new GalacticCoordinates(new Angle(Double.parseDouble(roiLon), Angle.Unit.DEGREES),
                    new Angle(Double.parseDouble(roiLat), Angle.Unit.DEGREES));
        }
        return null;
    }

    public static Boolean isBeamProductType(PlaRetrievalConstants.PlaProductType retrievalType)
    {
        // Calling equals on the constant makes a null argument give false.
        return PlaRetrievalConstants.PlaProductType.BEAM.equals(retrievalType);
    }

    public static String getAddressFromRequest(HttpServletRequest request)
    {
        // X-Forwarded-For may list several addresses; the first non-private one that
        // findNonPrivateIpAddress returns is used.
        String forwardedFor = request.getHeader("X-Forwarded-For");
        if (forwardedFor != null)
        {
            // Select a non-private address among the forwarded ones
            forwardedFor = PlaModelUtils.findNonPrivateIpAddress(forwardedFor);
            if (forwardedFor != null)
            {
                return forwardedFor;
            }
        }
        // Used when the header is missing or holds no usable public address.
        return request.getRemoteAddr();
    }

    public static Long getClosestHealpixIndexAssociatedToCoord(Coordinates2D coordinates,
                                            Integer frequency)
            throws Exception
    {
        if (coordinates == null)
        {
            // A null argument is rejected here, before any HEALPix object is built.
            throw new IllegalStateException(
                    "[getClosestHealpixIndexAssociatedToCoord]Coordinates are null.");
        }
        // NSIDE depends on the frequency: 1024 below 100, 2048 from 100 up.
        HealpixIndex healpixTool = new HealpixIndex(getNSideBeams(frequency), EFF_BEAMS_ORDER);

        //In order to assure the lon and lat units are DEGREES
        coordinates.getLongitude().convertToUnits(Angle.Unit.DEGREES);
        coordinates.getLatitude().convertToUnits(Angle.Unit.DEGREES);

        // The vector is built from longitude and latitude in degrees, which is why both are
        // converted first.
        SpatialVector castedCoordinates = new SpatialVector(coordinates.getLongitude().getValue(),
                coordinates.getLatitude().getValue());

        Long pixel = null;
        try
        {


            // Always ring while EFF_BEAMS_ORDER equals HEALPIX_SCHEME; the nested branch runs only
            // if that constant changes.
            pixel = EFF_BEAMS_ORDER.equals(HEALPIX_SCHEME) ?
                    healpixTool.vec2pix_ring(castedCoordinates) :
                    healpixTool.vec2pix_nest(castedCoordinates);
        }
        catch (Exception e)
        {
            // Any HEALPix failure is rethrown as IllegalStateException with the cause attached.
            throw new IllegalStateException("[getClosestHealpixIndexAssociatedToCoord]Exception: ",
                    e);
        }

        logger.info(
                "[getClosestHealpixIndexAssociatedToCoord] Coordinates " +
                        coordinates.toString() +
                        "-->" + pixel);

        return pixel;
    }

    private static Integer getNSideBeams(Integer frequency)
    {
        // 30, 44 and 70 give 1024; 100, 143 and above give 2048.
        return frequency < LOWEST_HFI_FREQ ? NSIDE_LFI : NSIDE_HFI;
    }

    public static RangeSet getNumberOfPixelsInRoi(Integer nside,
                                                  Scheme hpScheme,
                                                  GalacticCoordinates centerCoordinates,
                                                  Angle radius)
            throws Exception
    {   //Validate radius angle unit
        // Converted in place, so the caller's radius angle is left in radians afterwards.
        radius.convertToUnits(Angle.Unit.RADIANS);

        HealpixBase healpixBase = new HealpixBase(nside, hpScheme);
        Angle longitude = centerCoordinates.getLongitude();
        Angle latitude = centerCoordinates.getLatitude();
        //Validate angle units are RADIANS
        longitude.convertToUnits(Angle.Unit.RADIANS);
        latitude.convertToUnits(Angle.Unit.RADIANS);


        //WARNING: QueryDisc receives the colatitude, not the latitude
        Pointing pointing = new Pointing(Math.PI / 2 - latitude.getValue(), longitude.getValue());

        // Returns the pixel ranges of the disc in the scheme and NSIDE given, ring or nested.
        return healpixBase.queryDisc(pointing, radius.getValue());

    }

    public static void addUserStatisticsInfoFromRequest(HttpServletRequest request,
                                                        UserTO userTO)

    {
        // Unlike getAddressFromRequest, the raw header is used when present and the remote address
        // only when it is missing.
        String ip = request.getHeader("X-Forwarded-For");
        if (ip == null)
        {
            ip = request.getRemoteAddr();
        }
        String publicIpAddress = PlaModelUtils.findNonPrivateIpAddress(ip);
        // Set before the DNS lookup, so the site is recorded even if the lookup fails.
        userTO.setInternetSite(publicIpAddress);

        try
        {
            InetAddress inetAddress = InetAddress.getByName(publicIpAddress);
            // getHostName does a reverse lookup that can block; when it fails, the warning below
            // is logged and the DNS name is left unchanged.
            String dnsName = inetAddress.getHostName();
            logger.info("ipAddress: " + ip + "/DnsName: " + dnsName);

            userTO.setDnsName(dnsName);
        }
        catch (Exception e)
        {
            logger.warn("DNS name cannot be obtained from user's ip address");
        }

        // The environment field stores the raw User-Agent header, or null when it is absent.
        userTO.setEnvironment(request.getHeader("user-agent"));
    }

    public static Cookie createUserCookie(String username, String password)
            throws Exception
    {

        // Plain text is "user|password|host"; getUserFromCookies accepts it only with exactly
        // three tokens and a matching host, so a '|' inside the name or password makes the cookie
        // unusable.
        String cookieValue =
                new Crypt().encrypt(username + "|" + password + "|" + EnvironmentDefs.getSERVERHOST());

        // Uses the JSESSIONID name; the max age comes from the session inactivity setting, in
        // seconds.
        Cookie userCookie = new Cookie("JSESSIONID", cookieValue);
        userCookie.setPath("/");
        userCookie.setMaxAge(EnvironmentDefs.getSessionInactiveInterval());
        logger.debug("Cookie created. MaxAge = " + userCookie.getMaxAge());
        return userCookie;
    }

    public static Cookie createGuestUserCookie()
    {
        String cookieValue = "";
        try
        {
            // Same three-field format as createUserCookie, filled with the default credentials.
            cookieValue =
                    new Crypt().encrypt(EnvironmentDefs.getDEFAULT_USERNAME() + "|" +
                            EnvironmentDefs.getDEFAULT_AIOPASSWORD() + "|" +
                            EnvironmentDefs.getSERVERHOST());
        }
        catch (Exception e)
        {
            // Encryption errors are logged and not thrown, so a cookie is still returned.
            logger.error("Problems crypting credentials", e);
        }

        Cookie userCookie = new Cookie("JSESSIONID", cookieValue);
        userCookie.setVersion(1);
        userCookie.setPath("/");
        // A negative max age makes this a session cookie that the browser drops when it closes.
        userCookie.setMaxAge(-1); // Session cookie
        return userCookie;
    }

    public static UserTO getDefaultUser()
    {
        // Same credential pair that the authorization and cookie lookups fall back to.
        return new UserTO(EnvironmentDefs.getDEFAULT_USERNAME(),
                EnvironmentDefs.getDEFAULT_AIOPASSWORD());
    }

    public static void dumpRequestMap(HttpServletRequest request, Logger logger,
                                      Class<?> parentClass)
    {
        // Nothing is built or logged unless debug is on for the logger that is passed in.
        if (logger.isDebugEnabled())
        {
            logger.debug("===========================================");
            logger.debug(parentClass + "-> Request Attributes: ");

            Map parameterMap = request.getParameterMap();
            if (parameterMap != null)
            {
                Iterator it = parameterMap.entrySet().iterator();
                while (it.hasNext())
                {
                    Map.Entry pairs = (Map.Entry)it.next();
                    StringBuffer valueBuffer = new StringBuffer();
                    // Servlet parameter maps hold String[] values; multiple values are joined with
                    // ";", so ["a","b"] logs as "a;b".
                    for (String item : (String[])pairs.getValue())
                    {
                        valueBuffer.append(valueBuffer.length() > 0 ? ";" : "")
                                .append(item);
                    }
                    // Passwords are not written to the log
                    String valueText = "PASSWORD".equalsIgnoreCase(String.valueOf(pairs.getKey())) ?
                            "****" : valueBuffer.toString();
                    // The value for a key named PASSWORD in any case is logged as "****".
                    logger.debug("[" + pairs.getKey() + "]=[" + valueText +
                            "]");
                }
            }
            logger.debug("===========================================");

        }
    }

    public static String encryptAndEncodeData(String plainText)
            throws Exception
    {
        if (plainText == null)
        {
            return null;
        }
        // The cipher output is Base64-encoded from its bytes in the platform charset;
        // decodeAndDecryptData reverses the same two steps.
        String dataEncrypted = encryptData(plainText);
        return Base64.encodeBase64String(dataEncrypted.getBytes());
    }

    private static String encryptData(String dataToEncrypt)
            throws InvalidCipherTextException
    {
        // A new cipher is built and keyed with the constant key on every call, so nothing is
        // shared between calls.
        TripleDesCipher cipher = new TripleDesCipher();
        cipher.setKey(PlaGeneralConstants.NXSA_TRIPLE_DES_CIPHER_KEY);
        try
        {
            return cipher.encrypt(dataToEncrypt);
        }
        catch (DataLengthException e)
        {
            throw e;
        }
        catch (IllegalStateException e)
        {
            throw e;
        }
        catch (InvalidCipherTextException e)
        {
            throw e;
        }
    }

    private static String decryptData(String dataEncrypted)
            throws Exception
    {

        TripleDesCipher cipher = new TripleDesCipher();
        cipher.setKey(PlaGeneralConstants.NXSA_TRIPLE_DES_CIPHER_KEY);
        // Needs text that encryptData produced with the same key; the cipher's exceptions reach
        // the caller.
        return cipher.decrypt(dataEncrypted);
    }

    public static String decodeAndDecryptData(String dataEncodedAndEncrypted)
            throws Exception
    {
        if (dataEncodedAndEncrypted == null)
        {
            return null;
        }
        // Base64 decoding comes first, matching the encoding done last in encryptAndEncodeData.
        String dataDecoded = new String(Base64.decodeBase64(dataEncodedAndEncrypted));
        return decryptData(dataDecoded);
    }

    /**
     * Writes a map of messages as a JSON object surrounded by {"data":[ and ]} in an HTTP
     * response object.
     *
     * @param response
     *            The response object.
     * @param statusCode
     *            The HTTP status code
     * @param msgMap
     *            Keys and values to be written.
     */
    public static void sendJsonResponse(HttpServletResponse response,
                                        Integer statusCode, Map<String, String> msgMap)
            throws IOException
    {
        // Write response
        response.setContentType("application/json");
        // The encoding is set before getWriter, because the writer's charset is fixed when it is
        // obtained.
        response.setCharacterEncoding("UTF-8");
        PrintWriter out = response.getWriter();
        // The status is set before anything is written, while the response is not yet committed.
        if (statusCode != null)
            response.setStatus(statusCode);
        try
        {
            // With {"a":"1"} the body is {"data":[ {"a":"1"} ]} spread over several lines; a null
            // or empty map writes only a line break.
            if (msgMap != null && !msgMap.isEmpty())
            {
                out.println("{\"data\":[");
                out.println("{");
                int count = 0;
                for (String key : msgMap.keySet())
                {
                    // A comma goes before every entry after the first; JSONObject.quote adds the
                    // quotes and escapes, and key order follows the map's iteration order.
                    out.println((count++ > 0 ? "," : "") + JSONObject.quote(String.valueOf(key)) + ":" +
                            JSONObject.quote(String.valueOf(msgMap.get(key))));
                }
                out.print("}");
                out.println("]}");
            }
            else
            {
                out.println("");
            }
        }
        catch (Exception e)
        {
            // Write errors are logged, not thrown; the declared IOException can come only from
            // getWriter.
            logger.error("Exception writing HTTP response object", e);
        }
        finally
        {
            try
            {
                // Closing commits the response, so a caller cannot write more after this returns.
                out.flush();
                out.close();
            }
            catch (Exception e)
            {
                logger.log(Level.ERROR, "Exception closing PrintWriter", e);
            }
        }
    }

    public static void sendJsonDataResponse(HttpServletResponse response,
            Integer statusCode,
            Object content)
            throws IOException
    {
        // Write response
        response.setContentType("application/json");
        response.setCharacterEncoding("UTF-8");
        PrintWriter out = response.getWriter();
        if (statusCode != null)
            response.setStatus(statusCode);
        try
        {
            out.println("{\"data\":[");
            // println(Object) writes String.valueOf(content), so a null content gives {"data":[
            // null ]}.
            out.println(content);
            out.println("]}");

        }
        catch (Exception e)
        {
            // Same handling as the other writers: errors are logged and the writer is still
            // flushed and closed.
            logger.error("Exception writing HTTP response object", e);
        }
        finally
        {
            try
            {
                out.flush();
                out.close();
            }
            catch (Exception e)
            {
                logger.log(Level.ERROR, "Exception closing PrintWriter", e);
            }
        }
    }

    public static void sendJsonResponse(HttpServletResponse response,
            Integer statusCode,
            String msg)
            throws IOException
    {
        response.setContentType("application/json");
        response.setCharacterEncoding("UTF-8");
        PrintWriter out = response.getWriter();

        try
        {

            if (statusCode != null)
            {
                response.setStatus(statusCode);
            }

            // The message is written as is, with no wrapper and no line break; a null message
            // prints "null".
            out.print(msg);
        }
        catch (Exception e)
        {
            logger.error("Exception writing HTTP response object", e);
        }
        finally
        {
            try
            {
                out.flush();
                out.close();
            }
            catch (Exception e)
            {
                logger.log(Level.ERROR, "Exception closing PrintWriter", e);
            }
        }
    }

    public static void sendHtmlResponse(HttpServletResponse response,
            Integer statusCode,
            String msg)
            throws IOException
    {
        // The writer is obtained before the content type is set, so its character encoding is
        // already fixed when text/html is applied.
        PrintWriter out = response.getWriter();

        try
        {
            response.setContentType("text/html");
            if (statusCode != null)
            {
                response.setStatus(statusCode);
            }
            // The HTML is written unescaped and the response is closed in the finally block.
            out.print(msg);
        }
        catch (Exception e)
        {
            logger.error("Exception writing HTTP response object", e);
        }
        finally
        {
            try
            {
                out.flush();
                out.close();
            }
            catch (Exception e)
            {
                logger.log(Level.ERROR, "Exception closing PrintWriter", e);
            }
        }
    }

    public static void sendBinaryFileResponse(HttpServletResponse response,
            String content,
            String fileName)
            throws IOException
    {
        PrintWriter out = response.getWriter();

        try
        {

            response.setContentType("application/octet-stream");
            // The declared length counts characters, so it matches the body only when each
            // character is written as a single byte.
            response.setContentLength(content.length());
            // The file name is put inside double quotes in the attachment header without escaping.
            response.setHeader("Content-disposition",
                    String.format("attachment; filename=\"%s\"", fileName));

            out.print(content);
        }
        catch (Exception e)
        {
            logger.error("Exception writing HTTP response object", e);
        }
        finally
        {
            try
            {
                out.flush();
                out.close();
            }
            catch (Exception e)
            {
                logger.log(Level.ERROR, "Exception closing PrintWriter", e);
            }
        }
    }

    /**
     * returns the user's TO
     *
     * on an HTTP GET/POST request
     *
     * @param request
     * @param origin
     * @return
     */
    public static PlaUserTO getUserFromCookies(HttpServletRequest request, String origin)
    {
        // Every cookie is tried, not only JSESSIONID; cookies that fail to decrypt are logged at
        // debug level and skipped.
        Cookie[] cookieArray = request.getCookies();
        String cookieValue = "";
        String username = "";
        String password = "";

        boolean cookiePresent = false;

        if (cookieArray != null)
        {
            for (int i = 0; i < cookieArray.length; i++)
            {
                Cookie tmpCookie = cookieArray[i];
                try
                {

                    cookieValue = new Crypt().decrypt(tmpCookie.getValue());
                    StringTokenizer st = new StringTokenizer(cookieValue, "|");
                    int totalTokens = st.countTokens();

                    // StringTokenizer skips empty fields, so "user||host" counts as two tokens and
                    // is rejected.
                    if (totalTokens == 3)
                    {
                        String usernameTmp = st.nextToken();
                        String passwordTmp = st.nextToken();
                        String hostNameTmp = st.nextToken();

                        // Verify if hostname is the same configured in serverhost environment
                        // property
                        // If so, the cookie values (username / password) are handled as valid
                        // ones.
                        if (hostNameTmp.equals(EnvironmentDefs.getSERVERHOST()))
                        {
                            // A later cookie that also passes overwrites these, so the last valid
                            // cookie in request order is the one used.
                            username = usernameTmp;
                            password = passwordTmp;

                            // Mandatory condition to use if cookie is valid or not;
                            // The Seesion cookie username / password must be handled only if
                            // they are valid (Crypt class)
                            cookiePresent = true;
                        }
                    }
                }
                catch (Exception cryptE)
                {
                    logger.debug("Cookie not valid: " + cryptE.getMessage());
                }
            }
        }

        // User will be forced to Guest if cookies are present but are not valid
        // If cookies are not present, anonymous user will be requested
        if (!cookiePresent)
        {
            // With no valid cookie, the default credentials are used, the same pair getDefaultUser
            // returns.
            username = EnvironmentDefs.getDEFAULT_USERNAME();
            password = EnvironmentDefs.getDEFAULT_AIOPASSWORD();
        }

        UserTO userTO = new UserTO(username, password);

        // A null origin defaults to "UI", as in getPlaUserDetails.
        userTO.setOrigin(origin == null ? "UI" : origin);
        return new PlaUserTO(userTO);
    }

    /**
     * returns the user's TO
     *
     * on an HTTP GET/POST request
     *
     * @param request
     * @return
     */
    public static PlaUserTO getUserFromCookies(HttpServletRequest request)
    {
        // Delegates with a null origin, so the returned user's origin is "UI".
        return getUserFromCookies(request, null);
    }

    /**
     * Returns the list of groups found in the input character sequence if the input pattern matches
     * it.
     *
     * The input pattern is formed by strings and one or more group markers. If a
     * group marker is present, it means a group must be returned if its value is present in the
     * input character sequence.
     *
     * If the character sequence is null or the input pattern does not match it, the method
     * returns null.
     *
     * @param inputPattern
     * @param characterSequence
     * @return
     */
    public static List<String> performMatch(String inputPattern, String characterSequence)
    {
        // If characterSequence is null, do nothing.
        if (characterSequence == null)
            return null;

        // noCaseSensitive
        Pattern pattern = Pattern.compile(inputPattern, Pattern.CASE_INSENSITIVE);
        // Case-insensitive; find() lets an unanchored pattern match part of the text, which is why
        // the Basic pattern uses ^ and $.
        Matcher matcher = pattern.matcher(characterSequence);
        boolean matchFound = matcher.find();
        if (!matchFound)
            return null;

        // A pattern that matches but has no groups gives an empty list, not null; a group that did
        // not take part in the match is added as null.
        List<String> groups = new ArrayList<>();

        // If characterSequence correspond to inputPattern, groups will be retrieved.
        for (int i = 1; i <= matcher.groupCount(); i++)
        {
            // For "^Basic\\s+(.*)$" on "basic xyz" the list is ["xyz"].
            groups.add(matcher.group(i));
        }
        return groups;
    }

    protected static AngleUnit getSkyCoordsAngleUnit(Angle.Unit angleUnit)
    {
        // Maps each query-bean unit to the skycoords unit of the same name; any other unit throws
        // IllegalArgumentException.
        if (angleUnit.equals(Angle.Unit.RADIANS))
            return AngleUnit.RADIANS;
        else if (angleUnit.equals(Angle.Unit.DEGREES))
            return AngleUnit.DEGREES;
        else if (angleUnit.equals(Angle.Unit.ARCMINUTES))
            return AngleUnit.ARCMINUTES;
        else if (angleUnit.equals(Angle.Unit.ARCSECONDS))
            return AngleUnit.ARCSECONDS;
        else if (angleUnit.equals(Angle.Unit.HOURS))
            return AngleUnit.HOURS;
        else if (angleUnit.equals(Angle.Unit.MINUTES))
            return AngleUnit.MINUTES;
        else if (angleUnit.equals(Angle.Unit.SECONDS))
            return AngleUnit.SECONDS;
        else
            throw new IllegalArgumentException("Angle unit not valid: " + angleUnit.name());
    }

    protected static int getSkyCoordsEpoch(EquatorialCoordinates.Epoch queryBeanEpoch)
    {
        // B1950 gives 0 and J2000 gives 1, the same codes equatorialToGalactic passes to the
        // skycoords constructor.
        if (queryBeanEpoch.equals(EquatorialCoordinates.Epoch.B1950))
            return 0;
        else if (queryBeanEpoch.equals(EquatorialCoordinates.Epoch.J2000))
            return 1;
        else
            throw new IllegalArgumentException("Epoch is not valid: " + queryBeanEpoch);
    }

    public static Boolean isMapEntity(String entityName)
    {
        // Exact, case-sensitive match against the entity names of the seven map entity types
        // listed.
        return entityName.equals(EMap.getInstance().getEntityName()) ||
                entityName.equals(EFrequencyMap.getInstance().getEntityName()) ||
                entityName.equals(EComponentMap.getInstance().getEntityName()) ||
                entityName.equals(EMaskMap.getInstance().getEntityName()) ||
                entityName.equals(ECmbMap.getInstance().getEntityName()) ||
                entityName.equals(ECorrMap.getInstance().getEntityName()) ||
                entityName.equals(EDatesObsMap.getInstance().getEntityName());
    }

    public static Boolean isToiEntity(String entityName)
    {
        // Exact, case-sensitive match against the entity names of the six timeline entity types
        // listed.
        return entityName.equals(ETimeLine.getInstance().getEntityName()) ||
                entityName.equals(EHkTimeline.getInstance().getEntityName()) ||
                entityName.equals(ESciTimeline.getInstance().getEntityName()) ||
                entityName.equals(EPtgTimeline.getInstance().getEntityName()) ||
                entityName.equals(ETaiTimeline.getInstance().getEntityName()) ||
                entityName.equals(EOffTimeline.getInstance().getEntityName());
    }

    /**
     * Validate the operational environment
     *
     * @return
     */
    public static Boolean isOperationalEnvironment()
    {

        // Compares the server.host property, ignoring case, with one fixed host name; an absent
        // property follows getPropertyAsString's behavior.
        String server = PlaUtils.getPropertyAsString("server.host");
        return "pla.archive.example".equalsIgnoreCase(server);
    }

    public static Boolean isSourceEntity(String entityName)
    {
        // Substring test ignoring case, so "PointSourceCatalog" gives true.
        return entityName.toLowerCase().contains("source");
    }

    /**
     * Checks if the text is empty or not.
     *
     * @param text
     *            The text to check.
     * @return The evaluation result.
     */
    public static Boolean isEmpty(String text)
    {
        // Whitespace-only text counts as empty, so "  " gives true.
        return text == null || text.trim().isEmpty();
    }

    public static Date[] getTimeRange(ResultBeanItem item, Attribute startTimeAttr, Attribute endTimeAttr)
    {
        Date startTime = null;
        Date endTime = null;
        for (Object key : item.getAttributes().keySet())
        {
            // Keys that are not Attribute instances are skipped.
            if (!(key instanceof Attribute))
                continue;
            // Names are matched exactly; the value is cast to Date, which throws
            // ClassCastException for other types.
            if (((Attribute)key).getCompleteName().equals(startTimeAttr.getCompleteName()))
            {
                startTime = (Date)item.getAttributes().get(key);
            }
            // Not an else branch, so passing the same attribute twice fills both ends from one
            // key.
            if (((Attribute)key).getCompleteName().equals(endTimeAttr.getCompleteName()))
            {
                endTime = (Date)item.getAttributes().get(key);
            }
            // If both attributes have already been found, go ahead with the calculation
            if (startTime != null && endTime != null)
                break;
        }
        // Both attributes should be found.
        if (startTime == null || endTime == null)
            throw new RuntimeArchiveNestedException("Time Range has not been properly found.");

        // Index 0 is the start time and index 1 the end time; the order between them is not
        // checked.
        return new Date[]{startTime, endTime};
    }

    public static Boolean isRepMapProductType(PlaRetrievalConstants.PlaProductType retrievalType)
    {
        // Equality on the constants makes a null type give false.
        return PlaRetrievalConstants.PlaProductType.REP_MAP.equals(retrievalType) ||
                PlaRetrievalConstants.PlaProductType.REP_MAP_ALL.equals(retrievalType) ||
                PlaRetrievalConstants.PlaProductType.REP_MAP_PREV_IMG.equals(retrievalType);
    }

    public static Boolean isRepMapProductType(String retrievalType)
    {
        // Compares enum names case-sensitively, so "rep_map" gives false, and null gives false
        // too.
        return PlaRetrievalConstants.PlaProductType.REP_MAP.name().equals(retrievalType) ||
                PlaRetrievalConstants.PlaProductType.REP_MAP_ALL.name().equals(retrievalType) ||
                PlaRetrievalConstants.PlaProductType.REP_MAP_PREV_IMG.name().equals(retrievalType);
    }

    /**
     * Checks if the request product type is a Representative Map one and contains filters info coming from PLAAVI request.
     *
     * @param request
     *      The http request.
     *
     * @return The evaluation result.
     */
    public static boolean containsPlaaviRequestFactor(HttpServletRequest request) {
        String productType = request.getParameter("ProductType");
        // Both conditions are needed: a representative-map product type and a non-empty
        // PLAAVI_FILTERS parameter.
        if (productType != null && isRepMapProductType(productType)) {
            String plaaviFilters = request.getParameter("PLAAVI_FILTERS");
            // Only an empty string is rejected; a whitespace-only value counts as present.
            return plaaviFilters != null && !plaaviFilters.isEmpty();
        }
        return false;
    }

    /**
     * Returns the minimum attributes needed to consider the filters valid and coming from PLAAVI.
     *
     * @return The minimum set of attributes needed for PLAAVI set of filters to be valid.
     *
     * @throws JSONException
     */
    public static JSONObject createValidationPlaaviObject(String idValue) throws JSONException {
        JSONObject json = new JSONObject();
        // The object always holds the same two keys, each with the value "OK".
        json.put("validation", "OK");
        json.put("_id", "OK");
        return json;
    }

    /**
     * Given a UserTO object, creates it using PLA-BE logic (and cookies info) ond updates email attribute with user's email.
     * If there is no session active, an exception is thrown. If user has not permits access an exception is thrown.
     *
     * @param userTO
     *      The userTO to update.
     */
    public static void populateUserTO(UserTO userTO) {
        // Does nothing when an email is already set; otherwise it logs in through the project's
        // server object to get the email.
        if (userTO.getEmail() == null || userTO.getEmail().isEmpty()) {
            try {
                // The factory's server object is cast to PLAService, and doLogin receives the same
                // userTO.
                UserTO loggedUser = ((PLAService) EnvironmentDefs.getProjectClassesFactory().getServer()).doLogin(userTO);
                // Update email.
                userTO.setEmail(loggedUser.getEmail());
            } catch (Exception e) {
                // Any failure, from the cast to a rejected login, becomes an IllegalStateException
                // with the cause attached.
                throw new IllegalStateException("[PlaUtils.populateUserTO] Exception retrieving the user metadata", e);
            }
        }
    }
}
