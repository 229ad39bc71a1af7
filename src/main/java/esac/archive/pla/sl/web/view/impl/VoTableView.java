/*
 * Renders one page of query results as VOTable XML onto the shared print writer. write() drives
 * everything: it emits the header only when output is not streamed or this is page 1. It then
 * declares FIELDs from the first row's keys and builds each row's cells by dispatching on the key
 * type. Finally it closes the table only when output is not streamed or the last record has been
 * reached. Column declarations and row cells both come from walking a row map's key set, so they
 * line up only while every row's map yields its keys in the same order.
 */
package esac.archive.pla.sl.web.view.impl;

import esac.archive.absi.interfaces.common.entitymodel.Attribute;
import esac.archive.absi.interfaces.common.entitymodel.LiteralType;
import esac.archive.absi.interfaces.common.resultbean.IResultBean;
import esac.archive.absi.modules.cl.aio.util.EnvironmentDefs;
import esac.archive.absi.modules.cl.aio.util.VOTABLE;
import esac.archive.absi.modules.common.querybean.EntityItem;
import esac.archive.absi.modules.common.querybean.FunctionItem;
import esac.archive.absi.modules.common.resultbean.PaginationRB;
import esac.archive.absi.modules.common.resultbean.ResultBeanItem;

import java.io.PrintWriter;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public class VoTableView extends MetadataViewImpl {
	private static Logger logger = Logger.getLogger(VoTableView.class);

	/**
	 * Schema namespace written into the root element's attributes by showVOTableHeader.
	 */
	private static final String IVOA_SCHEMA_URL = "http://www.ivoa.net/xml/VOTable/v1.2";

	public VoTableView(final PrintWriter inputPrintWriter,
			final IResultBean inputResultBean, final String inputOidKey,
			final String inputIdKey) {
		super(inputPrintWriter, inputResultBean, inputOidKey, inputIdKey);
	}

	@Override
	public final void write() throws Exception {
		logger.debug("Into VOTableView.write()");
		VOTABLE voTable = new VOTABLE(this.printWriter);
		PaginationRB pagination = this.resultBean.getPaginationRB();
		int numberOfRecords = pagination.getCountItems();
		int numberOfPage = pagination.getPage();
		int pageSize = pagination.getPageSize();
		int lastRecord = pagination.lastElement();
		// Row counter starting at 1; it limits FIELD declarations to the first row and afterwards
		// tells whether any row was written.
		int index = 1;
		ResultBeanItem resultBeanItem = null;
		Map<Object, Object> attributes = null;

		// When streamed, pages after the first continue an already open document, so page 3 writes
		// no header while page 1 does.
		if (!this.streamedFormat || numberOfPage == 1) {
			showVOTableHeader(voTable, numberOfRecords, pageSize,
					numberOfPage, this.streamedFormat);
		}

		while (this.resultBean.hasNextItem()) {
			resultBeanItem = (ResultBeanItem) this.resultBean.nextItem();
			attributes = resultBeanItem.getAttributes();

			//showVOTableFields
			if ((!this.streamedFormat || numberOfPage == 1) && index == 1) {
				showVOTableFields(attributes);
				voTable.add(4);
				voTable.add(5);
			}
			StringBuffer recordLine = new StringBuffer();
			// A fresh model per row keeps the URL pattern values collected for one row from
			// leaking into the next.
			ExtraFieldsModel extraFields = new VotableExtraFieldsModel();

			voTable.add(10);
			Iterator it = attributes.keySet().iterator();

			while (it.hasNext()) {
				Object attributeKey = it.next();

				// Entity keys expand into several cells, one per exported attribute of the nested
				// item.
				if (attributeKey instanceof EntityItem) {
					writeEntityValues((EntityItem) attributeKey, attributes,
							recordLine, extraFields);
				} else if (attributeKey instanceof Attribute) {
					writeAttributeNameAndValue((Attribute) attributeKey,
							attributes, recordLine, extraFields);
				} else if (attributeKey instanceof String) {
					writeStringKeyAndValue((String) attributeKey, attributes,
							recordLine);
				} else if (attributeKey instanceof FunctionItem) {
					recordLine.append("<TD>");
					recordLine.append(getValue(attributes, attributeKey));
					recordLine.append("</TD>");
				} else {
					// Any other key type aborts the write with the document left partly written.
					throw new IllegalStateException(
							"[write] Unexpected class for attributeValue ("
									+ attributeKey.getClass().getName()
									+ "). It should be either instanceof Attribute, EntityItem or FunctionItem");
				}

			}

			// Must run after the key loop, because writeExtraURLValues fills the pattern values
			// during it; link cells go out before the attribute cells, matching the link FIELDs
			// declared first.
			extraFields.printExtraFields(voTable);
			printWriter.print(recordLine);
			voTable.add(11);
			index++;
		}

		// With streaming, lastRecord 40 of 100 leaves the table open for later pages, while 100 of
		// 100 closes it; the closing codes before the footer are written only if at least one row
		// was written.
		if (!this.streamedFormat || lastRecord >= numberOfRecords) {
			if (index != 1) {
				voTable.add(20);
				voTable.add(19);
			}

			showVOTableFooter(voTable);
		}
	}

	private void writeAttributeNameAndValue(Attribute att,
			Map<Object, Object> attributes, StringBuffer recordLine,
			ExtraFieldsModel extraFields) {
		// The value is formatted even for attributes that are not exported, so hidden attributes
		// can still supply link URL pattern values.
		String formattedValue = getValue(attributes, att);

		if (ViewUtils.exportAttribute(att)) {
			recordLine.append("<TD>");
			recordLine.append(formattedValue);
			recordLine.append("</TD>");
		}
		extraFields.writeExtraURLValues(att, formattedValue);
	}

	private void writeStringKeyAndValue(String key,
			Map<Object, Object> attributes, StringBuffer recordLine) {
		Object value = attributes.get(key);

		// A missing or null value is written as the literal text null.
		if (value == null) {
			value = "null";
		}
		recordLine.append("<TD>");
		recordLine.append(value);
		recordLine.append("</TD>");
	}
	
	/**
	 * The map value is cast to ResultBeanItem, and its own attribute map supplies the values for
	 * each attribute chosen by getEntityAttributesToExport.
	 */
	private void writeEntityValues(EntityItem entity, Map<Object, Object> attributes, StringBuffer recordLine, ExtraFieldsModel extraFields) {
		Object valueEntity = attributes.get(entity);
		List<Attribute> attrToExport = ViewUtils.getEntityAttributesToExport(valueEntity, true);
		
		for(int i = 0; i < attrToExport.size(); i++)
		{
			writeAttributeNameAndValue(attrToExport.get(i), 
					((ResultBeanItem)valueEntity).getAttributes(), 
					recordLine, 
					extraFields);
		}
	}

	private void showVOTableHeader(VOTABLE voTable, int numberOfRecords,
			int pageSize, int numberOfPage, boolean inputStreamedFormat)
			throws Exception {
		voTable.add(0, "version=\"1.2\" xmlns=\""
				+ IVOA_SCHEMA_URL + "\"");
		voTable.add(2, "type=\"results\"");
		String description = "PLA Metadata Query Service";
		
		// Counts appear only when not streamed, e.g. "Total number of records: 100, Page Size: 20,
		// Page number: 2", since a streamed header is written once for all pages.
		if (!inputStreamedFormat) {
			description = description + "\nTotal number of records:\t"
					+ numberOfRecords + "\nPage Size:\t" + pageSize
					+ "\nPage number:\t" + numberOfPage;
		}

		voTable.DESCRIPTION(description);
		voTable.INFO("QUERY_STATUS", "OK");
		voTable.add(8);
	}

	private void showVOTableFooter(VOTABLE voTable) throws Exception {
		// Called only at the end of write, after any row-closing codes.
		voTable.add(9);
		voTable.add(3);
		voTable.add(1);
	}

	private void showVOTableFields(Map<Object, Object> attributes)
			throws Exception {
		StringBuffer recordBuffer = new StringBuffer();
		
		// Link FIELDs go first, in the order retrieve, postcard, details, which is the same order
		// printExtraFields writes their cells.
		if(this.showRetrieve) {
			recordBuffer.append("<FIELD ID=\"DATA_LINK\"/>");
		}
		
		if(this.showPostcard) {
			recordBuffer.append("<FIELD ID=\"POSTCARD_LINK\"/>");
		}
		
		if(this.showDetails) {
			recordBuffer.append("<FIELD ID=\"DETAILS_LINK\"/>");	
		}

		Iterator it = attributes.keySet().iterator();

		while (it.hasNext()) {
			Object attributeKey = it.next();

			if (attributeKey instanceof EntityItem) {
				Object valueEntity = attributes.get(attributeKey);
				
				// Passes false here where writeEntityValues passes true, so the declared columns
				// and the written cells depend on these two calls agreeing on the attribute list.
				List<Attribute> attrToExport = ViewUtils.getEntityAttributesToExport(valueEntity, false);
				
				for(int i = 0; i < attrToExport.size(); i++)
				{
					recordBuffer.append(
							writeFieldElement(
									attrToExport.get(i).getCompleteName(), 
									attrToExport.get(i).getLiteralType()));
				}
				
			} else if (attributeKey instanceof Attribute) {
				Attribute att = (Attribute) attributeKey;
				
				if(ViewUtils.exportAttribute(att)) {
					recordBuffer.append(
							writeFieldElement(
									att.getCompleteName(),
									att.getLiteralType()));
				}
				
			} else if (attributeKey instanceof FunctionItem) {
				// A function column takes its type from the function's return type.
				recordBuffer.append(writeFieldElement(ViewUtils
						.formatCompleteFunctionName((FunctionItem) attributeKey),
						((FunctionItem) attributeKey).getFunction()
								.getReturnType()));

			} else if (attributeKey instanceof String) {
				// Plain string keys are always declared as strings.
				recordBuffer.append(writeFieldElement(((String) attributeKey),
						LiteralType.STRING));

			} else {
				throw new IllegalStateException(
						"[showVOTableFields] Unexpected class for attributeValue ("
								+ attributeKey.getClass().getName()
								+ "). It should be either instanceof Attribute, EntityItem or FunctionItem");
			}
		}
		this.printWriter.print(recordBuffer.toString());
	}

	private String writeFieldElement(final String id, final LiteralType literalType) {
		String ucd = null;

		// The match is a case-insensitive substring test, so an id such as "Obs.Source.RA" gets
		// the right ascension UCD, and so does any other id containing "source.ra".
		if (id.toLowerCase().contains("source.ra")) {
			ucd = " ucd=\"pos.eq.ra;\" ";
		} else if (id.toLowerCase().contains("source.dec")) {
			ucd = " ucd=\"pos.eq.dec;\" ";
		}
		
		StringBuffer buffer = new StringBuffer();
		buffer.append("<FIELD ID=\"" + id + "\" ");
		// A missing literal type falls back to STRING.
		buffer.append(VOTABLE.getDataTypeFromLiteralType(literalType == null ? LiteralType.STRING : literalType));
		
		if (ucd != null)
			buffer.append(ucd);
		buffer.append("/>");
		return buffer.toString();
	}

	/**
	 * Inner class so it can read the outer view's show flags directly.
	 */
	class VotableExtraFieldsModel extends ExtraFieldsModel {
		
		VotableExtraFieldsModel() {
			super();
		}

		/**
		 * {@inheritDoc}
		 */
		@Override
		public void printExtraFields(final Object output) {
			VOTABLE table = (VOTABLE) output;

			if (showRetrieve) {
				// The link is built only when every pattern has a collected value; otherwise an
				// empty ACREF still writes a cell, keeping the row's cell count equal to the
				// declared FIELDs.
				if (retrievePatterns.size() == retrievePatternValues.size()) {
					String reference = ViewUtils.replace(retrieveURL,
							retrievePatterns, retrievePatternValues);

					table.add(12);
					table.ACREF("http://" + EnvironmentDefs.getPRODSERVERURL() + reference);
					table.add(13);
				} else {
					table.add(12);
					table.ACREF(""); // In order to output an empty TD
					table.add(13);
				}
			}

			if (showPostcard) {
				if (postcardPatterns.size() == postcardPatternValues.size()) {
					String reference = ViewUtils.replace(postcardURL, postcardPatterns,
							postcardPatternValues);

					table.add(12);
					table.ACREF("http://" + EnvironmentDefs.getPRODSERVERURL() + reference);
					table.add(13);
				} else {
					table.add(12);
					table.ACREF(""); // In order to output an empty TD
					table.add(13);
				}
			}

			if (showDetails) {
				if (detailsPatterns.size() == detailsPatternValues.size()) {
					String reference = ViewUtils.replace(detailsURL, detailsPatterns,
							detailsPatternValues);

					table.add(12);
					table.ACREF("http://" + EnvironmentDefs.getPRODSERVERURL() + reference);
					table.add(13);
				} else {
					table.add(12);
					table.ACREF(""); // In order to output an empty TD
					table.add(13);
				}
			}

		}
	}
}
