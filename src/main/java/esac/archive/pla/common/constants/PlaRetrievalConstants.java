package esac.archive.pla.common.constants;

/**
 * Constants of the PLA data retrievals.
 */
public final class PlaRetrievalConstants {

	/** The products a retrieval element may ask for (its "ProductType" value). */
	public enum PlaProductType {
		REP_MAP, REP_MAP_ALL, REP_BEAM, REP_BEAM_ALL, BEAM, TOI_CUTTING, REP_MAP_AND_BEAM, REP_MAP_PREV_IMG,
		REP_MAP_PLAAVI
	}

	private PlaRetrievalConstants() {
	}
}
