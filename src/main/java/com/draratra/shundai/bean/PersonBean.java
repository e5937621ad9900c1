/*
 * Serializable holder for a user's name plus a second name field.
 */
package com.draratra.shundai.bean;

import java.io.Serializable;

/**
 * 用户信息bean
 * 
 */
public class PersonBean implements Serializable {
	private static final long serialVersionUID = 1L;

	public String name;// 用户名
	public String name_detail;
}
