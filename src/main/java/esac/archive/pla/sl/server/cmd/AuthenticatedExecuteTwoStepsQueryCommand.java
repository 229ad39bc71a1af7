/*
 * Routes each query that the inherited two-step command issues through doAuthenticatedExecuteQuery
 * with the command's user. Every step therefore gets the credential check and the release
 * restriction.
 */
package esac.archive.pla.sl.server.cmd;

import esac.archive.absi.interfaces.common.entitymodel.IEntity;
import esac.archive.absi.interfaces.common.model.exceptions.AuthorizationException;
import esac.archive.absi.interfaces.common.model.exceptions.RemoteServiceException;
import esac.archive.absi.interfaces.common.resultbean.IResultBean;
import esac.archive.absi.interfaces.common.transferobjects.controls.UserTO;
import esac.archive.absi.modules.common.querybean.QueryBean;
import esac.archive.absi.modules.sl.server.cmd.ExecuteTwoStepsQueryCommand;
import esac.archive.pla.ifsd.model.actions.IQueryManagerPla;

import java.rmi.RemoteException;

/**
 * The two-steps query (the page of the core entity's keys, then the selection for those keys),
 * both steps under the release rule.
 */
public class AuthenticatedExecuteTwoStepsQueryCommand extends ExecuteTwoStepsQueryCommand {

	public AuthenticatedExecuteTwoStepsQueryCommand(IQueryManagerPla queryManager, QueryBean queryBean,
			IEntity coreEntity, UserTO user) {
		// The parent stores the query manager under its own type, and query casts it back to
		// IQueryManagerPla, which this constructor's parameter type ensures.
		super(queryManager, queryBean, coreEntity, user);
	}

	@Override
	protected IResultBean query(QueryBean query) throws RemoteException, RemoteServiceException, AuthorizationException {
		// Wrong credentials arrive here as AuthorizationException, which is declared so that it
		// propagates to the parent command.
		return ((IQueryManagerPla) queryManager).doAuthenticatedExecuteQuery(query, user);
	}
}
