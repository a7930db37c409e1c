/*
 * A serializable holder for one list row: either a content item (title, translation, thumbnail,
 * video id, description, star count, correct-answer count and percent score) or, when its type is
 * UNIFIED_NATIVE_AD_VIEW_TYPE, a slot carrying a NativeAd. The type field tells the two kinds
 * apart and starts as CONTENT_TYPE. The setters for the score values clamp them into range, and
 * the percent getter clamps again.
 */
package com.jalnotia.englishpronunciation.entry;

import com.google.android.gms.ads.nativead.NativeAd;

import java.io.Serializable;

public class CategoryEntry implements Serializable{


	private static final long serialVersionUID = 1L;
	/**
	 * Starts at -1 until setId is called, so -1 marks an entry with no assigned id.
	 */
	int id=-1;
	String title="";
	String translate="";
	String thumbnai="";
	String videoId="";
	String description="";
	int star=0;
    int correctNumber=0;
    int percent=0;
    public static final int CONTENT_TYPE = 1;
    public static final int UNIFIED_NATIVE_AD_VIEW_TYPE = 2;
    /**
     * Stays CONTENT_TYPE unless setType is called, so a row only becomes an ad slot explicitly.
     */
    private int type = CONTENT_TYPE;
    private NativeAd unifiedNativeAd;

	
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}

	public String getTranslate() {
		return translate;
	}
	public void setTranslate(String translate) {
		this.translate = translate;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public int getStar() {
		return star;
	}
	public void setStar(int star) {
		this.star = star;
	}
	public String getThumbnai() {
		return thumbnai;
	}
	public void setThumbnai(String thumbnai) {
		this.thumbnai = thumbnai;
	}
	public String getVideoId() {
		return videoId;
	}
	public void setVideoId(String videoId) {
		this.videoId = videoId;
	}

    public int getCorrectNumber() {
        return correctNumber;
    }

    /**
     * Negative counts are stored as 0; for example, -3 becomes 0 and 7 stays 7.
     */
    public void setCorrectNumber(int correctNumber) {
        if (correctNumber<0){
            correctNumber=0;
        }
        this.correctNumber = correctNumber;
    }

    /**
     * Clamps into 0..100: 130 is stored as 100, -5 as 0, and 42 unchanged.
     */
    public void setPercent(int percent) {
        if (percent>100){
            percent=100;
        }
        if (percent<0){
            percent=0;
        }
        this.percent = percent;
    }

    /**
     * Clamps again and writes the result back, because the field is package-private and
     * same-package code can assign it directly without going through setPercent.
     */
    public int getPercent() {
        if (percent>100){
            percent=100;
        }
        if (percent<0){
            percent=0;
        }
        return percent;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public NativeAd getUnifiedNativeAd() {
        return unifiedNativeAd;
    }

    public void setUnifiedNativeAd(NativeAd unifiedNativeAd) {
        this.unifiedNativeAd = unifiedNativeAd;
    }
}
