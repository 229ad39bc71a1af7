/*
 * Runs the query manager's login for the stored user and returns whatever doLogin gives back.
 * UnknownUserException is declared on execute beside the remote failures, so a rejected user
 * reaches the caller through it.
 */
package esac.archive.pla.sl.server.cmd;

import esac.archive.absi.interfaces.common.model.exceptions.RemoteServiceException;
import esac.archive.absi.interfaces.common.model.exceptions.UnknownUserException;
import esac.archive.absi.interfaces.common.transferobjects.controls.UserTO;
import esac.archive.absi.interfaces.sl.requestmanager.cmd.IRequestManagerCommand;
import esac.archive.pla.ifsd.model.actions.IQueryManagerPla;

import java.rmi.RemoteException;

/**
 * Checks the user's credentials; returns the PlaUserTO with email, releases and auth group levels.
 */
public class LoginCommand implements IRequestManagerCommand {

	private final IQueryManagerPla queryManager;
	private final UserTO user;

	public LoginCommand(IQueryManagerPla queryManager, UserTO user) {
		this.queryManager = queryManager;
		this.user = user;
	}

	@Override
	public Object execute() throws UnknownUserException, RemoteServiceException, RemoteException {
		// No local caching or validation; each execute calls doLogin again.
		return queryManager.doLogin(user);
	}
}
