/*
 * Wraps one ingest-or-update of a PLAAVI job as a request-manager command. The constructor keeps
 * the query manager, job transfer object and update flag, and execute later passes the job and
 * flag to doIngestOrUpdatePlaaviJob and returns null, so callers get no result value.
 */
package esac.archive.pla.sl.server.cmd;

import esac.archive.absi.interfaces.common.model.exceptions.RemoteServiceException;
import esac.archive.absi.interfaces.common.model.exceptions.UnknownUserException;
import esac.archive.absi.interfaces.sl.requestmanager.cmd.IRequestManagerCommand;
import esac.archive.pla.common.model.transferobjects.PlaaviJobTO;
import esac.archive.pla.ifsd.model.actions.IQueryManagerPla;

import java.rmi.RemoteException;

public class UpdatePlaaviJobsCommand implements IRequestManagerCommand {

	protected IQueryManagerPla queryManager;
	private Boolean update;
	private PlaaviJobTO plaaviJobTO;

	public UpdatePlaaviJobsCommand(
			IQueryManagerPla inputQueryManager, 
			PlaaviJobTO inputPlaaviJobTO, Boolean inputUpdate) {
		this.queryManager = inputQueryManager;
		this.update = inputUpdate;
		this.plaaviJobTO = inputPlaaviJobTO;
	}

	@Override
	public Object execute() throws UnknownUserException,
	RemoteServiceException, RemoteException {
		this.queryManager.doIngestOrUpdatePlaaviJob(this.plaaviJobTO, update);
		return null;
	}
}
