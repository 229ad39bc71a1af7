/*
 * Records one user action: execute forwards the stored user and action text to the query manager's
 * doLogUserAction and returns nothing.
 */
package esac.archive.pla.sl.server.cmd;

import esac.archive.absi.interfaces.common.model.exceptions.RemoteServiceException;
import esac.archive.absi.interfaces.common.transferobjects.controls.UserTO;
import esac.archive.absi.interfaces.sl.requestmanager.cmd.IRequestManagerCommand;
import esac.archive.pla.ifsd.model.actions.IQueryManagerPla;

import java.rmi.RemoteException;

/**
 * Writes one row of the user actions log.
 */
public class LogUserActionCommand implements IRequestManagerCommand {

	private final IQueryManagerPla queryManager;
	private final UserTO user;
	private final String userAction;

	public LogUserActionCommand(IQueryManagerPla queryManager, UserTO user, String userAction) {
		this.queryManager = queryManager;
		this.user = user;
		this.userAction = userAction;
	}

	@Override
	public Object execute() throws RemoteServiceException, RemoteException {
		queryManager.doLogUserAction(user, userAction);
		// The result is always null; callers rely only on the side effect or on the exceptions
		// thrown.
		return null;
	}
}
