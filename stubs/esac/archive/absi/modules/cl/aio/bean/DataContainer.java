/*
 * Stand-in for the archive framework's DataContainer: a parsed request (what is asked, in which
 * format, which page, by whom) and, after it ran, its result.
 */
package esac.archive.absi.modules.cl.aio.bean;

import esac.archive.absi.interfaces.common.resultbean.IResultBean;
import esac.archive.absi.modules.common.querybean.PaginationQB;
import esac.archive.absi.modules.common.resultbean.PaginationRB;

import java.io.Serializable;

public class DataContainer implements Serializable {
	private static final long serialVersionUID = 1L;

	private String resourceClass;
	private String whereQuery = "";
	private String selectedFields;
	private String orderBy;
	private String returnType = "JSON";
	private String format = "";
	private PaginationQB paginationQB;
	private boolean defaultPagination;
	private boolean streamedFormat;
	private IResultBean resultBean;
	private PaginationRB paginationRB;
	private String requestType;
	private String userName;
	private String password;

	public DataContainer() {
	}

	/** A copy of the other container's settings and result. */
	public DataContainer(DataContainer other) {
		resourceClass = other.resourceClass;
		whereQuery = other.whereQuery;
		selectedFields = other.selectedFields;
		orderBy = other.orderBy;
		returnType = other.returnType;
		format = other.format;
		paginationQB = other.paginationQB;
		defaultPagination = other.defaultPagination;
		streamedFormat = other.streamedFormat;
		resultBean = other.resultBean;
		paginationRB = other.paginationRB;
		requestType = other.requestType;
		userName = other.userName;
		password = other.password;
	}

	public String getResourceClass() {
		return resourceClass;
	}

	public void setResourceClass(String resourceClass) {
		this.resourceClass = resourceClass;
	}

	/** The where text, "" when there is none. */
	public String getWhereQuery() {
		return whereQuery;
	}

	public void setWhereQuery(String whereQuery) {
		this.whereQuery = whereQuery == null ? "" : whereQuery;
	}

	public String getSelectedFields() {
		return selectedFields;
	}

	public void setSelectedFields(String selectedFields) {
		this.selectedFields = selectedFields;
	}

	public String getOrderBy() {
		return orderBy;
	}

	public void setOrderBy(String orderBy) {
		this.orderBy = orderBy;
	}

	public String getReturnType() {
		return returnType;
	}

	public void setReturnType(String returnType) {
		this.returnType = returnType == null ? "JSON" : returnType;
	}

	public String getFormat() {
		return format;
	}

	public void setFormat(String format) {
		this.format = format == null ? "" : format;
	}

	public PaginationQB getPaginationQB() {
		return paginationQB;
	}

	public void setPaginationQB(PaginationQB paginationQB) {
		this.paginationQB = paginationQB;
	}

	public boolean getDefaultPagination() {
		return defaultPagination;
	}

	public void setDefaultPagination(boolean defaultPagination) {
		this.defaultPagination = defaultPagination;
	}

	public boolean isStreamedFormat() {
		return streamedFormat;
	}

	public void setStreamedFormat(boolean streamedFormat) {
		this.streamedFormat = streamedFormat;
	}

	public IResultBean getResultBean() {
		return resultBean;
	}

	public void setResultBean(IResultBean resultBean) {
		this.resultBean = resultBean;
	}

	public PaginationRB getPaginationRB() {
		return paginationRB;
	}

	public void setPaginationRB(PaginationRB paginationRB) {
		this.paginationRB = paginationRB;
	}

	public String getRequestType() {
		return requestType;
	}

	public void setRequestType(String requestType) {
		this.requestType = requestType;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}
}
