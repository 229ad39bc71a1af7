/*
 * Serves catalogue queries, logins, user-action logging, PLAAVI job records and per-pixel OD
 * lookups from a PostgreSQL database over JDBC. Each public operation opens its own connection
 * with connect and runs prepared statements built by prepare. A result set from query closes its
 * statement when it is closed. Query beans go through PlaQuerySql into a select and, when
 * paginated, a count. Rows come back through readItem, readEntity and read, which convert each
 * column by its literal type. User names and passwords are passed through decrypt, which loads the
 * RSA key once and caches it, before isValidUser compares a SHA-256 hex digest with the users
 * table.
 */
package esac.archive.pla.ifsd.model.actions;

import esac.archive.absi.interfaces.common.entitymodel.Attribute;
import esac.archive.absi.interfaces.common.entitymodel.IEntity;
import esac.archive.absi.interfaces.common.entitymodel.LiteralType;
import esac.archive.absi.interfaces.common.model.exceptions.AuthorizationException;
import esac.archive.absi.interfaces.common.model.exceptions.RemoteServiceException;
import esac.archive.absi.interfaces.common.model.exceptions.UnknownUserException;
import esac.archive.absi.interfaces.common.resultbean.IResultBean;
import esac.archive.absi.interfaces.common.resultbean.IResultBeanItem;
import esac.archive.absi.interfaces.common.transferobjects.controls.UserTO;
import esac.archive.absi.modules.common.querybean.AttributeItem;
import esac.archive.absi.modules.common.querybean.EntityItem;
import esac.archive.absi.modules.common.querybean.FunctionItem;
import esac.archive.absi.modules.common.querybean.PaginationQB;
import esac.archive.absi.modules.common.querybean.QueryBean;
import esac.archive.absi.modules.common.querybean.SelectionItem;
import esac.archive.absi.modules.common.resultbean.PaginationRB;
import esac.archive.absi.modules.common.resultbean.ResultBean;
import esac.archive.absi.modules.common.resultbean.ResultBeanItem;
import esac.archive.pla.common.entitymodel.ERelease;
import esac.archive.pla.common.entitymodel.PLAModel;
import esac.archive.pla.common.model.transferobjects.PlaaviJobTO;
import esac.archive.pla.common.model.transferobjects.ReleaseTO;
import esac.archive.pla.common.model.transferobjects.controls.PlaUserTO;
import esac.archive.pla.sl.web.util.ConfigProperties;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collection;
import java.util.Date;
import java.util.HexFormat;
import java.util.List;

import javax.crypto.Cipher;

import org.apache.log4j.Logger;

/**
 * The PLA query manager over the PostgreSQL catalogue (JDBC, one connection per call). Query beans
 * become SQL through {@link PlaQuerySql}; credentials encrypted with the project's public key are
 * decrypted with the private one.
 */
public class QueryManagerPla implements IQueryManagerPla {

	/**
	 * Only the translated SELECT text of execute is logged, at debug level.
	 */
	private static Logger logger = Logger.getLogger(QueryManagerPla.class);

	/**
	 * User name for which doAuthenticatedExecuteQuery skips the credential check; a null user maps
	 * to it too, and it is then passed on as the release user.
	 */
	private static final String ANONYMOUS = "anonymous";
	/**
	 * Classpath resource name without a leading slash, so getResourceAsStream resolves it relative
	 * to this class's package; it must hold the PKCS#8 DER bytes of an RSA private key.
	 */
	private static final String PRIVATE_KEY = "privateKey.der";

	/**
	 * Loaded lazily by privateKey() and kept for the life of this instance; it stays null until
	 * the first decrypt of a non-empty text.
	 */
	private PrivateKey privateKey;

	public QueryManagerPla() {
	}

	/**
	 * Passes null as the release user, so the user argument does not reach the query translation.
	 */
	public IResultBean doExecuteQuery(QueryBean queryBean, UserTO user) throws RemoteServiceException {
		return execute(queryBean, null);
	}

	public IResultBean doAuthenticatedExecuteQuery(QueryBean queryBean, UserTO user)
			throws RemoteServiceException, AuthorizationException {
		// A null user counts as anonymous; otherwise the name is decrypted, and a name that does
		// not decrypt is used as given.
		String name = user == null ? ANONYMOUS : decrypt(user.getUserName());
		// Anonymous callers skip the password check but still run with the release user set to the
		// anonymous name, not null.
		if (!ANONYMOUS.equals(name)) {
			try (Connection connection = connect()) {
				// This connection serves only the check, and execute opens its own afterwards. A
				// null decrypted password makes isValidUser return false, which gives an
				// AuthorizationException.
				if (!isValidUser(connection, name, decrypt(user.getPassword()))) {
					throw new AuthorizationException("Invalid credentials of user " + name);
				}
			} catch (SQLException e) {
				// A database failure during the check becomes a RemoteServiceException, distinct
				// from the AuthorizationException raised for wrong credentials.
				throw new RemoteServiceException("Cannot check user " + name, e);
			}
		}
		return execute(queryBean, name);
	}

	public PlaUserTO doLogin(UserTO user) throws UnknownUserException, RemoteServiceException {
		// Builds a plain copy that carries the decrypted credentials plus the origin, site, DNS
		// name and environment of the incoming user; the incoming object is not modified here.
		UserTO plain = new UserTO(decrypt(user.getUserName()), decrypt(user.getPassword()));
		plain.setOrigin(user.getOrigin());
		plain.setInternetSite(user.getInternetSite());
		plain.setDnsName(user.getDnsName());
		plain.setEnvironment(user.getEnvironment());
		// The column list follows the release entity's attribute order, which is the order
		// readEntity expects when it reads each row from column 1.
		ERelease release = PLAModel.getInstance().RELEASE;
		List<String> columns = new ArrayList<String>();
		for (Attribute attribute : release.getAttributes()) {
			columns.add(PlaQuerySql.qualified(attribute));
		}
		// Selects the releases linked to the user through user_release, oldest release date first;
		// the user name is the only bound parameter.
		String releases = "SELECT " + String.join(", ", columns) + " FROM " + PlaQuerySql.id(release.getEntityName())
				+ " INNER JOIN user_release ON user_release.release_name = " + PlaQuerySql.qualified(release.NAME)
				+ " WHERE user_release.user_name = ? ORDER BY " + PlaQuerySql.qualified(release.DATE);
		try (Connection connection = connect()) {
			// Invalid credentials, including a null name or password, surface as
			// UnknownUserException before any further reads.
			if (!isValidUser(connection, plain.getUserName(), plain.getPassword())) {
				throw new UnknownUserException("Unknown user or wrong password: " + plain.getUserName());
			}
			try (ResultSet rs = query(connection, "SELECT email FROM users WHERE name = ?", plain.getUserName())) {
				// The row is expected because isValidUser has just found this name in users.
				rs.next();
				plain.setEmail(rs.getString(1));
			}
			// Created only after setEmail, so plain already holds the email when it is handed to
			// PlaUserTO.
			PlaUserTO logged = new PlaUserTO(plain);
			List<ReleaseTO> releaseTOs = new ArrayList<ReleaseTO>();
			try (ResultSet rs = query(connection, releases, plain.getUserName())) {
				while (rs.next()) {
					// Each row becomes the release entity's own TO, which is cast to ReleaseTO.
					releaseTOs.add((ReleaseTO) readEntity(rs, release, 1));
				}
			}
			// Auth-group levels come back in ascending order, with any duplicates kept as stored.
			List<Integer> levels = new ArrayList<Integer>();
			try (ResultSet rs = query(connection, "SELECT level FROM user_auth_group WHERE user_name = ? ORDER BY level",
					plain.getUserName())) {
				while (rs.next()) {
					levels.add(rs.getInt(1));
				}
			}
			logged.setReleases(releaseTOs);
			logged.setAuthGroupLevels(levels);
			return logged;
		} catch (SQLException e) {
			throw new RemoteServiceException("Cannot read the details of user " + plain.getUserName(), e);
		}
	}

	public void doLogUserAction(UserTO user, String userAction) throws RemoteServiceException {
		// The user name is decrypted as in login, while origin and the other context fields are
		// stored as given. log_time comes from the database's now(), not from this JVM's clock.
		update("INSERT INTO user_action_log (user_name, action, origin, internet_site, dns_name, environment, log_time)"
				+ " VALUES (?, ?, ?, ?, ?, ?, now())", decrypt(user.getUserName()), userAction, user.getOrigin(),
				user.getInternetSite(), user.getDnsName(), user.getEnvironment());
	}

	public void doIngestOrUpdatePlaaviJob(PlaaviJobTO job, Boolean update) throws RemoteServiceException {
		// A null update flag counts as false and inserts a new row.
		if (Boolean.TRUE.equals(update)) {
			// Only status and result change on update. A job_id with no row updates nothing, and
			// the row count is not checked.
			update("UPDATE plaavi_job SET status = ?, result = ?, update_time = now() WHERE job_id = ?",
					job.getStatus(), job.getResult(), job.getJobId());
		} else {
			update("INSERT INTO plaavi_job (job_id, user_name, user_email, status, filters, result, update_time)"
					+ " VALUES (?, ?, ?, ?, ?, ?, now())", job.getJobId(), job.getUsername(), job.getUserEmail(),
					job.getStatus(), job.getFilters(), job.getResult());
		}
	}

	public PlaaviJobTO getPlaaviJobById(String jobId) throws RemoteServiceException {
		try (Connection connection = connect(); ResultSet rs = query(connection,
				"SELECT job_id, user_name, user_email, status, filters, result FROM plaavi_job WHERE job_id = ?", jobId)) {
			// Returns null when no row has that job_id; otherwise only the first row read is
			// turned into a job.
			if (!rs.next()) {
				return null;
			}
			PlaaviJobTO job = new PlaaviJobTO();
			job.setJobId(rs.getString(1));
			job.setUsername(rs.getString(2));
			job.setUserEmail(rs.getString(3));
			job.setStatus(rs.getString(4));
			job.setFilters(rs.getString(5));
			job.setResult(rs.getString(6));
			return job;
		} catch (SQLException e) {
			throw new RemoteServiceException("Cannot read the PLAAVI job " + jobId, e);
		}
	}

	public List<Integer> getOdsPerPixel(Integer pixel, Integer frequency) throws RemoteServiceException {
		// A null pixel becomes a one-element list holding null, and pixel = ANY over that array
		// matches no row.
		return getOdsPerPixels(Arrays.asList(pixel == null ? null : pixel.longValue()), frequency);
	}

	public List<Integer> getOdsPerPixels(Collection<Long> pixels, Integer frequency) throws RemoteServiceException {
		List<Integer> ods = new ArrayList<Integer>();
		// All pixels go into one SQL bigint array bound as the first parameter, so any number of
		// pixels costs a single query. The elements must be Long values, and ODs come back
		// distinct and ascending.
		try (Connection connection = connect(); ResultSet rs = query(connection,
				"SELECT DISTINCT od FROM od_coverage WHERE pixel = ANY (?) AND frequency = ? ORDER BY od",
				connection.createArrayOf("bigint", pixels.toArray()), frequency)) {
			while (rs.next()) {
				ods.add(rs.getInt(1));
			}
			return ods;
		} catch (SQLException e) {
			throw new RemoteServiceException("Cannot read the ODs of pixels " + pixels, e);
		}
	}

	/** Runs the query; releaseUser null applies no release rule. */
	private IResultBean execute(QueryBean queryBean, String releaseUser) throws RemoteServiceException {
		PlaQuerySql sql;
		try {
			// PlaQuerySql reports translation errors as RuntimeExceptions; wrapping them means
			// callers only see RemoteServiceException.
			sql = new PlaQuerySql(queryBean, releaseUser);
		} catch (RuntimeException e) {
			throw new RemoteServiceException("Cannot translate the query " + queryBean + ": " + e.getMessage(), e);
		}
		logger.debug("[execute] " + sql.select());
		ResultBean result = new ResultBean();
		try (Connection connection = connect()) {
			// Select and count run on the same connection in turn; the select's result set is
			// closed before the count starts.
			try (ResultSet rs = query(connection, sql.select(), sql.selectParameters().toArray())) {
				while (rs.next()) {
					// Rows are read against the bean's own selection list, so the columns of
					// sql.select() must follow that list's order.
					result.addItem(readItem(rs, queryBean.getSelectionItems()));
				}
			}
			PaginationQB page = queryBean.getPaginationQB();
			// Without pagination every row is fetched, and page size and total both equal the row
			// count; for example, 37 rows give PaginationRB(1, 37, 37).
			if (page == null) {
				result.setPaginationRB(new PaginationRB(1, result.size(), result.size()));
			} else {
				try (ResultSet rs = query(connection, sql.count(), sql.countParameters().toArray())) {
					rs.next();
					// With pagination the total comes from the separate count query and can exceed
					// the rows in this page; for example, page 2 of size 50 over 120 matches
					// reports a total of 120.
					result.setPaginationRB(new PaginationRB(page.getPage(), page.getPageSize(), rs.getInt(1)));
				}
			}
			return result;
		} catch (SQLException e) {
			throw new RemoteServiceException("Cannot run the query " + queryBean + ": " + e.getMessage(), e);
		}
	}

	/** One row as a result item keyed by the selection items (the entity's TO when that is the one item). */
	@SuppressWarnings("unchecked")
	private static IResultBeanItem readItem(ResultSet rs, List<SelectionItem> selection) throws SQLException {
		// A lone entity selection returns the entity's TO itself rather than a generic item keyed
		// by the selection.
		if (selection.size() == 1 && selection.get(0) instanceof EntityItem) {
			return readEntity(rs, ((EntityItem) selection.get(0)).getEntity(), 1);
		}
		ResultBeanItem item = new ResultBeanItem();
		// JDBC columns are 1-based. The column moves on by one per attribute or function and by
		// the attribute count per entity. For example, an attribute, then a 5-attribute entity,
		// then a function read columns 1, 2 to 6, and 7.
		int column = 1;
		for (SelectionItem selected : selection) {
			if (selected instanceof AttributeItem) {
				Attribute attribute = ((AttributeItem) selected).getAttribute();
				// Plain attributes are keyed by the Attribute itself, while entities and functions
				// are keyed by their selection item.
				item.setAttribute(attribute, read(rs, column++, attribute.getLiteralType()));
			} else if (selected instanceof EntityItem) {
				IEntity entity = ((EntityItem) selected).getEntity();
				item.setAttribute(selected, readEntity(rs, entity, column));
				column += entity.getAttributes().size();
			} else {
				// Any selection that is neither an attribute nor an entity is cast to
				// FunctionItem; another kind would throw ClassCastException.
				FunctionItem function = (FunctionItem) selected;
				LiteralType type = function.getFunction().getReturnType();
				LiteralType argumentType = function.getArgument().getAttribute().getLiteralType();
				// A DOUBLE return type over a STRING or DATE argument is read with the argument's
				// type, so that value is not cast to Number.
				if (type == LiteralType.DOUBLE && (argumentType == LiteralType.STRING || argumentType == LiteralType.DATE)) {
					type = argumentType; // MIN and MAX of text or dates
				}
				item.setAttribute(selected, read(rs, column++, type));
			}
		}
		return item;
	}

	/** The entity's TO filled with the entity's attributes, read from the given column on. */
	@SuppressWarnings("unchecked")
	private static IResultBeanItem readEntity(ResultSet rs, IEntity entity, int firstColumn) throws SQLException {
		// createItem decides the concrete TO class. Attributes are put in getAttributes order from
		// firstColumn on, so the caller must have selected them in that same order.
		IResultBeanItem item = entity.createItem();
		int column = firstColumn;
		for (Attribute attribute : entity.getAttributes()) {
			item.getAttributes().put(attribute, read(rs, column++, attribute.getLiteralType()));
		}
		return item;
	}

	private static Object read(ResultSet rs, int column, LiteralType type) throws SQLException {
		Object value = rs.getObject(column);
		// SQL NULL gives null for every type, before any conversion.
		if (value == null) {
			return null;
		}
		switch (type) {
		case DATE:
			// A java.util.Date subclass such as java.sql.Timestamp keeps its milliseconds, and any
			// other object is re-read with getTimestamp; the result is always a plain
			// java.util.Date.
			return new Date(value instanceof Date ? ((Date) value).getTime() : rs.getTimestamp(column).getTime());
		case INTEGER:
			// Numbers narrow or widen through Number: a bigint read as INTEGER keeps only its low
			// 32 bits, and a decimal read as LONG drops its fraction.
			return ((Number) value).intValue();
		case LONG:
			return ((Number) value).longValue();
		case DOUBLE:
			return ((Number) value).doubleValue();
		case BOOLEAN:
			// Non-Boolean values go through Boolean.valueOf, so only the text true, in any case,
			// gives true; 1 or t gives false.
			return value instanceof Boolean ? value : Boolean.valueOf(value.toString());
		default:
			// STRING and every other type fall back to toString.
			return value.toString();
		}
	}

	/** Whether the users table holds that name with that password. */
	private static boolean isValidUser(Connection connection, String name, String password) throws SQLException {
		// A null name or password is rejected without touching the database.
		if (name == null || password == null) {
			return false;
		}
		// The password is hashed here and compared with password_hash in SQL; any matching row is
		// enough.
		try (ResultSet rs = query(connection, "SELECT 1 FROM users WHERE name = ? AND password_hash = ?", name,
				sha256Hex(password))) {
			return rs.next();
		}
	}

	private static String sha256Hex(String text) {
		try {
			// Returns the lowercase hex of the SHA-256 digest of the UTF-8 bytes, always 64
			// characters.
			return HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8)));
		} catch (Exception e) {
			// Every Java platform must provide SHA-256, so this branch only turns the checked
			// exception into an unchecked one.
			throw new IllegalStateException("SHA-256 not available", e);
		}
	}

	/** The text decrypted with the project's private key; the text itself when it does not decrypt. */
	String decrypt(String text) {
		// Null and empty text are returned as they are, without loading the key.
		if (text == null || text.isEmpty()) {
			return text;
		}
		try {
			// A new Cipher on each call keeps concurrent callers from sharing Cipher state, which
			// is not thread-safe; only the key is shared.
			Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
			cipher.init(Cipher.DECRYPT_MODE, privateKey());
			// The text must be Base64 of an RSA block for this key, and the decrypted bytes are
			// read as UTF-8.
			return new String(cipher.doFinal(Base64.getDecoder().decode(text)), StandardCharsets.UTF_8);
		} catch (Exception e) {
			// Any failure, from bad Base64 to a missing key resource, returns the input unchanged,
			// so credentials sent in plain text pass through as they are.
			return text;
		}
	}

	/**
	 * Synchronized so that concurrent first calls load the key resource once and all of them see
	 * the assigned field.
	 */
	private synchronized PrivateKey privateKey() throws Exception {
		if (privateKey == null) {
			try (InputStream in = QueryManagerPla.class.getResourceAsStream(PRIVATE_KEY)) {
				if (in == null) {
					// This is thrown inside decrypt's try block, so a missing resource makes every
					// decrypt return its input.
					throw new IllegalStateException("Private key not found: " + PRIVATE_KEY);
				}
				// The whole resource is read as the PKCS#8 DER encoding of an RSA key.
				privateKey = KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(in.readAllBytes()));
			}
		}
		return privateKey;
	}

	/** A connection to the catalogue database of the settings. */
	static Connection connect() throws SQLException {
		try {
			// Loading the class registers the driver with DriverManager. A missing driver jar
			// surfaces as SQLException, so callers handle it like any other database failure.
			Class.forName("org.postgresql.Driver");
		} catch (ClassNotFoundException e) {
			throw new SQLException("PostgreSQL JDBC driver not found", e);
		}
		// URL, user and password are read from the settings on each call and no pooling is done;
		// the caller owns the connection and must close it.
		return DriverManager.getConnection(ConfigProperties.getProperty("db.url"), ConfigProperties.getProperty("db.user"),
				ConfigProperties.getProperty("db.password"));
	}

	/** Runs a SELECT; the result set closes its statement. */
	private static ResultSet query(Connection connection, String sql, Object... parameters) throws SQLException {
		PreparedStatement statement = prepare(connection, sql, parameters);
		// closeOnCompletion makes closing the returned ResultSet also close its statement, so
		// callers only need try-with-resources on the ResultSet. The connection stays open.
		statement.closeOnCompletion();
		return statement.executeQuery();
	}

	/**
	 * Opens and closes its own connection for each statement; JDBC connections start in
	 * auto-commit mode, so each update commits on its own.
	 */
	private static void update(String sql, Object... parameters) throws RemoteServiceException {
		try (Connection connection = connect(); PreparedStatement statement = prepare(connection, sql, parameters)) {
			statement.executeUpdate();
		} catch (SQLException e) {
			throw new RemoteServiceException("Cannot update the database: " + e.getMessage(), e);
		}
	}

	private static PreparedStatement prepare(Connection connection, String sql, Object... parameters) throws SQLException {
		PreparedStatement statement = connection.prepareStatement(sql);
		for (int i = 0; i < parameters.length; i++) {
			Object value = parameters[i];
			// java.util.Date values other than Timestamp are bound as Timestamp, keeping
			// milliseconds. Everything else, including null, goes to setObject as is.
			statement.setObject(i + 1, value instanceof Date && !(value instanceof Timestamp)
					? new Timestamp(((Date) value).getTime()) : value);
		}
		return statement;
	}
}
