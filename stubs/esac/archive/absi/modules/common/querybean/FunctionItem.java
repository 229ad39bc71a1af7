/* Stand-in for the archive framework's FunctionItem: an aggregate function over an attribute. */
package esac.archive.absi.modules.common.querybean;

import esac.archive.absi.interfaces.common.entitymodel.LiteralType;

public class FunctionItem extends SelectionItem {
	private static final long serialVersionUID = 1L;

	public enum Function {
		COUNT(LiteralType.LONG), MIN(LiteralType.DOUBLE), MAX(LiteralType.DOUBLE), AVG(LiteralType.DOUBLE), SUM(LiteralType.DOUBLE);

		private final LiteralType returnType;

		Function(LiteralType returnType) {
			this.returnType = returnType;
		}

		public LiteralType getReturnType() {
			return returnType;
		}
	}

	private final Function function;
	private final AttributeItem argument;

	public FunctionItem(Function function, AttributeItem argument) {
		this.function = function;
		this.argument = argument;
	}

	public Function getFunction() {
		return function;
	}

	public AttributeItem getArgument() {
		return argument;
	}

	@Override
	public String toString() {
		return function + "(" + argument + ")";
	}
}
