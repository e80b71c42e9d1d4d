/*
 * Holds one scenic spot. Everything is fixed at construction except the collected flag and the
 * image list. The collected flag is set by ScenicMarkThread after the collection lookup.
 */
package com.qz.liang.toumaps.entity.option;

import java.util.ArrayList;
import java.util.List;

/**
 * 景点。desc为简介，longDesc为详情页的介绍；mLat/mLng为景点中心点，lt/rb为区域的左上和右下角
 */
public class ScenicDetail {
	private int id = 0;
	private String name = null;
	private String desc = null;
	private String longDesc = null;
	private boolean collected = false;
	private int colCount = 0;
	private int city = 0;
	private String coverImg = null;
	private double ltLat = 0;
	private double ltLng = 0;
	private double rbLat = 0;
	private double rbLng = 0;
	private double mLat = 0;
	private double mLng = 0;
	/** 景点图片文件名 */
	private List images = new ArrayList();

	public ScenicDetail(int id, String name, String desc, String longDesc,
			boolean collected, int colCount, int city, String coverImg,
			double ltLat, double ltLng, double rbLat, double rbLng,
			double mLat, double mLng) {
		this.id = id;
		this.name = name;
		this.desc = desc;
		this.longDesc = longDesc;
		this.collected = collected;
		this.colCount = colCount;
		this.city = city;
		this.coverImg = coverImg;
		this.ltLat = ltLat;
		this.ltLng = ltLng;
		this.rbLat = rbLat;
		this.rbLng = rbLng;
		this.mLat = mLat;
		this.mLng = mLng;
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getDesc() {
		return desc;
	}

	/**
	 * Returns longDesc, the detail-page text, not the short desc.
	 */
	public String getDescription() {
		return longDesc;
	}

	public String getCoverImg() {
		return coverImg;
	}

	public int getColCount() {
		return colCount;
	}

	public boolean isCollected() {
		return collected;
	}

	public void setCollected(boolean collected) {
		this.collected = collected;
	}

	/**
	 * Appends in call order; duplicates are kept.
	 */
	public void addImage(String img) {
		images.add(img);
	}

	/**
	 * Returns the internal list itself, so additions made by the caller change this spot.
	 */
	public List getImages() {
		return images;
	}

	/**
	 * Returns the centre point, not a corner of the area.
	 */
	public double getLat() {
		return mLat;
	}

	public double getLng() {
		return mLng;
	}
}
