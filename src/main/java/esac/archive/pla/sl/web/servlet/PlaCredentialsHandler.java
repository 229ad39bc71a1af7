/*
 * Servlet that handles login, logout and session checks for the PLA web client, answering in JSON
 * and keeping the logged user in a cookie. doPost and doGet share one entry point, which reads the
 * SUBMIT parameter and dispatches to check, login or logout. The successful paths end in a call to
 * the inherited processRequest, followed by sending the details built by getMapUserDetails. When
 * no real user is known, and on logout, the configured default user is logged in instead.
 * Authentication failures become 401, bad arguments become 400, and anything else goes to the
 * project's credentials error display.
 */
package esac.archive.pla.sl.web.servlet;

import esac.archive.absi.interfaces.common.transferobjects.controls.UserTO;
import esac.archive.absi.modules.cl.aio.servlet.CredentialsHandler;
import esac.archive.absi.modules.cl.aio.util.EnvironmentDefs;
import esac.archive.absi.modules.cl.aio.view.CredentialsErrorDisplay;
import esac.archive.pla.common.model.transferobjects.ReleaseTO;
import esac.archive.pla.common.model.transferobjects.controls.PlaUserTO;
import esac.archive.pla.ifcs.model.client.UserEntity;
import esac.archive.pla.sl.web.util.PlaBackEndUtils;
import esac.archive.pla.sl.web.util.PlaUtils;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;

import javax.naming.AuthenticationException;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

public class PlaCredentialsHandler extends CredentialsHandler {

	private static final long serialVersionUID = -3574600158095361835L;
	private static final Logger LOG = Logger.getLogger(PlaCredentialsHandler.class);
	/**
	 * SimpleDateFormat is not thread-safe and one servlet instance serves concurrent requests, so
	 * each thread gets its own formatter for year-month-day release dates.
	 */
	private final static ThreadLocal<SimpleDateFormat> DATE_FORMAT = ThreadLocal.withInitial(() -> new SimpleDateFormat("yyyy-MM-dd"));
	/**
	 * Indicates the origin of the user.
	 */
	private String origin = "UI";

	/**
	 * Auth group level of a user with the PLA AVI role.
	 */
	private static Integer PLAAVI_ROLE = 4;

	/**
	 * Auth group level of a user with the ADMIN role.
	 */
	private static Integer ADMIN_ROLE = 3;

	/**
	 * Any exception from the parent init is logged and swallowed, so servlet startup goes on even
	 * if the base handler fails to initialise.
	 */
	@Override
	public final void init() {
		LOG.debug("Into PlaCredentialsHandler.init()");
		try {
			super.init();
		} catch (Exception e) {
			LOG.error("Exception in PlaCredentialsHandler.init()", e);
		}
	}

	public final void doPost(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		LOG.debug("Into PlaCredentialsHandler.doPost()");
		doGet(request, response);
	}

	public final void doGet(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {

		LOG.info("Into PlaCredentialsHandler.doGet() ");
		try {
			PlaUtils.dumpRequestMap(request, LOG, this.getClass());

			// A missing SUBMIT defaults to LOGIN. CHECK is matched ignoring case, but LOGIN and
			// LOGOUT must be upper case, so "login" falls through to the IllegalArgumentException
			// and gets a 400.
			String userAction = request.getParameter("SUBMIT");

			if (userAction == null) {
				userAction = "LOGIN";
			}

			if (userAction.equalsIgnoreCase("CHECK")) {
				doCheckUserIsLoggedIn(request, response);
			} else if (userAction.equals("LOGIN")) {
				doLogin(request, response);
			} else if (userAction.equals("LOGOUT")) {
				doLogout(request, response);
			} else{
				String errMsg = "Unknown option for parameter SUBMIT: " + userAction;
				throw new IllegalArgumentException(errMsg);
			}
		} catch (AuthenticationException e) {
			PlaUtils.sendJsonResponse(response, HttpServletResponse.SC_UNAUTHORIZED, e.getMessage());
		} catch (IllegalArgumentException e) {
			PlaUtils.sendJsonResponse(response, HttpServletResponse.SC_BAD_REQUEST, e.getMessage());
		} catch (Throwable invokingThrowable) {
			LOG.error("[PlaCredentialsHandler.doGet] Throwable.... ");
			// The error display receives the throwable's cause when there is one, otherwise the
			// throwable itself, wrapped in a new Exception either way.
			Exception invokingException = new Exception(invokingThrowable);
			if (invokingThrowable.getCause() != null) {
				invokingException = new Exception(invokingThrowable.getCause());
			}
			CredentialsErrorDisplay credentialsErrorDisplay = EnvironmentDefs
					.getProjectClassesFactory().getCredentialsErrorDisplay(request, response,
							invokingException);
			credentialsErrorDisplay.show();
		}
	}

	/**
	 * Checks if there is a logged in user stored in the cookies
	 */
	private void doCheckUserIsLoggedIn(final HttpServletRequest request, final HttpServletResponse response)
			throws ServletException, Exception, IOException {

		LOG.debug("Into doCheckUserIsLoggedIn()");
		PlaUserTO userTO = PlaUtils.getUserFromCookies(request, origin);
		// The access is logged before the null check, so it is recorded even when no user cookie
		// exists.
		PlaBackEndUtils.logUserAction(userTO, "ARCHIVE_ACCESS", request);
		// A stored non-anonymous user is logged in again with the cookie's username and password
		// to refresh its model, and its cookie is not rewritten on this path.
		if (userTO != null && !PlaUtils.isAnonymousUser(userTO)) {
			// There is a user logged in
			LOG.info("The following user is logged in (cookie found): " + userTO.getUserName());

			// Login the user again to get an up to date user model
			PlaUserTO reLoggedUserTO = (PlaUserTO) this.processRequest(
					PlaUtils.projectDetails,
					new UserTO(userTO.getUserName(), userTO.getPassword()));
			PlaUtils.sendJsonResponse(response, null , getMapUserDetails(reLoggedUserTO));
		} else {
			// There is no user logged in: login default user and return it
			doInvokeLoginAndCreateCookies(EnvironmentDefs.getDEFAULT_USERNAME(), 
					EnvironmentDefs.getDEFAULT_AIOPASSWORD(), response);
		}
	}

	private void doLogin(final HttpServletRequest request, final HttpServletResponse response)
			throws ServletException, Exception, IOException {

		LOG.debug("Into doLogin()");

		String username = request.getParameter("USERNAME");
		String inputPassword = request.getParameter("PASSWORD");

		// Both parameters are required. A missing one raises IllegalArgumentException, which doGet
		// turns into a 400 response.
		if (username == null || inputPassword == null) {
			throw new IllegalArgumentException(
					"Error: USERNAME and PASSWORD params are mandatory when action is LOGIN");
		}

		String password = null;
		try {
			// Any failure to decode or decrypt the password is reported as an
			// AuthenticationException, and so as a 401, hiding the underlying error.
			password = PlaUtils.decodeAndDecryptData(inputPassword);
		} catch (Exception e) {
			throw new AuthenticationException("Invalid credentials: password can't been decrypted");
		}

		UserTO userTO = new UserTO(username, password);
		// This userTO and its origin serve only the LOGIN log entry. The login itself builds a
		// separate UserTO from the same credentials.
		userTO.setOrigin(this.origin);
		doInvokeLoginAndCreateCookies(username, password, response);
		// This runs after the login call, so a failed login throws first and leaves no LOGIN
		// entry.
		PlaBackEndUtils.logUserAction(userTO, "LOGIN", request);
	}

	private void doInvokeLoginAndCreateCookies(final String username, final String password,
			final HttpServletResponse response) throws Exception {
		PlaUserTO loggedUserTO = null;
		try {
			// Any failure in processRequest, including a wrong password, is replaced by a plain
			// "Invalid credentials" AuthenticationException.
			loggedUserTO = (PlaUserTO) this.processRequest(PlaUtils.projectDetails,
					new UserTO(username, password));
		} catch (Exception e) {
			throw new AuthenticationException("Invalid credentials");
		} 

		// Store the logged user in a cookie
		if (EnvironmentDefs.getDEFAULT_USERNAME().equals(username)) {
			response.addCookie(PlaUtils.createGuestUserCookie());
		} else {
			response.addCookie(PlaUtils.createUserCookie(username, password));
		}
		PlaUtils.sendJsonResponse(response, null, getMapUserDetails(loggedUserTO));
	}

	/**
	 * Do logout.
	 *
	 * @param request
	 *            the request
	 * @param response
	 *            the response
	 * @throws ServletException
	 *             the servlet exception
	 * @throws Exception
	 *             the exception
	 * @throws IOException
	 *             Signals that an I/O exception has occurred.
	 */
	private void doLogout(final HttpServletRequest request, final HttpServletResponse response)
			throws ServletException, Exception, IOException {

		LOG.info("Logging out user");
		LOG.debug("Logging out user means setting the JSESSIONID cookie with DEFAULT user '"
				+ EnvironmentDefs.getDEFAULT_USERNAME() + "'");

		// The outgoing user is read before the cookie is replaced, so the LOGOUT entry names that
		// user rather than the default one.
		UserTO userTO = PlaUtils.getPlaUserDetails(request, origin);
		PlaBackEndUtils.logUserAction(userTO, "LOGOUT", request);

		// Set the cookie with the DEFAULT logged user 
		doInvokeLoginAndCreateCookies(EnvironmentDefs.getDEFAULT_USERNAME(), 
				EnvironmentDefs.getDEFAULT_AIOPASSWORD(), response);
	}

	private Map<String, String> getMapUserDetails(final PlaUserTO user) {
		// Anonymous HashMap subclass filled in an instance initializer, keyed by UserEntity
		// attribute ids. It declares its own serialVersionUID because HashMap is Serializable.
		return new HashMap<String, String>() {
			private static final long serialVersionUID = -6536431367399441528L;
			{
				put(UserEntity.USERNAME_ATTRIBUTE.getAttributeId(), user.getUserName());
				// A null email is sent as an empty string, while the releases key is left out
				// entirely when the user has no releases.
				put(UserEntity.EMAIL_ATTRIBUTE.getAttributeId(), 
						(user.getEmail() == null ? "" : user.getEmail()));
				if (user.getReleases() != null && !user.getReleases().isEmpty()) {
					put(UserEntity.RELEASES_ATTRIBUTE.getAttributeId(), doSerializeReleases(user));					
				}
				// The role flags are the strings "true" or "false", depending on whether the auth
				// group levels contain 4 or 3. getAuthGroupLevels must not return null.
				put(UserEntity.PLAAVI_ACTIVE_ATTRIBUTE.getAttributeId(), 
						Boolean.toString(user.getAuthGroupLevels().contains(PLAAVI_ROLE)));
				put(UserEntity.ADMIN_ACTIVE_ATTRIBUTE.getAttributeId(), 
						Boolean.toString(user.getAuthGroupLevels().contains(ADMIN_ROLE)));
			}
		};
	}

	/**
	 * Serialize releases to be sent to the client
	 * 
	 * @param user {@link PlaUserTO}
	 */
	private String doSerializeReleases(PlaUserTO user) {
		if (user.getReleases() != null && !user.getReleases().isEmpty()) {
			StringBuffer releases = new StringBuffer();
			for (ReleaseTO release : user.getReleases()) {
				// A bar goes before every release except the first, so releases A and B give
				// "A;<date>|B;<date>", with each date formatted as yyyy-MM-dd.
				releases.append(releases.length()>0 ? "|": "");
				releases.append(release.getName()).append(";").append(DATE_FORMAT.get().format(release.getDate()));
			}
			return releases.toString();
		}
		return "";
	}

}
