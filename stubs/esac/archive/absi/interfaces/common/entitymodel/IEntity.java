/*
 * Stand-in for the archive framework's IEntity: one entity of the data model, stored in the table
 * of the same name, with its attributes (one column each), its links to other entities and the
 * transfer object that holds one of its rows.
 */
package esac.archive.absi.interfaces.common.entitymodel;

import esac.archive.absi.interfaces.common.resultbean.IResultBeanItem;

import java.util.List;
import java.util.Map;

public interface IEntity {

	String getEntityName();

	List<Attribute> getAttributes();

	Attribute getAttribute(String attributeName);

	/** Links of this entity: a local attribute and the attribute of the other entity it refers to. */
	Map<Attribute, Attribute> getLinks();

	/** A new, empty transfer object for one row of this entity. */
	IResultBeanItem createItem();
}
