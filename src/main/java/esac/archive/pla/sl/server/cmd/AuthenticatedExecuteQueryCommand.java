package esac.archive.pla.sl.server.cmd;

import esac.archive.absi.interfaces.common.model.exceptions.AuthorizationException;
import esac.archive.absi.interfaces.common.model.exceptions.RemoteServiceException;
import esac.archive.absi.interfaces.common.resultbean.IResultBean;
import esac.archive.absi.interfaces.common.transferobjects.controls.UserTO;
import esac.archive.absi.modules.common.querybean.QueryBean;
import esac.archive.absi.modules.sl.server.cmd.ExecuteQueryCommand;
import esac.archive.pla.ifsd.model.actions.IQueryManagerPla;

import java.rmi.RemoteException;

/**
 * Runs a query with the release rule: rows of public releases and of the user's own.
 * An AuthorizationException comes out as the cause of a RemoteServiceException.
 */
public class AuthenticatedExecuteQueryCommand extends ExecuteQueryCommand {

	public AuthenticatedExecuteQueryCommand(IQueryManagerPla queryManager, QueryBean queryBean, UserTO user) {
		super(queryManager, queryBean, user);
	}

	@Override
	protected IResultBean query(QueryBean query) throws RemoteException, RemoteServiceException, AuthorizationException {
		return ((IQueryManagerPla) queryManager).doAuthenticatedExecuteQuery(query, user);
	}
}
