/*
 * Translates one QueryBean into parameterized PostgreSQL text. The constructor does all the work
 * in one pass: rendering the selection, filter and ordering records every entity the query touches
 * in named and every literal in parameters, in placeholder order. When a release user is given,
 * release-bound entities are named too; a breadth-first search over the model's entity links then
 * joins each named entity along a fewest-links path from the core entity, and a release rule is
 * added for each joined entity bound to a release. select and count only combine the stored pieces
 * with their parameter lists.
 */
package esac.archive.pla.ifsd.model.actions;

import esac.archive.absi.interfaces.common.entitymodel.Attribute;
import esac.archive.absi.interfaces.common.entitymodel.IEntity;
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
import esac.archive.absi.modules.common.querybean.PaginationQB;
import esac.archive.absi.modules.common.querybean.QueryBean;
import esac.archive.absi.modules.common.querybean.SelectionItem;
import esac.archive.pla.common.entitymodel.PLAModel;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The SQL of one QueryBean: the core entity is that of the first selection item; every other entity
 * the query names is joined along the shortest path of entity links. Values go as parameters.
 */
class PlaQuerySql {

	private static final String RELEASE = "RELEASE";

	private final QueryBean query;
	/**
	 * Entities that must appear in FROM, by name, core first; filled as columns are rendered and,
	 * with a release user, by nameReleaseBound.
	 */
	private final Map<String, IEntity> named = new LinkedHashMap<String, IEntity>();
	/**
	 * Bound values in placeholder order: selection literals, filter literals, then one user name
	 * per release rule.
	 */
	private final List<Object> parameters = new ArrayList<Object>();
	private final String columns;
	private final String fromWhere;
	private final String orderBy;

	/**
	 * @param query the query
	 * @param releaseUser null for no release rule; else the user whose releases are seen besides the public ones
	 */
	PlaQuerySql(QueryBean query, String releaseUser) {
		this.query = query;
		List<SelectionItem> selection = query.getSelectionItems();
		if (selection == null || selection.isEmpty()) {
			throw new IllegalArgumentException("The query selects nothing");
		}
		// The first selection item decides the core entity, which heads FROM and roots the join
		// search.
		IEntity core = entityOf(selection.get(0));
		named.put(core.getEntityName(), core);
		List<String> cols = new ArrayList<String>();
		for (SelectionItem item : selection) {
			if (item instanceof EntityItem) {
				for (Attribute attribute : ((EntityItem) item).getEntity().getAttributes()) {
					cols.add(column(attribute));
				}
			} else {
				// Non-entity items go through operand, so a selected literal becomes a placeholder
				// and adds a parameter.
				cols.add(operand(item));
			}
		}
		columns = String.join(", ", cols);
		List<String> conditions = new ArrayList<String>();
		// The filter is rendered before any release rule is added, so its parameters come first,
		// matching its place in WHERE.
		if (query.getSearchFilter() != null) {
			conditions.add(condition(query.getSearchFilter()));
		}
		List<String> orders = new ArrayList<String>();
		if (query.getOrderByList() != null) {
			for (OrderBy order : query.getOrderByList()) {
				// Order items name attributes, so their entities get joined as well; e.g. a
				// descending FILE of POSTCARD_MAP renders as "postcard_map"."file" DESC.
				orders.add(column(order.getItem().getAttribute()) + (order.isAscending() ? " ASC" : " DESC"));
			}
		}
		orderBy = orders.isEmpty() ? "" : " ORDER BY " + String.join(", ", orders);

		StringBuilder from = new StringBuilder(" FROM ").append(id(core.getEntityName()));
		if (releaseUser != null) {
			// Loops over a copy because nameReleaseBound adds to named during the loop.
			for (IEntity entity : new ArrayList<IEntity>(named.values())) {
				nameReleaseBound(entity);
			}
		}
		// Must follow all naming, since join walks only the entities present in named at that
		// moment.
		List<IEntity> joined = join(core, from);
		if (releaseUser != null) {
			for (IEntity entity : joined) {
				// Rules come after the query's own conditions, so their user-name parameters are
				// appended last.
				String rule = releaseRule(entity, releaseUser);
				if (rule != null) {
					conditions.add(rule);
				}
			}
		}
		// All conditions are ANDed, e.g. a filter a = ? plus one rule gives WHERE a = ? AND
		// (rule).
		fromWhere = from + (conditions.isEmpty() ? "" : " WHERE " + String.join(" AND ", conditions));
	}

	/** SELECT of the asked page, with parameters {@link #selectParameters()}. */
	String select() {
		// LIMIT and OFFSET are placeholders whose values selectParameters appends after all
		// others.
		return "SELECT " + (query.isDistinct() ? "DISTINCT " : "") + columns + fromWhere + orderBy
				+ (query.getPaginationQB() == null ? "" : " LIMIT ? OFFSET ?");
	}

	List<Object> selectParameters() {
		List<Object> all = new ArrayList<Object>(parameters);
		PaginationQB page = query.getPaginationQB();
		if (page != null) {
			// Negative sizes clamp to 0 and the offset is computed as long: page 3 of size 50
			// gives LIMIT 50 OFFSET 100, and page 0 or below gives offset 0.
			all.add(Math.max(page.getPageSize(), 0));
			all.add(Math.max(page.getPage() - 1, 0) * (long) Math.max(page.getPageSize(), 0));
		}
		return all;
	}

	/** The count of all rows of the query, with parameters {@link #countParameters()}. */
	String count() {
		// DISTINCT or an aggregate changes what one result row is, so the full select is counted
		// as a subquery; otherwise counting over FROM and WHERE is enough and ORDER BY is dropped.
		if (query.isDistinct() || hasFunction()) {
			return "SELECT COUNT(*) FROM (SELECT " + (query.isDistinct() ? "DISTINCT " : "") + columns + fromWhere + ") AS q";
		}
		return "SELECT COUNT(*)" + fromWhere;
	}

	List<Object> countParameters() {
		// Returns the live list, not a copy.
		return parameters;
	}

	private boolean hasFunction() {
		for (SelectionItem item : query.getSelectionItems()) {
			if (item instanceof FunctionItem) {
				return true;
			}
		}
		return false;
	}

	/**
	 * A function item yields the entity of its argument attribute; any other kind of item has no
	 * entity to be the core.
	 */
	private static IEntity entityOf(SelectionItem item) {
		if (item instanceof AttributeItem) {
			return ((AttributeItem) item).getAttribute().getEntity();
		} else if (item instanceof EntityItem) {
			return ((EntityItem) item).getEntity();
		} else if (item instanceof FunctionItem) {
			return ((FunctionItem) item).getArgument().getAttribute().getEntity();
		}
		throw new IllegalArgumentException("No entity in selection item " + item);
	}

	/** Appends the joins from the core entity to every named entity; returns all entities of the FROM. */
	private List<IEntity> join(IEntity core, StringBuilder from) {
		// Breadth-first over the links, both directions: parent entity and join condition of each entity reached
		Map<String, List<Object[]>> edges = new HashMap<String, List<Object[]>>();
		// Each link is stored in both directions with the same ON text, so a path may follow a
		// link backward.
		for (IEntity entity : PLAModel.getInstance().getEntities()) {
			for (Map.Entry<Attribute, Attribute> link : entity.getLinks().entrySet()) {
				IEntity remote = link.getValue().getEntity();
				String on = qualified(link.getKey()) + " = " + qualified(link.getValue());
				edges.computeIfAbsent(entity.getEntityName(), k -> new ArrayList<Object[]>()).add(new Object[] { remote, on });
				edges.computeIfAbsent(remote.getEntityName(), k -> new ArrayList<Object[]>()).add(new Object[] { entity, on });
			}
		}
		Map<String, Object[]> parent = new HashMap<String, Object[]>();
		// parent doubles as the visited set; the core's null entry marks the root.
		parent.put(core.getEntityName(), null);
		Deque<IEntity> queue = new ArrayDeque<IEntity>(Collections.singleton(core));
		while (!queue.isEmpty()) {
			IEntity entity = queue.poll();
			for (Object[] edge : edges.getOrDefault(entity.getEntityName(), Collections.<Object[]>emptyList())) {
				IEntity next = (IEntity) edge[0];
				// First discovery wins, so breadth-first order gives each entity a fewest-links
				// path; ties go to whichever link the model lists first.
				if (!parent.containsKey(next.getEntityName())) {
					parent.put(next.getEntityName(), new Object[] { entity, edge[1] });
					queue.add(next);
				}
			}
		}
		Map<String, IEntity> joined = new LinkedHashMap<String, IEntity>();
		joined.put(core.getEntityName(), core);
		for (IEntity target : named.values()) {
			// A named entity with no link path from the core makes the query invalid.
			if (!parent.containsKey(target.getEntityName())) {
				throw new IllegalArgumentException("No link between " + core.getEntityName() + " and " + target.getEntityName());
			}
			List<Object[]> path = new ArrayList<Object[]>();
			// Climbs parent pointers only up to an entity already joined, so shared prefixes join
			// once: with core A, C reached via A to B to C, then D via B to D, only D is added for
			// the second target.
			for (IEntity step = target; !joined.containsKey(step.getEntityName()); ) {
				Object[] up = parent.get(step.getEntityName());
				// Prepending restores core-to-target order, so each INNER JOIN's ON clause refers
				// only to tables already in FROM.
				path.add(0, new Object[] { step, up[1] });
				step = (IEntity) up[0];
			}
			for (Object[] step : path) {
				IEntity entity = (IEntity) step[0];
				from.append(" INNER JOIN ").append(id(entity.getEntityName())).append(" ON ").append(step[1]);
				joined.put(entity.getEntityName(), entity);
			}
		}
		// Includes the intermediate entities, so release rules also apply to tables joined only as
		// stepping stones.
		return new ArrayList<IEntity>(joined.values());
	}

	/** Names (so joins) the release-bound entities the entity's links lead to: their rows decide which rows are kept. */
	private void nameReleaseBound(IEntity entity) {
		// Follows outgoing links depth-first; every entity along the way with a link into RELEASE
		// gets named, so join pulls it and its path into FROM.
		for (Attribute remote : entity.getLinks().values()) {
			if (RELEASE.equals(remote.getEntity().getEntityName())) {
				named.putIfAbsent(entity.getEntityName(), entity);
			} else {
				nameReleaseBound(remote.getEntity());
			}
		}
	}

	/** Keeps rows of public releases and of the user's ones; null when the entity is not bound to a release. */
	private String releaseRule(IEntity entity, String user) {
		IEntity release = PLAModel.getInstance().RELEASE;
		String userReleases = "SELECT release_name FROM user_release WHERE user_name = ?";
		// The RELEASE table itself is filtered on its own public flag and name.
		if (RELEASE.equals(entity.getEntityName())) {
			parameters.add(user);
			// One user-name parameter per rule, matching the single placeholder of the
			// user_release subquery.
			return "(" + qualified(release.getAttribute("IS_PUBLIC")) + " = TRUE OR " + qualified(release.getAttribute("NAME"))
					+ " IN (" + userReleases + "))";
		}
		for (Map.Entry<Attribute, Attribute> link : entity.getLinks().entrySet()) {
			Attribute remote = link.getValue();
			// Only a link to RELEASE's NAME attribute counts, and the first such link decides;
			// RELEASE is read through a subquery here rather than joined.
			if (RELEASE.equals(remote.getEntity().getEntityName()) && "NAME".equals(remote.getAttributeName())) {
				parameters.add(user);
				String local = qualified(link.getKey());
				return "(" + local + " IN (SELECT " + id("NAME") + " FROM " + id(RELEASE) + " WHERE " + id("IS_PUBLIC")
						+ " = TRUE) OR " + local + " IN (" + userReleases + "))";
			}
		}
		return null;
	}

	private String condition(Condition condition) {
		if (condition instanceof Comparison) {
			Comparison comparison = (Comparison) condition;
			String left = operand(comparison.getLeftOperand());
			SelectionItem right = comparison.getRightOperand();
			// A null right side becomes IS NULL for EQ and IS NOT NULL for NE, because = NULL
			// never matches in SQL; other operators keep a literal NULL, and no parameter is
			// added.
			if (right == null || right instanceof LiteralItem && ((LiteralItem) right).getValue() == null) {
				if (comparison.getType() == Comparison.Type.EQ || comparison.getType() == Comparison.Type.NE) {
					return left + (comparison.getType() == Comparison.Type.EQ ? " IS NULL" : " IS NOT NULL");
				}
				return left + " " + comparison.getType().getOperator() + " NULL";
			}
			return left + " " + comparison.getType().getOperator() + " " + operand(right);
		} else if (condition instanceof Like) {
			Like like = (Like) condition;
			return operand(like.getLeftOperand()) + " LIKE " + operand(like.getRightOperand());
		} else if (condition instanceof Conjunction || condition instanceof Disjunction) {
			boolean and = condition instanceof Conjunction;
			List<Condition> operands = and ? ((Conjunction) condition).getOperands() : ((Disjunction) condition).getOperands();
			if (operands == null || operands.isEmpty()) {
				// An empty conjunction is TRUE and an empty disjunction FALSE, the neutral values
				// of AND and OR.
				return and ? "TRUE" : "FALSE";
			}
			List<String> parts = new ArrayList<String>();
			for (Condition operand : operands) {
				parts.add(condition(operand));
			}
			// Parenthesized so that, nested inside another AND or OR, the group keeps its meaning.
			return "(" + String.join(and ? " AND " : " OR ", parts) + ")";
		}
		throw new IllegalArgumentException("Unsupported condition " + condition);
	}

	private String operand(SelectionItem item) {
		if (item instanceof AttributeItem) {
			return column(((AttributeItem) item).getAttribute());
		} else if (item instanceof LiteralItem) {
			// Values are bound as parameters, never spliced into the SQL text.
			parameters.add(((LiteralItem) item).getValue());
			return "?";
		} else if (item instanceof FunctionItem) {
			FunctionItem function = (FunctionItem) item;
			// The function's enum name is used verbatim as the SQL function, e.g. a function named
			// MAX over an attribute renders as MAX("entity"."attribute").
			return function.getFunction().name() + "(" + column(function.getArgument().getAttribute()) + ")";
		}
		throw new IllegalArgumentException("Unsupported operand " + item);
	}

	/** The column of an attribute the query names: its entity is joined. */
	private String column(Attribute attribute) {
		// Naming the entity here is what makes every attribute reference pull its table into the
		// joins.
		named.putIfAbsent(attribute.getEntity().getEntityName(), attribute.getEntity());
		return qualified(attribute);
	}

	static String qualified(Attribute attribute) {
		return id(attribute.getEntity().getEntityName()) + "." + id(attribute.getAttributeName());
	}

	/** An identifier as PostgreSQL folds the unquoted name, quoted (safe from key words). */
	static String id(String name) {
		// Lower-cased, then double-quoted, e.g. DETECTOR_NAME becomes "detector_name".
		return "\"" + name.toLowerCase() + "\"";
	}
}
