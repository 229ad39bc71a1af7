/*
 * Runs a data request whose retrieval bean is adjusted before the parent's doAction handles it.
 * doAction passes the bean through filterRetrievalBean. That method switches the data medium to
 * LOOSE when any element asks for REP_MAP_ALL, REP_BEAM_ALL or BEAM products; all other beans pass
 * through unchanged.
 */
package esac.archive.pla.sl.web.servlet;

import esac.archive.absi.interfaces.common.transferobjects.controls.UserTO;
import esac.archive.absi.modules.cl.aio.bean.DataContainer;
import esac.archive.absi.modules.cl.aio.bean.ProjectDetails;
import esac.archive.absi.modules.cl.aio.request.DataRequest;
import esac.archive.absi.modules.common.retrievalbean.RetrievalBean;
import esac.archive.absi.modules.common.retrievalbean.RetrievalElement;
import esac.archive.absi.modules.common.retrievalresultbean.RetrievalResultbean;
import esac.archive.pla.common.constants.PlaRetrievalConstants.PlaProductType;

public class PlaDataRequest extends DataRequest {
	
	/**
	 * Default serial id
	 */
	private static final long serialVersionUID = -7751324707253265420L;

	public PlaDataRequest(DataContainer dataContainerInput,	ProjectDetails projectDetails, UserTO userTO) {
		super(dataContainerInput, projectDetails, userTO);
	}

	@Override
	public RetrievalResultbean doAction(RetrievalBean retrievalBean,
			UserTO userTO, String requestType) throws Exception {
		
		// The bean is changed in place and the same object is returned, so anyone holding
		// retrievalBean also sees the new medium.
		RetrievalBean tunedRetrievalBean = filterRetrievalBean(retrievalBean);
		return super.doAction(tunedRetrievalBean, userTO, requestType);
	}
	
	
	
	/**
	 * If REP_MAP_ALL, REP_BEAM_ALL or BEAM products are requested, switch to DataMedium 'LOOSE'
	 * 
	 * @param retrievalBean
	 * @return
	 */
	private RetrievalBean filterRetrievalBean(RetrievalBean retrievalBean){

		Boolean flagLoose = false;
		
		for (Object item : retrievalBean.getRetrievalElementSet()) {
			RetrievalElement castedItem = (RetrievalElement)item;
			// Each element's ProductType value must be a PlaProductType rather than a string,
			// because it is cast before name() is taken.
			String productType = ((PlaProductType) castedItem.getValue("ProductType")).name();
			
			if(PlaProductType.REP_MAP_ALL.name().equalsIgnoreCase(productType) || 
			   PlaProductType.REP_BEAM_ALL.name().equalsIgnoreCase(productType)|| 
			   PlaProductType.BEAM.name().equalsIgnoreCase(productType)) {
				
				flagLoose = true;
				// One matching element is enough: for elements REP_MAP, BEAM, REP_MAP the loop
				// stops at BEAM and the whole bean becomes LOOSE.
				break;
			} 
		}
		
		// When no element matches, the data medium is left exactly as it arrived.
		if(flagLoose){ retrievalBean.setDataMedium("LOOSE"); }
		
		return retrievalBean;
	}
}
