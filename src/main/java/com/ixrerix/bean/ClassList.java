/*
 * Plain bean holding one name string through a getter and setter.
 */
package com.ixrerix.bean;

public class ClassList {
	private String name;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
