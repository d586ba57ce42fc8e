/*
 * Wraps a map of ProductPriceMode records in a Serializable object with a plain getter and setter.
 */
package com.allatro.startpoint.mode;

import java.io.Serializable;
import java.util.Map;

//序列化的map，用于在界面之间传递
public class SerializableMap implements Serializable {

	/**
	 * Null until setMap is called; the wrapper serializes the map only if its own implementation
	 * is serializable.
	 */
	private Map<Integer, ProductPriceMode.Material_prices> map;

	/**
	 * Returns the stored reference itself, so changes made through it show in this object.
	 */
	public Map<Integer, ProductPriceMode.Material_prices> getMap() {
		return map;
	}

	public void setMap(Map<Integer, ProductPriceMode.Material_prices> map) {
		this.map = map;
	}
}
