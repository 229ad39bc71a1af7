/* Stand-in for the archive framework's RetrieveDataCommand: makes the products of a retrieval bean through the data distribution. */
package esac.archive.absi.modules.sl.server.cmd;

import esac.archive.absi.interfaces.common.model.exceptions.RemoteServiceException;
import esac.archive.absi.interfaces.common.transferobjects.controls.UserTO;
import esac.archive.absi.interfaces.ifsd.model.IDataDistributionIfsd;
import esac.archive.absi.interfaces.sl.requestmanager.cmd.IRequestManagerCommand;
import esac.archive.absi.modules.common.retrievalbean.RetrievalBean;

import java.rmi.RemoteException;

public class RetrieveDataCommand implements IRequestManagerCommand {

	private final IDataDistributionIfsd dataDistribution;
	private final RetrievalBean retrievalBean;
	private final UserTO user;

	public RetrieveDataCommand(IDataDistributionIfsd dataDistribution, RetrievalBean retrievalBean, UserTO user) {
		this.dataDistribution = dataDistribution;
		this.retrievalBean = retrievalBean;
		this.user = user;
	}

	@Override
	public Object execute() throws RemoteServiceException, RemoteException {
		return dataDistribution.retrieveData(retrievalBean, user);
	}
}
