/* Stand-in for the archive framework's IRequestManagerCommand: one server operation. */
package esac.archive.absi.interfaces.sl.requestmanager.cmd;

import esac.archive.absi.interfaces.common.model.exceptions.RemoteServiceException;
import esac.archive.absi.interfaces.common.model.exceptions.UnknownUserException;

import java.rmi.RemoteException;

public interface IRequestManagerCommand {

	Object execute() throws UnknownUserException, RemoteServiceException, RemoteException;
}
