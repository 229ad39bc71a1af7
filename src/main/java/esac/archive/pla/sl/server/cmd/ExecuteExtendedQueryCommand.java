/*
 * Splits one query into groups. It first asks for the distinct values of the grouping attribute
 * under the extended query's filter, sorted by that attribute. It then runs one sub-query per
 * value, built by PlaBackEndUtils.getGroupBySubQuery. A LinkedHashMap keeps the values in the
 * order the first query returned them. Both stages use the authenticated or plain query path fixed
 * at construction, and checked failures are rewrapped as RemoteServiceException.
 */
package esac.archive.pla.sl.server.cmd;

import esac.archive.absi.interfaces.common.entitymodel.Attribute;
import esac.archive.absi.interfaces.common.model.exceptions.AuthorizationException;
import esac.archive.absi.interfaces.common.model.exceptions.RemoteServiceException;
import esac.archive.absi.interfaces.common.resultbean.IResultBean;
import esac.archive.absi.interfaces.common.resultbean.IResultBeanItem;
import esac.archive.absi.interfaces.common.transferobjects.controls.UserTO;
import esac.archive.absi.interfaces.sl.requestmanager.cmd.IRequestManagerCommand;
import esac.archive.absi.modules.common.querybean.AttributeItem;
import esac.archive.absi.modules.common.querybean.OrderBy;
import esac.archive.absi.modules.common.querybean.QueryBean;
import esac.archive.absi.modules.common.querybean.SelectionItem;
import esac.archive.absi.modules.common.querybean.exceptions.InvalidLiteralItemException;
import esac.archive.pla.common.model.utils.ExtendedQueryBean;
import esac.archive.pla.ifsd.model.actions.IQueryManagerPla;
import esac.archive.pla.sl.web.util.PlaBackEndUtils;

import java.rmi.RemoteException;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Runs the query once per distinct value of the grouping attribute (under the query's filter).
 * Returns a Map from each value, in ascending order, to the result of its query.
 */
public class ExecuteExtendedQueryCommand implements IRequestManagerCommand {

	private final IQueryManagerPla queryManager;
	private final ExtendedQueryBean extendedQuery;
	private final UserTO user;
	private final Attribute groupingAttr;
	/**
	 * A null flag counts as false, which selects doExecuteQuery.
	 */
	private final boolean authenticated;

	public ExecuteExtendedQueryCommand(IQueryManagerPla queryManager, ExtendedQueryBean extendedQuery, UserTO user,
			Attribute groupingAttr, Boolean authenticated) {
		this.queryManager = queryManager;
		this.extendedQuery = extendedQuery;
		this.user = user;
		this.groupingAttr = groupingAttr;
		this.authenticated = Boolean.TRUE.equals(authenticated);
	}

	@Override
	public Object execute() throws RemoteServiceException, RemoteException {
		try {
			// Only the selection, distinct flag, filter and ordering are set on the values query.
			QueryBean valuesQuery = new QueryBean();
			valuesQuery.setSelectionItems(Arrays.asList(new SelectionItem[] { new AttributeItem(groupingAttr) }));
			valuesQuery.setDistinct(true);
			valuesQuery.setSearchFilter(extendedQuery.getSearchFilter());
			valuesQuery.setOrderByList(Arrays.asList(new OrderBy[] { new OrderBy(new AttributeItem(groupingAttr)) }));

			Map<Object, IResultBean> groups = new LinkedHashMap<Object, IResultBean>();
			// Costs one extra query per distinct value: 12 values mean 13 queries in all.
			for (IResultBeanItem item : query(valuesQuery).getResultBeanItems()) {
				// Looked up by the grouping Attribute, the key that QueryManagerPla's readItem
				// uses for plain attribute selections; a NULL value becomes a null map key.
				Object value = item.getAttributes().get(groupingAttr);
				groups.put(value, query(PlaBackEndUtils.getGroupBySubQuery(value, extendedQuery, groupingAttr)));
			}
			return groups;
		} catch (AuthorizationException e) {
			// The AuthorizationException becomes the cause of a RemoteServiceException, which
			// PLAService.run unwraps back into the AuthorizationException.
			throw new RemoteServiceException(e.getMessage(), e);
		} catch (InvalidLiteralItemException e) {
			throw new RemoteServiceException("Invalid value of " + groupingAttr + ": " + e.getMessage(), e);
		}
	}

	private IResultBean query(QueryBean query) throws RemoteException, RemoteServiceException, AuthorizationException {
		return authenticated ? queryManager.doAuthenticatedExecuteQuery(query, user)
				: queryManager.doExecuteQuery(query, user);
	}
}
