/*
 * Stand-in for the archive framework's DataRequest: retrieves the products of a product query
 * (the container's result bean) through the server.
 */
package esac.archive.absi.modules.cl.aio.request;

import esac.archive.absi.interfaces.common.transferobjects.controls.UserTO;
import esac.archive.absi.modules.cl.aio.bean.DataContainer;
import esac.archive.absi.modules.cl.aio.bean.ProjectDetails;
import esac.archive.absi.modules.cl.aio.util.EnvironmentDefs;
import esac.archive.absi.modules.common.retrievalbean.RetrievalBean;
import esac.archive.absi.modules.common.retrievalbean.RetrievalElement;
import esac.archive.absi.modules.common.retrievalresultbean.RetrievalResultbean;

import java.io.Serializable;
import java.util.HashSet;

public class DataRequest implements Serializable {
	private static final long serialVersionUID = 1L;

	private final DataContainer dataContainerInput;
	private final UserTO userTO;
	private RetrievalResultbean retrievalResultbean;

	public DataRequest(DataContainer dataContainerInput, ProjectDetails projectDetails, UserTO userTO) {
		this.dataContainerInput = dataContainerInput;
		this.userTO = userTO;
	}

	public void execute() throws Exception {
		HashSet<RetrievalElement> elements = EnvironmentDefs.getProjectClassesFactory().getRetrievalBeanFactory()
				.getRetrievalElementSet(dataContainerInput.getResultBean());
		RetrievalBean retrievalBean = new RetrievalBean(userTO == null ? null : userTO.getUserName(), "TAR", elements);
		retrievalResultbean = doAction(retrievalBean, userTO, dataContainerInput.getRequestType());
	}

	public RetrievalResultbean doAction(RetrievalBean retrievalBean, UserTO userTO, String requestType)
			throws Exception {
		return EnvironmentDefs.getProjectClassesFactory().getServer().doRetrieveData(retrievalBean, userTO);
	}

	public RetrievalResultbean getRetrievalResultbean() {
		return retrievalResultbean;
	}

	public UserTO getUserTO() {
		return userTO;
	}

	public DataContainer getDataContainerInput() {
		return dataContainerInput;
	}
}
