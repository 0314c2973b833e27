/*
 * The contract for feed parsers: setData supplies the raw input before parseItems returns the
 * value objects.
 */
package com.obmevio.techlibrary.AppModel.feedParsing;

import java.util.ArrayList;

public interface FeedParser {

	public ArrayList<ValueObject> parseItems(); 

	public void setData(Object data);

	public Object getParsedObject();
}
