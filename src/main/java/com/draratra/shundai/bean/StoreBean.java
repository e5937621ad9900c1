/*
 * Serializable record of one store posting: name, description, reward amount, an int ID, two
 * places, a time and two distances.
 */
package com.draratra.shundai.bean;

import java.io.Serializable;

public class StoreBean implements Serializable {
	private static final long serialVersionUID = 1L;

	public String storeName; // 商家名称
	public String saysomething; // 商家说明
	public String shangjinNum;// 赏金数量

	public int ID;
	public String congPlace;
	public String daoPlace;
	public String time;
	public String distanceFahuo;
	public String distanceYou;
}
