/*
 * Stand-in for the archive framework's Translator: turns HTTP requests into DataContainers and
 * finds the caller's credentials (USERNAME/PASSWORD parameters or the encrypted JSESSIONID cookie).
 * Parameter names are matched without regard to case.
 */
package esac.archive.absi.modules.cl.aio.util;

import esac.archive.absi.interfaces.common.transferobjects.controls.UserTO;
import esac.archive.absi.modules.cl.aio.bean.DataContainer;
import esac.archive.absi.modules.common.querybean.PaginationQB;
import esac.archive.absi.modules.common.resultbean.PaginationRB;
import esac.archive.absi.modules.common.resultbean.ResultBean;
import esac.archive.absi.modules.common.resultbean.ResultBeanItem;

import java.util.Map;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Logger;

public final class Translator {

	private static final Logger LOG = Logger.getLogger(Translator.class);
	/** Rows of a page when PAGE_SIZE is not given (each round of a streamed answer), at most max.records. */
	private static final int DEFAULT_PAGE_SIZE = 1000;

	private Translator() {
	}

	/** The metadata query of the request; the where text is kept as text. */
	public static DataContainer getMetadataQuery(HttpServletRequest request) {
		Map<String, String[]> params = request.getParameterMap();
		DataContainer container = new DataContainer();
		container.setReturnType(trimmed(param(params, "RETURN_TYPE")));
		container.setFormat(upper(param(params, "FORMAT")));
		String resourceClass = upper(param(params, "RESOURCE_CLASS"));
		if (resourceClass == null) {
			throw new IllegalArgumentException("Parameter RESOURCE_CLASS is required");
		}
		container.setResourceClass(resourceClass);
		container.setWhereQuery(param(params, "QUERY"));
		container.setSelectedFields(trimmed(param(params, "SELECTED_FIELDS")));
		container.setOrderBy(trimmed(param(params, "ORDER_BY")));
		String page = trimmed(param(params, "PAGE"));
		String pageSize = trimmed(param(params, "PAGE_SIZE"));
		int defaultSize = Math.min(DEFAULT_PAGE_SIZE, EnvironmentDefs.getDEFAULT_MAXIMUM_RECORDS_LIMIT());
		container.setDefaultPagination(page == null && pageSize == null);
		container.setPaginationQB(new PaginationQB(positive("PAGE", page, 1), positive("PAGE_SIZE", pageSize, defaultSize)));
		container.setUserName(param(params, "USERNAME"));
		container.setPassword(param(params, "PASSWORD"));
		container.setRequestType(request.getServletPath());
		return container;
	}

	/**
	 * The product query of the request: its parameters (first values, credentials left out) as the
	 * one item of the container's result bean.
	 */
	public static DataContainer getProductQuery(HttpServletRequest request) {
		Map<String, String[]> params = request.getParameterMap();
		ResultBeanItem item = new ResultBeanItem();
		for (Map.Entry<String, String[]> param : params.entrySet()) {
			String name = param.getKey();
			if (!name.equalsIgnoreCase("USERNAME") && !name.equalsIgnoreCase("PASSWORD") && param.getValue() != null
					&& param.getValue().length > 0) {
				item.setAttribute(name, param.getValue()[0]);
			}
		}
		ResultBean resultBean = new ResultBean();
		resultBean.addItem(item);
		DataContainer container = new DataContainer();
		container.setResultBean(resultBean);
		container.setUserName(param(params, "USERNAME"));
		container.setPassword(param(params, "PASSWORD"));
		container.setRequestType(request.getServletPath());
		return container;
	}

	public static boolean areRecordsPending(PaginationRB pagination) {
		return pagination.lastElement() < pagination.getCountItems();
	}

	public static PaginationQB getNextPagination(PaginationQB pagination) {
		return new PaginationQB(pagination.getPage() + 1, pagination.getPageSize());
	}

	/** The user of the USERNAME and PASSWORD parameters, null when either is missing. */
	public static UserTO translateUserTO(Map<String, String[]> params) {
		String userName = param(params, "USERNAME");
		String password = param(params, "PASSWORD");
		if (userName == null || userName.isEmpty() || password == null) {
			return null;
		}
		return new UserTO(userName, password);
	}

	/**
	 * The user of the JSESSIONID cookie ("user|password|host" encrypted by Crypt, host equal to the
	 * server host), null when there is no such cookie.
	 */
	public static UserTO translateUserTO(Cookie[] cookies) {
		if (cookies == null) {
			return null;
		}
		for (Cookie cookie : cookies) {
			if (!"JSESSIONID".equals(cookie.getName())) {
				continue;
			}
			try {
				String[] parts = new Crypt().decrypt(cookie.getValue()).split("\\|", -1);
				if (parts.length == 3 && !parts[0].isEmpty() && parts[2].equals(EnvironmentDefs.getSERVERHOST())) {
					return new UserTO(parts[0], parts[1]);
				}
			} catch (Exception e) {
				LOG.debug("Cookie not valid: " + e.getMessage());
			}
		}
		return null;
	}

	/** Notes the caller's address and user agent on the user, which is returned. */
	public static UserTO setUserTOInfoForStatistics(HttpServletRequest request, UserTO userTO) {
		if (userTO != null) {
			userTO.setInternetSite(request.getRemoteAddr());
			userTO.setEnvironment(request.getHeader("user-agent"));
		}
		return userTO;
	}

	private static String param(Map<String, String[]> params, String name) {
		String[] values = params.get(name);
		if (values == null) {
			for (Map.Entry<String, String[]> param : params.entrySet()) {
				if (param.getKey().equalsIgnoreCase(name)) {
					values = param.getValue();
					break;
				}
			}
		}
		return values == null || values.length == 0 ? null : values[0];
	}

	private static String trimmed(String value) {
		return value == null || value.trim().isEmpty() ? null : value.trim();
	}

	private static String upper(String value) {
		return trimmed(value) == null ? null : value.trim().toUpperCase();
	}

	private static int positive(String name, String value, int defaultValue) {
		if (value == null) {
			return defaultValue;
		}
		try {
			int number = Integer.parseInt(value);
			if (number > 0) {
				return number;
			}
		} catch (NumberFormatException e) {
			// reported below
		}
		throw new IllegalArgumentException("Parameter " + name + " must be a positive integer: " + value);
	}
}
