/* Stand-in for the archive framework's server interface, as the framework's handlers and requests call it. */
package esac.archive.absi.interfaces.sl.requestmanager;

import esac.archive.absi.interfaces.common.resultbean.IResultBean;
import esac.archive.absi.interfaces.common.transferobjects.controls.UserTO;
import esac.archive.absi.modules.common.querybean.QueryBean;
import esac.archive.absi.modules.common.retrievalbean.RetrievalBean;
import esac.archive.absi.modules.common.retrievalresultbean.RetrievalResultbean;

public interface IRequestManager {

	/** Runs a metadata query for the user (authenticated: release rule applied). */
	IResultBean doExecuteQuery(QueryBean queryBean, UserTO user) throws Exception;

	/** Checks the user's credentials and returns the user with its details. */
	UserTO doLogin(UserTO user) throws Exception;

	RetrievalResultbean doRetrieveData(RetrievalBean retrievalBean, UserTO user) throws Exception;

	String doShoppingBasketCheckOut(RetrievalBean retrievalBean, UserTO user) throws Exception;
}
