/*
 * Renders a result bean as CSV text on the view's PrintWriter, with one line per result item,
 * preceded by a header line of column names. write walks each item's attribute map once and builds
 * the header (through writeCsvHeader) and the record side by side, so for the first item both
 * follow the same key order. A nested entity item expands into one column per exportable
 * attribute. Every value and column name passes through escapeCharactersForCsv and is then wrapped
 * in double quotes.
 */
package esac.archive.pla.sl.web.view.impl;

import esac.archive.absi.interfaces.common.entitymodel.Attribute;
import esac.archive.absi.interfaces.common.resultbean.IResultBean;
import esac.archive.absi.interfaces.common.resultbean.IResultBeanItem;
import esac.archive.absi.modules.common.querybean.EntityItem;
import esac.archive.absi.modules.common.querybean.FunctionItem;
import esac.archive.absi.modules.common.resultbean.PaginationRB;
import esac.archive.absi.modules.common.resultbean.ResultBeanItem;

import java.io.PrintWriter;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public class CsvView extends MetadataViewImpl{


	private static Logger logger = Logger.getLogger(CsvView.class);

	/**
	 * Placed only between fields: each append first checks whether the line already holds text, so
	 * no line starts with a comma.
	 */
	private static final String CSV_SEPARATOR = ",";
	
	/**
	 * Every field is wrapped in this character, and escapeCharactersForCsv doubles it inside
	 * values.
	 */
	public static final String QUOTES = "\"";
	public static final String END_OF_LINE  = "\n";

	public CsvView(PrintWriter printWriter, IResultBean resultBean, String oidKey, String idKey) {
		super(printWriter, resultBean, oidKey, idKey);
	}
	
	/**
	 * This method writes all attributes from the resultBody, each attribute
	 * (even from the entities) is displayed as one column using comma as field
	 * separator.
	 * 
	 * applies esac.archive.pla.sl.web.view.impl.MetadataViewImpl.write
	 */
	@Override
	public final void write() throws Exception {
		logger.debug("Into CsvView.write()");
		// An empty result writes nothing at all, not even the header line.
		if(resultBean.size() == 0){
			logger.warn("No results found. Returning empty CSV document.");
			return;
		}
		
		PaginationRB pagination = resultBean.getPaginationRB();
		// In streamed output only page 1 carries the header, so later pages continue the same
		// table without repeating it.
		int numberOfPage = pagination.getPage();		
		
		List<IResultBeanItem> rbiList = resultBean.getResultBeanItems();
		// Counts the records written in this call; the header is built and printed only while it
		// is 0, so column names come from the first item's keys.
		int recordNumber = 0;
		
		for(int i = 0 ; i < rbiList.size(); i++){
			ResultBeanItem resultBeanItem = (ResultBeanItem) rbiList.get(i);
			Map<Object,Object> attributes = resultBeanItem.getAttributes();
			// Both buffers are fresh for each item; headerLine stays empty for every item after
			// the first.
			StringBuffer recordLine = new StringBuffer();
			StringBuffer headerLine = new StringBuffer();
			for (Iterator iterator = attributes.keySet().iterator(); iterator.hasNext();) {
				Object attributeKey = iterator.next();

				// The condition reduces to: not streamed, or streamed and on page 1.
				if(!streamedFormat || (streamedFormat && numberOfPage == 1))
					// Note that the header must appear only once in the  streamed output
					if(recordNumber == 0)
						writeCsvHeader(headerLine, attributeKey, attributes);
				
				// An entity key maps to a nested ResultBeanItem; each attribute that ViewUtils
				// marks for export becomes its own quoted column.
				if (attributeKey instanceof EntityItem ) {
					
					Object valueEntity = attributes.get(attributeKey);
					List<Attribute> attrToExport = ViewUtils.getEntityAttributesToExport(valueEntity, false);

					// The separator before an entity block is skipped when the entity has nothing
					// to export, so no empty column appears.
					if (recordLine.length() > 0 && attrToExport.size() > 0) {
						recordLine.append(CSV_SEPARATOR);
					}

					for (int j = 0; j < attrToExport.size(); j++) {
						recordLine.append(QUOTES);
						recordLine.append(escapeCharactersForCsv(getValue(((ResultBeanItem)valueEntity).getAttributes(), attrToExport.get(j))));
						recordLine.append(QUOTES);
						if (j < attrToExport.size() - 1) {
							recordLine.append(CSV_SEPARATOR);
						}
					}

				} else if(!(attributeKey instanceof Attribute || attributeKey instanceof FunctionItem)) {
					// Keys that are not EntityItem, Attribute or FunctionItem are written only
					// when they are Strings; any other type is left out of the record, while
					// writeCsvHeader throws for it.
					if(attributeKey instanceof String){
						if (recordLine.length() > 0){
							recordLine.append(CSV_SEPARATOR);
						}
						Object value = attributes.get(attributeKey);
						// A missing value is written as the text null, giving "null" in the field.
						if(value == null)
							value = "null";
						recordLine.append(QUOTES);
						recordLine.append(escapeCharactersForCsv(value.toString()));
						recordLine.append(QUOTES);
					}
				}else{					
					// Function items are always written; plain attributes are written only when
					// ViewUtils allows their export, matching the header rule in writeCsvHeader.
					if (!(attributeKey instanceof Attribute) || ViewUtils.exportAttribute((Attribute)attributeKey)){
						if (recordLine.length() > 0){
							recordLine.append(CSV_SEPARATOR);
						}
					String value = getValue(attributes, attributeKey);
					recordLine.append(QUOTES);
					recordLine.append(escapeCharactersForCsv(value));
					recordLine.append(QUOTES);
					}
				}
			}
			// The header goes out just before the first record, followed by its own line break.
			if(!streamedFormat || (streamedFormat && numberOfPage == 1))
				if(recordNumber == 0){
					printWriter.print(headerLine);
					printWriter.print(END_OF_LINE);
				}
			printWriter.print(recordLine);
			printWriter.print(END_OF_LINE);
			recordNumber++;
		}
		logger.debug("End of CsvView.write()");
	}

	/**
	 * It appends to the CSV header line the column names for the given attribute key.
	 * 
	 * @param headerLine
	 * @param attributeKey
	 * @param attributes
	 */
	private void writeCsvHeader(StringBuffer headerLine,Object attributeKey, Map<Object, Object> attributes) {
		String header = null;
				
		if (attributeKey instanceof EntityItem ) {
			Object valueEntity = attributes.get(attributeKey);
			List<Attribute> attrToExport = ViewUtils.getEntityAttributesToExport(valueEntity, false);
			
			// Mirrors the record logic in write, with the same separator rules and export filters,
			// so each column name lines up with its value.
			if (headerLine.length() > 0  && !attrToExport.isEmpty()){
				headerLine.append(CSV_SEPARATOR);
			}
			
			for(int i = 0; i < attrToExport.size(); i++){
				header = attrToExport.get(i).getCompleteName();
				headerLine.append(QUOTES);
				headerLine.append(escapeCharactersForCsv(header));
				headerLine.append(QUOTES);
				
				if(i < attrToExport.size() - 1)
					headerLine.append(CSV_SEPARATOR);
			}
			
		} else if (!(attributeKey instanceof Attribute || attributeKey instanceof FunctionItem)) {
			if (attributeKey instanceof String) {
				header = (String) attributeKey;
				if (headerLine.length() > 0) {
					headerLine.append(CSV_SEPARATOR);
				}
				headerLine.append(QUOTES);
				headerLine.append(escapeCharactersForCsv(header));
				headerLine.append(QUOTES);
			} else {
				// Unlike write, which skips unknown key types, the header path fails here and
				// stops the whole export.
				throw new IllegalStateException("[writeCsvHeader] Unexpected class for attributeValue ("
						+ attributeKey.getClass().getName()
						+ "). It should be either instanceof Attribute, EntityItem or FunctionItem");
			}
		}
		else{
			if(!(attributeKey instanceof Attribute) || (attributeKey instanceof Attribute && ViewUtils.exportAttribute((Attribute) attributeKey))){
			// Attributes use their complete name; function items use the name ViewUtils formats
			// from the function.
			header = (attributeKey instanceof Attribute) ? ((Attribute) attributeKey).getCompleteName() : ViewUtils.formatCompleteFunctionName((FunctionItem) attributeKey);
			
			if (headerLine.length() > 0){
				headerLine.append(CSV_SEPARATOR);
			}
			
			headerLine.append(QUOTES);
			headerLine.append(escapeCharactersForCsv(header));
			headerLine.append(QUOTES);
			}
		}
	}
	
	/**
	 * Escapes double quotes for the csv format by doubling them.
	 * 
	 * @param record
	 * @return the escaped text, or null if record is null
	 */
	private String escapeCharactersForCsv(String record){
		
		// A null input yields null, which StringBuffer.append then writes as the four characters
		// null.
		if(record == null){
			return null;
		}
		
		// Example: a"b becomes a""b, and write outputs it as "a""b".
		return record.replace(QUOTES, QUOTES + QUOTES);
	}
	
}
