/* Stand-in for the archive framework's Disjunction: its operands joined by OR. */
package esac.archive.absi.modules.common.querybean;

import java.util.List;

public class Disjunction extends Condition {
	private static final long serialVersionUID = 1L;

	private final List<Condition> operands;

	public Disjunction(List<Condition> operands) {
		this.operands = operands;
	}

	public List<Condition> getOperands() {
		return operands;
	}

	@Override
	public String toString() {
		return operands.toString().replace(", ", " OR ");
	}
}
