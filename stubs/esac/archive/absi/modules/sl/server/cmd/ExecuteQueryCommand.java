/* Stand-in for the archive framework's ExecuteQueryCommand: runs a query bean through the query manager. */
package esac.archive.absi.modules.sl.server.cmd;

import esac.archive.absi.interfaces.common.model.exceptions.AuthorizationException;
import esac.archive.absi.interfaces.common.model.exceptions.RemoteServiceException;
import esac.archive.absi.interfaces.common.resultbean.IResultBean;
import esac.archive.absi.interfaces.common.transferobjects.controls.UserTO;
import esac.archive.absi.interfaces.ifsd.model.IQueryManagerIfsd;
import esac.archive.absi.interfaces.sl.requestmanager.cmd.IRequestManagerCommand;
import esac.archive.absi.modules.common.querybean.QueryBean;

import java.rmi.RemoteException;

public class ExecuteQueryCommand implements IRequestManagerCommand {

	protected final IQueryManagerIfsd queryManager;
	protected final QueryBean queryBean;
	protected final UserTO user;

	public ExecuteQueryCommand(IQueryManagerIfsd queryManager, QueryBean queryBean, UserTO user) {
		this.queryManager = queryManager;
		this.queryBean = queryBean;
		this.user = user;
	}

	@Override
	public Object execute() throws RemoteServiceException, RemoteException {
		try {
			return query(queryBean);
		} catch (AuthorizationException e) {
			throw new RemoteServiceException(e.getMessage(), e);
		}
	}

	/** Runs one query; subclasses choose the query manager's operation. */
	protected IResultBean query(QueryBean query) throws RemoteException, RemoteServiceException, AuthorizationException {
		return queryManager.doExecuteQuery(query, user);
	}
}
