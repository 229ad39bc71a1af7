/*
 * Fulfils data retrievals by passing each element's values to the processing server and packaging
 * the outputs. retrieveData, getDataSize and the background runs all go through deliver, which
 * checks the elements, builds every product in a fresh tagged work folder and packs them into a
 * TAR unless a single LOOSE product can be handed back directly. asyncRetrieveData first stores a
 * QUEUED row in async_request; then a shared two-thread pool runs the same delivery, records DONE
 * or ERROR and mails the user. retrievePostcards instead finds stored postcard files through
 * release-filtered queries and packs those.
 */
package esac.archive.pla.ifsd.model.actions;

import esac.archive.absi.interfaces.common.entitymodel.Attribute;
import esac.archive.absi.interfaces.common.entitymodel.IEntity;
import esac.archive.absi.interfaces.common.model.exceptions.AuthorizationException;
import esac.archive.absi.interfaces.common.model.exceptions.RemoteServiceException;
import esac.archive.absi.interfaces.common.resultbean.IResultBeanItem;
import esac.archive.absi.interfaces.common.transferobjects.controls.UserTO;
import esac.archive.absi.interfaces.ifsd.model.IDataDistributionIfsd;
import esac.archive.absi.modules.common.querybean.AttributeItem;
import esac.archive.absi.modules.common.querybean.Comparison;
import esac.archive.absi.modules.common.querybean.LiteralItem;
import esac.archive.absi.modules.common.querybean.OrderBy;
import esac.archive.absi.modules.common.querybean.QueryBean;
import esac.archive.absi.modules.common.querybean.SelectionItem;
import esac.archive.absi.modules.common.querybean.exceptions.InvalidLiteralItemException;
import esac.archive.absi.modules.common.retrievalbean.RetrievalBean;
import esac.archive.absi.modules.common.retrievalbean.RetrievalElement;
import esac.archive.absi.modules.common.retrievalresultbean.RetrievalResultbean;
import esac.archive.pla.common.entitymodel.PLAModel;
import esac.archive.pla.external.ProcessingServer;
import esac.archive.pla.sl.server.PLAService;
import esac.archive.pla.sl.web.util.ConfigProperties;
import esac.archive.pla.sl.web.util.PlaaviUtils;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.commons.compress.archivers.tar.TarArchiveEntry;
import org.apache.commons.compress.archivers.tar.TarArchiveOutputStream;
import org.apache.log4j.Logger;

/**
 * The PLA data distribution: each retrieval element goes to the processing server, whose outputs
 * are packed into a TAR in download.dir (a LOOSE retrieval of one element delivers its file as it
 * is). Asynchronous retrievals are stored in async_request, run in the background and mailed.
 */
public class PlaDataDistribution implements IDataDistributionIfsd {

	private static final Logger LOG = Logger.getLogger(PlaDataDistribution.class);

	private static final String PRODUCT_TYPE = "ProductType";
	/**
	 * Compared case-insensitively with the retrieval's data medium.
	 */
	private static final String LOOSE = "LOOSE";

	/** The postcard entities and the key of the item each belongs to. */
	private static final String[] POSTCARD_KEYS = { "MAP_OID", "SOURCE_OID", "COSMOLOGY_OID" };

	/**
	 * Two daemon threads shared by every asynchronous request: at most two run at once, the rest
	 * wait in the pool's unbounded queue, and daemon status means queued work does not keep the
	 * JVM alive at shutdown.
	 */
	private final ExecutorService executor = Executors.newFixedThreadPool(2, runnable -> {
		Thread thread = new Thread(runnable, "pla-async-retrieval");
		thread.setDaemon(true);
		return thread;
	});

	public PlaDataDistribution() {
	}

	@Override
	public RetrievalResultbean retrieveData(RetrievalBean retrievalBean, UserTO user) throws RemoteServiceException {
		// Synchronous path: the product is written under download.dir and its absolute path is the
		// result; deliver's failures propagate as RemoteServiceException.
		File delivered = deliver(retrievalBean, downloadDir());
		LOG.info("[retrieveData] " + retrievalBean.getUserName() + " -> " + delivered);
		return new RetrievalResultbean(delivered.getAbsolutePath());
	}

	@Override
	public String asyncRetrieveData(final RetrievalBean retrievalBean, final UserTO user) throws RemoteServiceException {
		// Validation comes before the insert, so a malformed request never gets a row or a queued
		// task.
		checkElements(retrievalBean);
		final int id;
		try (Connection connection = QueryManagerPla.connect();
				PreparedStatement statement = connection.prepareStatement("INSERT INTO async_request "
						+ "(user_name, email, status, created, updated) VALUES (?, ?, ?, now(), now()) RETURNING id")) {
			statement.setString(1, user.getUserName());
			statement.setString(2, user.getEmail());
			statement.setString(3, "QUEUED");
			try (ResultSet rs = statement.executeQuery()) {
				// INSERT ... RETURNING id answers a single-row insert with one row holding the
				// generated id.
				rs.next();
				id = rs.getInt(1);
			}
		} catch (SQLException e) {
			throw new RemoteServiceException("Cannot store the asynchronous request: " + e.getMessage(), e);
		}
		// The id is stamped on the bean before the bean is handed to the worker thread.
		retrievalBean.setReqID(String.valueOf(id));
		// The task runs after this method has returned; its outcome reaches the caller only
		// through the async_request row and the mail.
		executor.submit(() -> runAsync(id, retrievalBean, user));
		return String.valueOf(id);
	}

	/** Runs a stored request, records its end in async_request and mails the user. */
	private void runAsync(int id, RetrievalBean retrievalBean, UserTO user) {
		String location = null;
		String error = null;
		// Every exception, runtime ones included, is caught here so that the status update and the
		// mail below still happen.
		try {
			location = retrieveData(retrievalBean, user).getLocation();
		} catch (Exception e) {
			LOG.error("[asyncRetrieveData] Request " + id + " failed", e);
			error = e.getMessage();
		}
		try (Connection connection = QueryManagerPla.connect();
				PreparedStatement statement = connection.prepareStatement(
						"UPDATE async_request SET status = ?, location = ?, updated = now() WHERE id = ?")) {
			// A null location means failure: the status becomes ERROR and the location column is
			// set to null.
			statement.setString(1, location == null ? "ERROR" : "DONE");
			statement.setString(2, location);
			statement.setInt(3, id);
			statement.executeUpdate();
		} catch (SQLException e) {
			LOG.error("[asyncRetrieveData] Cannot update request " + id, e);
		}
		// Mail failures are only logged; by this point the stored status is already final.
		try {
			if (location != null) {
				PlaaviUtils.sendMail(user.getEmail(), "PLA: data request " + id + " ready", "Dear user,\n\n"
						+ "Your PLA data request " + id + " is ready. It can be downloaded from:\n"
						+ PlaaviUtils.getDownloadUrl(location) + "\n\nThe Planck Legacy Archive\n");
			} else {
				PlaaviUtils.sendMail(user.getEmail(), "PLA: data request " + id + " failed", "Dear user,\n\n"
						+ "Your PLA data request " + id + " could not be completed: " + error
						+ "\n\nThe Planck Legacy Archive\n");
			}
		} catch (Exception e) {
			LOG.error("[asyncRetrieveData] Cannot mail " + user.getEmail() + " about request " + id, e);
		}
	}

	@Override
	public RetrievalResultbean retrievePostcards(RetrievalBean retrievalBean, UserTO user)
			throws RemoteServiceException, RemoteException {
		PLAModel model = PLAModel.getInstance();
		IEntity[] postcardEntities = { model.POSTCARD_MAP, model.POSTCARD_SOURCE, model.POSTCARD_COSMOLOGY };
		// Without a user, the configured default account runs the queries, so only postcards that
		// account may see under the release rule are returned.
		UserTO queryUser = user != null ? user
				: new UserTO(ConfigProperties.getProperty("default.username"), ConfigProperties.getProperty("default.password"));
		File dataDir = new File(ConfigProperties.getProperty("data.dir"));
		Map<String, File> files = new LinkedHashMap<String, File>();
		try {
			for (RetrievalElement element : elements(retrievalBean)) {
				// Index i pairs each key name with the postcard entity at the same position in
				// postcardEntities; an element may carry several keys and so add files of several
				// entities.
				for (int i = 0; i < POSTCARD_KEYS.length; i++) {
					Object value = element.getValue(POSTCARD_KEYS[i]);
					if (value == null) {
						continue;
					}
					Attribute key = postcardEntities[i].getAttribute(POSTCARD_KEYS[i]);
					Attribute file = postcardEntities[i].getAttribute("FILE");
					// Selects FILE where the key equals the element's value, ordered by FILE, and
					// runs it through doAuthenticatedExecuteQuery so that rows of releases hidden
					// from queryUser yield no postcards.
					QueryBean query = new QueryBean();
					query.setSelectionItems(Arrays.asList(new SelectionItem[] { new AttributeItem(file) }));
					query.setSearchFilter(new Comparison(Comparison.Type.EQ, new AttributeItem(key),
							new LiteralItem(value, key.getLiteralType())));
					query.setOrderByList(Arrays.asList(new OrderBy[] { new OrderBy(new AttributeItem(file)) }));
					for (IResultBeanItem item : PLAService.getInstance().getQueryManager()
							.doAuthenticatedExecuteQuery(query, queryUser).getResultBeanItems()) {
						// Stored paths are resolved under data.dir; a single missing file aborts
						// the whole request rather than being skipped.
						String path = (String) item.getAttributes().get(file);
						File postcard = new File(dataDir, path);
						if (!postcard.isFile()) {
							throw new RemoteServiceException("Postcard file not found: " + postcard);
						}
						// Keyed by stored path, so a file reached through two elements is packed
						// once, and that path becomes its entry name in the TAR.
						files.put(path, postcard);
					}
				}
			}
		} catch (AuthorizationException e) {
			throw new RemoteServiceException(e.getMessage(), e);
		} catch (InvalidLiteralItemException e) {
			throw new RemoteServiceException("Invalid key: " + e.getMessage(), e);
		}
		// Finding nothing at all is an error rather than an empty archive.
		if (files.isEmpty()) {
			throw new RemoteServiceException("No postcards found for " + retrievalBean.getRetrievalElementSet());
		}
		File tar = new File(downloadDir(), newTag("pla_postcards") + ".tar");
		try {
			pack(files, tar);
		} catch (IOException e) {
			throw new RemoteServiceException("Cannot pack the postcards: " + e.getMessage(), e);
		}
		return new RetrievalResultbean(tar.getAbsolutePath());
	}

	/** Bytes of the file that the retrieval would deliver (made in a temporary folder, then removed). */
	@Override
	public Long getDataSize(RetrievalBean retrievalBean, UserTO user) throws RemoteServiceException {
		File tmp;
		try {
			tmp = Files.createTempDirectory("pla-size").toFile();
		} catch (IOException e) {
			throw new RemoteServiceException("Cannot create a temporary folder", e);
		}
		try {
			// length() is the TAR's size, or the lone LOOSE file's; the finally block removes the
			// temporary folder whether delivery succeeds or throws.
			return deliver(retrievalBean, tmp).length();
		} finally {
			deleteTree(tmp);
		}
	}

	/** Makes each element's product in a work folder under dir; returns the TAR of them, or the lone LOOSE file. */
	private File deliver(RetrievalBean retrievalBean, File dir) throws RemoteServiceException {
		List<RetrievalElement> elements = checkElements(retrievalBean);
		// Millisecond time plus a random suffix keeps concurrent requests from sharing a work
		// folder or a TAR name.
		String tag = newTag("pla");
		File workDir = new File(dir, tag);
		try {
			Map<String, File> outputs = new LinkedHashMap<String, File>();
			for (RetrievalElement element : elements) {
				File output = ProcessingServer.process(element.getValues(), workDir);
				// Keyed by file name: if two elements produce the same name, the later file
				// replaces the earlier one and the TAR holds a single entry for both.
				outputs.put(output.getName(), output);
			}
			// Only a LOOSE medium with exactly one distinct output skips packing; that file is
			// returned from inside workDir, which is then left in place.
			if (LOOSE.equalsIgnoreCase(retrievalBean.getDataMedium()) && outputs.size() == 1) {
				return outputs.values().iterator().next();
			}
			File tar = new File(dir, tag + ".tar");
			pack(outputs, tar);
			// The work folder is removed only once the TAR is complete; on an IOException it is
			// removed in the catch block and the error is wrapped.
			deleteTree(workDir);
			return tar;
		} catch (IOException e) {
			deleteTree(workDir);
			throw new RemoteServiceException("Retrieval failed: " + e.getMessage(), e);
		}
	}

	private static List<RetrievalElement> elements(RetrievalBean retrievalBean) throws RemoteServiceException {
		// A null bean, a null set and an empty set all give the same No products requested error.
		if (retrievalBean == null || retrievalBean.getRetrievalElementSet() == null
				|| retrievalBean.getRetrievalElementSet().isEmpty()) {
			throw new RemoteServiceException("No products requested");
		}
		// Copies the set into a list in the set's iteration order, so callers loop over a
		// snapshot.
		return new ArrayList<RetrievalElement>(retrievalBean.getRetrievalElementSet());
	}

	private static List<RetrievalElement> checkElements(RetrievalBean retrievalBean) throws RemoteServiceException {
		List<RetrievalElement> elements = elements(retrievalBean);
		for (RetrievalElement element : elements) {
			// Every element must carry a ProductType value; the first one without it fails the
			// whole request.
			if (element == null || element.getValue(PRODUCT_TYPE) == null) {
				throw new RemoteServiceException("Retrieval element without " + PRODUCT_TYPE + ": " + element);
			}
		}
		return elements;
	}

	/** Writes the files into a TAR, each under its entry name. */
	private static void pack(Map<String, File> files, File tar) throws IOException {
		try (OutputStream out = Files.newOutputStream(tar.toPath());
				TarArchiveOutputStream tarOut = new TarArchiveOutputStream(out)) {
			// POSIX long-name mode lets entry names exceed the classic 100-character TAR limit
			// instead of failing.
			tarOut.setLongFileMode(TarArchiveOutputStream.LONGFILE_POSIX);
			for (Map.Entry<String, File> file : files.entrySet()) {
				// TarArchiveEntry(File, name) takes its size from the file, so the header's size
				// matches the bytes copied next.
				tarOut.putArchiveEntry(new TarArchiveEntry(file.getValue(), file.getKey()));
				Files.copy(file.getValue().toPath(), tarOut);
				tarOut.closeArchiveEntry();
			}
			// finish writes the TAR trailer; try-with-resources then closes both streams.
			tarOut.finish();
		}
	}

	private static void deleteTree(File file) {
		// listFiles returns null for a plain file or an unreadable folder, which ends the
		// recursion; results of delete are not checked, so anything left behind goes unreported.
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				deleteTree(child);
			}
		}
		file.delete();
	}

	private static String newTag(String prefix) {
		// Shaped like pla_<epoch millis>_<first eight characters of a random UUID>.
		return prefix + "_" + System.currentTimeMillis() + "_" + UUID.randomUUID().toString().substring(0, 8);
	}

	private static File downloadDir() throws RemoteServiceException {
		File dir = new File(ConfigProperties.getProperty("download.dir"));
		// Created on demand, parent folders included; only a missing folder that cannot be created
		// is an error.
		if (!dir.isDirectory() && !dir.mkdirs()) {
			throw new RemoteServiceException("Cannot create the download folder " + dir);
		}
		return dir;
	}
}
