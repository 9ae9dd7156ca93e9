/*
 * Wraps a list of Store records with index-based get and remove, bulk append and clear; setStores
 * must supply the list first, because every other method works on it directly.
 */
package com.jalnovex.contact.client.component.list.common.model;

import java.util.List;

public class StoresResponse extends ResMessage {
	private List<Store> stores;

	public void setStores(List<Store> stores) {
		this.stores = stores;
	}
	public void removeStore(int idx){
		stores.remove(idx);
	}
	public void removeAll(){
		stores.clear();
	}
	public void addStore(List<Store> stores){
		this.stores.addAll(stores);
	}
	public List<Store>  getStores() {
		return stores;
	}
	public Store  getStore(int idx) {
		return stores.get(idx);
	}
	public int size(){
		return stores.size();
	}
}
