/*
 * The data request of PlaUrlDataHandler: it retrieves the products as PlaDataRequest does.
 */
package esac.archive.pla.sl.web.servlet.data;

import esac.archive.absi.interfaces.common.transferobjects.controls.UserTO;
import esac.archive.absi.modules.cl.aio.bean.DataContainer;
import esac.archive.absi.modules.cl.aio.bean.ProjectDetails;
import esac.archive.pla.sl.web.servlet.PlaDataRequest;

/**
 * Adds no behaviour of its own; the constructor passes the container, project details and user
 * straight to PlaDataRequest.
 */
public class PlaUrlDataRequest extends PlaDataRequest {

	/**
	 * A fixed serialVersionUID, so compatible serialized instances stay readable.
	 */
	private static final long serialVersionUID = 4169826547112904715L;

	public PlaUrlDataRequest(DataContainer dataContainerInput, ProjectDetails projectDetails, UserTO userTO) {
		super(dataContainerInput, projectDetails, userTO);
	}
}
