package esac.archive.pla.ifsd.model.actions;

import esac.archive.absi.interfaces.common.model.exceptions.AuthorizationException;
import esac.archive.absi.interfaces.common.model.exceptions.RemoteServiceException;
import esac.archive.absi.interfaces.common.model.exceptions.UnknownUserException;
import esac.archive.absi.interfaces.common.resultbean.IResultBean;
import esac.archive.absi.interfaces.common.transferobjects.controls.UserTO;
import esac.archive.absi.interfaces.ifsd.model.IQueryManagerIfsd;
import esac.archive.absi.modules.common.querybean.QueryBean;
import esac.archive.pla.common.model.transferobjects.PlaaviJobTO;
import esac.archive.pla.common.model.transferobjects.controls.PlaUserTO;

import java.rmi.RemoteException;
import java.util.Collection;
import java.util.List;

/**
 * The PLA query manager: queries with the release rule, login, action log, PLAAVI jobs and OD coverage.
 */
public interface IQueryManagerPla extends IQueryManagerIfsd {

	/** Runs the query keeping, of rows linked to a release, those of public releases and of the user's. */
	IResultBean doAuthenticatedExecuteQuery(QueryBean queryBean, UserTO user)
			throws RemoteException, RemoteServiceException, AuthorizationException;

	/** Checks the user in the users table; returns it with email, releases and auth group levels. */
	PlaUserTO doLogin(UserTO user) throws UnknownUserException, RemoteServiceException, RemoteException;

	void doLogUserAction(UserTO user, String userAction) throws RemoteServiceException, RemoteException;

	void doIngestOrUpdatePlaaviJob(PlaaviJobTO plaaviJob, Boolean update) throws RemoteServiceException, RemoteException;

	/** The PLAAVI job of that id, null when there is none. */
	PlaaviJobTO getPlaaviJobById(String jobId) throws RemoteServiceException, RemoteException;

	/** ODs covering the HEALPix pixel at the frequency. */
	List<Integer> getOdsPerPixel(Integer pixel, Integer frequency) throws RemoteServiceException, RemoteException;

	/** ODs covering any of the HEALPix pixels at the frequency. */
	List<Integer> getOdsPerPixels(Collection<Long> pixels, Integer frequency) throws RemoteServiceException, RemoteException;
}
