/*
 * Stand-in for the archive framework's ExecuteTwoStepsQueryCommand: first the page of the core
 * entity's keys (<ENTITY>_OID) that match the query, then the asked selection for those keys only,
 * with no page. The rows are those of the one-step query; the pagination is the first step's.
 */
package esac.archive.absi.modules.sl.server.cmd;

import esac.archive.absi.interfaces.common.entitymodel.Attribute;
import esac.archive.absi.interfaces.common.entitymodel.IEntity;
import esac.archive.absi.interfaces.common.model.exceptions.AuthorizationException;
import esac.archive.absi.interfaces.common.model.exceptions.RemoteServiceException;
import esac.archive.absi.interfaces.common.resultbean.IResultBean;
import esac.archive.absi.interfaces.common.resultbean.IResultBeanItem;
import esac.archive.absi.interfaces.common.transferobjects.controls.UserTO;
import esac.archive.absi.interfaces.ifsd.model.IQueryManagerIfsd;
import esac.archive.absi.modules.common.querybean.AttributeItem;
import esac.archive.absi.modules.common.querybean.Comparison;
import esac.archive.absi.modules.common.querybean.Condition;
import esac.archive.absi.modules.common.querybean.Conjunction;
import esac.archive.absi.modules.common.querybean.Disjunction;
import esac.archive.absi.modules.common.querybean.LiteralItem;
import esac.archive.absi.modules.common.querybean.OrderBy;
import esac.archive.absi.modules.common.querybean.QueryBean;
import esac.archive.absi.modules.common.querybean.SelectionItem;
import esac.archive.absi.modules.common.querybean.exceptions.InvalidLiteralItemException;
import esac.archive.absi.modules.common.resultbean.ResultBean;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class ExecuteTwoStepsQueryCommand extends ExecuteQueryCommand {

	private final IEntity coreEntity;

	public ExecuteTwoStepsQueryCommand(IQueryManagerIfsd queryManager, QueryBean queryBean, IEntity coreEntity,
			UserTO user) {
		super(queryManager, queryBean, user);
		this.coreEntity = coreEntity;
	}

	@Override
	public Object execute() throws RemoteServiceException, RemoteException {
		Attribute key = coreEntity.getAttribute(coreEntity.getEntityName() + "_OID");
		if (key == null) {
			throw new RemoteServiceException("Entity " + coreEntity.getEntityName() + " has no OID attribute");
		}
		try {
			// Step 1: the page of distinct keys (the sort attributes are selected too, as DISTINCT needs)
			QueryBean keyQuery = new QueryBean();
			List<SelectionItem> keySelection = new ArrayList<SelectionItem>();
			keySelection.add(new AttributeItem(key));
			for (OrderBy orderBy : queryBean.getOrderByList()) {
				if (!orderBy.getItem().getAttribute().equals(key)) {
					keySelection.add(orderBy.getItem());
				}
			}
			keyQuery.setSelectionItems(keySelection);
			keyQuery.setDistinct(true);
			keyQuery.setSearchFilter(queryBean.getSearchFilter());
			keyQuery.setOrderByList(queryBean.getOrderByList());
			keyQuery.setPaginationQB(queryBean.getPaginationQB());
			IResultBean keys = query(keyQuery);

			Set<Object> keyValues = new LinkedHashSet<Object>();
			for (IResultBeanItem item : keys.getResultBeanItems()) {
				keyValues.add(item.getAttributes().get(key));
			}
			ResultBean result = new ResultBean();
			result.setPaginationRB(keys.getPaginationRB());
			if (keyValues.isEmpty()) {
				return result;
			}

			// Step 2: the asked selection for those keys, no page
			List<Condition> keyConditions = new ArrayList<Condition>();
			for (Object value : keyValues) {
				keyConditions.add(new Comparison(Comparison.Type.EQ, new AttributeItem(key),
						new LiteralItem(value, key.getLiteralType())));
			}
			Condition keyFilter = new Disjunction(keyConditions);
			QueryBean rowQuery = (QueryBean) queryBean.clone();
			rowQuery.setSearchFilter(queryBean.getSearchFilter() == null ? keyFilter
					: new Conjunction(Arrays.asList(queryBean.getSearchFilter(), keyFilter)));
			rowQuery.setPaginationQB(null);
			for (IResultBeanItem item : query(rowQuery).getResultBeanItems()) {
				result.addItem(item);
			}
			return result;
		} catch (AuthorizationException e) {
			throw new RemoteServiceException(e.getMessage(), e);
		} catch (InvalidLiteralItemException e) {
			throw new RemoteServiceException("Invalid key value: " + e.getMessage(), e);
		}
	}
}
