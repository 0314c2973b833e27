/*
 * Casts each Observer notification to Message and passes it to updateWithMessage, an empty hook
 * that subclasses override.
 */
package com.obmevio.techlibrary.AppModel.util.observer;

import java.util.Observable;
import java.util.Observer;

public class MessageObserver implements Observer {

	@Override
	public void update(Observable observable, Object data) {
		Message m = (Message)data;
		updateWithMessage(observable, m);
	}

	public void updateWithMessage(Observable observable, Message message) {
		
	}
}
