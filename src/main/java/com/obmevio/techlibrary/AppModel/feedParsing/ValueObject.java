/*
 * A marker type with no members that lets ArticleVO and TechTopicVO share the parser and database
 * lists.
 */
package com.obmevio.techlibrary.AppModel.feedParsing;

public interface ValueObject{

}
