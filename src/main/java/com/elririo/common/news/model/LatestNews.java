/*
 * A news item of the service, built from its id and then filled by setters from the service's
 * answer. Its specialties are kept as a list and can round-trip through the single display string.
 * equals and hashCode use only the id, so two instances with the same id count as one in sets and
 * maps whatever their other fields hold. fullyLoaded turns true once GetFullLatestNews has filled
 * the body and related news.
 */
package com.elririo.common.news.model;

import android.graphics.Bitmap;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A news item of the news service. Two items are equal when their ids are. Until it is fully loaded
 * it holds only what the news lists show.
 */
public class LatestNews extends AHealthNews {

	/**
	 * Put between the date and the specialties, and between two specialties.
	 */
	private static final String SPECIALTIES_PREFIX = " | ";
	/**
	 * Used both to join and to split the specialties; split reads it as a regex, which ", "
	 * matches literally.
	 */
	private static final String SPECIALTIES_SEPARATOR = ", ";

	private String subtitle;
	private String teaser;
	private String body;
	/**
	 * Starts as an empty list rather than null, so getSpecialtiesAsString can test isEmpty on a
	 * new item.
	 */
	private List<String> specialties = new ArrayList<String>();
	private String imageUrl;
	private Bitmap image;
	private String thumbImageUrl;
	private Bitmap thumbImage;
	private boolean favorite;
	private boolean flagged;
	private boolean fullyLoaded;
	/**
	 * Null until GetFullLatestNews sets it from the answer's "related" field.
	 */
	private LatestNewsList relatedNews;

	public LatestNews(long id) {
		setId(id);
	}

	public String getSubtitle() {
		return subtitle;
	}

	public void setSubtitle(String subtitle) {
		this.subtitle = subtitle;
	}

	public String getTeaser() {
		return teaser;
	}

	public void setTeaser(String teaser) {
		this.teaser = teaser;
	}

	public String getBody() {
		return body;
	}

	public void setBody(String body) {
		this.body = body;
	}

	public void setSpecialties(List<String> specialties) {
		this.specialties = specialties;
	}

	/**
	 * The text shown right after the date, e.g. " | Cardiologia, Pediatria"; empty without
	 * specialties.
	 */
	public String getSpecialtiesAsString() {
		// An empty list gives "", so no prefix is left hanging after the date.
		if (specialties.isEmpty())
			return "";
		return SPECIALTIES_PREFIX + TextUtils.join(SPECIALTIES_SEPARATOR, specialties);
	}

	/**
	 * Takes back the text getSpecialtiesAsString gives.
	 */
	public void setSpecialties(String specialtiesAsString) {
		// Always starts from a new empty list, so null or text without the prefix clears any
		// earlier specialties. For example, " | A, B" loses its prefix to give "A, B", which
		// splits into ["A", "B"].
		specialties = new ArrayList<String>();
		if (specialtiesAsString != null && specialtiesAsString.startsWith(SPECIALTIES_PREFIX))
			specialties.addAll(Arrays.asList(specialtiesAsString.substring(SPECIALTIES_PREFIX.length()).split(SPECIALTIES_SEPARATOR)));
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public Bitmap getImage() {
		return image;
	}

	public void setImage(Bitmap image) {
		this.image = image;
	}

	public String getThumbImageUrl() {
		return thumbImageUrl;
	}

	public void setThumbImageUrl(String thumbImageUrl) {
		this.thumbImageUrl = thumbImageUrl;
	}

	public Bitmap getThumbImage() {
		return thumbImage;
	}

	public void setThumbImage(Bitmap thumbImage) {
		this.thumbImage = thumbImage;
	}

	public boolean isFavorite() {
		return favorite;
	}

	public void setFavorite(boolean favorite) {
		this.favorite = favorite;
	}

	public boolean isFlagged() {
		return flagged;
	}

	public void setFlagged(boolean flagged) {
		this.flagged = flagged;
	}

	public boolean isFullyLoaded() {
		return fullyLoaded;
	}

	public void setFullyLoaded(boolean fullyLoaded) {
		this.fullyLoaded = fullyLoaded;
	}

	public LatestNewsList getRelatedNews() {
		return relatedNews;
	}

	public void setRelatedNews(LatestNewsList relatedNews) {
		this.relatedNews = relatedNews;
	}

	@Override
	public boolean equals(Object o) {
		// Only the ids are compared, so a partial copy and a fully loaded copy of the same news
		// are equal.
		return o instanceof LatestNews && ((LatestNews) o).getId() == getId();
	}

	@Override
	public int hashCode() {
		// Hashes the boxed id, so equal ids give equal hashes, as equals requires.
		return Long.valueOf(getId()).hashCode();
	}
}
