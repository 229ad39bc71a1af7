/* Stand-in for the archive framework's IDataDistributionIfsd: delivers the products of a retrieval bean. */
package esac.archive.absi.interfaces.ifsd.model;

import esac.archive.absi.interfaces.common.model.exceptions.RemoteServiceException;
import esac.archive.absi.interfaces.common.transferobjects.controls.UserTO;
import esac.archive.absi.modules.common.retrievalbean.RetrievalBean;
import esac.archive.absi.modules.common.retrievalresultbean.RetrievalResultbean;

import java.rmi.RemoteException;

public interface IDataDistributionIfsd {

	/** Makes the products and returns the delivered file (a TAR unless the medium is LOOSE). */
	RetrievalResultbean retrieveData(RetrievalBean retrievalBean, UserTO user) throws RemoteServiceException, RemoteException;

	/** Stores a request, runs it in the background, mails the user; returns the request id. */
	String asyncRetrieveData(RetrievalBean retrievalBean, UserTO user) throws RemoteServiceException, RemoteException;

	/** Packs the postcard files of the requested items. */
	RetrievalResultbean retrievePostcards(RetrievalBean retrievalBean, UserTO user) throws RemoteServiceException, RemoteException;

	/** Bytes the retrieval would deliver. */
	Long getDataSize(RetrievalBean retrievalBean, UserTO user) throws RemoteServiceException, RemoteException;
}
