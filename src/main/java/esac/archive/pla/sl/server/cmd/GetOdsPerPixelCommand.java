/*
 * Wraps a single-pixel OD lookup as a request-manager command: execute hands the stored pixel and
 * frequency to the query manager's getOdsPerPixel and returns that result unchanged.
 */
package esac.archive.pla.sl.server.cmd;

import esac.archive.absi.interfaces.common.model.exceptions.RemoteServiceException;
import esac.archive.absi.interfaces.sl.requestmanager.cmd.IRequestManagerCommand;
import esac.archive.pla.ifsd.model.actions.IQueryManagerPla;

import java.rmi.RemoteException;

/**
 * The ODs (List of Integer) covering a HEALPix pixel at a frequency.
 */
public class GetOdsPerPixelCommand implements IRequestManagerCommand {

	private final IQueryManagerPla queryManager;
	private final Integer pixel;
	private final Integer frequency;

	public GetOdsPerPixelCommand(IQueryManagerPla queryManager, Integer pixel, Integer frequency) {
		this.queryManager = queryManager;
		this.pixel = pixel;
		this.frequency = frequency;
	}

	@Override
	public Object execute() throws RemoteServiceException, RemoteException {
		// No checks are made here; a null pixel or frequency reaches the query manager as given.
		return queryManager.getOdsPerPixel(pixel, frequency);
	}
}
