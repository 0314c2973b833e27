/*
 * Streams JSON from receivedData with Gson's JsonReader and turns each object into a value object
 * that the subclass creates with getArrayValueObject and fills in parseData. parse reads a single
 * object into parsedObject, while parseArray reads a top-level array and appends each object to
 * parsedArray. parseData must advance the reader on every call, or the hasNext loop never ends.
 * Errors are logged and swallowed, and closing the reader also closes the stream, so each stream
 * can be parsed only once.
 */
package com.obmevio.techlibrary.AppModel.feedParsing;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.obmevio.techlibrary.Utils.Utils;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

public abstract class JSONFeedParser {

	protected InputStream receivedData;

	private Object parsedObject;

	/**
	 * This list is never cleared, so repeated parseArray calls keep appending to the same list.
	 */
	private ArrayList<ValueObject> parsedArray = new ArrayList<ValueObject>();

	protected JsonReader reader;

	protected void parse() {

		try {
			reader = new JsonReader(new InputStreamReader(receivedData));
			// Passing false keeps the single object out of parsedArray; read it back with
			// getParsedObject.
			parseDataObject(false);
		} catch (Exception e) {
			Utils.logPages(e.getLocalizedMessage());
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (Exception e) {
					Utils.logPages(e.getLocalizedMessage());
				}

			}
		}

	}

	protected void parseArray() {

		try {
			reader = new JsonReader(new InputStreamReader(receivedData));
			parseDataArray();
		} catch (Exception e) {
			Utils.logPages(e.getLocalizedMessage());
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (Exception e) {
					Utils.logPages(e.getLocalizedMessage());
				}

			}
		}

	}

	protected void parseDataArray() throws IOException {

		Utils.logParsing("Init parsing Array: ");

		int indiceElement = 0;
		reader.beginArray();
		JsonToken nextToken = reader.peek();
		// Example: [{"a":1},{"b":2}] loops twice, leaving two objects in parsedArray and the
		// second one as parsedObject. The closing bracket is peeked but never consumed.
		while (nextToken != JsonToken.END_ARRAY) {
			Utils.logParsing("Parsing Element of array: " + indiceElement);
			parseDataObject(true);

			indiceElement++;
			nextToken = reader.peek();
		}

	}

	private void parseDataObject(boolean isArrayObject) throws IOException {

		if (findNextTokenType(JsonToken.BEGIN_OBJECT)) {
			reader.beginObject();

			parsedObject = getArrayValueObject();

			while (reader.hasNext()) {
				parseData(parsedObject);
			}
			if (findNextTokenType(JsonToken.END_OBJECT)) {
				reader.endObject();
				if (isArrayObject)
					parsedArray.add((ValueObject) parsedObject);
			}
		}

	}

	protected abstract Object getArrayValueObject();

	protected abstract void parseData(Object obj) throws IOException;

	private boolean findNextTokenType(JsonToken token) throws IOException {

		JsonToken nextToken = reader.peek();

		while (nextToken != JsonToken.END_DOCUMENT) {

			if (nextToken == token)
				return true;
			else {
				consume(nextToken);
				nextToken = reader.peek();
			}

		}

		return false;
	}

	/**
	 * Opening brackets are entered rather than skipped, so the token search descends into nested
	 * structures; for example, parse on [{"x":1}] steps into the array and reads the inner object.
	 */
	private void consume(JsonToken token) throws IOException {

		switch (token) {
		case BEGIN_ARRAY:
			reader.beginArray();
			break;
		case END_ARRAY:
			reader.endArray();
			break;
		case BEGIN_OBJECT:
			reader.beginObject();
			break;
		case END_OBJECT:
			reader.endObject();
			break;
		default:
			reader.skipValue();
			break;

		}
	}

	protected Object getParsedObject() {
		return parsedObject;
	}

	protected ArrayList<ValueObject> getParsedArray() {
		return parsedArray;
	}

}
