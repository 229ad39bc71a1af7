/*
 * Wraps one data-size request as a command. The constructor captures the distribution, retrieval
 * bean and user, and execute forwards them to getDataSize only when the command runs, returning
 * the size as the command's Object result.
 */
package esac.archive.pla.sl.server.cmd;

import esac.archive.absi.interfaces.common.model.exceptions.RemoteServiceException;
import esac.archive.absi.interfaces.common.transferobjects.controls.UserTO;
import esac.archive.absi.interfaces.ifsd.model.IDataDistributionIfsd;
import esac.archive.absi.interfaces.sl.requestmanager.cmd.IRequestManagerCommand;
import esac.archive.absi.modules.common.retrievalbean.RetrievalBean;

import java.rmi.RemoteException;

/**
 * Bytes that the retrieval would deliver (a Long).
 */
public class DataSizeRetrievalCommand implements IRequestManagerCommand {

	private final IDataDistributionIfsd dataDistribution;
	private final RetrievalBean retrievalBean;
	private final UserTO user;

	public DataSizeRetrievalCommand(IDataDistributionIfsd dataDistribution, RetrievalBean retrievalBean,
			UserTO user) {
		this.dataDistribution = dataDistribution;
		this.retrievalBean = retrievalBean;
		this.user = user;
	}

	@Override
	public Object execute() throws RemoteServiceException, RemoteException {
		// Nothing is computed before execute, and each call asks the distribution again.
		return dataDistribution.getDataSize(retrievalBean, user);
	}
}
