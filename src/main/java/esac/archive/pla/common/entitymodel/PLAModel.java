/*
 * Builds the single PLA model once. It creates one instance of each of the 27 entity classes,
 * registers 25 links between their attributes, and freezes the entities into a fixed-order list.
 * Every entity's getInstance reads its field from this object, so all code shares the same
 * attribute objects. Those shared objects are what makes the link maps and the transfer objects'
 * attribute keys match. getEntity searches the list by name.
 */
package esac.archive.pla.common.entitymodel;

import esac.archive.absi.interfaces.common.entitymodel.IEntity;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The PLA data model: one field per entity and the links between them (local attribute -> attribute
 * of the other entity), which the query manager follows to join. The links form a tree rooted at
 * RELEASE, so two entities are joined by one path only.
 */
public final class PLAModel {

	/**
	 * Created during class initialization, so the first call to any entity's getInstance triggers
	 * the whole model build.
	 */
	private static final PLAModel INSTANCE = new PLAModel();

	/**
	 * Instance field initializers run before the constructor body, so every entity exists before
	 * the link calls below use it. The entity constructors are package-private, so these are the
	 * only copies.
	 */
	public final ERelease RELEASE = new ERelease();
	public final EFrequency FREQUENCY = new EFrequency();
	public final EMapPeriod MAP_PERIOD = new EMapPeriod();
	public final EDetectorSet DETECTOR_SET = new EDetectorSet();
	public final EMap MAP = new EMap();
	public final EMapTypeKeyword MAP_TYPE_KEYWORD = new EMapTypeKeyword();
	public final EMapExtension MAP_EXTENSION = new EMapExtension();
	public final EFrequencyMap FREQUENCY_MAP = new EFrequencyMap();
	public final EComponentMap COMPONENT_MAP = new EComponentMap();
	public final EMaskMap MASK_MAP = new EMaskMap();
	public final ECmbMap CMB_MAP = new ECmbMap();
	public final ECorrMap CORR_MAP = new ECorrMap();
	public final EDatesObsMap DATES_OBS_MAP = new EDatesObsMap();
	public final EPostcardMap POSTCARD_MAP = new EPostcardMap();
	public final ESourceList SOURCE_LIST = new ESourceList();
	public final ESource SOURCE = new ESource();
	public final ESourceListAssociatedProduct SOURCE_LIST_ASSOCIATED_PRODUCT = new ESourceListAssociatedProduct();
	public final EPostcardSource POSTCARD_SOURCE = new EPostcardSource();
	public final ECosmology COSMOLOGY = new ECosmology();
	public final EPostcardCosmology POSTCARD_COSMOLOGY = new EPostcardCosmology();
	public final EOd OD = new EOd();
	public final ETimeLine TIMELINE = new ETimeLine();
	public final ESciTimeline SCI_TIMELINE = new ESciTimeline();
	public final EHkTimeline HK_TIMELINE = new EHkTimeline();
	public final EPtgTimeline PTG_TIMELINE = new EPtgTimeline();
	public final ETaiTimeline TAI_TIMELINE = new ETaiTimeline();
	public final EOffTimeline OFF_TIMELINE = new EOffTimeline();

	/**
	 * Fixed once in the constructor and never changed afterwards.
	 */
	private final List<IEntity> entities;

	/**
	 * INSTANCE is still null while this runs, so the body must use the fields directly. Calling an
	 * entity's getInstance here would return null.
	 */
	private PLAModel() {
		// link puts local to remote into the entity's LinkedHashMap, keyed by the local attribute.
		// A second link from the same local attribute would replace the first, and here each local
		// attribute is linked once.
		MAP.link(MAP.RELEASE_NAME, RELEASE.NAME);
		MAP.link(MAP.FREQUENCY_VALUE, FREQUENCY.VALUE);
		MAP.link(MAP.MAP_PERIOD_NAME, MAP_PERIOD.NAME);
		MAP_TYPE_KEYWORD.link(MAP_TYPE_KEYWORD.MAP_OID, MAP.MAP_OID);
		MAP_EXTENSION.link(MAP_EXTENSION.MAP_OID, MAP.MAP_OID);
		POSTCARD_MAP.link(POSTCARD_MAP.MAP_OID, MAP.MAP_OID);
		FREQUENCY_MAP.link(FREQUENCY_MAP.MAP_OID, MAP.MAP_OID);
		// FREQUENCY_MAP is the only entity given two links: one to MAP and one to DETECTOR_SET.
		FREQUENCY_MAP.link(FREQUENCY_MAP.DETECTOR_SET_OID, DETECTOR_SET.DETECTOR_SET_OID);
		COMPONENT_MAP.link(COMPONENT_MAP.MAP_OID, MAP.MAP_OID);
		MASK_MAP.link(MASK_MAP.MAP_OID, MAP.MAP_OID);
		CMB_MAP.link(CMB_MAP.MAP_OID, MAP.MAP_OID);
		CORR_MAP.link(CORR_MAP.MAP_OID, MAP.MAP_OID);
		DATES_OBS_MAP.link(DATES_OBS_MAP.MAP_OID, MAP.MAP_OID);
		SOURCE_LIST.link(SOURCE_LIST.RELEASE_NAME, RELEASE.NAME);
		SOURCE.link(SOURCE.SOURCE_LIST_OID, SOURCE_LIST.SOURCE_LIST_OID);
		SOURCE_LIST_ASSOCIATED_PRODUCT.link(SOURCE_LIST_ASSOCIATED_PRODUCT.SOURCE_LIST_OID, SOURCE_LIST.SOURCE_LIST_OID);
		POSTCARD_SOURCE.link(POSTCARD_SOURCE.SOURCE_OID, SOURCE.SOURCE_OID);
		COSMOLOGY.link(COSMOLOGY.RELEASE_NAME, RELEASE.NAME);
		POSTCARD_COSMOLOGY.link(POSTCARD_COSMOLOGY.COSMOLOGY_OID, COSMOLOGY.COSMOLOGY_OID);
		TIMELINE.link(TIMELINE.RELEASE_NAME, RELEASE.NAME);
		SCI_TIMELINE.link(SCI_TIMELINE.TIMELINE_OID, TIMELINE.TIMELINE_OID);
		HK_TIMELINE.link(HK_TIMELINE.TIMELINE_OID, TIMELINE.TIMELINE_OID);
		PTG_TIMELINE.link(PTG_TIMELINE.TIMELINE_OID, TIMELINE.TIMELINE_OID);
		TAI_TIMELINE.link(TAI_TIMELINE.TIMELINE_OID, TIMELINE.TIMELINE_OID);
		OFF_TIMELINE.link(OFF_TIMELINE.TIMELINE_OID, TIMELINE.TIMELINE_OID);

		// Lists all 27 fields in declaration order. An entity added as a field but left out here
		// is missing from getEntities and getEntity. Callers cannot add or replace elements in the
		// list.
		entities = Collections.unmodifiableList(Arrays.<IEntity>asList(RELEASE, FREQUENCY, MAP_PERIOD, DETECTOR_SET,
				MAP, MAP_TYPE_KEYWORD, MAP_EXTENSION, FREQUENCY_MAP, COMPONENT_MAP, MASK_MAP, CMB_MAP, CORR_MAP,
				DATES_OBS_MAP, POSTCARD_MAP, SOURCE_LIST, SOURCE, SOURCE_LIST_ASSOCIATED_PRODUCT, POSTCARD_SOURCE,
				COSMOLOGY, POSTCARD_COSMOLOGY, OD, TIMELINE, SCI_TIMELINE, HK_TIMELINE, PTG_TIMELINE, TAI_TIMELINE,
				OFF_TIMELINE));
	}

	/**
	 * Always the same object, so entity identity comparisons hold across callers.
	 */
	public static PLAModel getInstance() {
		return INSTANCE;
	}

	/** All entities of the model. */
	public List<IEntity> getEntities() {
		// The same unmodifiable list on every call; callers can iterate it but not change it.
		return entities;
	}

	/** The entity of that name (case-insensitive), null when there is none. */
	public IEntity getEntity(String entityName) {
		// Linear scan in list order, returning the first case-insensitive name match. For example,
		// "map" or "Map" yields the MAP entity.
		for (IEntity entity : entities) {
			if (entity.getEntityName().equalsIgnoreCase(entityName)) {
				return entity;
			}
		}
		// Reached on no match, including a null name, since equalsIgnoreCase(null) is false.
		return null;
	}
}
