/*
 * Carries the parameters of a map cutout request. The galactic center and region width are fixed
 * at construction; resolution, projection, drizzling, rotation, map list, simulation settings and
 * column indexes are optional and stay null until set. The inner MapItem names one map by id
 * together with the columns to keep per extension index. toString lists every field for logging.
 */
package esac.archive.pla.common.model.utils;

import esac.archive.absi.modules.common.querybean.geometry.coordinatesystems.Angle;
import esac.archive.absi.modules.common.querybean.geometry.coordinatesystems.GalacticCoordinates;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Parameters of a map cutout (REP_MAP*, REP_BEAM*, REP_MAP_PLAAVI) asked of the processing server.
 */
public class RepMapQueryBean implements Serializable {
	/**
	 * Because MapItem is an inner class, serializing a MapItem also serializes the RepMapQueryBean
	 * that encloses it.
	 */
	private static final long serialVersionUID = 1L;

	public enum ProjectionType {
		GNOMONIC, ORTHOGRAPHIC
	}

	/** A map to cut and, per extension index, the columns to keep. */
	public class MapItem implements Serializable {
		private static final long serialVersionUID = 1L;

		private final String mapOid;
		/**
		 * LinkedHashMap keeps extensions in the order they were first added, which is also the
		 * order getExtensionColumns and toString show them.
		 */
		private final Map<Integer, List<String>> extensionColumns = new LinkedHashMap<Integer, List<String>>();

		public MapItem(String mapOid) {
			this.mapOid = mapOid;
		}

		/**
		 * Adding the same extension index again replaces its column list but keeps its original
		 * position in the map.
		 */
		public void addExtensionColumns(Integer extensionIndex, List<String> columns) {
			extensionColumns.put(extensionIndex, columns);
		}

		public String getMapOid() {
			return mapOid;
		}

		public Map<Integer, List<String>> getExtensionColumns() {
			return extensionColumns;
		}

		@Override
		public String toString() {
			return mapOid + extensionColumns;
		}
	}

	private final GalacticCoordinates center;
	private final Angle roiWidth;
	private Angle resolution;
	private ProjectionType projectionType;
	/**
	 * Boxed flags: null stands for not set, distinct from an explicit false.
	 */
	private Boolean useDrizzling;
	private Angle rotation;
	/**
	 * The wildcard type lets one field hold either kind of map list; readers must check or cast
	 * each element themselves.
	 */
	private List<?> mapList;
	private String mcSimulation;
	private Boolean simulationNoise;
	private List<String> columnIndex;

	public RepMapQueryBean(GalacticCoordinates center, Angle roiWidth) {
		this.center = center;
		this.roiWidth = roiWidth;
	}

	public GalacticCoordinates getCenter() {
		return center;
	}

	public Angle getRoiWidth() {
		return roiWidth;
	}

	public Angle getResolution() {
		return resolution;
	}

	public void setResolution(Angle resolution) {
		this.resolution = resolution;
	}

	public ProjectionType getProjectionType() {
		return projectionType;
	}

	public void setProjectionType(ProjectionType projectionType) {
		this.projectionType = projectionType;
	}

	public Boolean getUseDrizzling() {
		return useDrizzling;
	}

	public void setUseDrizzling(Boolean useDrizzling) {
		this.useDrizzling = useDrizzling;
	}

	public Angle getRotation() {
		return rotation;
	}

	public void setRotation(Angle rotation) {
		this.rotation = rotation;
	}

	/** The maps to cut: MapItems, or map ids (PLAAVI). */
	public List<?> getMapList() {
		return mapList;
	}

	public void setMapList(List<?> mapList) {
		this.mapList = mapList;
	}

	public String getMcSimulation() {
		return mcSimulation;
	}

	public void setMcSimulation(String mcSimulation) {
		this.mcSimulation = mcSimulation;
	}

	public Boolean getSimulationNoise() {
		return simulationNoise;
	}

	public void setSimulationNoise(Boolean simulationNoise) {
		this.simulationNoise = simulationNoise;
	}

	public List<String> getColumnIndex() {
		return columnIndex;
	}

	public void setColumnIndex(List<String> columnIndex) {
		this.columnIndex = columnIndex;
	}

	@Override
	public String toString() {
		return "RepMapQueryBean[center=" + center + ", roiWidth=" + roiWidth + ", resolution=" + resolution
				+ ", projection=" + projectionType + ", drizzling=" + useDrizzling + ", rotation=" + rotation
				+ ", maps=" + mapList + ", columns=" + columnIndex + ", simulationNoise=" + simulationNoise
				+ ", mcSimulation=" + mcSimulation + "]";
	}
}
