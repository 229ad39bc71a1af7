/*
 * Stand-in for the archive framework's MetadataRequest: turns a metadata query (DataContainer) into
 * a QueryBean on the resource class and runs it through the server.
 * SELECTED_FIELDS: comma separated ATTR, ENTITY.ATTR or FUNC(ATTR) (COUNT, MIN, MAX, AVG, SUM); none
 * selects the whole resource class. QUERY: terms (ATTR op value), op one of = != <> < <= > >= LIKE,
 * joined by AND / OR (AND binds first) and grouped by parentheses; a value may be quoted with '
 * ('' inside for a quote); an unquoted NULL with = or != tests for null. ORDER_BY: ATTR [ASC|DESC], comma
 * separated. Unknown names and bad syntax give IllegalArgumentException.
 */
package esac.archive.absi.modules.cl.aio.request;

import esac.archive.absi.interfaces.common.entitymodel.Attribute;
import esac.archive.absi.interfaces.common.entitymodel.IEntity;
import esac.archive.absi.interfaces.common.entitymodel.LiteralType;
import esac.archive.absi.interfaces.common.resultbean.IResultBean;
import esac.archive.absi.interfaces.common.transferobjects.controls.UserTO;
import esac.archive.absi.modules.cl.aio.bean.DataContainer;
import esac.archive.absi.modules.cl.aio.bean.ProjectDetails;
import esac.archive.absi.modules.cl.aio.factory.ProjectClassesFactory;
import esac.archive.absi.modules.cl.aio.util.EnvironmentDefs;
import esac.archive.absi.modules.common.querybean.AttributeItem;
import esac.archive.absi.modules.common.querybean.Comparison;
import esac.archive.absi.modules.common.querybean.Condition;
import esac.archive.absi.modules.common.querybean.Conjunction;
import esac.archive.absi.modules.common.querybean.Disjunction;
import esac.archive.absi.modules.common.querybean.EntityItem;
import esac.archive.absi.modules.common.querybean.FunctionItem;
import esac.archive.absi.modules.common.querybean.Like;
import esac.archive.absi.modules.common.querybean.LiteralItem;
import esac.archive.absi.modules.common.querybean.OrderBy;
import esac.archive.absi.modules.common.querybean.QueryBean;
import esac.archive.absi.modules.common.querybean.SelectionItem;
import esac.archive.absi.modules.common.querybean.exceptions.InvalidLiteralItemException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;

public class MetadataRequest {

	private static final Logger LOG = Logger.getLogger(MetadataRequest.class);
	private static final Pattern FUNCTION = Pattern.compile("(\\w+)\\s*\\(\\s*([\\w.]+)\\s*\\)");
	private static final Map<String, Comparison.Type> OPERATORS = new HashMap<String, Comparison.Type>();
	static {
		OPERATORS.put("=", Comparison.Type.EQ);
		OPERATORS.put("==", Comparison.Type.EQ);
		OPERATORS.put("!=", Comparison.Type.NE);
		OPERATORS.put("<>", Comparison.Type.NE);
		OPERATORS.put("<", Comparison.Type.LT);
		OPERATORS.put("<=", Comparison.Type.LE);
		OPERATORS.put(">", Comparison.Type.GT);
		OPERATORS.put(">=", Comparison.Type.GE);
	}

	private final DataContainer dataContainerInput;
	private final UserTO userTO;
	private DataContainer dataContainerOutput;

	private ProjectClassesFactory factory;
	private IEntity resourceEntity;
	/** Tokens of the where text being parsed; a quoted value starts with '. */
	private List<String> tokens;
	private int position;
	private String whereText;

	public MetadataRequest(DataContainer dataContainerInput, ProjectDetails projectDetails, UserTO userTO) {
		this.dataContainerInput = dataContainerInput;
		this.userTO = userTO;
	}

	public void execute() throws Exception {
		factory = EnvironmentDefs.getProjectClassesFactory();
		resourceEntity = entity(dataContainerInput.getResourceClass());
		QueryBean queryBean = new QueryBean();
		queryBean.setSelectionItems(selection(dataContainerInput.getSelectedFields()));
		queryBean.setSearchFilter(where(dataContainerInput.getWhereQuery()));
		queryBean.setOrderByList(orderBy(dataContainerInput.getOrderBy()));
		queryBean.setPaginationQB(dataContainerInput.getPaginationQB());
		LOG.debug("Metadata query bean: " + queryBean);
		IResultBean resultBean = factory.getServer().doExecuteQuery(queryBean, userTO);
		dataContainerOutput = new DataContainer(dataContainerInput);
		dataContainerOutput.setResultBean(resultBean);
		dataContainerOutput.setPaginationRB(resultBean.getPaginationRB());
	}

	public DataContainer getDataContainerOutput() {
		return dataContainerOutput;
	}

	private List<SelectionItem> selection(String fields) {
		List<SelectionItem> items = new ArrayList<SelectionItem>();
		if (fields == null || fields.trim().isEmpty()) {
			items.add(new EntityItem(resourceEntity));
			return items;
		}
		for (String field : fields.split(",")) {
			field = field.trim();
			Matcher function = FUNCTION.matcher(field);
			if (function.matches()) {
				FunctionItem.Function name;
				try {
					name = FunctionItem.Function.valueOf(function.group(1).toUpperCase());
				} catch (IllegalArgumentException e) {
					throw new IllegalArgumentException("Unknown function in SELECTED_FIELDS: " + function.group(1));
				}
				items.add(new FunctionItem(name, new AttributeItem(attribute(function.group(2)))));
			} else if (field.matches("[\\w.]+")) {
				items.add(new AttributeItem(attribute(field)));
			} else {
				throw new IllegalArgumentException("Invalid field in SELECTED_FIELDS: '" + field + "'");
			}
		}
		return items;
	}

	private List<OrderBy> orderBy(String text) {
		List<OrderBy> list = new ArrayList<OrderBy>();
		if (text == null || text.trim().isEmpty()) {
			return list;
		}
		for (String part : text.split(",")) {
			String[] words = part.trim().split("\\s+");
			boolean ascending = words.length == 1 || words[1].equalsIgnoreCase("ASC");
			if (words.length > 2 || (words.length == 2 && !ascending && !words[1].equalsIgnoreCase("DESC"))) {
				throw new IllegalArgumentException("Invalid ORDER_BY term: '" + part.trim() + "'");
			}
			list.add(new OrderBy(new AttributeItem(attribute(words[0])), ascending));
		}
		return list;
	}

	/** The entity of that name (case ignored). */
	private IEntity entity(String name) {
		IEntity entity = name == null ? null : factory.getEntity(name);
		if (entity == null && name != null) {
			entity = factory.getEntity(name.toUpperCase());
		}
		if (entity == null) {
			throw new IllegalArgumentException("Unknown resource class or entity: " + name);
		}
		return entity;
	}

	/** ATTR of the resource class or ENTITY.ATTR. */
	private Attribute attribute(String name) {
		int dot = name.indexOf('.');
		IEntity entity = dot < 0 ? resourceEntity : entity(name.substring(0, dot));
		String attributeName = name.substring(dot + 1);
		Attribute attribute = entity.getAttribute(attributeName);
		if (attribute == null) {
			attribute = entity.getAttribute(attributeName.toUpperCase());
		}
		if (attribute == null) {
			throw new IllegalArgumentException("Unknown attribute " + attributeName + " of " + entity.getEntityName());
		}
		return attribute;
	}

	private Condition where(String text) {
		// A dangling AND / OR is left where credential terms were removed from the text.
		whereText = text == null ? "" : text.trim().replaceFirst("(?i)^(AND|OR)\\s+", "")
				.replaceFirst("(?i)\\s+(AND|OR)$", "").trim();
		if (whereText.isEmpty()) {
			return null;
		}
		tokens = tokenize(whereText);
		position = 0;
		Condition condition = disjunction();
		if (position < tokens.size()) {
			throw syntax("unexpected '" + shown(tokens.get(position)) + "'");
		}
		return condition;
	}

	private Condition disjunction() {
		List<Condition> operands = new ArrayList<Condition>();
		operands.add(conjunction());
		while (keyword("OR")) {
			operands.add(conjunction());
		}
		return operands.size() == 1 ? operands.get(0) : new Disjunction(operands);
	}

	private Condition conjunction() {
		List<Condition> operands = new ArrayList<Condition>();
		operands.add(term());
		while (keyword("AND")) {
			operands.add(term());
		}
		return operands.size() == 1 ? operands.get(0) : new Conjunction(operands);
	}

	private Condition term() {
		if (keyword("(")) {
			Condition condition = disjunction();
			if (!keyword(")")) {
				throw syntax(position < tokens.size() ? "')' expected before '" + shown(tokens.get(position)) + "'"
						: "')' missing at the end");
			}
			return condition;
		}
		String name = next("an attribute");
		if (!name.matches("[\\w.]+")) {
			throw syntax("attribute expected instead of '" + shown(name) + "'");
		}
		Attribute attribute = attribute(name);
		String operator = next("an operator after " + name);
		boolean like = operator.equalsIgnoreCase("LIKE");
		Comparison.Type type = OPERATORS.get(operator);
		if (!like && type == null) {
			throw syntax("operator expected after " + name + " instead of '" + shown(operator) + "'");
		}
		String value = next("a value after " + name + " " + operator);
		if (value.matches("[()=<>!]+")) {
			throw syntax("value expected after " + name + " " + operator);
		}
		boolean quoted = value.startsWith("'");
		String text = quoted ? value.substring(1) : value;
		if (like) {
			return new Like(new AttributeItem(attribute), literal(text, LiteralType.STRING, attribute));
		}
		if (!quoted && text.equalsIgnoreCase("NULL")) {
			if (type != Comparison.Type.EQ && type != Comparison.Type.NE) {
				throw syntax("only = and != compare with NULL");
			}
			return new Comparison(type, new AttributeItem(attribute), null);
		}
		return new Comparison(type, new AttributeItem(attribute), literal(text, attribute.getLiteralType(), attribute));
	}

	private LiteralItem literal(String text, LiteralType type, Attribute attribute) {
		try {
			return new LiteralItem(text, type);
		} catch (InvalidLiteralItemException e) {
			throw new IllegalArgumentException("Invalid value '" + text + "' for " + attribute.getCompleteName()
					+ " (" + type + ")");
		}
	}

	/** Consumes the next token when it is that keyword or parenthesis. */
	private boolean keyword(String word) {
		if (position < tokens.size() && tokens.get(position).equalsIgnoreCase(word)) {
			position++;
			return true;
		}
		return false;
	}

	private String next(String expected) {
		if (position >= tokens.size()) {
			throw syntax(expected + " is missing");
		}
		return tokens.get(position++);
	}

	private static String shown(String token) {
		return token.startsWith("'") ? token.substring(1) : token;
	}

	private IllegalArgumentException syntax(String message) {
		return new IllegalArgumentException("Invalid QUERY '" + whereText + "': " + message);
	}

	private List<String> tokenize(String text) {
		List<String> list = new ArrayList<String>();
		int i = 0;
		int n = text.length();
		while (i < n) {
			char c = text.charAt(i);
			if (Character.isWhitespace(c)) {
				i++;
			} else if (c == '(' || c == ')') {
				list.add(String.valueOf(c));
				i++;
			} else if (c == '\'') {
				StringBuilder value = new StringBuilder("'");
				i++;
				while (true) {
					if (i >= n) {
						throw syntax("unclosed quote");
					}
					char d = text.charAt(i++);
					if (d != '\'') {
						value.append(d);
					} else if (i < n && text.charAt(i) == '\'') {
						value.append('\'');
						i++;
					} else {
						break;
					}
				}
				list.add(value.toString());
			} else if ("=<>!".indexOf(c) >= 0) {
				int j = i + 1;
				if (j < n && (text.charAt(j) == '=' || (c == '<' && text.charAt(j) == '>'))) {
					j++;
				}
				list.add(text.substring(i, j));
				i = j;
			} else {
				int j = i;
				while (j < n && !Character.isWhitespace(text.charAt(j)) && "()=<>!'".indexOf(text.charAt(j)) < 0) {
					j++;
				}
				list.add(text.substring(i, j));
				i = j;
			}
		}
		return list;
	}
}
