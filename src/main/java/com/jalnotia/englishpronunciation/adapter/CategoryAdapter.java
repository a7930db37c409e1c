/*
 * Backs a list of CategoryEntry rows, each either a native ad row or a category row, choosing the
 * layout in getView from the entry's type. Ad rows are inflated from item_ad_unified, their asset
 * views are registered with the NativeAdView by ViewHolderAdmod, and populateNativeAdView then
 * fills them from the entry's NativeAd. Category rows are built in initContent with title,
 * translation, thumbnail, progress bar and a five-icon star rating, and a click opens
 * PronunciationActivity with that entry. Both row kinds share the same position-based cycle of
 * four title colors and four backgrounds, so the pattern runs on through ad rows.
 */
package com.jalnotia.englishpronunciation.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;

import com.jalnotia.englishpronunciation.PronunciationActivity;
import com.jalnotia.englishpronunciation.R;
import com.jalnotia.englishpronunciation.common.DefMessage;
import com.jalnotia.englishpronunciation.common.Util;
import com.jalnotia.englishpronunciation.entry.CategoryEntry;
import com.google.android.gms.ads.nativead.MediaView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;

import java.util.ArrayList;
import java.util.Objects;

public class CategoryAdapter extends BaseAdapter {
	Context mContext;
    public Resources res;
    ArrayList<CategoryEntry> entries;

	/**
	 * Only swaps the list reference; notifyDataSetChanged is not called here.
	 */
	public void setData(ArrayList<CategoryEntry> entries){
		this.entries = entries;
	}

	public CategoryAdapter(Context mContext, ArrayList<CategoryEntry> entries) {
		this.mContext = mContext;
		this.entries = entries;
	}

	@Override
	public int getCount() {
		return entries.size();
	}

	@Override
	public Object getItem(int position) {
		return  entries.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Uses the entry's own id, so ids stay stable when rows move.
		return entries.get(position).getId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CategoryEntry entry = entries.get(position);
		switch (entry.getType()){
			// Native ad row
			case CategoryEntry.UNIFIED_NATIVE_AD_VIEW_TYPE:
				LayoutInflater inflaterAdmod = (LayoutInflater) mContext
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				// A fresh ad row is inflated on every call, and convertView is never reused for
				// ads.
				View myView = inflaterAdmod.inflate(R.layout.item_ad_unified, null);
				ViewHolderAdmod viewHolderAdmod = new ViewHolderAdmod(myView);
				// The holder must be built before populating, because populateNativeAdView reads
				// the asset views it registered.
				populateNativeAdView(position, entry.getUnifiedNativeAd(), viewHolderAdmod.getAdView());
				ImageView imageView = myView.findViewById(R.id.bg_category);
				setBackgroundCategory(position, imageView);
				return myView;
			case CategoryEntry.CONTENT_TYPE:
				return initContent(convertView, entry, position);
			// Unknown types are rendered as category rows.
			default:
				return initContent(convertView, entry, position);
		}
	}

	private View initContent(View convertView, CategoryEntry entry, int position) {
		// Ad entries get back convertView unchanged; every other entry gets a newly inflated row,
		// so the passed convertView is not recycled.
		if(entry.getType() == CategoryEntry.UNIFIED_NATIVE_AD_VIEW_TYPE){
			return convertView;
		}
		LayoutInflater inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		convertView = inflater.inflate(R.layout.item_category, null);
		ViewHolder holder = new ViewHolder();
		holder.itemCategory = convertView.findViewById(R.id.item_general);
		holder.tvTitle = convertView.findViewById(R.id.tv_title);
		holder.tvTranslate = convertView.findViewById(R.id.tv_translate);
		holder.imgCategory = convertView.findViewById(R.id.img_category);
		holder.bgCategory = convertView.findViewById(R.id.bg_category);
		holder.imgStar1 = convertView.findViewById(R.id.img_star1);
		holder.imgStar2 = convertView.findViewById(R.id.img_star2);
		holder.imgStar3 = convertView.findViewById(R.id.img_star3);
		holder.imgStar4 = convertView.findViewById(R.id.img_star4);
		holder.imgStar5 = convertView.findViewById(R.id.img_star5);
		holder.numberbar = convertView.findViewById(R.id.numberbar);

		convertView.setTag(holder);

		holder.tvTitle.setText(entry.getTitle());
		holder.tvTranslate.setText(entry.getTranslate());
		// Util.getImageId turns the entry's thumbnail value into the drawable id given to
		// setImageResource.
		holder.imgCategory.setImageResource(Util.getImageId(mContext,entry.getThumbnai()));
		holder.numberbar.setProgress(entry.getPercent());

		setTitleColor(position, holder.tvTitle);
		setBackgroundCategory(position, holder.bgCategory);

		// A star value of n lights the first n icons and dims the rest. For example, 3 gives stars
		// 1 to 3 on and 4 to 5 off, while any value outside 1 to 5 dims all five.
		switch (entry.getStar()){
			case 5:
				holder.imgStar1.setImageResource(R.drawable.ic_star_on);
				holder.imgStar2.setImageResource(R.drawable.ic_star_on);
				holder.imgStar3.setImageResource(R.drawable.ic_star_on);
				holder.imgStar4.setImageResource(R.drawable.ic_star_on);
				holder.imgStar5.setImageResource(R.drawable.ic_star_on);
				break;
			case 4:
				holder.imgStar1.setImageResource(R.drawable.ic_star_on);
				holder.imgStar2.setImageResource(R.drawable.ic_star_on);
				holder.imgStar3.setImageResource(R.drawable.ic_star_on);
				holder.imgStar4.setImageResource(R.drawable.ic_star_on);
				holder.imgStar5.setImageResource(R.drawable.ic_star_off);
				break;
			case 3:
				holder.imgStar1.setImageResource(R.drawable.ic_star_on);
				holder.imgStar2.setImageResource(R.drawable.ic_star_on);
				holder.imgStar3.setImageResource(R.drawable.ic_star_on);
				holder.imgStar4.setImageResource(R.drawable.ic_star_off);
				holder.imgStar5.setImageResource(R.drawable.ic_star_off);
				break;
			case 2:
				holder.imgStar1.setImageResource(R.drawable.ic_star_on);
				holder.imgStar2.setImageResource(R.drawable.ic_star_on);
				holder.imgStar3.setImageResource(R.drawable.ic_star_off);
				holder.imgStar4.setImageResource(R.drawable.ic_star_off);
				holder.imgStar5.setImageResource(R.drawable.ic_star_off);
				break;
			case 1:
				holder.imgStar1.setImageResource(R.drawable.ic_star_on);
				holder.imgStar2.setImageResource(R.drawable.ic_star_off);
				holder.imgStar3.setImageResource(R.drawable.ic_star_off);
				holder.imgStar4.setImageResource(R.drawable.ic_star_off);
				holder.imgStar5.setImageResource(R.drawable.ic_star_off);
				break;
			default:
				holder.imgStar1.setImageResource(R.drawable.ic_star_off);
				holder.imgStar2.setImageResource(R.drawable.ic_star_off);
				holder.imgStar3.setImageResource(R.drawable.ic_star_off);
				holder.imgStar4.setImageResource(R.drawable.ic_star_off);
				holder.imgStar5.setImageResource(R.drawable.ic_star_off);
		}

		holder.itemCategory.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, PronunciationActivity.class);
				// The entry is fetched at click time, so after setData the click sends whatever
				// entry the new list holds at this position.
				intent.putExtra(DefMessage.EXTRA_CATEGORY_ENTRY, entries.get(position));
				mContext.startActivity(intent);
			}
		});
		return convertView;
	}

	private void setTitleColor(int pos, TextView textView){
		// Position modulo 4 picks the color: 0 gives text_title_3, 1 gives text_title_2, 2 gives
		// text_title_1 and 3 gives text_title_4. For example, position 6 has remainder 2 and gets
		// text_title_1.
		int value = pos % 4;
		if(value == 0 ){
			textView.setTextColor(mContext.getResources().getColor(R.color.text_title_3));
		}else if(value == 1){
			textView.setTextColor(mContext.getResources().getColor(R.color.text_title_2));
		}else if(value == 2){
			textView.setTextColor(mContext.getResources().getColor(R.color.text_title_1));
		}else{
			textView.setTextColor(mContext.getResources().getColor(R.color.text_title_4));
		}
	}

	private void setBackgroundCategory(int pos, ImageView imageView){
		// The backgrounds cycle bg_img1 to bg_img4 by position modulo 4. For example, position 5
		// has remainder 1 and gets bg_img2.
		switch (pos % 4){
			case 0:
				imageView.setImageResource(R.drawable.bg_img1);
				break;
			case 1:
				imageView.setImageResource(R.drawable.bg_img2);
				break;
			case 2:
				imageView.setImageResource(R.drawable.bg_img3);
				break;
			default:
				imageView.setImageResource(R.drawable.bg_img4);
		}
	}

	static class ViewHolder {
		LinearLayout itemCategory;
		ImageView imgCategory;
		ImageView bgCategory;
		ImageView imgStar1;
		ImageView imgStar2;
		ImageView imgStar3;
		ImageView imgStar4;
		ImageView imgStar5;
		TextView tvTitle;
		TextView tvTranslate;
		ProgressBar numberbar;
	}

	/**
	 * Headline, body and call-to-action views are required and throw NullPointerException if the
	 * holder did not register them. Missing price, store and rating are hidden with GONE, while a
	 * missing advertiser is set to INVISIBLE so its space in the layout stays.
	 */
	private void populateNativeAdView(int position, NativeAd nativeAd, NativeAdView adView) {
		// Set other ad assets.
		((TextView) Objects.requireNonNull(adView.getHeadlineView())).setText(nativeAd.getHeadline());
		((TextView) Objects.requireNonNull(adView.getBodyView())).setText(nativeAd.getBody());
		((Button) Objects.requireNonNull(adView.getCallToActionView())).setText(nativeAd.getCallToAction());

		// Ad headlines follow the same color cycle as category titles.
		setTitleColor(position, (TextView) adView.getHeadlineView());

		// These assets aren't guaranteed to be in every NativeAd, so it's important to
		// check before trying to display them.
		NativeAd.Image icon = nativeAd.getIcon();

		// Without an icon, the freshly inflated icon view keeps its layout default.
		if (icon != null) {
			((ImageView) Objects.requireNonNull(adView.getIconView())).setImageDrawable(nativeAd.getIcon().getDrawable());
		}

		if (nativeAd.getPrice() == null) {
			Objects.requireNonNull(adView.getPriceView()).setVisibility(View.GONE);
		} else {
			Objects.requireNonNull(adView.getPriceView()).setVisibility(View.VISIBLE);
			((TextView) adView.getPriceView()).setText(nativeAd.getPrice());
		}

		if (nativeAd.getStore() == null) {
			Objects.requireNonNull(adView.getStoreView()).setVisibility(View.GONE);
		} else {
			Objects.requireNonNull(adView.getStoreView()).setVisibility(View.VISIBLE);
			((TextView) adView.getStoreView()).setText(nativeAd.getStore());
		}

		if (nativeAd.getStarRating() == null) {
			Objects.requireNonNull(adView.getStarRatingView()).setVisibility(View.GONE);
		} else {
			((RatingBar) Objects.requireNonNull(adView.getStarRatingView()))
					.setRating(nativeAd.getStarRating().floatValue());
			adView.getStarRatingView().setVisibility(View.VISIBLE);
		}

		if (nativeAd.getAdvertiser() == null) {
			Objects.requireNonNull(adView.getAdvertiserView()).setVisibility(View.INVISIBLE);
		} else {
			((TextView) Objects.requireNonNull(adView.getAdvertiserView())).setText(nativeAd.getAdvertiser());
			adView.getAdvertiserView().setVisibility(View.VISIBLE);
		}

		// This method tells the Google Mobile Ads SDK that you have finished populating your
		// native ad view with this native ad. The SDK will populate the adView's MediaView
		// with the media content from this native ad.
		adView.setNativeAd(nativeAd);
	}
	/**
	 * Registers each asset view with the NativeAdView so the SDK can map assets to views. The
	 * constructor is private, so only the enclosing adapter creates holders.
	 */
	public static class ViewHolderAdmod {
		private final NativeAdView adView;
		public NativeAdView getAdView() {
			return adView;
		}
		/**
		 * Constructs a View holder that holds a reference to each view in the NativeAdView.
		 */
		private ViewHolderAdmod(View view) {
			adView = view.findViewById(R.id.ad_view);

			// The media view is registered here and later filled with the ad's media by
			// setNativeAd.
			adView.setMediaView((MediaView) adView.findViewById(R.id.ad_media));
			adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
			adView.setBodyView(adView.findViewById(R.id.ad_body));
			adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
			adView.setIconView(adView.findViewById(R.id.ad_icon));
			adView.setPriceView(adView.findViewById(R.id.ad_price));
			adView.setStarRatingView(adView.findViewById(R.id.ad_stars));
			adView.setStoreView(adView.findViewById(R.id.ad_store));
			adView.setAdvertiserView(adView.findViewById(R.id.ad_advertiser));
		}
	}
}
