package com.jalnovex.contact.client.component.list.common.model;

/**
 * Wrapper holding a single store: {"store":{...}}.
 */
public class StoreResponse extends ResMessage {
	private Store store;

	public Store getStore() {
		return store;
	}
}
