package com.obmevio.techlibrary.AppModel.util.observer;

import java.util.Observable;

public class MessageObservable extends Observable {

	/**
	 * Observers are only called if setChanged() was called first on this Observable.
	 */
	public void notifyObserversWithMessage(String message, Message m) {
		notifyObservers(m);
	}
	
	public void notifyObserversWithMessage(String message) {
		notifyObservers(new Message(message));
	}	
}
