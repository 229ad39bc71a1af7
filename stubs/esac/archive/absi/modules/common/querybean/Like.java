/* Stand-in for the archive framework's Like: an attribute matched against a pattern. */
package esac.archive.absi.modules.common.querybean;

public class Like extends Condition {
	private static final long serialVersionUID = 1L;

	private final AttributeItem leftOperand;
	private final LiteralItem rightOperand;

	public Like(AttributeItem leftOperand, LiteralItem rightOperand) {
		this.leftOperand = leftOperand;
		this.rightOperand = rightOperand;
	}

	public AttributeItem getLeftOperand() {
		return leftOperand;
	}

	public LiteralItem getRightOperand() {
		return rightOperand;
	}

	@Override
	public String toString() {
		return "(" + leftOperand + " LIKE " + rightOperand + ")";
	}
}
