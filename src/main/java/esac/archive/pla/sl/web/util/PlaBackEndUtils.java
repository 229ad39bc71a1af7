package esac.archive.pla.sl.web.util;

import esac.archive.absi.interfaces.common.entitymodel.Attribute;
import esac.archive.absi.interfaces.common.entitymodel.IEntity;
import esac.archive.absi.interfaces.common.entitymodel.LiteralType;
import esac.archive.absi.interfaces.common.model.exceptions.AuthorizationException;
import esac.archive.absi.interfaces.common.model.exceptions.RemoteServiceException;
import esac.archive.absi.interfaces.common.model.exceptions.RuntimeArchiveNestedException;
import esac.archive.absi.interfaces.common.resultbean.IResultBean;
import esac.archive.absi.interfaces.common.resultbean.IResultBeanItem;
import esac.archive.absi.interfaces.common.transferobjects.controls.UserTO;
import esac.archive.absi.modules.common.encryption.EncryptStrategy;
import esac.archive.absi.modules.common.encryption.RSAEncryptStrategy;
import esac.archive.absi.modules.common.encryption.exceptions.TextTooLongException;
import esac.archive.absi.modules.common.querybean.AttributeItem;
import esac.archive.absi.modules.common.querybean.Comparison;
import esac.archive.absi.modules.common.querybean.Condition;
import esac.archive.absi.modules.common.querybean.Conjunction;
import esac.archive.absi.modules.common.querybean.Disjunction;
import esac.archive.absi.modules.common.querybean.EntityItem;
import esac.archive.absi.modules.common.querybean.LiteralItem;
import esac.archive.absi.modules.common.querybean.OrderBy;
import esac.archive.absi.modules.common.querybean.QueryBean;
import esac.archive.absi.modules.common.querybean.SelectionItem;
import esac.archive.absi.modules.common.querybean.exceptions.InvalidLiteralItemException;
import esac.archive.absi.modules.common.resultbean.ResultBeanItem;
import esac.archive.absi.modules.common.retrievalbean.RetrievalBean;
import esac.archive.absi.modules.common.retrievalresultbean.RetrievalResultbean;
import esac.archive.pla.common.entitymodel.PLAModel;
import esac.archive.pla.common.model.transferobjects.DetectorSetTO;
import esac.archive.pla.common.model.transferobjects.FrequencyMapTO;
import esac.archive.pla.common.model.transferobjects.MapExtensionTO;
import esac.archive.pla.common.model.transferobjects.MapTO;
import esac.archive.pla.common.model.transferobjects.PlaaviJobTO;
import esac.archive.pla.common.model.transferobjects.ReleaseTO;
import esac.archive.pla.common.model.transferobjects.SciTimelineTO;
import esac.archive.pla.ifsd.model.actions.IQueryManagerPla;
import esac.archive.pla.sl.server.PLAService;
import esac.archive.pla.sl.server.cmd.LogUserActionCommand;
import esac.archive.pla.sl.web.factory.PlaProjectClassesFactory;

import java.io.IOException;
import java.rmi.RemoteException;
import java.security.InvalidKeyException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Logger;

public class PlaBackEndUtils {

	private static Logger logger = Logger.getLogger(PlaBackEndUtils.class);
	
	
	/**
	 * The implementation of the service
	 */
	private static PLAService plaService = (PLAService) new PlaProjectClassesFactory().getServer();
	/**
	 * The query manager client
	 */
	private static IQueryManagerPla  queryManagerService;

	private final static String GENERAL_TYPE_DOC = "GENERAL";

	private static final String NO_DETECTOR_ID = "no_detector";
	/** No detector set object. Static to avoid querying the database every time */
	private static DetectorSetTO NO_DETECTOR_SET_TO = null;
	
	private final static String FULL_MAP_PERIOD = "Full";
	
	private final static String NOMINAL_MAP_PERIOD = "Nominal";
	
	private final static String PR1_RELEASE = "PR1";
	
	/** Lowest level of HFI frequency */
	private final static Integer MIN_HFI_FREQ = 100;
	
	/**
	 * To avoids instatiation. This is an all-static class
	 */
	private PlaBackEndUtils() {
		
	}
	
	/**
	 * Returns the query manager, obtaining it from the PLA service on first use
	 * @return the query manager
	 * @throws RemoteServiceException in case the query service is not available
	 */
	public static IQueryManagerPla getQueryManager() throws RemoteServiceException {
		if (queryManagerService == null) {
			queryManagerService = plaService.getQueryManager();
		}
		return queryManagerService;
	}

	/**
	 * Returns the PLA service
	 * @return the PLA service
	 */
	public static PLAService getPlaService() {
		return plaService;
	}

	/**
	 * Looks for the documents associated to a result bean item
	 * @param item	The result bean item
	 * @param docKeyAttr	The document key attribute
	 * @param user	user TO
	 * @return the list of documents associated
	 * @throws RemoteException cannot contact with the service
	 * @throws RemoteServiceException cannot contact with the service
	 * @throws AuthorizationException cannot contact with the service
	 * @throws InvalidLiteralItemException cannot create the query in case any of the 
	 * items is not correct
	 * @throws ParseException Cannot parse the results
	 */
	public static IResultBean getDocuments(final ResultBeanItem item, final Attribute docKeyAttr, final UserTO user) throws RemoteException, RemoteServiceException, AuthorizationException, InvalidLiteralItemException, ParseException{
		QueryBean query = new QueryBean();
		IEntity docEntity = null;
		if (docKeyAttr.getEntity().equals(PLAModel.getInstance().SOURCE_LIST)) {
			docEntity = PLAModel.getInstance().SOURCE_LIST_ASSOCIATED_PRODUCT;
		}
		else {
			throw new IllegalStateException("Error getting the associated products associated to " + docKeyAttr.getEntity());
		}
		query.setSelectionItems(Arrays.asList(new SelectionItem[] {new EntityItem(docEntity)}));
		// Document type MUST be GENERAL
		Object attrkey = null;
		Iterator iterator = item.getAttributes().keySet().iterator();
		Object key;
		while (iterator.hasNext()) {
			key = iterator.next();
			if (key instanceof Attribute && ((Attribute)key).getCompleteName().equals(docKeyAttr.getCompleteName())) {
				attrkey = item.getAttributes().get(key);
				break;
			}
		}
		Condition cond1 = new Comparison(Comparison.Type.EQ, 
				new AttributeItem(docKeyAttr), 
				new LiteralItem( attrkey, docKeyAttr.getLiteralType()));
		Condition condDocType = new Comparison(Comparison.Type.EQ, 
				new AttributeItem(docEntity.getAttribute("DOCUMENT_TYPE")), 
				new LiteralItem(GENERAL_TYPE_DOC, docEntity.getAttribute("DOCUMENT_TYPE").getLiteralType()));

		query.setSearchFilter(new Conjunction(Arrays.asList(new Condition[] {
				cond1, condDocType
		})));
		query.setOrderByList(Arrays.asList(new OrderBy[] {new OrderBy(new AttributeItem(docEntity.getAttribute("DOCUMENT_ID")))}));
		logger.info("[getDocuments] " + query);

		return doPerformExecuteQuery(query, user, false);
	}

	/**
	 * Performs the execution of a query
	 * @param query	The query to execute
	 * @param user user
	 * @param authenticated to perform the authenticated query or not
	 * @return	The result bean
	 * @throws RemoteException	Cannot perform the query
	 * @throws RemoteServiceException	Cannot perform the query
	 * @throws AuthorizationException	Cannot perform the query
	 */
	public static IResultBean doPerformExecuteQuery(QueryBean query, 
			UserTO user, Boolean authenticated) throws RemoteException, RemoteServiceException,
	AuthorizationException {
		if (authenticated) {
			return PlaBackEndUtils.getQueryManager().doAuthenticatedExecuteQuery(query, 
					user == null ? new UserTO(PlaBackEndUtils.encrypt("anonymous"), PlaBackEndUtils.encrypt("")) : user);
		}
		return PlaBackEndUtils.getQueryManager().doExecuteQuery(query, user);
	}

	/**
	 * Looks for the thumbnail related to a map, source or cosmology item
	 * @param item	The result bean item
	 * @param postcardKeyAttr	The postcard key attribute
	 * @param user	user TO
	 * @return the associated thumbnails
	 * @throws RemoteException cannot contact with the service
	 * @throws RemoteServiceException cannot contact with the service
	 * @throws AuthorizationException cannot contact with the service
	 * @throws InvalidLiteralItemException cannot create the query in case any of the 
	 * items is not correct
	 * @throws ParseException Cannot parse the results
	 */
	public static IResultBean getThumbnails(final ResultBeanItem item, final Attribute postcardKeyAttr, final UserTO user) throws RemoteException, RemoteServiceException, AuthorizationException, InvalidLiteralItemException, ParseException{
		QueryBean query = new QueryBean();
		IEntity postcardEntity = null;
		if (postcardKeyAttr.getEntity().equals(PLAModel.getInstance().MAP)) {
			postcardEntity = PLAModel.getInstance().POSTCARD_MAP;	
		}
		else if (postcardKeyAttr.getEntity().equals(PLAModel.getInstance().SOURCE)) {
			postcardEntity = PLAModel.getInstance().POSTCARD_SOURCE;
		}
		else 
			if (postcardKeyAttr.getEntity().equals(PLAModel.getInstance().COSMOLOGY)) {
				postcardEntity = PLAModel.getInstance().POSTCARD_COSMOLOGY;
			}
			else {
				throw new IllegalStateException("Error getting the postcard object associated to " + postcardKeyAttr.getEntity());
			}
		query.setSelectionItems(Arrays.asList(new SelectionItem[] {new EntityItem(postcardEntity)}));
		Object attrkey = null;
		Iterator iterator = item.getAttributes().keySet().iterator();
		Object key;
		while (iterator.hasNext()) {
			key = iterator.next();
			if (key instanceof Attribute && ((Attribute)key).getAttributeName().equals(postcardKeyAttr.getAttributeName())) {
				attrkey = item.getAttributes().get(key);
				break;
			}
		}
		Condition cond = new Comparison(Comparison.Type.EQ, 
				new AttributeItem(postcardKeyAttr), 
				new LiteralItem( attrkey, postcardKeyAttr.getLiteralType()));

		query.setSearchFilter(cond);

		logger.info("[getThumbnails] " + query);
		return doPerformExecuteQuery(query, user, false);
	}

	/**
	 * Returns the ODS associated to a specific event
	 * @param item item
	 * @param startTimeAttr start time attribute
	 * @param endTimeAttr end time attribute 
	 * @param user user
	 * @return ODs associated to an event
	 * @throws RemoteException problem getting results
	 * @throws RemoteServiceException problem getting results
	 * @throws AuthorizationException problem getting results
	 * @throws InvalidLiteralItemException problem getting results
	 */
	public static IResultBean getOds(final ResultBeanItem item, final Attribute startTimeAttr, final Attribute endTimeAttr, final UserTO user) throws RemoteException, RemoteServiceException,
	AuthorizationException, InvalidLiteralItemException {

		Date[] dateRange = PlaUtils.getTimeRange(item, startTimeAttr, endTimeAttr);
		// query the ODs
		QueryBean query = new QueryBean();
		query.setSelectionItems(Arrays.asList(new SelectionItem[] {new EntityItem(PLAModel.getInstance().OD)}));
		try {
			Condition cond1 = new Comparison(Comparison.Type.GT, new AttributeItem(PLAModel.getInstance().OD.END_TIME_UTC),  new LiteralItem(dateRange[0], LiteralType.DATE));
			Condition cond2 = new Comparison(Comparison.Type.LT, new AttributeItem(PLAModel.getInstance().OD.START_TIME_UTC),  new LiteralItem(dateRange[1], LiteralType.DATE));
			query.setSearchFilter(new Conjunction(Arrays.asList(new Condition[] {cond1, cond2})));
		} catch (Exception e) {
			logger.error("Error creating the query for getting the Odsassociated to a specific event", e);
			throw new RuntimeArchiveNestedException("Error creating the query for getting the Odsassociated to a specific event", e);
		}
		query.setOrderByList(Arrays.asList(new OrderBy[] {new OrderBy(new AttributeItem(PLAModel.getInstance().OD.START_TIME_UTC))}));

		logger.info("Getting rings associated: " + query.toString());
		return PlaBackEndUtils.doPerformExecuteQuery(query, user, false);
	}
	
	/**
	 * Returns a list with all the releases
	 * @param user user
	 * @return list of releases
	 * @throws RemoteException cannot contact the service
	 * @throws RemoteServiceException cannot contact the service
	 * @throws AuthorizationException cannot contact the service
	 */
	public static List<ReleaseTO> getUserReleases(final UserTO user) throws RemoteException, RemoteServiceException, AuthorizationException {
		QueryBean query = new QueryBean();
		query.setSelectionItems(Arrays.asList(new SelectionItem[] {new EntityItem(PLAModel.getInstance().RELEASE)}));		
		query.setOrderByList(Arrays.asList(new OrderBy[] {new OrderBy(new AttributeItem(PLAModel.getInstance().RELEASE.DATE), false)}));
		IResultBean result = PlaBackEndUtils.doPerformExecuteQuery(query, user, true);
		List<ReleaseTO> releases = new ArrayList<ReleaseTO>();
		// Safe casting
		for (IResultBeanItem item : result.getResultBeanItems()) {
			if (!(item instanceof ReleaseTO)) {
				throw new IllegalStateException("[getUserReleases] Unexpected result " + item.getClass() + ", expected ReleaseTO");
			}
			releases.add((ReleaseTO) item);
		}
		return releases;
	}
	
	/**
	 * Retrieves the No Detector Set object
	 * @param user	the user
	 * @return the detector set object
	 * @throws RemoteException in case of trouble contacting with the database
	 * @throws RemoteServiceException in case of trouble contacting with the database
	 * @throws AuthorizationException in case of trouble contacting with the database
	 */
	public static DetectorSetTO getNoDetectorSet(final UserTO user) throws RemoteException, RemoteServiceException, AuthorizationException {
		if (NO_DETECTOR_SET_TO != null) {
			return NO_DETECTOR_SET_TO;
		}
		QueryBean query = new QueryBean();
		try {
			query.setSelectionItems(Arrays.asList(new SelectionItem[] {new EntityItem(PLAModel.getInstance().DETECTOR_SET)}));
			query.setSearchFilter(new Comparison(Comparison.Type.EQ, new AttributeItem(PLAModel.getInstance().DETECTOR_SET.NAME),
					new LiteralItem(NO_DETECTOR_ID, PLAModel.getInstance().DETECTOR_SET.NAME.getLiteralType())));
		} catch (Exception e) {
			throw new IllegalStateException("[getNoDetectorSet] Unexpected problem building the query to get the No_detector_set object", e);
		}
		IResultBean result = PlaBackEndUtils.doPerformExecuteQuery(query, user, true);
		if (result != null && result.size() == 1 && result.getResultBeanItems().get(0) instanceof DetectorSetTO) {
			NO_DETECTOR_SET_TO = (DetectorSetTO) result.getResultBeanItems().get(0);
			return NO_DETECTOR_SET_TO;
		}
		throw new IllegalStateException("[getNoDetectorSet] Unexpected problem getting the No_detector_set object");
	}
	
	/**
	 * Retrieves a releaseTO object based on its name
	 * @param releaseName	Release name
	 * @return	the release to object
	 * @throws RemoteException in case of trouble contacting with the database
	 * @throws RemoteServiceException in case of trouble contacting with the database
	 * @throws AuthorizationException in case of trouble contacting with the database
	 */
	public static ReleaseTO getReleaseByName(final String releaseName) throws RemoteException, RemoteServiceException, AuthorizationException {
		QueryBean query = new QueryBean();
		query.setSelectionItems(Arrays.asList(new SelectionItem[] {new EntityItem(PLAModel.getInstance().RELEASE)}));
		try {
			query.setSearchFilter(new Comparison(Comparison.Type.EQ, new AttributeItem(PLAModel.getInstance().RELEASE.NAME),
					new LiteralItem(releaseName, PLAModel.getInstance().RELEASE.NAME.getLiteralType())));
		} catch (Exception e) {
			throw new IllegalStateException("[getReleaseByName] Unexpected problem getting the releaseTO based on its name " + releaseName, e);
		}
		IResultBean result = PlaBackEndUtils.doPerformExecuteQuery(query, null, false);
		if (result != null && result.size() == 1 && result.getResultBeanItems().get(0) instanceof ReleaseTO) {
			return  (ReleaseTO) result.getResultBeanItems().get(0);
		}
		throw new IllegalStateException("[getReleaseByName] Unexpected problem getting the releaseTO based on its name " + releaseName);
	}
	
	/**
	 * This method returns the SciTimeline objects associated to the list of
	 * TOI Oid's received as parameter.
	 * 
	 * @param user The user performing the query.
	 * @param toiOids List of TOI Oid's (whose SciTimelines will be retrieved).
	 * @return List of SciTimelines associated to the input TOI oid's
	 * @throws Exception Unexpected exception.
	 */
	public static List<SciTimelineTO> getSciTimelineObjects(final UserTO user, List<String> toiOids) throws Exception {

		QueryBean query = new QueryBean();
		query.setSelectionItems(Arrays.asList(new SelectionItem[] {new EntityItem(PLAModel.getInstance().SCI_TIMELINE)}));
		List<Condition> conds= new ArrayList<Condition>();
		for(String oid : toiOids) {
			conds.add(new Comparison(Comparison.Type.EQ, new AttributeItem(PLAModel.getInstance().TIMELINE.TIMELINE_OID),
					new LiteralItem(oid, PLAModel.getInstance().TIMELINE.TIMELINE_OID.getLiteralType())));
		}
		query.setSearchFilter(new Disjunction(conds));
		IResultBean result = PlaBackEndUtils.doPerformExecuteQuery(query, user, true);
		List<SciTimelineTO> sciToiTOs;
		if (result != null && result.size() != 0) {
			 sciToiTOs = new ArrayList<SciTimelineTO>();
			for (IResultBeanItem item : result.getResultBeanItems()) {
				sciToiTOs.add((SciTimelineTO) item);
			}
			return sciToiTOs;
		}
		throw new IllegalStateException("[getSciTimelineObjects] None SCI timelines found!");
	}
	
	/**
	 * Returns the map with the given map oid
	 * @param mapOid the map oid
	 * @return the MapTO with that oid
	 * @throws RemoteException exceptions contacting the service
	 * @throws RemoteServiceException exceptions contacting the service
	 * @throws AuthorizationException exceptions contacting the service
	 */
	public static MapTO getMapByMapOid(String mapOid) throws RemoteException, RemoteServiceException, AuthorizationException {
		QueryBean query = new QueryBean();
		query.setSelectionItems(Arrays.asList(new SelectionItem[] {new EntityItem(PLAModel.getInstance().MAP)}));
		try {
			query.setSearchFilter(new Comparison(Comparison.Type.EQ, new AttributeItem(PLAModel.getInstance().MAP.MAP_OID),
					new LiteralItem(mapOid, PLAModel.getInstance().MAP.MAP_OID.getLiteralType())));
		} catch (Exception e) {
			throw new IllegalStateException("[getMapByMapOid] Unexpected problem getting the MapTO based on its mapOid " + mapOid, e);
		}
		IResultBean result = PlaBackEndUtils.doPerformExecuteQuery(query, null, true);
		if (result != null && result.size() == 1 && result.getResultBeanItems().get(0) instanceof MapTO) {
			return  (MapTO) result.getResultBeanItems().get(0);
		}
		throw new IllegalStateException("[getMapByMapOid] Unexpected problem getting the MapTO based on its mapOid " + mapOid);
	}
	
	/**
	 * Returns the first map extension associated to mapOid
	 * @param mapOid the map oid
	 * @return MapExtensionTO
	 * @throws RemoteException exceptions contacting the service
	 * @throws RemoteServiceException exceptions contacting the service
	 * @throws AuthorizationException exceptions contacting the service
	 */
	public static MapExtensionTO getFirstMapExtensionByMapOid(String mapOid) throws RemoteException, RemoteServiceException, AuthorizationException {
		QueryBean query = new QueryBean();
		query.setSelectionItems(Arrays.asList(new SelectionItem[] {new EntityItem(PLAModel.getInstance().MAP_EXTENSION)}));
		try {
			query.setSearchFilter(new Comparison(Comparison.Type.EQ, new AttributeItem(PLAModel.getInstance().MAP.MAP_OID),
					new LiteralItem(mapOid, PLAModel.getInstance().MAP.MAP_OID.getLiteralType())));
		} catch (Exception e) {
			throw new IllegalStateException("[getMapExtensionsByMapOid] Unexpected problem getting the mapExtensionsTO based on its mapOid " + mapOid, e);
		}
		query.setOrderByList(Arrays.asList(new OrderBy[] {new OrderBy(new AttributeItem(PLAModel.getInstance().MAP_EXTENSION.MAP_EXTENSION_INDEX))}));
		IResultBean result = PlaBackEndUtils.doPerformExecuteQuery(query, null, true);
		if (result != null && result.size() >= 1 && result.getResultBeanItems().get(0) instanceof MapExtensionTO) {
			return  (MapExtensionTO) result.getResultBeanItems().get(0);
		}
		throw new IllegalStateException("[getMapByMapOid] Unexpected problem getting the mapExtensionsTO (" + (result == null ? "0" : result.size()) +
				" results) based on its mapOid " + mapOid);
	}
	
	/**
	 * Returns the full map available for a given frequency and release
	 * @param frequency	Frequency
	 * @param releaseName	Release name
	 * @return This method is returning a FrequencyMapTO but it could be modified to return a list of FrequencyMapTO,
	 * one for each full map available
	 * @throws RemoteException	Remote exception
	 * @throws RemoteServiceException	Remote exception
	 * @throws AuthorizationException	Remote exception
	 */
	public static FrequencyMapTO getFullMapPerFrequency(final Integer frequency, final String releaseName) throws RemoteException, RemoteServiceException, AuthorizationException {
		QueryBean query = new QueryBean();
		query.setSelectionItems(Arrays.asList(new SelectionItem[] {new EntityItem(PLAModel.getInstance().FREQUENCY_MAP)}));
		List<Condition> conditions = new ArrayList<Condition>();
		try {
			conditions.add(new Comparison(Comparison.Type.EQ, new AttributeItem(PLAModel.getInstance().FREQUENCY.VALUE),
					new LiteralItem(frequency, PLAModel.getInstance().FREQUENCY.VALUE.getLiteralType())));
			conditions.add(new Comparison(Comparison.Type.EQ, new AttributeItem(PLAModel.getInstance().FREQUENCY_MAP.IS_DETECTOR_MAP),
					new LiteralItem(Boolean.FALSE, PLAModel.getInstance().FREQUENCY_MAP.IS_DETECTOR_MAP.getLiteralType())));
			conditions.add(new Comparison(Comparison.Type.EQ, new AttributeItem(PLAModel.getInstance().FREQUENCY_MAP.IS_DETECTOR_SET_MAP),
					new LiteralItem(Boolean.FALSE, PLAModel.getInstance().FREQUENCY_MAP.IS_DETECTOR_SET_MAP.getLiteralType())));
			conditions.add(new Comparison(Comparison.Type.EQ, new AttributeItem(PLAModel.getInstance().FREQUENCY_MAP.ZODI_CORR),
					new LiteralItem(Boolean.FALSE, PLAModel.getInstance().FREQUENCY_MAP.ZODI_CORR.getLiteralType())));
			conditions.add(new Comparison(Comparison.Type.EQ, new AttributeItem(PLAModel.getInstance().MAP.RING_HALF),
					new LiteralItem(0, PLAModel.getInstance().MAP.RING_HALF.getLiteralType())));
			conditions.add(new Comparison(Comparison.Type.EQ, new AttributeItem(PLAModel.getInstance().MAP.LIGHT),
					new LiteralItem(Boolean.FALSE, PLAModel.getInstance().MAP.LIGHT.getLiteralType())));
			conditions.add(new Comparison(Comparison.Type.EQ, new AttributeItem(PLAModel.getInstance().MAP.LAST_VERSION),
					new LiteralItem(Boolean.TRUE, PLAModel.getInstance().MAP.LAST_VERSION.getLiteralType())));

			String mapPeriod = FULL_MAP_PERIOD;
			if (releaseName.equalsIgnoreCase(PR1_RELEASE))
				mapPeriod = NOMINAL_MAP_PERIOD;

			conditions.add(new Comparison(Comparison.Type.EQ, new AttributeItem(PLAModel.getInstance().MAP_PERIOD.NAME),
					new LiteralItem(mapPeriod, PLAModel.getInstance().MAP_PERIOD.NAME.getLiteralType())));
			conditions.add(new Comparison(Comparison.Type.EQ, new AttributeItem(PLAModel.getInstance().RELEASE.NAME),
					new LiteralItem(releaseName, PLAModel.getInstance().RELEASE.NAME.getLiteralType())));
			if (frequency < MIN_HFI_FREQ) {
				conditions.add(new Comparison(Comparison.Type.EQ, new AttributeItem(PLAModel.getInstance().FREQUENCY_MAP.BPASS_CORR),
						new LiteralItem(Boolean.FALSE, PLAModel.getInstance().FREQUENCY_MAP.BPASS_CORR.getLiteralType())));
			}
			if (frequency == 70) {
				conditions.add(new Comparison(Comparison.Type.EQ, new AttributeItem(PLAModel.getInstance().MAP.NSIDE),
						new LiteralItem(1024, PLAModel.getInstance().MAP.NSIDE.getLiteralType())));
			}
			query.setSearchFilter(new Conjunction(conditions));
		} catch (Exception e) {
			throw new IllegalStateException("[getFullMapPerFrequency] Unexpected problem getting the FrequencyMapTO", e);
		}
		IResultBean result = PlaBackEndUtils.doPerformExecuteQuery(query, null, false);
		if (result != null && result.size() == 1 && result.getResultBeanItems().get(0) instanceof FrequencyMapTO) {
			return  (FrequencyMapTO) result.getResultBeanItems().get(0);
		}
		throw new IllegalStateException("[getFullMapPerFrequency] Unexpected problem getting the FrequencyMapTO");
	}
	
	/**
	 * Returns the PLAAVI job with the given id
	 * @param jobId the job id
	 * @return the PlaaviJobTO with that id, null when there is none
	 * @throws RemoteException exceptions contacting the service
	 * @throws RemoteServiceException exceptions contacting the service
	 */
	public static PlaaviJobTO getPlaaviJobById(final String jobId) throws RemoteException, RemoteServiceException {
		return getQueryManager().getPlaaviJobById(jobId);
	}

	/**
	 * Writes down the service usage
	 * @param request the http request
	 * @param userTO userTO
	 * @param userAction userAction
	 * @throws IOException cannot write on the log
	 */
	public static void logUserAction(final UserTO userTO, final String userAction, final HttpServletRequest request) throws IOException {
		if (PlaUtils.writeLogs()) {
			logger.info("Logging action [" + userAction + "] for user " + userTO.getUserName());
			PlaUtils.addUserStatisticsInfoFromRequest(request, userTO);
			try {
				LogUserActionCommand logUserAccessCommand = new LogUserActionCommand(getQueryManager(), userTO, userAction); 
				logUserAccessCommand.execute();
			} catch (Exception e) {
				logger.error("Error logging " + userAction + " action for user " + userTO.getUserName(), e);
				throw new IOException();
			}
		}
	}

	/**
	 * Retrieves the data described by the retrieval bean
	 * @param userTO the user
	 * @param retrievalBean the retrieval request
	 * @return the retrieval result
	 * @throws Exception problem retrieving the data
	 */
	public static RetrievalResultbean doRetrieveData(final UserTO userTO, final RetrievalBean retrievalBean) throws Exception {
		return plaService.doRetrieveData(retrievalBean, userTO);		
	}

	/**
	 * Starts an asynchronous retrieval through the shopping basket check out
	 * @param userTO the user
	 * @param retrievalBean the retrieval request
	 * @return the result of the check out
	 * @throws Exception problem starting the retrieval
	 */
	public static String doAsyncDataRetrieval(final UserTO userTO, final RetrievalBean retrievalBean) throws Exception {
		return plaService.doShoppingBasketCheckOut(retrievalBean, userTO);

	}

	/**
	 * Encrypts a text using the public key
	 * @param inputString the text to encrypt
	 * @return the encrypted text
	 */
	public static String encrypt(final String inputString) {
		EncryptStrategy enc;
		try {
			enc = new RSAEncryptStrategy("/esac/archive/pla/common/model/publicKey.der");
			return enc.encrypt(inputString);
		} catch (InvalidKeyException e) {
			throw new IllegalStateException("[encrypt]InvalidKeyException", e);
		} catch (TextTooLongException e) {
			throw new IllegalStateException("[encrypt]TextTooLongException", e);
		}
	}
	
	/**
	 * Returns the group Query for a query and a grouping item.
	 * If null, this generates a query filtering by null (warning)
	 * @param groupByItem groupByItem
	 * @return the final query
	 * @throws InvalidLiteralItemException problem building the query
	 */
	public static QueryBean getGroupBySubQuery(final Object groupByItem, final QueryBean query, final Attribute groupingAttr) throws InvalidLiteralItemException {
		QueryBean clonedQuery = (QueryBean) query.clone();
		Condition groupByCondition = new Comparison(Comparison.Type.EQ, new AttributeItem(groupingAttr), 
				groupByItem == null ? null : new LiteralItem(groupByItem, groupingAttr.getLiteralType()));
		Condition finalCondition = query.getSearchFilter() == null ? groupByCondition : 
			new Conjunction(Arrays.asList(new Condition[] { query.getSearchFilter(), groupByCondition }));
		clonedQuery.setSearchFilter(finalCondition);
		return clonedQuery;
	}
}
