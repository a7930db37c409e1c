/*
 * Shows a list of phrase entries as rows with the title, translation, pinyin, a star rating and a
 * favourite icon, and handles taps on each row. A row tap opens the practice screen with the
 * current list, or plays the entry's stored MP3 bytes when the adapter is in search mode. The
 * speaker button hands playback to the OnClickPhrase callback if one was given, and otherwise uses
 * the same local MP3 player. Filtering always searches the list given to the constructor and swaps
 * the displayed list for the matches. Favourite toggles are written to BookMarkDB and to the entry
 * itself.
 */
package com.jalnotia.englishpronunciation.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import at.markushi.ui.CircleButton;

import com.jalnotia.englishpronunciation.PracticePhraseActivity;
import com.jalnotia.englishpronunciation.R;
import com.jalnotia.englishpronunciation.common.Def;
import com.jalnotia.englishpronunciation.common.DefMessage;
import com.jalnotia.englishpronunciation.common.Util;
import com.jalnotia.englishpronunciation.database.BookMarkDB;
import com.jalnotia.englishpronunciation.entry.VocabularyEntry;
import com.mivavo.learnenglish.interfaceobject.OnClickPhrase;

import mivavo.lib.common.UtilLanguage;
import mivavo.lib.common.UtilStorage;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;

public class PhraseAdapter extends BaseAdapter implements Filterable {

	Activity mContext;
	/**
	 * The list the rows are drawn from. The filter and setData replace it, so count, items and
	 * positions always refer to the list currently shown.
	 */
	ArrayList<VocabularyEntry> entries;
	/**
	 * The list that filtering searches. It is set only in the constructor, so each new query
	 * starts from the full list and not from earlier results.
	 */
	private ArrayList<VocabularyEntry> lstfilter;
	PhraseFilter phrasefilter = new PhraseFilter();
	/**
	 * One player is shared by all rows, so starting a new sound reuses or replaces the previous
	 * player.
	 */
	MediaPlayer mp;
	boolean isSearch = false;
	/**
	 * Row positions to highlight. Both start at -1, which matches no row. If both point at the
	 * same row, the red reminder style wins over the green current style.
	 */
	int posReminder = -1;
	int indexCurrent = -1;

	OnClickPhrase onclickPhrase;

	public PhraseAdapter(Activity mContext, ArrayList<VocabularyEntry> data,
						 OnClickPhrase onclickPhrase) {
		this.mContext = mContext;
		this.entries = data;
		this.lstfilter = data;
		this.onclickPhrase = onclickPhrase;
	}

	public void setIndexCurrent(int index) {
		indexCurrent = index;
	}

	public void setPosReminder(int pos) {
		posReminder = pos;
	}

	public void setSearch(boolean search) {
		isSearch = search;
	}

	public ArrayList<VocabularyEntry> getEntries() {
		return entries;
	}

	public ArrayList<VocabularyEntry> getData() {
		return entries;
	}

	/**
	 * Only the displayed list changes here; filtering still searches the constructor's list.
	 */
	public void setData(ArrayList<VocabularyEntry> data) {
		this.entries = data;
	}

	/**
	 * Caches each row's child views in the row's tag, so recycled rows skip the findViewById
	 * lookups.
	 */
	static class ViewHolder {
		LinearLayout lnItemPhrase;
		TextView tvenglish, tvtranslate, tvPinyin;
		CircleButton icspeak;
		ImageView imgFav;
		LinearLayout lnStar;
		ImageView imgStar1, imgStar2, imgStar3, imgStar4, imgStar5;
		ImageButton imgTranslate;
		ImageView imgSound, imgDictionary;
	}

	@Override
	public int getCount() {
		return entries.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the entry's id, the same value getItemId gives, not the entry object.
		return entries.get(position).getId();
	}

	@Override
	public long getItemId(int position) {
		return entries.get(position).getId();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {

			LayoutInflater mInflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = mInflater.inflate(R.layout.item_phrase, null);
			holder = new ViewHolder();
			holder.lnItemPhrase = convertView
					.findViewById(R.id.ln_item_phrase);
			holder.tvenglish = convertView
					.findViewById(R.id.tvenglish);
			holder.tvtranslate = convertView
					.findViewById(R.id.tvtranslate);
			holder.tvPinyin = convertView
					.findViewById(R.id.tv_pinyin);
			holder.imgFav = convertView.findViewById(R.id.img_fav);
			holder.icspeak = convertView
					.findViewById(R.id.ic_speak);
			holder.lnStar = convertView
					.findViewById(R.id.ln_star);
			holder.imgStar1 = convertView
					.findViewById(R.id.img_star1);
			holder.imgStar2 = convertView
					.findViewById(R.id.img_star2);
			holder.imgStar3 = convertView
					.findViewById(R.id.img_star3);
			holder.imgStar4 = convertView
					.findViewById(R.id.img_star4);
			holder.imgStar5 = convertView
					.findViewById(R.id.img_star5);
			holder.imgTranslate = convertView
					.findViewById(R.id.img_translate);
			holder.imgSound = convertView
					.findViewById(R.id.img_sound);
			holder.imgDictionary = convertView
					.findViewById(R.id.img_dictionary);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		VocabularyEntry entry = entries.get(position);

		// An empty translation hides the text and shows the translate button instead; a non-empty
		// one does the reverse.
		if (entry.getTranslate().equals("")) {
			holder.tvtranslate.setVisibility(View.GONE);
			holder.imgTranslate.setVisibility(View.VISIBLE);
		} else {
			holder.tvtranslate.setVisibility(View.VISIBLE);
			holder.imgTranslate.setVisibility(View.GONE);
		}

		// The dictionary button only shows for single words. "hello" keeps it, while "good
		// morning" hides it because the trimmed title still contains a space.
		if (entry.getTitle().trim().contains(" ")) {
			holder.imgDictionary.setVisibility(View.GONE);
		} else {
			holder.imgDictionary.setVisibility(View.VISIBLE);
		}

		holder.tvtranslate.setText(entry.getTranslate());

		holder.tvenglish.setText(entry.getTitle());

		holder.tvPinyin.setText(entry.getPinyin());
		// Every branch sets all three colours, so a recycled row never keeps the highlight of the
		// row it last showed.
		if (position == posReminder) {
			holder.tvenglish.setTextColor(mContext.getResources().getColor(
					R.color.text_red_500_color));
			holder.icspeak.setColor(mContext.getResources().getColor(R.color.background_red_500_color));
			holder.imgSound.setColorFilter(Color.WHITE);
		} else if (position == indexCurrent) {
			holder.tvenglish.setTextColor(mContext.getResources().getColor(
					R.color.light_green_kiwi_color));
			holder.icspeak.setColor(mContext.getResources().getColor(R.color.light_green_kiwi_color));
			holder.imgSound.setColorFilter(Color.WHITE);
		} else {
			holder.tvenglish.setTextColor(mContext.getResources().getColor(
					R.color.black));
			holder.icspeak.setColor(mContext.getResources().getColor(R.color.text_grey_100_color));
			holder.imgSound.setColorFilter(mContext.getResources().getColor(R.color.text_grey_600_color));
		}

		// A rating of n from 1 to 5 lights the first n stars. For example, 3 lights stars one to
		// three and turns off four and five. Any other value, including 0, turns all five off.
		switch (entry.getStar()) {
			case 1:
				holder.imgStar1.setImageResource(R.drawable.ic_star_on);
				holder.imgStar2.setImageResource(R.drawable.ic_star_off);
				holder.imgStar3.setImageResource(R.drawable.ic_star_off);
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
			case 3:
				holder.imgStar1.setImageResource(R.drawable.ic_star_on);
				holder.imgStar2.setImageResource(R.drawable.ic_star_on);
				holder.imgStar3.setImageResource(R.drawable.ic_star_on);
				holder.imgStar4.setImageResource(R.drawable.ic_star_off);
				holder.imgStar5.setImageResource(R.drawable.ic_star_off);

				break;
			case 4:
				holder.imgStar1.setImageResource(R.drawable.ic_star_on);
				holder.imgStar2.setImageResource(R.drawable.ic_star_on);
				holder.imgStar3.setImageResource(R.drawable.ic_star_on);
				holder.imgStar4.setImageResource(R.drawable.ic_star_on);
				holder.imgStar5.setImageResource(R.drawable.ic_star_off);

				break;
			case 5:
				holder.imgStar1.setImageResource(R.drawable.ic_star_on);
				holder.imgStar2.setImageResource(R.drawable.ic_star_on);
				holder.imgStar3.setImageResource(R.drawable.ic_star_on);
				holder.imgStar4.setImageResource(R.drawable.ic_star_on);
				holder.imgStar5.setImageResource(R.drawable.ic_star_on);

				break;
			default:
				holder.imgStar1.setImageResource(R.drawable.ic_star_off);
				holder.imgStar2.setImageResource(R.drawable.ic_star_off);
				holder.imgStar3.setImageResource(R.drawable.ic_star_off);
				holder.imgStar4.setImageResource(R.drawable.ic_star_off);
				holder.imgStar5.setImageResource(R.drawable.ic_star_off);

		}

		// click favorite
		final ViewHolder finalHolder = holder;
		// Listeners are set again on every call because a recycled row now stands for a different
		// position.
		holder.imgFav.setOnClickListener(v -> addFav(finalHolder.imgFav, position));

		// click sound
		holder.icspeak.setOnClickListener(v -> new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (onclickPhrase != null) {
                    onclickPhrase.playSoundPhrase(position);
                } else {
                    playMp3(entries.get(position).getMp3());
                }
            }
        }, 100));

		// click item
		holder.lnItemPhrase.setOnClickListener(v -> {
            // isSearch decides whether a row tap opens practice or just plays the sound.
            if (!isSearch) // PracticePhraseActivity
                startSpeaking(position);
            else
                playMp3(entries.get(position).getMp3());
        });
		// click translate
		holder.imgTranslate.setOnClickListener(v -> Util.translate(mContext, entry.getTitle(), Def.LANG_CODE_LEARNING));
		// click dictionary
		holder.imgDictionary.setOnClickListener(v -> Util.transEnglishWithDict(mContext, entry.getTitle().toLowerCase()));

		updateRemindUI(holder.imgFav, position);
		return convertView;
	}

	/**
	 * Sends the whole displayed list, which may be a filtered subset, plus the tapped position, so
	 * the practice screen can start at that phrase. Any failure to start it is printed and
	 * ignored.
	 */
	protected void startSpeaking(int position) {
		Intent intent = new Intent(mContext, PracticePhraseActivity.class);
		intent.putExtra(DefMessage.EXTRA_PHRASE_LIST_DATA, entries);
		intent.putExtra(DefMessage.EXTRA_POSITION_PHRASE_ENTRY, position);
		try {
			mContext.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Writes the bytes to a temporary file because the player is fed a file descriptor. A null
	 * array or no usable storage folder means nothing plays. IO errors are printed and nothing
	 * plays.
	 */
	private void playMp3(byte[] mp3SoundByteArray) {
		if (mp3SoundByteArray == null) {
			return;
		}
		try {
			// Asks for a folder with at least 2097152 bytes (2 MiB) free.
			File directory = UtilStorage.getStorageDirByMinFreeSpace(mContext,
					Def.SDCARD_FOLDER, 2097152L,
					true);
			if (directory == null) {
				return;
			}
			// The suffix has no dot, so the name ends in "mp3" and not ".mp3". The file is removed
			// once the player holds it.
			File tempMp3 = File.createTempFile("temp", "mp3", directory);
			tempMp3.deleteOnExit();
			FileOutputStream fos = new FileOutputStream(tempMp3);
			fos.write(mp3SoundByteArray);
			fos.close();

			// The shared player is reset if it already exists; otherwise a new one is made.
			if (mp != null) {
				mp.reset();
			} else
				mp = new MediaPlayer();
			if (mp.isPlaying()) {
				mp.stop();
				mp.release();
				mp = new MediaPlayer();
			}

			FileInputStream fis = new FileInputStream(tempMp3);
			mp.setDataSource(fis.getFD());
			// The player keeps its own descriptor, so the stream and the file can go at once.
			fis.close();
			tempMp3.delete();

			// prepare is synchronous, so start only runs once the data is ready.
			mp.prepare();
			mp.start();
		} catch (IOException ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Shows the filled icon for entries marked as reminders and the empty icon for the rest.
	 */
	private void updateRemindUI(ImageView img, int pos) {
		if (entries.get(pos).isRemind()) {
			img.setImageResource(R.drawable.ic_favorate_on);
		} else {
			img.setImageResource(R.drawable.ic_favorate_off);
		}
	}

	/**
	 * Toggles the entry's reminder flag in memory and in the database, shows a toast, then
	 * redraws. A new BookMarkDB is opened on each tap.
	 */
	private void addFav(ImageView img, int pos) {
		BookMarkDB db = new BookMarkDB(mContext);
		if (entries.get(pos).isRemind()) {
			entries.get(pos).setRemind(false);
			db.removeRemindEntry(entries.get(pos));
			Toast.makeText(mContext, R.string.delete_remind, Toast.LENGTH_LONG)
					.show();
		} else {
			entries.get(pos).setRemind(true);
			db.addBookmarkEntry(entries.get(pos));
			Toast.makeText(mContext, R.string.add_remind_sucessful,
					Toast.LENGTH_LONG).show();
		}
		// Refreshes every row and then sets the tapped icon at once, so it changes without waiting
		// for a redraw.
		notifyDataSetChanged();
		updateRemindUI(img, pos);
	}

	@Override
	public android.widget.Filter getFilter() {
		return phrasefilter;
	}

	/**
	 * performFiltering runs on the Filter's worker thread and publishResults on the UI thread, so
	 * entries is only swapped on the UI thread.
	 */
	private class PhraseFilter extends android.widget.Filter {

		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			// The query and the searched text are both lower-cased with the default locale, so
			// matching ignores case. "Good" becomes "good" and matches "Good morning". An empty
			// query matches every entry.
			constraint = constraint.toString().toLowerCase(
					Locale.getDefault());
			FilterResults results = new FilterResults();
			ArrayList<VocabularyEntry> mPhrase = new ArrayList<>();
			// Lay qua tat ca cac phan tu trong phrase lays ra tu khoa tim kiem
			for (int i = 0; i < lstfilter.size(); i++) {
				// Each entry is searched as its title, a space and its translation joined
				// together, so a query can match either field.
				String txtSearch = lstfilter.get(i)
						.getTitle()
						+ " "
						+ lstfilter.get(i).getTranslate();
				// The raw Vietnamese text is added to the searched text only when the app language
				// is Vietnamese.
				if (UtilLanguage.isVietnamese(mContext)) {
					txtSearch += " " + lstfilter.get(i).getViRaw();
				}
				if (txtSearch.toLowerCase(Locale.getDefault()).contains(constraint)) {
					mPhrase.add(lstfilter.get(i));
				}
			}
			results.count = mPhrase.size();
			results.values = mPhrase;
			return results;
		}

		@Override
		protected void publishResults(CharSequence constraint, FilterResults results) {

			// The matches become the displayed list. Positions now index into the filtered
			// results, and posReminder and indexCurrent still hold the old numbers.
			entries = (ArrayList<VocabularyEntry>) results.values;

			notifyDataSetChanged();
		}

	}

}
