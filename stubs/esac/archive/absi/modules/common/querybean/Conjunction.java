/* Stand-in for the archive framework's Conjunction: its operands joined by AND. */
package esac.archive.absi.modules.common.querybean;

import java.util.List;

public class Conjunction extends Condition {
	private static final long serialVersionUID = 1L;

	private final List<Condition> operands;

	public Conjunction(List<Condition> operands) {
		this.operands = operands;
	}

	public List<Condition> getOperands() {
		return operands;
	}

	@Override
	public String toString() {
		return operands.toString().replace(", ", " AND ");
	}
}
