package esac.archive.pla.sl.web.servlet;

import esac.archive.absi.interfaces.common.entitymodel.Attribute;
import esac.archive.absi.interfaces.common.entitymodel.LiteralType;
import esac.archive.absi.interfaces.common.resultbean.IResultBean;
import esac.archive.absi.interfaces.common.resultbean.IResultBeanItem;
import esac.archive.absi.interfaces.common.transferobjects.controls.UserTO;
import esac.archive.absi.modules.common.querybean.AttributeItem;
import esac.archive.absi.modules.common.querybean.Comparison;
import esac.archive.absi.modules.common.querybean.Condition;
import esac.archive.absi.modules.common.querybean.Conjunction;
import esac.archive.absi.modules.common.querybean.Disjunction;
import esac.archive.absi.modules.common.querybean.Like;
import esac.archive.absi.modules.common.querybean.LiteralItem;
import esac.archive.absi.modules.common.querybean.OrderBy;
import esac.archive.absi.modules.common.querybean.PaginationQB;
import esac.archive.absi.modules.common.querybean.QueryBean;
import esac.archive.absi.modules.common.querybean.SelectionItem;
import esac.archive.absi.modules.common.querybean.exceptions.InvalidLiteralItemException;
import esac.archive.pla.common.entitymodel.PLAModel;
import esac.archive.pla.sl.web.util.PlaBackEndUtils;
import esac.archive.pla.sl.web.util.PlaUtils;

import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Servlet to execute quick search queries (for maps, catalogues and cosmologies).
 * It sends the result as a json with this structure:
 * 
 * {
 * 	"MAPS": {
 * 		"total":#num_items,
 * 		"data":[item_1, ..., item_n]
 * 	},
 * 	"CATALOGUES": {
 * 		"total":#num_items,
 * 		"data":[item_1, ..., item_n]
 * 	},
 * 	"COSMO": {
 * 		"total":#num_items,
 * 		"data":[item_1, ..., item_n]
 * 	},
 *  "total": #sum_of_all_totals
 * }
 */
public class QuickSearchHandler extends HttpServlet {

	private static final long serialVersionUID = 5434740150206633529L;
	private static final Logger logger = Logger.getLogger(QuickSearchHandler.class);
	private static final Integer PAGE_SIZE = 4; 
	
	/**
	 * @see HttpServlet#doGet(HttpServletRequest request, HttpServletResponse
	 *      response)
	 */
	public void doGet(final HttpServletRequest request, final HttpServletResponse response)
			throws ServletException, IOException {
		
		try {
			// Get user
			UserTO user = PlaUtils.getPlaUserDetails(request, PlaUtils.getOrigin(request));
			
			PlaUtils.dumpRequestMap(request, logger, this.getClass());
			// Log user action
			PlaBackEndUtils.logUserAction(
					PlaUtils.getPlaUserDetails(request), "QUICK_SEARCH", request);
			
			String pattern = request.getParameter("PATTERN");
			
			int totalItems = 0;
			JSONObject allQueryResults = new JSONObject();
			
			for (QuickSearchType searchType: QuickSearchType.values()) {
				// Build json with first PAGE_SIZE elements and total for each search type
				JSONObject resultQuery = invokeQuery(pattern, searchType, user);
				allQueryResults.put(searchType.name(), resultQuery);
				totalItems += resultQuery.getInt("total");
			}
			
			// Get total items for all search types
			allQueryResults.put("total", totalItems);

			PlaUtils.sendJsonResponse(response, 
					HttpServletResponse.SC_OK, allQueryResults.toString(4));
			
		} catch (Exception e) {
			PlaUtils.sendJsonResponse(response, HttpServletResponse.SC_BAD_REQUEST, e.getMessage());
		}		
	}

	private JSONObject invokeQuery(String pattern, QuickSearchType searchType, UserTO user) 
			throws 	Exception  {
		QueryBean query = new QueryBean();
		query.setDistinct(true);
		query.setSelectionItems(Arrays.asList((SelectionItem)new AttributeItem(searchType.getAttrAssociated())));
		
		// set condition
		Condition querySearch = createQuickSearchCondition(searchType, pattern);
		if (querySearch != null) {
			query.setSearchFilter(querySearch);
		}
		
		// set orderBy
		query.setOrderByList(Arrays.asList(new OrderBy(new AttributeItem(searchType.getAttrAssociated()))));

		// set page size
		PaginationQB pg = new PaginationQB(1, PAGE_SIZE);
		query.setPaginationQB(pg);
		
		logger.info("[Quick Search] " + query.toString());
		// Execute the query
		IResultBean results = PlaBackEndUtils.doPerformExecuteQuery(query, user, true);
		
		// Build json with first PAGE_SIZE elements and total for a given search type
		JSONObject resultJson = new JSONObject();
		resultJson.put("total",results.getPaginationRB().getCountItems());
		JSONArray items = new JSONArray();
		for (IResultBeanItem item: results.getResultBeanItems()) {
			items.put(item.getAttributes().get(searchType.getAttrAssociated()));
		}
		resultJson.put("data", items);
		
		return resultJson;
	}
	
	private Condition createQuickSearchCondition(QuickSearchType searchType, final String inputText) 
			throws InvalidLiteralItemException, ParseException {
		
		if (inputText == null || inputText.isEmpty()) {
			// Return default (with no param whole table is retrieved)
			return null;
		}

		List<String> queryItems = convertQuickSearchInputIntoList(inputText);
		
		// Build Text Search condition
		List<Condition> conditions = new ArrayList<Condition>();
		for (Attribute itemAttr : searchType.getSearchAttrs()) {
			List<Condition> termConditions = new ArrayList<Condition>();
			for (String itemPattern: queryItems) {
				termConditions.add(new Like(new AttributeItem(itemAttr), 
						new LiteralItem(itemPattern, LiteralType.STRING)));
			}
			conditions.add(new Conjunction(termConditions));
		}
		Disjunction textCondition = new Disjunction(conditions);
		
		// Filter just legacy elements
		Condition legacyCond = new Comparison(Comparison.Type.EQ, 
				new AttributeItem(searchType.getLegacyAttr()), new LiteralItem("true", LiteralType.BOOLEAN));
		
		// Filter just element with no parent cosmology
		if (QuickSearchType.COSMO.equals(searchType)) {
			
			Condition onlyParentCond = new Comparison(Comparison.Type.EQ, 
					new AttributeItem(PLAModel.getInstance().COSMOLOGY.PARENT_COSMOLOGY_OID), null);
			
			return new Conjunction(Arrays.asList(new Condition[] {legacyCond, textCondition, onlyParentCond}));
		}
		
		return new Conjunction(Arrays.asList(new Condition[] {legacyCond,textCondition}));
	}
	
	/**
	 * Parse the input text and return a list with the patterns for string search.
	 * If the input text contains blanks (more than one term is introduced) 
	 * the list will contain one pattern per term, all of which an attribute must match
	 * (in any order), else the input text will be returned (not splitted).
	 * eg:
	 * inputText = DMR
	 * returns %DMR%
	 * 
	 * eg:
	 * inputText = DMR XARB
	 * returns %DMR%
	 * and %XARB%
	 * 
	 * @param inputText
	 * @return a list with input values ready to apply for a like condition
	 */
	private List<String> convertQuickSearchInputIntoList(final String inputText) {
		
		String[] items = inputText.split("\\s+");
		
		if (items == null || items.length <= 1) {
			return Arrays.asList("%" + inputText.trim().toUpperCase() + "%");
		} else {
			List<String> patterns = new ArrayList<String>();
			
			for (String item: items) {
				patterns.add("%" + item.toUpperCase() + "%");
			}
			
			return patterns;
		}
	}
	
	public List<List<String>> generatePerm(ArrayList<String> original) {
		
		if (original.size() == 0) { 
			List<List<String>> result = new ArrayList<List<String>>();
			result.add(new ArrayList<String>());
			return result;
		}
		
		ArrayList<String> clonedOriginal = (ArrayList<String>) original.clone();
		String firstElement = clonedOriginal.remove(0);
		 
		List<List<String>> returnValue = new ArrayList<List<String>>();
		List<List<String>> permutations = generatePerm(clonedOriginal);
		for (List<String> smallerPermutated : permutations) {
			for (int index=0; index <= smallerPermutated.size(); index++) {
				List<String> temp = new ArrayList<String>(smallerPermutated);
				temp.add(index, firstElement);
				returnValue.add(temp);
			}
		}
		return returnValue;
	}
	
	/**
	 * @see HttpServlet#doPost(HttpServletRequest req, HttpServletResponse resp)
	 */
	public void doPost(final HttpServletRequest req, final HttpServletResponse resp) 
			throws ServletException, IOException {
		doGet(req, resp);
	}
	
	public static enum QuickSearchType {
		
		MAPS(PLAModel.getInstance().MAP.MAP_ID, 
				Arrays.asList(PLAModel.getInstance().MAP.MAP_ID_UPPER, PLAModel.getInstance().MAP_TYPE_KEYWORD.KEYWORD), 
				PLAModel.getInstance().MAP.LEGACY,
				PLAModel.getInstance().MAP.MAP_OID),
		CATALOGUES(PLAModel.getInstance().SOURCE_LIST.NAME, 
				Arrays.asList(PLAModel.getInstance().SOURCE_LIST.NAME_UPPER,PLAModel.getInstance().SOURCE_LIST.DESCRIPTION_UPPER),
				PLAModel.getInstance().SOURCE_LIST.LEGACY,
				PLAModel.getInstance().SOURCE_LIST.SOURCE_LIST_OID),
		
		COSMO(PLAModel.getInstance().COSMOLOGY.FILE_ID, 
			Arrays.asList(PLAModel.getInstance().COSMOLOGY.FILE_ID_UPPER,PLAModel.getInstance().COSMOLOGY.DESCRIPTION_UPPER),
			PLAModel.getInstance().COSMOLOGY.LEGACY,
			PLAModel.getInstance().COSMOLOGY.COSMOLOGY_OID)
		;
		
		// Table Attribute associated with searchtype
		Attribute attr;
		List<Attribute> attrsSearch;
		Attribute legacyAttr;
		Attribute uniqueAttr;
		private static final Map<String, QuickSearchType> searchMap;
		static {
	        // initialize map
	        searchMap = new HashMap<String, QuickSearchType>();
	        for(QuickSearchType instr : EnumSet.allOf(QuickSearchType.class)) {
	        	searchMap.put(instr.name(), instr);
	        }
	    }
		
		QuickSearchType(Attribute attribute, List<Attribute> attributesSearch, 
				Attribute legacyAttribute, Attribute uniqueAttribute) {
			attr = attribute;
			attrsSearch = attributesSearch;
			legacyAttr = legacyAttribute;
			uniqueAttr = uniqueAttribute;
		}
		
		public Attribute getAttrAssociated() {
			return attr;
		}
		
		public List<Attribute> getSearchAttrs() {
			return attrsSearch;
		}
		
		public Attribute getLegacyAttr() {
			return legacyAttr;
		}
		
		public Attribute getUniqueAttr() {
			return uniqueAttr;
		}
		
		public static QuickSearchType get(String displayValue) {
			return searchMap.get(displayValue);
		}
		
	}
}
