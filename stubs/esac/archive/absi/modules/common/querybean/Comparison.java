/* Stand-in for the archive framework's Comparison: two operands and an operator; a null right operand means IS NULL. */
package esac.archive.absi.modules.common.querybean;

public class Comparison extends Condition {
	private static final long serialVersionUID = 1L;

	public enum Type {
		EQ("="), NE("<>"), LT("<"), LE("<="), GT(">"), GE(">=");

		private final String operator;

		Type(String operator) {
			this.operator = operator;
		}

		public String getOperator() {
			return operator;
		}
	}

	private final Type type;
	private final SelectionItem leftOperand;
	private final SelectionItem rightOperand;

	public Comparison(Type type, SelectionItem leftOperand, SelectionItem rightOperand) {
		this.type = type;
		this.leftOperand = leftOperand;
		this.rightOperand = rightOperand;
	}

	public Type getType() {
		return type;
	}

	public SelectionItem getLeftOperand() {
		return leftOperand;
	}

	public SelectionItem getRightOperand() {
		return rightOperand;
	}

	@Override
	public String toString() {
		return "(" + leftOperand + " " + type.getOperator() + " " + rightOperand + ")";
	}
}
