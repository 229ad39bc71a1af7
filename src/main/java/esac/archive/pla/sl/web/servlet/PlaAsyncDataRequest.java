/*
 * Builds and submits an asynchronous retrieval (a shopping basket checkout) from the result bean
 * carried in a DataContainer. execute first calls prepare, which turns the container's result bean
 * items into a decomposed ResultBean. That bean becomes a RetrievalBean holding the user's name
 * and TAR compression. The checkout then returns an id, which is kept in shoppingBasketRequestId
 * for the caller. The is...Action predicates and getProductType read each item's "ProductType"
 * attribute to decide how that item is split.
 */
package esac.archive.pla.sl.web.servlet;

import esac.archive.absi.interfaces.common.resultbean.IResultBean;
import esac.archive.absi.interfaces.common.transferobjects.controls.UserTO;
import esac.archive.absi.modules.cl.aio.bean.DataContainer;
import esac.archive.absi.modules.cl.aio.bean.ProjectDetails;
import esac.archive.absi.modules.cl.aio.request.DataRequest;
import esac.archive.absi.modules.cl.aio.util.EnvironmentDefs;
import esac.archive.absi.modules.common.resultbean.ResultBean;
import esac.archive.absi.modules.common.resultbean.ResultBeanItem;
import esac.archive.absi.modules.common.retrievalbean.RetrievalBean;
import esac.archive.absi.modules.common.retrievalbean.RetrievalElement;
import esac.archive.pla.common.constants.PlaRetrievalConstants.PlaProductType;

import java.util.HashSet;
import java.util.Hashtable;

import org.apache.log4j.Logger;

public class PlaAsyncDataRequest extends DataRequest {

	/** The Constant serialVersionUID. */
	private static final long serialVersionUID = 1556279867983410961L;
	/**
	 * Logger
	 */
	static Logger logger = Logger.getLogger(PlaAsyncDataRequest.class);

	/**
	 * Compression passed to every RetrievalBean this class builds; nothing here changes it.
	 */
	private String compression = "TAR";

	/**
	 * Set only by execute; it stays null before execute runs or when the checkout throws.
	 */
	private String shoppingBasketRequestId;
	private RetrievalBean retrievalBean;

	public PlaAsyncDataRequest(DataContainer dataContainerInput,
			ProjectDetails projectDetails, UserTO userTO) {
		
		super(dataContainerInput, projectDetails, userTO);
	}

	/**
	 * Must run before the checkout, because execute reads the retrievalBean stored here.
	 */
	public void prepare() throws Exception {
		retrievalBean = createRetrievalBean(getUserTO(), compression, getDataContainerInput());
	}

	@Override
	public void execute() throws Exception {
		prepare();
		logger.info("getDataContainerInput().getRequestType()"+getDataContainerInput().getRequestType());
		// The id returned by the server's checkout becomes the value that
		// getShoppingBasketRequestId exposes.
		shoppingBasketRequestId = EnvironmentDefs.getProjectClassesFactory()
				.getServer()
				.doShoppingBasketCheckOut(retrievalBean, this.getUserTO());
	}

	/** 
	 * Builds the retrieval bean, splitting the result bean items into separate items where needed.
	 * @param userTO
	 * @param compression
	 * @param dataContainerInput 
	 * @return
	 * @throws Exception
	 */
	private RetrievalBean createRetrievalBean(UserTO userTO,
			String compression, DataContainer dataContainerInput)
			throws Exception {
		
		IResultBean originalResultBean = dataContainerInput.getResultBean();
		IResultBean decomposedResultBean = new ResultBean();
		HashSet<RetrievalElement> retrievalElementSet = null;
		
		// Each item lands in exactly one branch, tested in this order, so REP_MAP_AND_BEAM is
		// recognised before the other product types. Items of type REP_MAP, REP_MAP_ALL, REP_BEAM,
		// REP_BEAM_ALL, BEAM or TOI_CUTTING are added as the same object, and so are items with
		// fewer than two attributes.
		while(originalResultBean.hasNextItem()){
			ResultBeanItem resultBeanItem = (ResultBeanItem)originalResultBean.nextItem();
			
			// Example: an item with ProductType REP_MAP_AND_BEAM and one position attribute
			// becomes two items with the same attributes, one with ProductType REP_MAP and one
			// with REP_BEAM.
			if(this.isCutMapAndBeamAction(resultBeanItem)){

				/* create one RB item for REP_MAP Action */
				ResultBeanItem rbItemMap = cloneRbItem(resultBeanItem);
				rbItemMap.setAttribute("ProductType", PlaProductType.REP_MAP.name());
				decomposedResultBean.addItem(rbItemMap);

				/* create one RB item for REP_BEAM Action */
				ResultBeanItem rbItemBeam = cloneRbItem(resultBeanItem);
				rbItemBeam.setAttribute("ProductType", PlaProductType.REP_BEAM.name());
				decomposedResultBean.addItem(rbItemBeam);
				
			}else if (this.isMapCuttingAction(resultBeanItem) || this.isRetrievalBeamAction(resultBeanItem) || this.isToiCuttingAction(resultBeanItem)){
				/* directly copy this resultset into the output resultBean*/
				decomposedResultBean.addItem(resultBeanItem);
				
			}else if(resultBeanItem.getAttributes().size() < 2){
				
				/* if it has fewer than two attributes, copy it to output resultBean directly*/
				decomposedResultBean.addItem(resultBeanItem);
				
			}else{
				
				/*
				 * RB items are iterated through attribute by attribute:
				 * each attribute is extracted into a new RB item
				 */
				for (Object keyRBean : resultBeanItem.getAttributes().keySet()) {
					// Any other item with two or more attributes is split into one item per
					// attribute, in the key set's iteration order. For example, an item with
					// attributes A, B and C becomes three items {A}, {B} and {C}.
					ResultBeanItem item = new ResultBeanItem();
					item.setAttribute(keyRBean, resultBeanItem.getAttribute(keyRBean));
					decomposedResultBean.addItem(item);
				}
			}
		}
		
		/* Create the retrievalElementSet by using decomposedResultBean */ 
		retrievalElementSet = EnvironmentDefs.getProjectClassesFactory()
				.getRetrievalBeanFactory()
				.getRetrievalElementSet(decomposedResultBean);
		
		/* Create the retrievalBean which includes user's details, compression method and retrievalElementSet */
		return new RetrievalBean(userTO.getUserName(), compression,
				retrievalElementSet);
	}
	
	/**
	 * The request is a map or beam cutting action when the product type is
	 * REP_MAP, REP_MAP_ALL, REP_BEAM or REP_BEAM_ALL
	 *  
	 * @param resultBeanItem
	 * @return
	 */
	public Boolean isMapCuttingAction(ResultBeanItem resultBeanItem) {
		// Returns false when the item has no ProductType, since getProductType then yields null
		// and none of the equals calls match.
		PlaProductType retrievalType = getProductType(resultBeanItem);
		return PlaProductType.REP_MAP.equals(retrievalType)     || 
			   PlaProductType.REP_MAP_ALL.equals(retrievalType) || 
			   PlaProductType.REP_BEAM.equals(retrievalType)    || 
			   PlaProductType.REP_BEAM_ALL.equals(retrievalType) ;
	}

	public Boolean isRetrievalBeamAction(ResultBeanItem resultBeanItem) {
		PlaProductType retrievalType = getProductType(resultBeanItem);
		return PlaProductType.BEAM.equals(retrievalType);
	}
	
	public Boolean isToiCuttingAction(ResultBeanItem resultBeanItem) {
		PlaProductType retrievalType = getProductType(resultBeanItem);
		return PlaProductType.TOI_CUTTING.equals(retrievalType);
	}

	/**
	 * The request is "Cut Map and Beam" when
	 * "respond (include NA: ToI-only)  / fill both Map and Beam" is selected
	 * 
	 * @param resultBeanItem
	 * @return
	 */
	public Boolean isCutMapAndBeamAction(ResultBeanItem resultBeanItem) {
		// The attributes are copied into a Hashtable only to look up the key; the item itself is
		// not changed.
		Hashtable<String, Object> modelHashtable = new Hashtable<String, Object>(resultBeanItem.getAttributes());
		Object productType = modelHashtable.get("ProductType");
		if(productType == null){ return false;}
		
		// A ProductType whose string is not the exact name of a PlaProductType constant makes
		// valueOf throw IllegalArgumentException, which aborts createRetrievalBean and therefore
		// execute.
		PlaProductType retrievalType = PlaProductType.valueOf(productType.toString());

		return PlaProductType.REP_MAP_AND_BEAM.equals(retrievalType);
	}

	/**
	 * Return the retrieval type from the result bean attributes.
	 * PlaProductType is an enumeration defined in PlaRetrievalConstants class.
	 * 
	 * @param resultBeanItem
	 * @return
	 */
	private PlaProductType getProductType(ResultBeanItem resultBeanItem) {
		Hashtable<String, Object> modelHashtable = new Hashtable<String, Object>(resultBeanItem.getAttributes());
		Object productType = modelHashtable.get("ProductType");
		// Null when the attribute is absent; otherwise the attribute's string form must be an
		// exact constant name, or valueOf throws IllegalArgumentException.
		return productType==null ? null : PlaProductType.valueOf(productType.toString());
	}

	public String getShoppingBasketRequestId() {
		return shoppingBasketRequestId;
	}
	
	/**
	 * Copy ResultBeanItem into the new one
	 * 
	 * @param item
	 * @return
	 */
	private ResultBeanItem cloneRbItem(ResultBeanItem item){
		// Copies the attribute entries one by one into a fresh item, so setting ProductType on the
		// copy leaves the original item's attributes untouched.
		ResultBeanItem clonedRbItem = new ResultBeanItem();
		for (Object key : item.getAttributes().keySet()) {
			clonedRbItem.setAttribute(key, item.getAttributes().get(key));
		}
		return clonedRbItem;
	}
}
