package esac.archive.pla.sl.web.view.impl;

import esac.archive.absi.interfaces.common.entitymodel.Attribute;
import esac.archive.absi.interfaces.common.resultbean.IResultBean;
import esac.archive.absi.modules.cl.aio.interfaces.MetadataDisplayInterface;

import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Base of the metadata views (JSON, CSV, VOTable): one page of a query result written to the
 * response, with the retrieve, postcard and details links the resource class shows.
 */
public abstract class MetadataViewImpl implements MetadataDisplayInterface {

	private static final String DATE_PATTERN = "yyyy-MM-dd HH:mm:ss";

	protected final PrintWriter printWriter;
	protected final IResultBean resultBean;
	protected final String oidKey;
	protected final String idKey;

	/** True when the result is written in several pages (header once, footer at the last page). */
	protected boolean streamedFormat = false;

	protected boolean showRetrieve = false;
	protected String retrieveURL;
	protected List<String> retrievePatterns = Collections.emptyList();

	protected boolean showPostcard = false;
	protected String postcardURL;
	protected List<String> postcardPatterns = Collections.emptyList();

	protected boolean showDetails = false;
	protected String detailsURL;
	protected List<String> detailsPatterns = Collections.emptyList();

	public MetadataViewImpl(PrintWriter printWriter, IResultBean resultBean, String oidKey, String idKey) {
		this.printWriter = printWriter;
		this.resultBean = resultBean;
		this.oidKey = oidKey;
		this.idKey = idKey;
	}

	/** Writes the page of results to the print writer. */
	public abstract void write() throws Exception;

	public void show() throws Exception {
		write();
		printWriter.flush();
	}

	public void setStreamedFormat(boolean streamedFormat) {
		this.streamedFormat = streamedFormat;
	}

	/** The retrieve link: url with ${ENTITY.ATTR} patterns, shown when url is not null. */
	public void setRetrieve(String url, List<String> patterns) {
		showRetrieve = url != null;
		retrieveURL = url;
		retrievePatterns = patterns == null ? Collections.<String>emptyList() : patterns;
	}

	public void setPostcard(String url, List<String> patterns) {
		showPostcard = url != null;
		postcardURL = url;
		postcardPatterns = patterns == null ? Collections.<String>emptyList() : patterns;
	}

	public void setDetails(String url, List<String> patterns) {
		showDetails = url != null;
		detailsURL = url;
		detailsPatterns = patterns == null ? Collections.<String>emptyList() : patterns;
	}

	/**
	 * The value of the key as text: "null" for null, dates as yyyy-MM-dd HH:mm:ss, anything else as
	 * its text (escaping for the format is left to the view).
	 */
	protected String getValue(Map<?, ?> attributes, Object key) {
		Object value = attributes.get(key);
		if (value == null) {
			return "null";
		}
		if (value instanceof Date) {
			return new SimpleDateFormat(DATE_PATTERN).format((Date) value);
		}
		if (value instanceof LocalDateTime) {
			return ((LocalDateTime) value).format(DateTimeFormatter.ofPattern(DATE_PATTERN));
		}
		return value.toString();
	}

	/**
	 * Values of one row for the link patterns: each attribute value the row writes is kept under
	 * every pattern naming that attribute, so that a list reaches the size of its patterns once the
	 * row has given them all, in pattern order.
	 */
	protected abstract class ExtraFieldsModel {

		protected final List<String> retrievePatternValues = new ArrayList<String>();
		protected final List<String> postcardPatternValues = new ArrayList<String>();
		protected final List<String> detailsPatternValues = new ArrayList<String>();

		private final String[] retrieveSlots = new String[retrievePatterns.size()];
		private final String[] postcardSlots = new String[postcardPatterns.size()];
		private final String[] detailsSlots = new String[detailsPatterns.size()];

		public void writeExtraURLValues(Attribute att, String value) {
			String name = att.getCompleteName();
			fill(retrievePatterns, retrieveSlots, retrievePatternValues, name, value);
			fill(postcardPatterns, postcardSlots, postcardPatternValues, name, value);
			fill(detailsPatterns, detailsSlots, detailsPatternValues, name, value);
		}

		private void fill(List<String> patterns, String[] slots, List<String> values, String name, String value) {
			if (!patterns.contains(name)) {
				return;
			}
			for (int i = 0; i < slots.length; i++) {
				if (patterns.get(i).equals(name)) {
					slots[i] = value;
				}
			}
			values.clear();
			for (String slot : slots) {
				if (slot != null) {
					values.add(slot);
				}
			}
		}

		/** Writes the links of the row to the output (a PrintWriter or a VOTABLE). */
		public abstract void printExtraFields(Object output);
	}
}
