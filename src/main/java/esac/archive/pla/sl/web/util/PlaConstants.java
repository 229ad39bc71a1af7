package esac.archive.pla.sl.web.util;

/**
 * Constants of the PLA web layer.
 */
public final class PlaConstants {

	/** Status of a PLAAVI map-making job (the status column of plaavi_job). */
	public enum PLAAVI_JOBS_STATUS {
		PENDING, SUBMITTED, RUNNING, FINISHED, FAILED
	}

	private PlaConstants() {
	}
}
