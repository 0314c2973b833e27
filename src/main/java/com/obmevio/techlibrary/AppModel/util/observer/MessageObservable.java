package com.obmevio.techlibrary.AppModel.util.observer;

import android.os.Handler;
import android.os.Looper;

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

	/**
	 * Gives the answer of a background request to the observers on the main thread.
	 */
	protected void answer(final Message m) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				setChanged();
				notifyObserversWithMessage(m.getMessage(), m);
			}
		});
	}
}
