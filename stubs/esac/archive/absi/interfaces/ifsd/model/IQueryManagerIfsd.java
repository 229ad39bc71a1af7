/* Stand-in for the archive framework's IQueryManagerIfsd: runs query beans against the catalogue. */
package esac.archive.absi.interfaces.ifsd.model;

import esac.archive.absi.interfaces.common.model.exceptions.AuthorizationException;
import esac.archive.absi.interfaces.common.model.exceptions.RemoteServiceException;
import esac.archive.absi.interfaces.common.resultbean.IResultBean;
import esac.archive.absi.interfaces.common.transferobjects.controls.UserTO;
import esac.archive.absi.modules.common.querybean.QueryBean;

import java.rmi.RemoteException;

public interface IQueryManagerIfsd {

	IResultBean doExecuteQuery(QueryBean queryBean, UserTO user)
			throws RemoteException, RemoteServiceException, AuthorizationException;
}
