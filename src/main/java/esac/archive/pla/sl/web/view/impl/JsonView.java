/*
 * Renders a result bean as a JSON document on the view's PrintWriter: a header with the total
 * count and resource class, then a data array with one object per result item. write dispatches
 * each attribute key by type to a writer method. That method appends a key:value pair to a
 * per-record buffer, with a trailing comma and newline after every pair except the last. After the
 * buffer is printed, the inner JsonExtraFieldsModel appends link fields built from URL patterns
 * and the values collected while the attributes were written. In streamed output the header is
 * written only on the first page, and the closing brackets only once the total count is reached.
 */
package esac.archive.pla.sl.web.view.impl;

import esac.archive.absi.interfaces.common.entitymodel.Attribute;
import esac.archive.absi.interfaces.common.entitymodel.LiteralType;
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
import org.json.JSONObject;

public class JsonView extends MetadataViewImpl {

	/**
	 * Printed verbatim as the resourceClass value in the document header.
	 */
	private String resourceClass = "";
	private static Logger logger = Logger.getLogger(JsonView.class);

	public JsonView(PrintWriter printWriter, IResultBean resultBean, String oidKey, String idKey, String resourceClass) {
		super(printWriter, resultBean, oidKey, idKey);
		this.resourceClass = resourceClass;
	}

	/**
	 * This method writes all attributes from the resultBody, each attribute
	 * (even from the entities) is displayed as an item in a JSON format.
	 * 
	 * applies esac.archive.pla.sl.web.view.impl.MetadataViewImpl.write
	 */
	@Override
	public final void write() throws Exception {
		logger.debug("Into JsonView.write()");
		if(resultBean.size() == 0){
			logger.warn("No results found. Returning empty Json document.");
			// The empty document carries total 0 and an empty data array, but no resourceClass.
			printWriter.print(generateEmptyJson());
			return;
			
		}
		List<IResultBeanItem> rbiList = resultBean.getResultBeanItems();

		PaginationRB pagination = resultBean.getPaginationRB();

		int numberOfPage = pagination.getPage();
		// numberOfRecords is the count across all pages and lastRecord marks this page's final
		// item; comparing them tells whether more output follows.
		int numberOfRecords = pagination.getCountItems();
		int lastRecord = pagination.lastElement();

		// Only the first page of a streamed response opens the outer object and the data array.
		if(!streamedFormat || (streamedFormat && numberOfPage == 1))
			// Header
			writeJsonHeader(pagination);
		
		for(int i = 0 ; i < rbiList.size(); i++){

			ResultBeanItem resultBeanItem = (ResultBeanItem) rbiList.get(i);
			Map<Object,Object> attributes = resultBeanItem.getAttributes();
			// Collects this record's pairs so the whole record is printed in one call.
			StringBuffer recordLine = new StringBuffer();
			
			// Record
			if (attributes.keySet().size() > 0 ){
				printWriter.print("{\n");
				
			}
			
			// A fresh model per record, so link values from one record never reach the next.
			ExtraFieldsModel extraFields = new JsonExtraFieldsModel();
			for (Iterator iterator = attributes.keySet().iterator(); iterator.hasNext();) {
				Object attributeKey = iterator.next();
				
				if (attributeKey instanceof EntityItem ) {
					// !iterator.hasNext() marks the final key, whose pair must not end with a
					// comma.
					writeEntityValues((EntityItem)attributeKey, attributes, recordLine, !iterator.hasNext(), extraFields);
				}else if (attributeKey instanceof Attribute) {
					writeAttributeNameAndValue((Attribute)attributeKey, attributes, recordLine, !iterator.hasNext(), extraFields);
				}else if (attributeKey instanceof FunctionItem) {
					writeFunctionNameAndValue((FunctionItem)attributeKey, attributes, recordLine, !iterator.hasNext());
				}else if (attributeKey instanceof String){
					writeStringKeyAndValue((String)attributeKey, attributes, recordLine, !iterator.hasNext());
				} else {
					// Any other key type aborts the whole write.
					throw new IllegalStateException("[write] Unexpected class for attributeValue ("+attributeKey+"). It should be either instanceof Attribute, EntityItem or FunctionItem");
				}
				
			}
			printWriter.print(recordLine);
			// Each extra field starts with its own comma, so it can follow the last pair, which
			// was written without one.
			extraFields.printExtraFields(printWriter);
			
			if (attributes.keySet().size() > 0){				
				// A comma follows every record except the last of this page, unless the stream
				// continues. For example, with a total of 250 and a page ending at 100, the comma
				// stays so the next page's first record continues the array.
				if(i != rbiList.size() - 1 || (streamedFormat && lastRecord < numberOfRecords))
					printWriter.print("},\n");
				else
					printWriter.print("}\n");
			}
			
		}
		
		// The array and outer object close only in a non-streamed document or on the page whose
		// last element reaches the total count.
		if((!streamedFormat || (streamedFormat && lastRecord >= numberOfRecords))){
			// Closing document
			printWriter.print("]");
			printWriter.print("}");
			logger.debug("End of JsonView.write()");
		}
	}

	private void writeJsonHeader(PaginationRB pagination){
		printWriter.print("{");
		// The data array is left open here; write closes it.
		printWriter.print("\"total\":" + pagination.getCountItems() + ",");
		printWriter.print("\"resourceClass\":\"" + resourceClass + "\""+ ",");
		printWriter.print("\"data\":[");
	}

	private void writeAttributeNameAndValue(Attribute att, Map<Object,Object> attributes, StringBuffer recordLine, Boolean lastLine, ExtraFieldsModel extraFields) {
		String formattedValue = getValue(attributes, att);

		// The attribute named by oidKey is also emitted under the key identifier, placed just
		// before its own pair.
		if(att.getCompleteName().equals(oidKey))
			writeIdentifier(recordLine, att, formattedValue);

		recordLine.append("     ");
		recordLine.append("\"");
		// Key dots are replaced, so obs.id becomes obs__id.
		recordLine.append(escapeCharactersForJson(att.getCompleteName()));
		recordLine.append("\"");

		recordLine.append(":");

		// String, date and boolean values, icon attributes and the literal text null are quoted
		// and escaped by JSONObject.quote; other types, such as numbers, are written raw.
		Boolean putQuotes = att.getLiteralType().equals(LiteralType.STRING) || att.getLiteralType().equals(LiteralType.DATE) || att.getLiteralType().equals(LiteralType.BOOLEAN) || formattedValue.equals("null") || ViewUtils.isIconAttribute(att);
		
		recordLine.append((putQuotes) ? JSONObject.quote(formattedValue) : formattedValue);
		if(!lastLine)
			writeEndOfLine(recordLine);

		// Hands the attribute and its value to the extra-fields model, which printExtraFields
		// later uses to fill the link patterns.
		extraFields.writeExtraURLValues(att, formattedValue);
	}
	
	private void writeStringKeyAndValue(String key, Map<Object,Object> attributes, StringBuffer recordLine, Boolean lastLine) {
		Object value = getValue(attributes, key);
		
		recordLine.append("     ");
		recordLine.append("\"");
		recordLine.append(escapeCharactersForJson(key));
		recordLine.append("\"");
		recordLine.append(":");

		// String.valueOf turns a null value into the text null, which is then quoted as "null".
		recordLine.append(JSONObject.quote(String.valueOf(value)));
		
		if(!lastLine)
			writeEndOfLine(recordLine);
	}
	
	
	

	/**
	 * It writes the exportable attributes of the embedded entity (ResultBean)
	 * into the record line.
	 * 
	 * @param ent
	 * @param attributes
	 * @param recordLine
	 * @param lastLine
	 * @param extraFields
	 */
	private void writeEntityValues(EntityItem ent, Map<Object,Object> attributes, StringBuffer recordLine, Boolean lastLine, ExtraFieldsModel extraFields) {
		Object valueEntity = attributes.get(ent);
		List<Attribute> attrToExport = ViewUtils.getEntityAttributesToExport(valueEntity, true);
		Attribute att;
		for (int i = 0; i < attrToExport.size(); i++) {
			att = attrToExport.get(i);
			// Each nested attribute becomes a flat pair in the same record. Only the entity's last
			// attribute is written without a comma, and the comma after the entity is added below
			// unless the entity key itself is last.
			writeAttributeNameAndValue(att, ((ResultBeanItem) valueEntity).getAttributes(), recordLine, i == (attrToExport.size()-1), extraFields);
		}
		
		if(!lastLine)
			writeEndOfLine(recordLine);
	}

	/**
	 * Replaces dots in the given name with "__" for use as a json key.
	 * 
	 * @param record
	 * @return the converted name, or null if record is null
	 */
	private String escapeCharactersForJson(String record){
		if(record == null){
			return null;
		}
		// Example: a.b.c becomes a__b__c.
		return record.replace(".", "__");
	}

	/**
	 * This method generates an empty Json document in order to answer to the client.
	 * @return Empty Json String
	 */
	public static String generateEmptyJson(){
		// Fixed at zero, so the result is always {"total":0,"data":[]}.
		int totalNumberOfResults = 0;

		StringBuffer emptyJson = new StringBuffer();


		emptyJson.append("{");

		emptyJson.append("\"");
		emptyJson.append("total");
		emptyJson.append("\"");

		emptyJson.append(":");
		emptyJson.append(totalNumberOfResults);
		emptyJson.append(",");

		emptyJson.append("\"");
		emptyJson.append("data");
		emptyJson.append("\"");
		emptyJson.append(":");

		emptyJson.append("[");
		emptyJson.append("]");
		emptyJson.append("}");

		return emptyJson.toString();
	}

	private void writeIdentifier(StringBuffer recordLine, Attribute att,
			String formattedValue) {

		recordLine.append("     ");

		recordLine.append("\"");
		recordLine.append("identifier");
		recordLine.append("\"");

		recordLine.append(":");

		// Only string and date values get quotes here, and the value itself is appended without
		// escaping.
		LiteralType attrLiteralType = att.getLiteralType();
		if(attrLiteralType.equals(LiteralType.STRING) || attrLiteralType.equals(LiteralType.DATE))
			recordLine.append("\"");

		recordLine.append(formattedValue);

		if(attrLiteralType.equals(LiteralType.STRING) || attrLiteralType.equals(LiteralType.DATE))
			recordLine.append("\"");

		// Always ends with a comma, since the attribute's own pair always follows the identifier.
		writeEndOfLine(recordLine);
	}

	private void writeFunctionNameAndValue(FunctionItem functionItem, Map<Object, Object> attributes, StringBuffer recordLine, Boolean lastLine) {
		String formattedValue = getValue(attributes, functionItem);

		String functionCompleteName = ViewUtils.formatCompleteFunctionName(functionItem);

		recordLine.append("     ");
		recordLine.append("\"");
		recordLine.append(escapeCharactersForJson(functionCompleteName));
		recordLine.append("\"");

		recordLine.append(":");
		// Function results are always quoted, whatever their type.
		recordLine.append(JSONObject.quote(formattedValue));

		if(!lastLine)
			writeEndOfLine(recordLine);
	}

	private void writeEndOfLine(StringBuffer recordLine){
		// Separator and line break between pairs; the final pair of a record never gets one.
		recordLine.append(",");
		recordLine.append("\n");
	}

	/**
	 *	This class encapsulates the extra fields
	 */
	class JsonExtraFieldsModel extends ExtraFieldsModel{

		JsonExtraFieldsModel(){
			super();
		}

		@Override
		public void printExtraFields(Object output) {

			// Each link is printed only when its flag is on and the model holds as many values as
			// the view has patterns for that URL; ViewUtils.replace then fills the patterns into
			// the URL template.
			if(JsonView.this.showRetrieve && JsonView.this.retrievePatterns.size() == retrievePatternValues.size()){
				StringBuffer showRetrieveLine = new StringBuffer();
				// The leading comma joins the link to the record's preceding pair.
				showRetrieveLine.append(",");
				showRetrieveLine.append("\n");
				
				showRetrieveLine.append("     ");
				
				showRetrieveLine.append("\"");
				showRetrieveLine.append("dataAccessReference");
				showRetrieveLine.append("\"");
				
				showRetrieveLine.append(":");
				showRetrieveLine.append("\"");
				showRetrieveLine.append(ViewUtils.replace(JsonView.this.retrieveURL, JsonView.this.retrievePatterns, retrievePatternValues));
				showRetrieveLine.append("\"");
				((PrintWriter) output).print(showRetrieveLine);
			}
			// Same rule for the quick-look link, with the postcard flag and patterns.
			if(JsonView.this.showPostcard && JsonView.this.postcardPatterns.size() == postcardPatternValues.size()){
				StringBuffer showPostcardLine = new StringBuffer();
				showPostcardLine.append(",");
				showPostcardLine.append("\n");
				
				showPostcardLine.append("     ");
				
				showPostcardLine.append("\"");
				showPostcardLine.append("quickLook");
				showPostcardLine.append("\"");
				
				showPostcardLine.append(":");
				showPostcardLine.append("\"");
				showPostcardLine.append(ViewUtils.replace(JsonView.this.postcardURL, JsonView.this.postcardPatterns, postcardPatternValues));
				showPostcardLine.append("\"");
				((PrintWriter) output).print(showPostcardLine);
			}

			// Same rule for the details link, written under navigationLink.
			if(JsonView.this.showDetails && JsonView.this.detailsPatterns.size() == detailsPatternValues.size()){
				StringBuffer showDetailsLine = new StringBuffer();
				showDetailsLine.append(",");
				showDetailsLine.append("\n");
				
				showDetailsLine.append("     ");

				showDetailsLine.append("\"");
				showDetailsLine.append("navigationLink");
				showDetailsLine.append("\"");
				
				showDetailsLine.append(":");
				showDetailsLine.append("\"");
				showDetailsLine.append(ViewUtils.replace(JsonView.this.detailsURL, JsonView.this.detailsPatterns, detailsPatternValues));
				showDetailsLine.append("\"");
				((PrintWriter) output).print(showDetailsLine);
			}
		}
	}
}
