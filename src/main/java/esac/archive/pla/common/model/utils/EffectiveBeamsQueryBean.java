/*
 * Holds the parameters of an effective beams request. The frequency/release pairs and the query
 * type are fixed at construction; coordinates, nside, region of interest and HEALPix indexes are
 * optional and stay null until set. toString joins every field for logging.
 */
package esac.archive.pla.common.model.utils;

import esac.archive.absi.modules.common.querybean.geometry.Circle;
import esac.archive.absi.modules.common.querybean.geometry.coordinatesystems.Coordinates2D;

import java.io.Serializable;
import java.util.List;

/**
 * Parameters of an effective beams request (BEAM, REP_BEAM*) asked of the processing server.
 */
public class EffectiveBeamsQueryBean implements Serializable {
	private static final long serialVersionUID = 1L;

	/** One beam at a position, the beams of a region, or the average beam of a region's corners. */
	public enum QueryType {
		SINGLE, MULTIPLE, AVERAGE
	}

	/**
	 * Kept as given: the bean neither copies nor checks it, so a null or empty list passes through
	 * unchanged.
	 */
	private final List<FrequencyReleaseTuple> frequencyReleaseList;
	private final QueryType queryType;
	/**
	 * The optional fields below are plain holders: no setter validates or copies its argument, and
	 * null means the setter was never called.
	 */
	private List<Coordinates2D> coordinatesList;
	private Integer nside;
	private Circle regionOfInterest;
	private List<String> healpixIndexes;

	public EffectiveBeamsQueryBean(List<FrequencyReleaseTuple> frequencyReleaseList, QueryType queryType) {
		this.frequencyReleaseList = frequencyReleaseList;
		this.queryType = queryType;
	}

	public List<FrequencyReleaseTuple> getFrequencyReleaseList() {
		return frequencyReleaseList;
	}

	public QueryType getQueryType() {
		return queryType;
	}

	public List<Coordinates2D> getCoordinatesList() {
		return coordinatesList;
	}

	public void setCoordinatesList(List<Coordinates2D> coordinatesList) {
		this.coordinatesList = coordinatesList;
	}

	public Integer getNside() {
		return nside;
	}

	public void setNside(Integer nside) {
		this.nside = nside;
	}

	public Circle getRegionOfInterest() {
		return regionOfInterest;
	}

	public void setRegionOfInterest(Circle regionOfInterest) {
		this.regionOfInterest = regionOfInterest;
	}

	public List<String> getHealpixIndexes() {
		return healpixIndexes;
	}

	public void setHealpixIndexes(List<String> healpixIndexes) {
		this.healpixIndexes = healpixIndexes;
	}

	@Override
	public String toString() {
		// Lists print through their elements' toString, so a tuple shows as frequency/releaseName,
		// e.g. 100/R2 for frequency 100 and a release named R2.
		return "EffectiveBeamsQueryBean[type=" + queryType + ", frequencyRelease=" + frequencyReleaseList
				+ ", coordinates=" + coordinatesList + ", nside=" + nside + ", roi=" + regionOfInterest
				+ ", healpixIndexes=" + healpixIndexes + "]";
	}
}
