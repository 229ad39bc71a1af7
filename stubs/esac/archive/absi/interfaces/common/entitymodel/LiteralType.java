/* Stand-in for the archive framework's LiteralType: the type of an attribute or literal. */
package esac.archive.absi.interfaces.common.entitymodel;

public enum LiteralType {
	STRING, INTEGER, LONG, DOUBLE, BOOLEAN, DATE
}
