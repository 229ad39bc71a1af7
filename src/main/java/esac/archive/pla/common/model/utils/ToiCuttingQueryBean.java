/*
 * Holds a TOI cutting request. The TOI list, galactic center, region width and start/end dates are
 * fixed at construction, while the detector list and the pointing and ring-granularity flags are
 * optional and stay null until set.
 */
package esac.archive.pla.common.model.utils;

import esac.archive.absi.modules.common.querybean.geometry.coordinatesystems.Angle;
import esac.archive.absi.modules.common.querybean.geometry.coordinatesystems.GalacticCoordinates;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

/**
 * Parameters of a TOI cutting (TOI_CUTTING) asked of the processing server.
 */
public class ToiCuttingQueryBean implements Serializable {
	private static final long serialVersionUID = 1L;

	private final List<String> tois;
	private final GalacticCoordinates center;
	private final Angle roiWidth;
	/**
	 * Date is mutable and is stored and returned as the same object, so a change made outside the
	 * bean alters its start or end.
	 */
	private final Date start;
	private final Date end;
	private List<String> detectorList;
	private Boolean addPointing;
	private Boolean ringGranularity;

	public ToiCuttingQueryBean(List<String> tois, GalacticCoordinates center, Angle roiWidth, Date start, Date end) {
		this.tois = tois;
		this.center = center;
		this.roiWidth = roiWidth;
		this.start = start;
		this.end = end;
	}

	public List<String> getTois() {
		return tois;
	}

	public GalacticCoordinates getCenter() {
		return center;
	}

	public Angle getRoiWidth() {
		return roiWidth;
	}

	public Date getStart() {
		return start;
	}

	public Date getEnd() {
		return end;
	}

	public List<String> getDetectorList() {
		return detectorList;
	}

	public void setDetectorList(List<String> detectorList) {
		this.detectorList = detectorList;
	}

	public Boolean getAddPointing() {
		return addPointing;
	}

	public void setAddPointing(Boolean addPointing) {
		this.addPointing = addPointing;
	}

	public Boolean getRingGranularity() {
		return ringGranularity;
	}

	public void setRingGranularity(Boolean ringGranularity) {
		this.ringGranularity = ringGranularity;
	}

	@Override
	public String toString() {
		// Dates print as epoch milliseconds through getTime, e.g. one second after the epoch
		// prints as 1000; a null date prints as null instead of throwing.
		return "ToiCuttingQueryBean[tois=" + tois + ", center=" + center + ", roiWidth=" + roiWidth
				+ ", start=" + (start == null ? null : start.getTime()) + ", end=" + (end == null ? null : end.getTime())
				+ ", detectors=" + detectorList + ", addPointing=" + addPointing
				+ ", ringGranularity=" + ringGranularity + "]";
	}
}
