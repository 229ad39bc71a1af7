package esac.archive.pla.common.model.transferobjects;

import esac.archive.pla.common.entitymodel.EFrequencyMap;

/** A row of FREQUENCY_MAP: its map file is getFile() (folder) / getMapId() (file name). */
public class FrequencyMapTO extends MapTO {
	private static final long serialVersionUID = 1L;

	@Override
	public Long getMapOid() {
		return longValue(EFrequencyMap.getInstance().MAP_OID);
	}

	@Override
	public String getMapId() {
		return text(EFrequencyMap.getInstance().MAP_ID);
	}

	public String getFile() {
		return text(EFrequencyMap.getInstance().FILE);
	}
}
