/*
 * A serializable record for one vocabulary word or phrase, holding its text fields, a star count,
 * a remind flag and the raw mp3 audio bytes. getImageUrl builds an image address from two string
 * resources and the title.
 */
package com.jalnotia.englishpronunciation.entry;

import android.content.Context;

import com.jalnotia.englishpronunciation.R;

import java.io.Serializable;

public class VocabularyEntry implements Serializable{




	private static final long serialVersionUID = 1L;
	int id=-1;
	String title="";
	String translate="";
    String viRaw="";
	String thumbnai="";
	/**
	 * Has no default, so it stays null until setMp3. FavoriteFragment.playMp3 returns early on
	 * null.
	 */
	byte[] mp3;
	String pinyin="";
	int star=0;
	boolean isRemind = false;
	
	
	public boolean isRemind() {
		return isRemind;
	}
	public void setRemind(boolean isRemind) {
		this.isRemind = isRemind;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public byte[] getMp3() {
		return mp3;
	}
	public void setMp3(byte[] mp3) {
		this.mp3 = mp3;
	}
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}

	public String getTranslate() {
		// A null translation is returned as an empty string, so callers can use the result without
		// a null check.
		return translate==null?"":translate;
	}
	public void setTranslate(String translate) {
		this.translate = translate;
	}
	public String getPinyin() {
		return pinyin;
	}
	public void setPinyin(String pinyin) {
		this.pinyin = pinyin;
	}
	public String getViRaw() {
		return viRaw;
	}
	public void setViRaw(String viRaw) {
		this.viRaw = viRaw;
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

    /**
     * Joins host, key_app and the title lowercased with spaces removed, plus ".png"; for example,
     * the title "Good Morning" ends in "goodmorning.png". A null title throws a
     * NullPointerException.
     */
    public String getImageUrl(Context context) {
        return context.getString(R.string.host)+ context.getString(R.string.key_app)
                + title.toLowerCase().replace(" ","")+".png";
    }
}
