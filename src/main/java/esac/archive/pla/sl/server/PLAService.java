/*
 * Acts as the process-wide entry point for PLA requests. getInstance lazily creates the single
 * PLAService under the class lock, and that instance owns one query manager, one data distribution
 * and one command factory for its lifetime. Each request method asks the factory for a command
 * bound to the matching collaborator and hands it to run, which executes it and unwraps
 * authorization failures. Queries use the factory's authenticated-query command.
 */
package esac.archive.pla.sl.server;

import esac.archive.absi.interfaces.common.model.exceptions.AuthorizationException;
import esac.archive.absi.interfaces.common.model.exceptions.RemoteServiceException;
import esac.archive.absi.interfaces.common.resultbean.IResultBean;
import esac.archive.absi.interfaces.common.transferobjects.controls.UserTO;
import esac.archive.absi.interfaces.sl.requestmanager.IRequestManager;
import esac.archive.absi.interfaces.sl.requestmanager.cmd.IRequestManagerCommand;
import esac.archive.absi.modules.common.querybean.QueryBean;
import esac.archive.absi.modules.common.retrievalbean.RetrievalBean;
import esac.archive.absi.modules.common.retrievalresultbean.RetrievalResultbean;
import esac.archive.pla.common.model.transferobjects.controls.PlaUserTO;
import esac.archive.pla.ifsd.model.actions.IQueryManagerPla;
import esac.archive.pla.ifsd.model.actions.PlaDataDistribution;
import esac.archive.pla.ifsd.model.actions.QueryManagerPla;
import esac.archive.pla.sl.server.cmd.PlaCommandFactory;

import org.apache.log4j.Logger;

/**
 * The PLA server: one per JVM (getInstance). It holds the query manager, the data distribution and
 * the command factory, and runs each of its operations as a command from that factory.
 */
public class PLAService implements IRequestManager {

	private static final Logger LOG = Logger.getLogger(PLAService.class);

	/**
	 * Set on the first getInstance call; the class lock makes concurrent first calls still create
	 * only one.
	 */
	private static PLAService instance;

	/**
	 * Shared by all requests, so the private key it caches is loaded once per process.
	 */
	private final QueryManagerPla queryManager = new QueryManagerPla();
	private final PlaDataDistribution dataDistribution = new PlaDataDistribution();
	private final PlaCommandFactory commandFactory = new PlaCommandFactory();

	private PLAService() {
	}

	public static synchronized PLAService getInstance() {
		if (instance == null) {
			instance = new PLAService();
		}
		return instance;
	}

	/** Runs a query for the user under the release rule. */
	@Override
	public IResultBean doExecuteQuery(QueryBean queryBean, UserTO user) throws Exception {
		return (IResultBean) run(commandFactory.getAuthenticatedExecuteQueryCmd(queryManager, queryBean, user));
	}

	@Override
	public PlaUserTO doLogin(UserTO user) throws Exception {
		return (PlaUserTO) run(commandFactory.getLoginCmd(queryManager, user));
	}

	@Override
	public RetrievalResultbean doRetrieveData(RetrievalBean retrievalBean, UserTO user) throws Exception {
		// run returns Object, so each method casts to the type its command yields; a mismatch
		// throws ClassCastException.
		return (RetrievalResultbean) run(commandFactory.getRetrieveDataCmd(dataDistribution, retrievalBean, user));
	}

	/** Queues the retrieval; returns the request id. */
	@Override
	public String doShoppingBasketCheckOut(RetrievalBean retrievalBean, UserTO user) throws Exception {
		return (String) run(commandFactory.getAsyncRetrieveDataCmd(dataDistribution, retrievalBean, user));
	}

	/**
	 * Returns the shared query manager as its interface type; nothing here throws the declared
	 * exception.
	 */
	public IQueryManagerPla getQueryManager() throws RemoteServiceException {
		return queryManager;
	}

	public PlaDataDistribution getDataDistribution() {
		return dataDistribution;
	}

	public PlaCommandFactory getCommandFactory() {
		return commandFactory;
	}

	/** Executes the command; an AuthorizationException that a command wrapped comes out as itself. */
	private static Object run(IRequestManagerCommand command) throws Exception {
		try {
			return command.execute();
		} catch (RemoteServiceException e) {
			// An AuthorizationException wrapped by a command, as ExecuteExtendedQueryCommand does,
			// is rethrown as itself without logging.
			if (e.getCause() instanceof AuthorizationException) {
				throw (AuthorizationException) e.getCause();
			}
			// Other RemoteServiceExceptions are logged with the command's simple class name and
			// rethrown unchanged; any other exception type passes through without logging.
			LOG.error("[" + command.getClass().getSimpleName() + "] " + e.getMessage());
			throw e;
		}
	}
}
